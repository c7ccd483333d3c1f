// Stand-in for Minecraft's Entity, not the real class.
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;
import net.minecraftforge.registries.ForgeRegistries;

public abstract class Entity {
    public boolean f_19794_; // noPhysics
    protected final RandomSource f_19796_ = new RandomSource(); // random
    public int f_19797_; // tickCount
    protected final SynchedEntityData f_19804_ = new SynchedEntityData(); // entityData
    public float f_19859_; // yRotO
    public float f_19860_; // xRotO
    public boolean f_19862_; // horizontalCollision
    protected float eyeHeight;
    private final EntityType<?> type;
    private final Level level;
    private Vec3 position = Vec3.f_82478_;
    private Vec3 deltaMovement = Vec3.f_82478_;
    private float yRot;
    private float xRot;
    private boolean onGround;
    private boolean removed;

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.m_8097_();
    }

    protected void m_8097_() { // defineSynchedData
    }

    protected void m_7378_(CompoundTag tag) { // readAdditionalSaveData
    }

    protected void m_7380_(CompoundTag tag) { // addAdditionalSaveData
    }

    public Packet<ClientGamePacketListener> m_5654_() { // getAddEntityPacket
        return NetworkHooks.getEntitySpawningPacket(this);
    }

    public void m_8119_() { // tick: the flat world has no fire, water or void for the game's base tick
    }

    public boolean m_6469_(DamageSource source, float amount) { // hurt
        return false;
    }

    public Level m_9236_() { // level
        return this.level;
    }

    public EntityType<?> m_6095_() { // getType
        return this.type;
    }

    public Vec3 m_20182_() { // position
        return this.position;
    }

    public void m_6034_(double x, double y, double z) { // setPos
        this.position = new Vec3(x, y, z);
    }

    public Vec3 m_20184_() { // getDeltaMovement
        return this.deltaMovement;
    }

    public void m_20256_(Vec3 motion) { // setDeltaMovement
        this.deltaMovement = motion;
    }

    public float m_146908_() { // getYRot
        return this.yRot;
    }

    public float m_146909_() { // getXRot
        return this.xRot;
    }

    public void m_146922_(float yaw) { // setYRot
        this.yRot = yaw;
    }

    public void m_146926_(float pitch) { // setXRot
        this.xRot = pitch;
    }

    /**
     * The game's base Entity gives 0 here; only its living entities keep a separate head rotation.
     */
    public float m_6080_() { // getYHeadRot: the head turns with the body here
        return this.yRot;
    }

    public Vec3 m_146892_() { // getEyePosition
        return this.position.m_82520_(0.0D, this.eyeHeight, 0.0D);
    }

    public Vec3 m_20154_() { // getLookAngle
        float pitch = this.xRot * ((float) Math.PI / 180.0F);
        float yaw = -this.yRot * ((float) Math.PI / 180.0F);
        return new Vec3(Mth.m_14031_(yaw) * Mth.m_14089_(pitch), -Mth.m_14031_(pitch), Mth.m_14089_(yaw) * Mth.m_14089_(pitch));
    }

    public boolean m_20096_() { // onGround
        return this.onGround;
    }

    public void m_6478_(MoverType type, Vec3 delta) { // move: falling stops on the flat world's ground
        double y = this.position.f_82480_ + delta.f_82480_;
        this.onGround = !this.f_19794_ && delta.f_82480_ < 0.0D && y < Level.GROUND_Y;
        if (this.onGround) {
            y = Math.min(this.position.f_82480_, Level.GROUND_Y);
        }
        // horizontalCollision is always cleared because this world has no walls; the game sets it
        // when a block cuts the horizontal motion short.
        this.f_19862_ = false;
        this.m_6034_(this.position.f_82479_ + delta.f_82479_, y, this.position.f_82481_ + delta.f_82481_);
    }

    public void m_146870_() { // discard
        this.removed = true;
    }

    public boolean isRemoved() {
        return this.removed;
    }

    // The game's save: registered type id, position, motion, rotation, then the entity's own data.
    public CompoundTag saveWithId() {
        // These keys differ from the game's save, which stores Pos, Motion and Rotation as lists
        // and also writes fields such as the UUID.
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("id", ForgeRegistries.ENTITY_TYPES.getKey(this.type).toString());
        tag.m_128347_("PosX", this.position.f_82479_);
        tag.m_128347_("PosY", this.position.f_82480_);
        tag.m_128347_("PosZ", this.position.f_82481_);
        tag.m_128347_("MotionX", this.deltaMovement.f_82479_);
        tag.m_128347_("MotionY", this.deltaMovement.f_82480_);
        tag.m_128347_("MotionZ", this.deltaMovement.f_82481_);
        tag.m_128350_("Yaw", this.yRot);
        tag.m_128350_("Pitch", this.xRot);
        tag.m_128379_("OnGround", this.onGround);
        this.m_7380_(tag);
        return tag;
    }

    public void load(CompoundTag tag) {
        this.m_6034_(tag.m_128459_("PosX"), tag.m_128459_("PosY"), tag.m_128459_("PosZ"));
        this.m_20256_(new Vec3(tag.m_128459_("MotionX"), tag.m_128459_("MotionY"), tag.m_128459_("MotionZ")));
        this.f_19859_ = this.yRot = tag.m_128457_("Yaw");
        this.f_19860_ = this.xRot = tag.m_128457_("Pitch");
        this.onGround = tag.m_128471_("OnGround");
        this.m_7378_(tag);
    }
}
