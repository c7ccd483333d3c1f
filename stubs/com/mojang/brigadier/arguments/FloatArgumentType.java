// Stand-in for Brigadier's FloatArgumentType, not the real class.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class FloatArgumentType implements ArgumentType<Float> {
    private final float minimum;
    private final float maximum;

    private FloatArgumentType(float minimum, float maximum) {
        this.minimum = minimum;
        this.maximum = maximum;
    }

    public static FloatArgumentType floatArg(float min, float max) {
        return new FloatArgumentType(min, max);
    }

    public static float getFloat(CommandContext<?> context, String name) {
        return context.getArgument(name, Float.class);
    }

    @Override
    public Float parse(StringReader reader) throws CommandSyntaxException {
        float value = (float) reader.readDouble();
        // Out-of-range values leave the cursor after the number in this stub, unlike Brigadier,
        // which first moves it back to the start.
        if (value < this.minimum) {
            throw new CommandSyntaxException("Float must not be less than " + this.minimum + ", found " + value);
        }
        if (value > this.maximum) {
            throw new CommandSyntaxException("Float must not be more than " + this.maximum + ", found " + value);
        }
        return value;
    }
}
