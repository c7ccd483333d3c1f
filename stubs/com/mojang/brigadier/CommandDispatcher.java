// Stand-in for Brigadier's CommandDispatcher, not the real class: the registered builders are the tree it parses.
package com.mojang.brigadier;

import java.util.List;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class CommandDispatcher<S> {
    private final LiteralArgumentBuilder<S> root = LiteralArgumentBuilder.literal("");

    public LiteralArgumentBuilder<S> getRoot() {
        return this.root;
    }

    public void register(LiteralArgumentBuilder<S> command) {
        this.root.then(command);
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        CommandContext<S> context = new CommandContext<>(source);
        return this.parse(new StringReader(input), this.root.getArguments(), context).run(context);
    }

    // The first node that the source may use and that reads its part of the line wins; a space separates parts.
    private Command<S> parse(StringReader reader, List<ArgumentBuilder<S, ?>> nodes, CommandContext<S> context) throws CommandSyntaxException {
        CommandSyntaxException failure = new CommandSyntaxException("Unknown or incomplete command");
        for (ArgumentBuilder<S, ?> node : nodes) {
            if (!node.getRequirement().test(context.getSource())) {
                continue;
            }
            int start = reader.getCursor();
            try {
                node.parse(reader, context);
                if (reader.canRead() && reader.peek() != ' ') {
                    throw new CommandSyntaxException("Expected whitespace to end one argument at position " + reader.getCursor());
                }
            } catch (CommandSyntaxException e) {
                failure = e;
                reader.setCursor(start);
                continue;
            }
            if (!reader.canRead()) {
                if (node.getCommand() == null) {
                    throw new CommandSyntaxException("Unknown or incomplete command");
                }
                return node.getCommand();
            }
            reader.skip();
            // This stub commits to the first child that reads its part and never returns to try a
            // later one when deeper parsing fails, unlike Brigadier, which parses every relevant
            // child and keeps the best result.
            return this.parse(reader, node.getArguments(), context);
        }
        throw failure;
    }
}
