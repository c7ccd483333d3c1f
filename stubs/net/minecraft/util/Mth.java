// Stand-in for Minecraft's Mth, not the real class.
package net.minecraft.util;

public final class Mth {
    private Mth() {
    }

    /**
     * Uses exact Math.sin and Math.cos; the game's Mth reads a lookup table, so its results differ
     * slightly.
     */
    public static float m_14031_(float radians) { // sin
        return (float) Math.sin(radians);
    }

    public static float m_14089_(float radians) { // cos
        return (float) Math.cos(radians);
    }

    public static float m_14036_(float value, float min, float max) { // clamp
        return value < min ? min : Math.min(value, max);
    }

    public static int m_14045_(int value, int min, int max) { // clamp
        return Math.max(min, Math.min(value, max));
    }

    public static int m_14143_(float value) { // floor
        return (int) Math.floor(value);
    }

    public static float m_14179_(float delta, float start, float end) { // lerp
        return start + delta * (end - start);
    }

    public static float m_14189_(float delta, float start, float end) { // rotLerp: the shorter way round
        float difference = ((end - start) % 360.0F + 540.0F) % 360.0F - 180.0F;
        return start + delta * difference;
    }
}
