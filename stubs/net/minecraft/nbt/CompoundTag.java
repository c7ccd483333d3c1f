// Stand-in for Minecraft's CompoundTag, not the real class: a plain map of named values.
package net.minecraft.nbt;

import java.util.HashMap;
import java.util.Map;

public class CompoundTag {
    private final Map<String, Object> values = new HashMap<>();

    private <T> T get(String key, Class<T> type, T absent) {
        Object value = this.values.get(key);
        // A stored value of another type gives the default, even for numbers: after putInt or
        // putBoolean, getDouble gives 0.0 here, while the game's tag converts between numeric
        // types.
        return type.isInstance(value) ? type.cast(value) : absent;
    }

    public boolean m_128441_(String key) { // contains
        return this.values.containsKey(key);
    }

    public void m_128347_(String key, double value) { // putDouble
        this.values.put(key, value);
    }

    public void m_128350_(String key, float value) { // putFloat
        this.values.put(key, value);
    }

    public void m_128359_(String key, String value) { // putString
        this.values.put(key, value);
    }

    public void m_128379_(String key, boolean value) { // putBoolean
        this.values.put(key, value);
    }

    public void m_128405_(String key, int value) { // putInt
        this.values.put(key, value);
    }

    public int m_128451_(String key) { // getInt
        return this.get(key, Integer.class, 0);
    }

    public float m_128457_(String key) { // getFloat
        return this.get(key, Float.class, 0.0F);
    }

    public double m_128459_(String key) { // getDouble
        return this.get(key, Double.class, 0.0D);
    }

    public String m_128461_(String key) { // getString
        return this.get(key, String.class, "");
    }

    public boolean m_128471_(String key) { // getBoolean
        return this.get(key, Boolean.class, false);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof CompoundTag tag && tag.values.equals(this.values);
    }

    @Override
    public int hashCode() {
        return this.values.hashCode();
    }

    @Override
    public String toString() {
        return this.values.toString();
    }
}
