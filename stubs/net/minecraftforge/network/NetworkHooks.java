// Stand-in for Forge's NetworkHooks, not the real class.
package net.minecraftforge.network;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.phys.Vec3;

public final class NetworkHooks {
    private NetworkHooks() {
    }

    public static Packet<ClientGamePacketListener> getEntitySpawningPacket(Entity entity) {
        // Carries only type and position, unlike Forge's packet, which also sends id, rotation and
        // velocity.
        return new SpawnEntity(entity.m_6095_(), entity.m_20182_());
    }

    public record SpawnEntity(EntityType<?> type, Vec3 position) implements Packet<ClientGamePacketListener> {
    }
}
