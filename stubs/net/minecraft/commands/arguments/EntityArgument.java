// Stand-in for Minecraft's EntityArgument, not the real class: a player is named, not selected.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;

public class EntityArgument implements ArgumentType<String> {
    public static EntityArgument m_91466_() { // player
        return new EntityArgument();
    }

    public static ServerPlayer m_91474_(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException { // getPlayer
        String playerName = context.getArgument(name, String.class);
        for (ServerPlayer player : context.getSource().m_81372_().players()) {
            if (player.getScoreboardName().equals(playerName)) {
                return player;
            }
        }
        throw new CommandSyntaxException("No player was found");
    }

    @Override
    public String parse(StringReader reader) {
        // Reads one unquoted word as a player's name; the game's argument parses target selectors
        // such as @p as well.
        return reader.readUnquotedString();
    }
}
