// Stand-in for Minecraft's Level, not the real class: a flat world of solid ground whose top is at y = 0.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public class Level {
    public static final double GROUND_Y = 0.0D;
    public final boolean f_46443_; // isClientSide
    private final List<Entity> entities = new ArrayList<>();

    protected Level(boolean clientSide) {
        this.f_46443_ = clientSide;
    }

    public boolean m_7967_(Entity entity) { // addFreshEntity
        // Accepts an entity already added; the game refuses a duplicate.
        return this.entities.add(entity);
    }

    public BlockHitResult m_45547_(ClipContext context) { // clip: the ray meets the ground where it crosses its top
        Vec3 from = context.from();
        Vec3 to = context.to();
        if (from.f_82480_ < GROUND_Y || to.f_82480_ > GROUND_Y || from.f_82480_ == to.f_82480_) {
            return new BlockHitResult(to, true);
        }
        return new BlockHitResult(from.m_165921_(to, (from.f_82480_ - GROUND_Y) / (from.f_82480_ - to.f_82480_)), false);
    }

    public List<Entity> getAllEntities() {
        return this.entities;
    }

    // The game's entity tick; entities added meanwhile start on the next one.
    public void tick() {
        for (Entity entity : List.copyOf(this.entities)) {
            entity.f_19859_ = entity.m_146908_();
            entity.f_19860_ = entity.m_146909_();
            entity.f_19797_++;
            entity.m_8119_();
        }
        this.entities.removeIf(Entity::isRemoved);
    }
}
