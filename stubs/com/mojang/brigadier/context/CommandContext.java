// Stand-in for Brigadier's CommandContext, not the real class.
package com.mojang.brigadier.context;

import java.util.HashMap;
import java.util.Map;

public class CommandContext<S> {
    private final S source;
    private final Map<String, Object> arguments = new HashMap<>();

    public CommandContext(S source) {
        this.source = source;
    }

    public S getSource() {
        return this.source;
    }

    public void withArgument(String name, Object value) {
        this.arguments.put(name, value);
    }

    public <V> V getArgument(String name, Class<V> type) {
        // A missing name gives null here, unlike Brigadier, which throws.
        return type.cast(this.arguments.get(name));
    }
}
