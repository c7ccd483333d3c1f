/*
 * Registers two commands for permission level 2 that spawn a falling subtitle entity. /msc takes
 * an explicit position, yaw, pitch and text. /mscplayer places the subtitle two blocks in front of
 * a player's eyes with that player's facing. Both split an optional trailing hold time from the
 * text and then share spawnSubtitle, which converts &-colour codes, configures, positions and adds
 * the entity, and reports success or failure to the command source.
 */
package com.seldetec.msc.command;

import com.seldetec.msc.entity.FallingSubtitleEntity;
import com.seldetec.msc.entity.ModEntities;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.FloatArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.util.regex.Pattern;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.coordinates.Vec3Argument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

public final class MscCommand {
	/**
	 * Matches '&' followed by one colour or format code character in either case; "&cHi" becomes
	 * "§cHi", while "&z" is left alone.
	 */
	private static final Pattern AMP_COLOR_PATTERN = Pattern.compile("&([0-9a-fk-orA-FK-OR])");
	private static final float DEFAULT_HOLD_SECONDS = 2.0f;
	private static final double PLAYER_VIEW_DISTANCE = 2.0;

	private MscCommand() {
	}

	/**
	 * Arguments are nested and executes sits only at the innermost node, so every argument of each
	 * command is required.
	 */
	public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
		dispatcher.register(
			Commands.m_82127_("msc")
				.requires(source -> source.m_6761_(2))
				.then(
					Commands.m_82129_("pos", Vec3Argument.m_120841_())
						.then(
							Commands.m_82129_("rot1", FloatArgumentType.floatArg(-360.0f, 360.0f))
								.then(
									Commands.m_82129_("rot2", FloatArgumentType.floatArg(-360.0f, 360.0f))
										.then(
											Commands.m_82129_("text", StringArgumentType.greedyString())
												.executes(
													context -> {
														Vec3 pos = Vec3Argument.m_120844_(context, "pos");
														float yaw = FloatArgumentType.getFloat(context, "rot1");
														float pitch = FloatArgumentType.getFloat(context, "rot2");
														String payload = StringArgumentType.getString(context, "text");
														ParsedPayload parsedPayload = parsePayload(payload);
														return spawnSubtitle(
															context.getSource(),
															context.getSource().m_81372_(),
															pos,
															yaw,
															pitch,
															parsedPayload
														);
													}
												)
										)
								)
						)
				)
		);
		dispatcher.register(
			Commands.m_82127_("mscplayer")
				.requires(source -> source.m_6761_(2))
				.then(
					Commands.m_82129_("player", EntityArgument.m_91466_())
						.then(
							Commands.m_82129_("text", StringArgumentType.greedyString())
								.executes(
									context -> {
										ServerPlayer targetPlayer = EntityArgument.m_91474_(context, "player");
										String payload = StringArgumentType.getString(context, "text");
										ParsedPayload parsedPayload = parsePayload(payload);
										// Spawn in front of the player's eyes, facing the same way
										Vec3 spawnPos = targetPlayer.m_146892_().m_82549_(targetPlayer.m_20154_().m_82490_(PLAYER_VIEW_DISTANCE));
										float yaw = targetPlayer.m_6080_();
										float pitch = targetPlayer.m_146909_();
										return spawnSubtitle(
											context.getSource(),
											targetPlayer.m_284548_(),
											spawnPos,
											yaw,
											pitch,
											parsedPayload
										);
									}
								)
						)
				)
		);
	}

	private static int spawnSubtitle(
		CommandSourceStack source,
		ServerLevel level,
		Vec3 pos,
		float yaw,
		float pitch,
		ParsedPayload parsedPayload
	) {
		// Empty text and a failed entity creation report the same failure message and return 0.
		if (parsedPayload.text().isEmpty()) {
			source.m_81352_(Component.m_237115_("command.misidesubtitle.failed"));
			return 0;
		}
		FallingSubtitleEntity subtitleEntity = ModEntities.FALLING_SUBTITLE.get().m_20615_(level);
		if (subtitleEntity == null) {
			source.m_81352_(Component.m_237115_("command.misidesubtitle.failed"));
			return 0;
		}
		// Colour codes are converted only after parsing, so the hold time is split from the raw
		// payload. The entity is configured and positioned before being added to the level.
		subtitleEntity.configure(normalizeColorCodes(parsedPayload.text()), yaw, pitch, parsedPayload.holdSeconds());
		subtitleEntity.m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
		level.m_7967_(subtitleEntity);
		source.m_288197_(() -> Component.m_237115_("command.misidesubtitle.success"), true);
		return 1;
	}

	// A trailing number after the last space is taken as the hold time in seconds
	private static ParsedPayload parsePayload(String rawPayload) {
		String trimmed = rawPayload.trim();
		if (trimmed.isEmpty()) {
			return new ParsedPayload("", DEFAULT_HOLD_SECONDS);
		}
		int splitIndex = trimmed.lastIndexOf(' ');
		if (splitIndex < 0) {
			return new ParsedPayload(trimmed, DEFAULT_HOLD_SECONDS);
		}
		String tail = trimmed.substring(splitIndex + 1).trim();
		try {
			float holdSeconds = Float.parseFloat(tail);
			String text = trimmed.substring(0, splitIndex).trim();
			if (!text.isEmpty()) {
				return new ParsedPayload(text, Math.max(0f, holdSeconds));
			}
		} catch (NumberFormatException ignored) {
		}
		return new ParsedPayload(trimmed, DEFAULT_HOLD_SECONDS);
	}

	private static String normalizeColorCodes(String text) {
		// The captured code is kept as typed, so "&A" becomes "§A".
		return AMP_COLOR_PATTERN.matcher(text).replaceAll("§$1");
	}

	private record ParsedPayload(String text, float holdSeconds) {
	}
}
