// Stand-in for Minecraft's BlockHitResult, not the real class.
package net.minecraft.world.phys;

public class BlockHitResult extends HitResult {
    private final boolean miss;

    public BlockHitResult(Vec3 location, boolean miss) {
        super(location);
        this.miss = miss;
    }

    @Override
    public Type m_6662_() {
        return this.miss ? Type.MISS : Type.BLOCK;
    }
}
