// Stand-in for Brigadier's LiteralArgumentBuilder, not the real class.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class LiteralArgumentBuilder<S> extends ArgumentBuilder<S, LiteralArgumentBuilder<S>> {
    private final String literal;

    protected LiteralArgumentBuilder(String literal) {
        this.literal = literal;
    }

    public static <S> LiteralArgumentBuilder<S> literal(String name) {
        return new LiteralArgumentBuilder<>(name);
    }

    public String getLiteral() {
        return this.literal;
    }

    @Override
    public void parse(StringReader reader, CommandContext<S> context) throws CommandSyntaxException {
        // A mismatch throws the unknown-command message here, unlike Brigadier's literal node,
        // which reports the expected literal.
        if (!reader.readUnquotedString().equals(this.literal)) {
            throw new CommandSyntaxException("Unknown or incomplete command");
        }
    }
}
