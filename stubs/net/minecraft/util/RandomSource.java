// Stand-in for Minecraft's RandomSource, not the real class.
package net.minecraft.util;

import java.util.Random;

public class RandomSource {
    private final Random random = new Random();

    public double m_188500_() { // nextDouble
        return this.random.nextDouble();
    }

    public float m_188501_() { // nextFloat
        return this.random.nextFloat();
    }
}
