/*
 * Mod entry point that registers the subtitle entity type on the mod event bus and hooks command
 * registration on the Forge bus. On client distributions it also registers the falling-subtitle
 * renderer.
 */
package com.seldetec.msc;

import com.seldetec.msc.client.FallingSubtitleRenderer;
import com.seldetec.msc.command.MscCommand;
import com.seldetec.msc.entity.ModEntities;

import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;

@Mod(SeldetecSubtitleMod.MODID)
public class SeldetecSubtitleMod {
	public static final String MODID = "misidesubtitle";

	public SeldetecSubtitleMod() {
		IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();
		// The renderer and the commands both call FALLING_SUBTITLE.get(), which relies on this
		// registration being attached to the mod bus.
		ModEntities.ENTITY_TYPES.register(modEventBus);
		// RegisterCommandsEvent is fired on the global Forge bus, so this listener goes there
		// rather than on the mod bus.
		MinecraftForge.EVENT_BUS.addListener(this::onRegisterCommands);
		// Renderers are client classes, so a dedicated server never registers them.
		if (FMLEnvironment.dist.isClient()) {
			modEventBus.addListener(this::onRegisterRenderers);
		}
	}

	private void onRegisterCommands(RegisterCommandsEvent event) {
		MscCommand.register(event.getDispatcher());
	}

	private void onRegisterRenderers(EntityRenderersEvent.RegisterRenderers event) {
		// Binds the renderer to the entity type; the constructor reference is given the renderer
		// context.
		event.registerEntityRenderer(ModEntities.FALLING_SUBTITLE.get(), FallingSubtitleRenderer::new);
	}
}
