// Stand-in for Forge's IForgeRegistry, not the real interface: here a class holding the entries by name.
package net.minecraftforge.registries;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class IForgeRegistry<V> {
    private final Map<ResourceLocation, V> entries = new LinkedHashMap<>();

    public void register(ResourceLocation key, V value) {
        this.entries.put(key, value);
    }

    public V getValue(ResourceLocation key) {
        return this.entries.get(key);
    }

    public ResourceLocation getKey(V value) {
        return this.entries.entrySet().stream().filter(entry -> entry.getValue() == value).map(Map.Entry::getKey).findFirst().orElse(null);
    }
}
