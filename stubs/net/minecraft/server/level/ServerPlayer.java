// Stand-in for Minecraft's ServerPlayer, not the real class.
package net.minecraft.server.level;

import net.minecraft.world.entity.Entity;

public class ServerPlayer extends Entity {
    private final String name;
    private final int permissionLevel;

    public ServerPlayer(ServerLevel level, String name, int permissionLevel) {
        super(null, level);
        this.name = name;
        this.permissionLevel = permissionLevel;
        this.eyeHeight = 1.62F;
    }

    public String getScoreboardName() {
        return this.name;
    }

    public int permissionLevel() {
        return this.permissionLevel;
    }

    public ServerLevel m_284548_() { // serverLevel
        return (ServerLevel) this.m_9236_();
    }
}
