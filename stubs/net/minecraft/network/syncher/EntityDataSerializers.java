// Stand-in for Minecraft's EntityDataSerializers, not the real class.
package net.minecraft.network.syncher;

public final class EntityDataSerializers {
    public static final EntityDataSerializer<Integer> f_135028_ = new EntityDataSerializer<>() { }; // INT
    public static final EntityDataSerializer<Float> f_135029_ = new EntityDataSerializer<>() { }; // FLOAT
    public static final EntityDataSerializer<String> f_135030_ = new EntityDataSerializer<>() { }; // STRING

    private EntityDataSerializers() {
    }
}
