// Stand-in for Minecraft's Vec3, not the real class.
package net.minecraft.world.phys;

/**
 * Equality is by identity here, because equals and hashCode are not overridden; the game's Vec3
 * compares coordinates.
 */
public class Vec3 {
    public static final Vec3 f_82478_ = new Vec3(0.0D, 0.0D, 0.0D); // ZERO
    public final double f_82479_; // x
    public final double f_82480_; // y
    public final double f_82481_; // z

    public Vec3(double x, double y, double z) {
        this.f_82479_ = x;
        this.f_82480_ = y;
        this.f_82481_ = z;
    }

    public Vec3 m_82520_(double x, double y, double z) { // add
        return new Vec3(this.f_82479_ + x, this.f_82480_ + y, this.f_82481_ + z);
    }

    public Vec3 m_82549_(Vec3 other) { // add
        return this.m_82520_(other.f_82479_, other.f_82480_, other.f_82481_);
    }

    public Vec3 m_82490_(double factor) { // scale
        return new Vec3(this.f_82479_ * factor, this.f_82480_ * factor, this.f_82481_ * factor);
    }

    public Vec3 m_165921_(Vec3 to, double delta) { // lerp
        return this.m_82549_(to.m_82520_(-this.f_82479_, -this.f_82480_, -this.f_82481_).m_82490_(delta));
    }

    public Vec3 m_82537_(Vec3 o) { // cross
        return new Vec3(this.f_82480_ * o.f_82481_ - this.f_82481_ * o.f_82480_,
            this.f_82481_ * o.f_82479_ - this.f_82479_ * o.f_82481_,
            this.f_82479_ * o.f_82480_ - this.f_82480_ * o.f_82479_);
    }

    public double m_82556_() { // lengthSqr
        return this.f_82479_ * this.f_82479_ + this.f_82480_ * this.f_82480_ + this.f_82481_ * this.f_82481_;
    }

    public double m_165925_() { // horizontalDistanceSqr
        return this.f_82479_ * this.f_82479_ + this.f_82481_ * this.f_82481_;
    }

    public Vec3 m_82541_() { // normalize
        double length = Math.sqrt(this.m_82556_());
        return length < 1.0E-4D ? f_82478_ : this.m_82490_(1.0D / length);
    }
}
