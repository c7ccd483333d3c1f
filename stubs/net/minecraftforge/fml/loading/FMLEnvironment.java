// Stand-in for Forge's FMLEnvironment, not the real class: the loader sets the side the game runs on.
package net.minecraftforge.fml.loading;

import net.minecraftforge.api.distmarker.Dist;

public final class FMLEnvironment {
    /**
     * Null until assigned, unlike Forge, where it is a final field.
     */
    public static Dist dist;

    private FMLEnvironment() {
    }
}
