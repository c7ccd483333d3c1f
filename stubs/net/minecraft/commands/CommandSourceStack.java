// Stand-in for Minecraft's CommandSourceStack, not the real class.
package net.minecraft.commands;

import java.io.PrintStream;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;

public class CommandSourceStack {
    private final PrintStream output;
    private final int permissionLevel;
    private final ServerLevel level;

    public CommandSourceStack(PrintStream output, int permissionLevel, ServerLevel level) {
        this.output = output;
        this.permissionLevel = permissionLevel;
        this.level = level;
    }

    public boolean m_6761_(int level) { // hasPermission
        return this.permissionLevel >= level;
    }

    public ServerLevel m_81372_() { // getLevel
        return this.level;
    }

    public void m_81352_(Component message) { // sendFailure
        this.output.println(message.getString());
    }

    /**
     * broadcastToOps is ignored here and the message always prints; the game also sends it to
     * other operators when that flag is set.
     */
    public void m_288197_(Supplier<Component> message, boolean broadcastToOps) { // sendSuccess
        this.output.println(message.get().getString());
    }
}
