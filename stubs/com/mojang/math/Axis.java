// Stand-in for Mojang's Axis, not the real class.
package com.mojang.math;

import org.joml.Quaternionf;

@FunctionalInterface
public interface Axis {
    Axis f_252529_ = radians -> new Quaternionf().rotationX(radians); // XP
    Axis f_252436_ = radians -> new Quaternionf().rotationY(radians); // YP
    Axis f_252403_ = radians -> new Quaternionf().rotationZ(radians); // ZP

    Quaternionf rotation(float radians);

    default Quaternionf m_252977_(float degrees) { // rotationDegrees
        return this.rotation(degrees * ((float) Math.PI / 180.0F));
    }
}
