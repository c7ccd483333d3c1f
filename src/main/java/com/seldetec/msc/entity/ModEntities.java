/*
 * Registers one entity type, falling_subtitle, in the misidesubtitle namespace through a Forge
 * deferred register, building it from FallingSubtitleEntity's constructor in the MISC category;
 * entries only take effect once ENTITY_TYPES is registered on a mod event bus.
 */
package com.seldetec.msc.entity;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModEntities {

    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES = DeferredRegister
            .create(ForgeRegistries.ENTITY_TYPES, "misidesubtitle");

    /**
     * The builder lambda is a supplier, so it runs during Forge registration rather than at class
     * load.
     */
    public static final RegistryObject<EntityType<FallingSubtitleEntity>> FALLING_SUBTITLE = ENTITY_TYPES.register(
            "falling_subtitle",
            () -> EntityType.Builder.<FallingSubtitleEntity>m_20704_(FallingSubtitleEntity::new, MobCategory.MISC)
                    .m_20699_(0.80F, 0.35F)
                    .m_20702_(64)
                    .m_20717_(1)
                    .setShouldReceiveVelocityUpdates(true)
                    .m_20712_(new ResourceLocation("misidesubtitle", "falling_subtitle").toString()));

    /**
     * The private constructor blocks instantiation, since the class only holds static registry
     * fields.
     */
    private ModEntities() {
    }
}
