// Stand-in for Minecraft's Component, not the real class.
package net.minecraft.network.chat;

import java.util.HashMap;
import java.util.Map;

public class Component {
    // The loaded language file: key to text.
    public static final Map<String, String> LANGUAGE = new HashMap<>();
    private final String key;

    private Component(String key) {
        this.key = key;
    }

    public static Component m_237115_(String key) { // translatable
        return new Component(key);
    }

    public String getString() {
        return LANGUAGE.getOrDefault(this.key, this.key);
    }
}
