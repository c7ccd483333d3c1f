// Stand-in for Minecraft's EntityType, not the real class.
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

public class EntityType<T extends Entity> {
    private final EntityFactory<T> factory;

    private EntityType(EntityFactory<T> factory) {
        this.factory = factory;
    }

    public T m_20615_(Level level) { // create
        return this.factory.create(this, level);
    }

    // The game's load of a saved entity: a new one of its registered type reads the tag.
    public static Entity create(CompoundTag tag, Level level) {
        Entity entity = ForgeRegistries.ENTITY_TYPES.getValue(new ResourceLocation(tag.m_128461_("id"))).m_20615_(level);
        entity.load(tag);
        return entity;
    }

    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }

    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;

        private Builder(EntityFactory<T> factory) {
            this.factory = factory;
        }

        public static <T extends Entity> Builder<T> m_20704_(EntityFactory<T> factory, MobCategory category) { // of
            // The category is dropped here; the game uses it for spawning.
            return new Builder<>(factory);
        }

        // Size, tracking and velocity updates only serve the real game's collision boxes and network.
        public Builder<T> m_20699_(float width, float height) { // sized
            return this;
        }

        public Builder<T> m_20702_(int range) { // clientTrackingRange
            return this;
        }

        public Builder<T> m_20717_(int interval) { // updateInterval
            return this;
        }

        public Builder<T> setShouldReceiveVelocityUpdates(boolean value) {
            return this;
        }

        public EntityType<T> m_20712_(String id) { // build
            return new EntityType<>(this.factory);
        }
    }
}
