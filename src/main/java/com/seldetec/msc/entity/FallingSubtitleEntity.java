/*
 * Displays a styled text string that pops in glyph by glyph, holds, then breaks apart into one
 * child entity per visible glyph; each child falls, bounces, lands, rests and shrinks away. One
 * class serves both roles, and the synced mode value picks the role. configure sets up the parent,
 * and spawnShard calls configureShard on each new child. The renderer reads the synced values
 * through the getters. Counters and positions that only the tick logic needs stay in plain fields,
 * and both kinds are written to and read from the same tag keys. Glyph layout is computed once per
 * raw text and shared through a static size-limited LRU cache.
 */
package com.seldetec.msc.entity;

import com.seldetec.msc.text.StyledTextUtil;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

public class FallingSubtitleEntity extends Entity {
    /**
     * Synced values read by the render getters. In main mode TEXT holds the whole raw string; in
     * shard mode it holds one glyph's styled text.
     */
    private static final EntityDataAccessor<String> DATA_TEXT =
        SynchedEntityData.m_135353_(FallingSubtitleEntity.class, EntityDataSerializers.f_135030_);
    private static final EntityDataAccessor<Float> DATA_ROLL =
        SynchedEntityData.m_135353_(FallingSubtitleEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Integer> DATA_MODE =
        SynchedEntityData.m_135353_(FallingSubtitleEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Float> DATA_BASE_SCALE =
        SynchedEntityData.m_135353_(FallingSubtitleEntity.class, EntityDataSerializers.f_135029_);
    /**
     * In main mode, how many glyphs have started popping in; configureShard fixes it at 1.
     */
    private static final EntityDataAccessor<Integer> DATA_VISIBLE_COUNT =
        SynchedEntityData.m_135353_(FallingSubtitleEntity.class, EntityDataSerializers.f_135028_);
    /**
     * How many leading visible glyphs have been turned into shards. tickMainServer compares the
     * old and new value to decide which shards to spawn.
     */
    private static final EntityDataAccessor<Integer> DATA_DROPPED_COUNT =
        SynchedEntityData.m_135353_(FallingSubtitleEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DATA_HOLD_TICKS =
        SynchedEntityData.m_135353_(FallingSubtitleEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Holds one of the SHARD_STATE_* values. The shard tick methods only ever move it forward:
     * falling, settling, resting, shrinking.
     */
    private static final EntityDataAccessor<Integer> DATA_SHARD_STATE =
        SynchedEntityData.m_135353_(FallingSubtitleEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Float> DATA_SHRINK_FACTOR =
        SynchedEntityData.m_135353_(FallingSubtitleEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Integer> DATA_ALPHA =
        SynchedEntityData.m_135353_(FallingSubtitleEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DATA_RGB =
        SynchedEntityData.m_135353_(FallingSubtitleEntity.class, EntityDataSerializers.f_135028_);

    /**
     * Value stored in DATA_MODE; isShard tests for MODE_SHARD, so any other value runs the main
     * logic.
     */
    private static final int MODE_MAIN = 0;
    private static final int MODE_SHARD = 1;

    private static final int SHARD_STATE_FALLING = 0;
    private static final int SHARD_STATE_SETTLING = 1;
    private static final int SHARD_STATE_RESTING = 2;
    private static final int SHARD_STATE_SHRINKING = 3;

    /**
     * Main timings in ticks: glyph i starts popping at i*4, finishes 8 ticks later, and glyphs
     * drop one per tick once dropping begins.
     */
    private static final int MAIN_CHAR_INTERVAL = 4;
    private static final int MAIN_CHAR_POP_TICKS = 8;
    private static final int MAIN_DEFAULT_HOLD_TICKS = 40;
    private static final int MAIN_DROP_INTERVAL = 1;
    private static final int MAIN_TEXT_CACHE_LIMIT = 128;
    private static final double MAIN_FLOAT_Y_OFFSET = 0.12D;

    /**
     * Shard physics tuning. Gravity per tick is split evenly over the substeps, and pixel offsets
     * are turned into world units with the -1 sign applied along the right vector.
     */
    private static final double SHARD_GRAVITY = 0.036D;
    private static final int SHARD_PHYSICS_SUBSTEPS = 2;
    private static final double SHARD_PIXEL_TO_WORLD = 0.046D;
    private static final double SHARD_HORIZONTAL_SIGN = -1.0D;
    private static final double SHARD_LINE_SPACING = 0.552D;
    private static final double SHARD_MIN_GLYPH_WIDTH_PX = 2.0D;
    private static final double GROUND_REST_OFFSET = 0.03D;
    private static final int SHARD_SETTLE_TICKS = 6;
    private static final int SHARD_REST_TICKS = 90;
    private static final int SHARD_SHRINK_TICKS = 20;

    // Hard upper bound on a shard's lifetime in case it never comes to rest.
    private static final int SHARD_FAILSAFE_LIFETIME = SHARD_REST_TICKS + SHARD_SHRINK_TICKS + 310;

    /**
     * Recorded on the first tick in main mode. The parent is re-placed from it every tick, so the
     * bob never adds up into drift.
     */
    private Vec3 anchorPos = Vec3.f_82478_;
    /**
     * Applied once, on the shard's first falling tick, and not in configureShard, which zeroes the
     * motion.
     */
    private Vec3 launchVelocity = Vec3.f_82478_;
    /**
     * Ground point found when a shard stops moving. Settling blends toward it, and resting and
     * shrinking pin the shard to it.
     */
    private Vec3 restingPos = Vec3.f_82478_;
    /**
     * configureShard sets this to true, so only a main entity records an anchor.
     */
    private boolean anchorCaptured;
    private boolean launched;
    private int restTicks;
    private int shrinkTicks;
    private int settleTicks;
    /**
     * rollSpeed is added to the synced roll at the end of every tick, so zeroing it freezes the
     * roll.
     */
    private float rollSpeed;
    /**
     * The *Prev fields hold the previous tick's synced values. The render getters blend them with
     * the current values by partialTick.
     */
    private float rollPrev;
    private float shrinkPrev = 1.0F;
    private int alphaPrev = 255;

    public FallingSubtitleEntity(EntityType<? extends FallingSubtitleEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = false;
    }

    /**
     * Switches to main mode and resets every synced and tick field, so a reused instance starts
     * clean. The hold time goes through secondsToTicks, so 2.0 s becomes 40 ticks. anchorCaptured
     * is cleared so that the first tick records the position the entity has at that moment, not
     * where it was when configure ran.
     */
    public void configure(String rawText, float yaw, float pitch, float holdSeconds) {
        this.f_19804_.m_135381_(DATA_MODE, MODE_MAIN);
        this.f_19804_.m_135381_(DATA_TEXT, rawText);
        this.f_19804_.m_135381_(DATA_BASE_SCALE, 1.0F);
        this.f_19804_.m_135381_(DATA_VISIBLE_COUNT, 0);
        this.f_19804_.m_135381_(DATA_DROPPED_COUNT, 0);
        this.f_19804_.m_135381_(DATA_HOLD_TICKS, secondsToTicks(holdSeconds));
        this.f_19804_.m_135381_(DATA_SHARD_STATE, SHARD_STATE_FALLING);
        this.f_19804_.m_135381_(DATA_SHRINK_FACTOR, 1.0F);
        this.f_19804_.m_135381_(DATA_ALPHA, 255);
        this.f_19804_.m_135381_(DATA_RGB, 0xFFFFFF);
        this.f_19804_.m_135381_(DATA_ROLL, 0.0F);
        this.m_146922_(yaw);
        this.m_146926_(pitch);
        this.f_19859_ = yaw;
        this.f_19860_ = pitch;
        this.anchorCaptured = false;
        this.launchVelocity = Vec3.f_82478_;
        this.restingPos = Vec3.f_82478_;
        this.launched = false;
        this.settleTicks = 0;
        this.restTicks = 0;
        this.shrinkTicks = 0;
        this.rollSpeed = 0.0F;
        this.rollPrev = 0.0F;
        this.shrinkPrev = 1.0F;
        this.alphaPrev = 255;
        this.m_20256_(Vec3.f_82478_);
    }

    /**
     * Switches to shard mode with one visible glyph and a random starting roll in [-9, 9) degrees.
     * The colour is masked to 24 bits, and the launch velocity is only stored until the first
     * falling tick. rollPrev is set to the starting roll so the first frame does not swing in from
     * 0.
     */
    private void configureShard(String glyphText, float yaw, float pitch, Vec3 initialVelocity, float initialRollSpeed, float baseScale, int rgbColor) {
        this.f_19804_.m_135381_(DATA_MODE, MODE_SHARD);
        this.f_19804_.m_135381_(DATA_TEXT, glyphText);
        this.f_19804_.m_135381_(DATA_BASE_SCALE, baseScale);
        this.f_19804_.m_135381_(DATA_VISIBLE_COUNT, 1);
        this.f_19804_.m_135381_(DATA_DROPPED_COUNT, 0);
        this.f_19804_.m_135381_(DATA_HOLD_TICKS, 0);
        this.f_19804_.m_135381_(DATA_SHARD_STATE, SHARD_STATE_FALLING);
        this.f_19804_.m_135381_(DATA_SHRINK_FACTOR, 1.0F);
        this.f_19804_.m_135381_(DATA_ALPHA, 255);
        this.f_19804_.m_135381_(DATA_RGB, rgbColor & 0xFFFFFF);
        this.f_19804_.m_135381_(DATA_ROLL, (this.f_19796_.m_188501_() - 0.5F) * 18.0F);
        this.m_146922_(yaw);
        this.m_146926_(pitch);
        this.f_19859_ = yaw;
        this.f_19860_ = pitch;
        this.anchorCaptured = true;
        this.launchVelocity = initialVelocity;
        this.restingPos = Vec3.f_82478_;
        this.launched = false;
        this.settleTicks = 0;
        this.restTicks = 0;
        this.shrinkTicks = 0;
        this.rollSpeed = initialRollSpeed;
        this.rollPrev = this.f_19804_.m_135370_(DATA_ROLL);
        this.shrinkPrev = 1.0F;
        this.alphaPrev = 255;
        this.m_20256_(Vec3.f_82478_);
    }

    public String getDisplayText() {
        return this.f_19804_.m_135370_(DATA_TEXT);
    }

    public boolean isShard() {
        return this.f_19804_.m_135370_(DATA_MODE) == MODE_SHARD;
    }

    /**
     * Clamps to 0, so a negative value loaded from a tag still reads as zero.
     */
    public int getVisibleCharacterCount() {
        return Math.max(0, this.f_19804_.m_135370_(DATA_VISIBLE_COUNT));
    }

    public int getDroppedCharacterCount() {
        return Math.max(0, this.f_19804_.m_135370_(DATA_DROPPED_COUNT));
    }

    public int getRenderRgbColor() {
        return this.f_19804_.m_135370_(DATA_RGB);
    }

    /**
     * Pop-in scale for one glyph, timed from that glyph's own start. Example: index 2 at age 10
     * gives a local age of 2 and t = 0.25. That yields 0.18 + 0.205 + sin(0.25π)*0.42 ≈ 0.68; at t
     * = 0.5 it overshoots to 1.01. Before its start the glyph has scale 0, and shards always
     * return 1.
     */
    public float getMainCharacterScale(int visibleIndex, float partialTick) {
        if (this.isShard()) {
            return 1.0F;
        }
        float age = this.f_19797_ + partialTick - visibleIndex * MAIN_CHAR_INTERVAL;
        if (age <= 0.0F) {
            return 0.0F;
        }
        if (age < MAIN_CHAR_POP_TICKS) {
            // Pop-in with a sine overshoot
            float t = Mth.m_14036_(age / MAIN_CHAR_POP_TICKS, 0.0F, 1.0F);
            float overshoot = Mth.m_14031_(t * (float) Math.PI) * 0.42F;
            return 0.18F + t * 0.82F + overshoot;
        }
        return 1.0F;
    }

    /**
     * Shard size is the base scale times a warm-up that grows from 0.55 to 1 over the first 4
     * ticks (age 2 gives 0.775), times the interpolated shrink factor. The main entity always
     * returns 1.
     */
    public float getRenderScale(float partialTick) {
        if (!this.isShard()) {
            return 1.0F;
        }
        float base = this.f_19804_.m_135370_(DATA_BASE_SCALE);
        float warmScale = 1.0F;
        float age = this.f_19797_ + partialTick;
        if (age < 4.0F) {
            float t = Mth.m_14036_(age / 4.0F, 0.0F, 1.0F);
            warmScale = 0.55F + 0.45F * t;
        }
        float shrink = Mth.m_14179_(partialTick, this.shrinkPrev, this.f_19804_.m_135370_(DATA_SHRINK_FACTOR));
        return base * warmScale * shrink;
    }

    /**
     * Blends from the previous to the current alpha and clamps the result to 0..255. The main
     * entity always returns 255.
     */
    public int getAlpha(float partialTick) {
        if (!this.isShard()) {
            return 255;
        }
        int current = this.f_19804_.m_135370_(DATA_ALPHA);
        int smoothed = Mth.m_14143_(Mth.m_14179_(partialTick, this.alphaPrev, current));
        return Mth.m_14045_(smoothed, 0, 255);
    }

    public float getRenderRoll(float partialTick) {
        return Mth.m_14179_(partialTick, this.rollPrev, this.f_19804_.m_135370_(DATA_ROLL));
    }

    /**
     * Gives every synced accessor its starting value. These stand until configure or
     * configureShard overwrite them; the hold starts at MAIN_DEFAULT_HOLD_TICKS.
     */
    @Override
    protected void m_8097_() {
        this.f_19804_.m_135372_(DATA_TEXT, "");
        this.f_19804_.m_135372_(DATA_ROLL, 0.0F);
        this.f_19804_.m_135372_(DATA_MODE, MODE_MAIN);
        this.f_19804_.m_135372_(DATA_BASE_SCALE, 1.0F);
        this.f_19804_.m_135372_(DATA_VISIBLE_COUNT, 0);
        this.f_19804_.m_135372_(DATA_DROPPED_COUNT, 0);
        this.f_19804_.m_135372_(DATA_HOLD_TICKS, MAIN_DEFAULT_HOLD_TICKS);
        this.f_19804_.m_135372_(DATA_SHARD_STATE, SHARD_STATE_FALLING);
        this.f_19804_.m_135372_(DATA_SHRINK_FACTOR, 1.0F);
        this.f_19804_.m_135372_(DATA_ALPHA, 255);
        this.f_19804_.m_135372_(DATA_RGB, 0xFFFFFF);
    }

    /**
     * Per-tick entry point. Snapshotting the previous values must come before anything else
     * changes them, or interpolation would start from values already updated this tick.
     */
    @Override
    public void m_8119_() {
        this.rollPrev = this.f_19804_.m_135370_(DATA_ROLL);
        this.shrinkPrev = this.f_19804_.m_135370_(DATA_SHRINK_FACTOR);
        this.alphaPrev = this.f_19804_.m_135370_(DATA_ALPHA);

        super.m_8119_();

        // Runs after the base tick, so a main entity anchors at its position as of its first tick.
        if (!this.anchorCaptured) {
            this.anchorPos = this.m_20182_();
            this.anchorCaptured = true;
        }

        // When this level flag is set, only the snapshot and anchor above run; the mode logic,
        // roll advance and failsafe removal are skipped.
        if (this.m_9236_().f_46443_) {
            return;
        }

        if (this.isShard()) {
            this.tickShardServer();
        } else {
            this.tickMainServer();
        }

        // Main mode sets rollSpeed to 0 each tick, and every non-falling shard state does too, so
        // only falling (and settling, which decays it) turns the roll.
        this.f_19804_.m_135381_(DATA_ROLL, this.f_19804_.m_135370_(DATA_ROLL) + this.rollSpeed);

        // Failsafe is 90 + 20 + 310 = 420 ticks, which removes a shard even if it never comes to
        // rest.
        if (this.isShard() && this.f_19797_ > SHARD_FAILSAFE_LIFETIME) {
            this.m_146870_();
        }
    }

    /**
     * Example with 5 visible glyphs and 40 hold ticks: dropStart = 16 + 8 + 40 = 64. At age 9,
     * visibleCount = min(5, 9/4 + 1) = 3. Drops give 1 at age 64 and 3 at age 66, and reach 5 from
     * age 68. The entity is removed once age passes 64 + 5 + 2, that is at age 72.
     */
    private void tickMainServer() {
        MainTextCache textCache = this.getOrBuildMainTextCache(this.f_19804_.m_135370_(DATA_TEXT));
        int totalVisible = textCache.totalVisible();
        // Text with no visible glyphs is removed on its first tick.
        if (totalVisible <= 0) {
            this.m_146870_();
            return;
        }

        int visibleCount = Math.min(totalVisible, this.f_19797_ / MAIN_CHAR_INTERVAL + 1);
        // Read before the new count is written, so the loop below spawns each newly dropped index
        // exactly once, even when the count jumps by several in one tick.
        int previousDropped = this.f_19804_.m_135370_(DATA_DROPPED_COUNT);
        int dropStart = getMainDropStartTick(totalVisible, this.f_19804_.m_135370_(DATA_HOLD_TICKS));
        int droppedCount = 0;
        if (this.f_19797_ >= dropStart) {
            droppedCount = Math.min(totalVisible, (this.f_19797_ - dropStart) / MAIN_DROP_INTERVAL + 1);
        }

        this.f_19804_.m_135381_(DATA_VISIBLE_COUNT, visibleCount);
        this.f_19804_.m_135381_(DATA_DROPPED_COUNT, droppedCount);
        this.f_19804_.m_135381_(DATA_ALPHA, 255);
        this.f_19804_.m_135381_(DATA_SHRINK_FACTOR, 1.0F);

        if (droppedCount > previousDropped) {
            for (int i = previousDropped; i < droppedCount; i++) {
                this.spawnShard(textCache, i);
            }
        }

        // Gentle bob while the text is held, fixed height once glyphs start dropping
        if (this.f_19797_ < dropStart) {
            // The bob phase is zero at age 8, and its amplitude is 0.008 blocks above the fixed
            // 0.12 offset.
            float bob = Mth.m_14031_((this.f_19797_ - MAIN_CHAR_POP_TICKS) * 0.08F) * 0.008F;
            this.m_6034_(this.anchorPos.f_82479_, this.anchorPos.f_82480_ + MAIN_FLOAT_Y_OFFSET + bob, this.anchorPos.f_82481_);
        } else {
            this.m_6034_(this.anchorPos.f_82479_, this.anchorPos.f_82480_ + MAIN_FLOAT_Y_OFFSET, this.anchorPos.f_82481_);
        }
        this.m_20256_(Vec3.f_82478_);
        this.rollSpeed = 0.0F;

        // Waits two ticks past the last drop before removal.
        if (droppedCount >= totalVisible && this.f_19797_ > dropStart + totalVisible * MAIN_DROP_INTERVAL + 2) {
            this.m_146870_();
        }
    }

    /**
     * Creates a sibling entity of the same type for one visible glyph. Out-of-range indexes and
     * null layouts are skipped. Placement uses a local frame built from the parent's yaw and
     * pitch: forward, a horizontal right vector, and up as their normalised cross product, with
     * world up as the fallback when that product is near zero.
     */
    private void spawnShard(MainTextCache textCache, int visibleIndex) {
        if (visibleIndex < 0 || visibleIndex >= textCache.spawnByDroppedIndex().length) {
            return;
        }
        SpawnLayout layout = textCache.spawnByDroppedIndex()[visibleIndex];
        if (layout == null) {
            return;
        }
        StyledTextUtil.GlyphSlot slot = layout.slot();
        Entity created = this.m_6095_().m_20615_(this.m_9236_());
        if (!(created instanceof FallingSubtitleEntity shard)) {
            return;
        }

        Vec3 forward = getForwardVector(this.m_146908_(), this.m_146909_());
        Vec3 right = getRightVector(this.m_146908_());
        Vec3 up = forward.m_82537_(right);
        if (up.m_82556_() < 1.0E-6D) {
            up = new Vec3(0.0D, 1.0D, 0.0D);
        } else {
            up = up.m_82541_();
        }

        // Example: a glyph 12 px right of its line's centre gives 12 * 0.046 * -1 = -0.552 along
        // right. The same value later adds -0.0083 to the sideways velocity and about -1.44 to the
        // roll speed.
        double centered = layout.lineCenterOffsetPixels() * SHARD_PIXEL_TO_WORLD * SHARD_HORIZONTAL_SIGN;
        double centeredLine = layout.lineIndex() - (layout.totalLines() - 1) / 2.0D;

        Vec3 baseOffset = right.m_82490_(centered)
            .m_82549_(up.m_82490_((-centeredLine * SHARD_LINE_SPACING) + ((-0.020D) + this.f_19796_.m_188500_() * 0.050D)));

        Vec3 spawnPos = this.m_20182_().m_82549_(baseOffset);
        Vec3 scatter = new Vec3(
            (this.f_19796_.m_188500_() - 0.5D) * 0.060D,
            0.080D + this.f_19796_.m_188500_() * 0.080D,
            (this.f_19796_.m_188500_() - 0.5D) * 0.060D
        );
        Vec3 velocity = forward.m_82490_(0.030D + this.f_19796_.m_188500_() * 0.020D)
            .m_82549_(right.m_82490_(centered * 0.015D))
            .m_82549_(up.m_82490_(this.f_19796_.m_188500_() * 0.050D))
            .m_82549_(scatter);

        float shardYaw = this.m_146908_() + (this.f_19796_.m_188501_() - 0.5F) * 28.0F;
        float shardPitch = this.m_146909_() + (this.f_19796_.m_188501_() - 0.5F) * 28.0F;
        float shardRollSpeed = (this.f_19796_.m_188501_() - 0.5F) * 22.0F + (float) centered * 2.6F;
        // Floors the glyph scale at 0.10 so tiny glyphs stay visible.
        float shardScale = Math.max(0.10F, slot.sizeScale());

        shard.configureShard(
            slot.styledText(),
            shardYaw,
            shardPitch,
            velocity,
            shardRollSpeed,
            shardScale,
            slot.rgbColor()
        );
        // Position is set after configureShard and before the entity is added, so it enters the
        // level already placed.
        shard.m_6034_(spawnPos.f_82479_, spawnPos.f_82480_, spawnPos.f_82481_);
        this.m_9236_().m_7967_(shard);
    }

    /**
     * Builds the layout for a raw text once and caches it, including the empty result, so repeated
     * empty texts skip the split. totalLines is one plus the count of slots whose styled text is a
     * single newline. Each non-break slot, visible or not, takes up width on its line, but only
     * visible slots get a SpawnLayout. These are stored in visible order, which matches the order
     * in which glyphs drop.
     */
    private MainTextCache getOrBuildMainTextCache(String rawText) {
        MainTextCache cached = MAIN_TEXT_CACHE.get(rawText);
        if (cached != null) {
            return cached;
        }

        List<StyledTextUtil.GlyphSlot> glyphSlots = StyledTextUtil.splitGlyphSlotsCached(rawText, false);
        int totalVisible = StyledTextUtil.countVisibleGlyphs(glyphSlots);
        if (totalVisible <= 0) {
            MainTextCache empty = new MainTextCache(glyphSlots, new SpawnLayout[0], 0);
            MAIN_TEXT_CACHE.put(rawText, empty);
            return empty;
        }

        int totalLines = 1;
        for (StyledTextUtil.GlyphSlot slot : glyphSlots) {
            if (isLineBreakGlyph(slot)) {
                totalLines++;
            }
        }

        // First pass: total estimated width of each line
        double[] lineWidthPixels = new double[totalLines];
        int line = 0;
        for (StyledTextUtil.GlyphSlot slot : glyphSlots) {
            if (isLineBreakGlyph(slot)) {
                line = Math.min(line + 1, totalLines - 1);
                continue;
            }
            lineWidthPixels[line] += estimateGlyphWidthPixels(slot);
        }

        // Second pass: offset of each visible glyph's center from its line's center
        SpawnLayout[] spawnByDroppedIndex = new SpawnLayout[totalVisible];
        double[] lineCursorPixels = new double[totalLines];
        int globalVisible = 0;

        line = 0;
        for (StyledTextUtil.GlyphSlot slot : glyphSlots) {
            if (isLineBreakGlyph(slot)) {
                line = Math.min(line + 1, totalLines - 1);
                continue;
            }

            double glyphWidthPixels = estimateGlyphWidthPixels(slot);
            if (slot.visible()) {
                double lineCenterOffsetPixels =
                    lineCursorPixels[line] + glyphWidthPixels * 0.5D - lineWidthPixels[line] * 0.5D;
                SpawnLayout layout = new SpawnLayout(slot, line, lineCenterOffsetPixels, totalLines);
                spawnByDroppedIndex[globalVisible++] = layout;
            }
            lineCursorPixels[line] += glyphWidthPixels;
        }

        MainTextCache built = new MainTextCache(glyphSlots, spawnByDroppedIndex, totalVisible);
        MAIN_TEXT_CACHE.put(rawText, built);
        return built;
    }

    /**
     * Any state value other than the first three is treated as shrinking.
     */
    private void tickShardServer() {
        int state = this.f_19804_.m_135370_(DATA_SHARD_STATE);
        if (state == SHARD_STATE_FALLING) {
            this.tickShardFalling();
            return;
        }
        if (state == SHARD_STATE_SETTLING) {
            this.tickShardSettling();
            return;
        }
        if (state == SHARD_STATE_RESTING) {
            this.tickShardResting();
            return;
        }
        this.tickShardShrinking();
    }

    /**
     * Each of the 2 substeps adds half the gravity (0.018) and moves by half the velocity. When
     * the branch that sets touchedGround fires, horizontal speed keeps 0.88 and vertical speed
     * flips at 0.22 strength. Example: vy -0.2 bounces to 0.044, which is below 0.045, so vertical
     * is zeroed and horizontal drops to 0.88*0.72 ≈ 0.63 of its value. The second branch reflects
     * horizontal speed at 0.38 and damps the roll.
     */
    private void tickShardFalling() {
        this.f_19804_.m_135381_(DATA_SHRINK_FACTOR, 1.0F);
        this.f_19804_.m_135381_(DATA_ALPHA, 255);

        // The launched flag is saved, so a reloaded shard does not get relaunched.
        if (!this.launched) {
            this.m_20256_(this.launchVelocity);
            this.launched = true;
        }

        Vec3 velocity = this.m_20184_();
        boolean touchedGround = false;
        // Split each tick into substeps so bounces and wall hits are resolved more finely
        double gravityStep = SHARD_GRAVITY / SHARD_PHYSICS_SUBSTEPS;
        double motionStepScale = 1.0D / SHARD_PHYSICS_SUBSTEPS;
        for (int step = 0; step < SHARD_PHYSICS_SUBSTEPS; step++) {
            velocity = velocity.m_82520_(0.0D, -gravityStep, 0.0D);
            this.m_6478_(MoverType.SELF, velocity.m_82490_(motionStepScale));
            if (this.m_20096_()) {
                touchedGround = true;
                velocity = new Vec3(velocity.f_82479_ * 0.88D, -velocity.f_82480_ * 0.22D, velocity.f_82481_ * 0.88D);
                if (Math.abs(velocity.f_82480_) < 0.045D) {
                    velocity = new Vec3(velocity.f_82479_ * 0.72D, 0.0D, velocity.f_82481_ * 0.72D);
                }
                this.rollSpeed *= 0.74F;
                this.m_146926_(90.0F);
                this.f_19860_ = 90.0F;
            }
            if (this.f_19862_) {
                velocity = new Vec3(-velocity.f_82479_ * 0.38D, velocity.f_82480_, -velocity.f_82481_ * 0.38D);
                this.rollSpeed *= 0.86F;
            }
        }
        // Keeps 99.4% of the velocity per tick as air drag.
        this.m_20256_(velocity.m_82490_(0.994D));

        // Comes to rest only after touching down, with the m_165925_ measure of motion below 0.002
        // and |vy| below 0.026. It then snaps flat with pitch 90 and roll 0, and enters settling.
        if ((touchedGround || this.m_20096_())
            && this.m_20184_().m_165925_() < 0.0020D
            && Math.abs(this.m_20184_().f_82480_) < 0.026D) {
            Vec3 current = this.m_20182_();
            this.restingPos = new Vec3(current.f_82479_, this.computeGroundRestY(current), current.f_82481_);
            this.m_20256_(Vec3.f_82478_);
            this.rollSpeed = 0.0F;
            this.f_19804_.m_135381_(DATA_ROLL, 0.0F);
            this.m_146926_(90.0F);
            this.f_19860_ = 90.0F;
            this.rollPrev = 0.0F;
            this.f_19804_.m_135381_(DATA_SHARD_STATE, SHARD_STATE_SETTLING);
            this.settleTicks = 0;
        }
    }

    /**
     * Blends the position toward restingPos by 0.45 and the pitch toward 90 by the same factor
     * each tick, while the roll decays to a quarter per tick. After 6 ticks the remaining gap is
     * about 0.55^6 ≈ 3%, and the shard snaps exactly onto the rest point.
     */
    private void tickShardSettling() {
        this.f_19804_.m_135381_(DATA_SHRINK_FACTOR, 1.0F);
        this.f_19804_.m_135381_(DATA_ALPHA, 255);
        this.m_20256_(Vec3.f_82478_);

        Vec3 current = this.m_20182_();
        Vec3 next = current.m_165921_(this.restingPos, 0.45D);
        this.m_6034_(next.f_82479_, next.f_82480_, next.f_82481_);
        float pitchTarget = Mth.m_14179_(0.45F, this.m_146909_(), 90.0F);
        this.m_146926_(pitchTarget);
        this.f_19860_ = pitchTarget;
        this.rollSpeed *= 0.25F;
        this.f_19804_.m_135381_(DATA_ROLL, this.f_19804_.m_135370_(DATA_ROLL) * 0.25F);

        this.settleTicks++;
        if (this.settleTicks >= SHARD_SETTLE_TICKS) {
            this.m_6034_(this.restingPos.f_82479_, this.restingPos.f_82480_, this.restingPos.f_82481_);
            this.m_146926_(90.0F);
            this.f_19860_ = 90.0F;
            this.rollSpeed = 0.0F;
            this.f_19804_.m_135381_(DATA_ROLL, 0.0F);
            this.rollPrev = 0.0F;
            this.f_19804_.m_135381_(DATA_SHARD_STATE, SHARD_STATE_RESTING);
            this.restTicks = 0;
        }
    }

    /**
     * Re-pins position, pitch and roll every tick for 90 ticks, so nothing can move a resting
     * shard.
     */
    private void tickShardResting() {
        this.f_19804_.m_135381_(DATA_SHRINK_FACTOR, 1.0F);
        this.f_19804_.m_135381_(DATA_ALPHA, 255);
        this.m_6034_(this.restingPos.f_82479_, this.restingPos.f_82480_, this.restingPos.f_82481_);
        this.m_20256_(Vec3.f_82478_);
        this.m_146926_(90.0F);
        this.f_19860_ = 90.0F;
        this.rollSpeed = 0.0F;
        this.f_19804_.m_135381_(DATA_ROLL, 0.0F);
        this.rollPrev = 0.0F;

        this.restTicks++;
        if (this.restTicks >= SHARD_REST_TICKS) {
            this.f_19804_.m_135381_(DATA_SHARD_STATE, SHARD_STATE_SHRINKING);
            this.shrinkTicks = 0;
        }
    }

    /**
     * Shrinks over 20 ticks, with scale (1-t)^4 and alpha 255(1-t)^2. At 10 ticks, t = 0.5 gives
     * scale 0.0625 and alpha 63. The shard is removed when t reaches 1 at tick 20.
     */
    private void tickShardShrinking() {
        this.m_6034_(this.restingPos.f_82479_, this.restingPos.f_82480_, this.restingPos.f_82481_);
        this.m_20256_(Vec3.f_82478_);
        this.m_146926_(90.0F);
        this.f_19860_ = 90.0F;
        this.rollSpeed = 0.0F;
        this.f_19804_.m_135381_(DATA_ROLL, 0.0F);
        this.rollPrev = 0.0F;

        this.shrinkTicks++;
        float t = Mth.m_14036_((float) this.shrinkTicks / SHARD_SHRINK_TICKS, 0.0F, 1.0F);
        float shrink = (float) Math.pow(1.0F - t, 4.0D);
        int alpha = (int) (255.0D * Math.pow(1.0F - t, 2.0D));
        this.f_19804_.m_135381_(DATA_SHRINK_FACTOR, Math.max(0.0F, shrink));
        this.f_19804_.m_135381_(DATA_ALPHA, Math.max(0, alpha));

        if (t >= 1.0F) {
            this.m_146870_();
        }
    }

    /**
     * The last glyph starts popping at (n-1)*4, finishes 8 ticks later, and the hold follows. A
     * negative hold counts as 0.
     */
    private static int getMainDropStartTick(int totalVisible, int holdTicks) {
        return Math.max(0, (totalVisible - 1) * MAIN_CHAR_INTERVAL) + MAIN_CHAR_POP_TICKS + Math.max(0, holdTicks);
    }

    private static boolean isLineBreakGlyph(StyledTextUtil.GlyphSlot slot) {
        return "\n".equals(slot.styledText());
    }

    /**
     * Clamps to 0..300 seconds, then rounds half up at 20 ticks per second: 1.23 s gives 24.6 +
     * 0.5 = 25.1, so 25 ticks, and the maximum is 6000.
     */
    private static int secondsToTicks(float holdSeconds) {
        float clampedSeconds = Mth.m_14036_(holdSeconds, 0.0F, 300.0F);
        return Mth.m_14143_(clampedSeconds * 20.0F + 0.5F);
    }

    /**
     * Estimates width from the first code point after stripping the section-sign codes, using 4 px
     * for an empty glyph and adding 1 when the text contains §l. The result is then scaled by
     * sizeScale (floored at 0.1) and never falls below 2 px. Example: "§lW" at scale 1 gives 7 + 1
     * = 8, and "." at scale 0.2 gives 0.4, which is raised to 2.
     */
    private static double estimateGlyphWidthPixels(StyledTextUtil.GlyphSlot slot) {
        String plainGlyph = stripLegacyCodes(slot.styledText());
        double baseWidth;
        if (plainGlyph.isEmpty()) {
            baseWidth = 4.0D;
        } else {
            int codePoint = plainGlyph.codePointAt(0);
            baseWidth = estimateCodePointWidthPixels(codePoint);
        }

        // Bold glyphs are one pixel wider
        if (slot.styledText().contains("§l")) {
            baseWidth += 1.0D;
        }
        return Math.max(SHARD_MIN_GLYPH_WIDTH_PX, baseWidth * Math.max(0.1D, slot.sizeScale()));
    }

    /**
     * Drops each '§' together with the character after it, so "§c§lA" becomes "A". A '§' at the
     * very end has no follower and is kept.
     */
    private static String stripLegacyCodes(String text) {
        if (text == null || text.isEmpty()) {
            return "";
        }
        StringBuilder plain = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '§' && i + 1 < text.length()) {
                i++;
                continue;
            }
            plain.append(c);
        }
        return plain.toString();
    }

    /**
     * Checks run in order: whitespace first, then the wide blocks, then ASCII narrow and wide
     * groups. Everything else is 6 px.
     */
    private static double estimateCodePointWidthPixels(int codePoint) {
        if (Character.isWhitespace(codePoint)) {
            return 4.0D;
        }
        if (isWideGlyph(codePoint)) {
            return 8.0D;
        }
        if (codePoint < 128) {
            char c = (char) codePoint;
            if (".,:;'`|!".indexOf(c) >= 0) {
                return 2.0D;
            }
            if ("ilI[](){}".indexOf(c) >= 0) {
                return 3.0D;
            }
            if ("mwMW@#%&".indexOf(c) >= 0) {
                return 7.0D;
            }
            return 6.0D;
        }
        return 6.0D;
    }

    private static boolean isWideGlyph(int codePoint) {
        Character.UnicodeBlock block = Character.UnicodeBlock.of(codePoint);
        return block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
            || block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
            || block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_B
            || block == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
            || block == Character.UnicodeBlock.HIRAGANA
            || block == Character.UnicodeBlock.KATAKANA
            || block == Character.UnicodeBlock.HANGUL_SYLLABLES
            || block == Character.UnicodeBlock.HANGUL_JAMO
            || block == Character.UnicodeBlock.HANGUL_COMPATIBILITY_JAMO
            || block == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS;
    }

    /**
     * Casts a ray against block colliders, ignoring fluids, from 0.25 above to 1.8 below the
     * shard, and rests 0.03 above the hit. With no hit, it uses the floor of the current Y plus
     * 0.03.
     */
    private double computeGroundRestY(Vec3 currentPos) {
        Vec3 from = new Vec3(currentPos.f_82479_, currentPos.f_82480_ + 0.25D, currentPos.f_82481_);
        Vec3 to = new Vec3(currentPos.f_82479_, currentPos.f_82480_ - 1.80D, currentPos.f_82481_);
        BlockHitResult hit = this.m_9236_().m_45547_(new ClipContext(
            from,
            to,
            ClipContext.Block.COLLIDER,
            ClipContext.Fluid.NONE,
            this
        ));
        if (hit.m_6662_() == HitResult.Type.BLOCK) {
            return hit.m_82450_().f_82480_ + GROUND_REST_OFFSET;
        }
        return Math.floor(currentPos.f_82480_) + GROUND_REST_OFFSET;
    }

    /**
     * 0.017453292 is π/180, converting degrees to radians. Yaw 0 with pitch 0 gives (0, 0, 1), and
     * yaw 90 gives (-1, 0, 0).
     */
    private static Vec3 getForwardVector(float yaw, float pitch) {
        float yawRad = yaw * 0.017453292F;
        float pitchRad = pitch * 0.017453292F;
        return new Vec3(-Mth.m_14031_(yawRad) * Mth.m_14089_(pitchRad), -Mth.m_14031_(pitchRad), Mth.m_14089_(yawRad) * Mth.m_14089_(pitchRad));
    }

    /**
     * Horizontal only, so pitch has no effect: yaw 0 gives (1, 0, 0) and yaw 90 gives (0, 0, 1).
     */
    private static Vec3 getRightVector(float yaw) {
        float yawRad = yaw * 0.017453292F;
        return new Vec3(Mth.m_14089_(yawRad), 0.0D, Mth.m_14031_(yawRad));
    }

    /**
     * Reads back every key written by the save method below, and only RgbColor has a fallback
     * (0xFFFFFF). The age is restored from TickCount so drop timing and the failsafe carry on
     * where they stopped. The *Prev values are set equal to the loaded values so the first frame
     * does not interpolate from defaults.
     */
    @Override
    protected void m_7378_(CompoundTag tag) {
        this.f_19804_.m_135381_(DATA_TEXT, tag.m_128461_("Text"));
        this.f_19804_.m_135381_(DATA_ROLL, tag.m_128457_("Roll"));
        this.f_19804_.m_135381_(DATA_MODE, tag.m_128451_("Mode"));
        this.f_19804_.m_135381_(DATA_BASE_SCALE, tag.m_128457_("BaseScale"));
        this.f_19804_.m_135381_(DATA_VISIBLE_COUNT, tag.m_128451_("VisibleCount"));
        this.f_19804_.m_135381_(DATA_DROPPED_COUNT, tag.m_128451_("DroppedCount"));
        this.f_19804_.m_135381_(DATA_HOLD_TICKS, tag.m_128451_("HoldTicks"));
        this.f_19804_.m_135381_(DATA_SHARD_STATE, tag.m_128451_("ShardState"));
        this.f_19804_.m_135381_(DATA_SHRINK_FACTOR, tag.m_128457_("ShrinkFactor"));
        this.f_19804_.m_135381_(DATA_ALPHA, tag.m_128451_("Alpha"));
        this.f_19804_.m_135381_(DATA_RGB, tag.m_128441_("RgbColor") ? tag.m_128451_("RgbColor") : 0xFFFFFF);
        this.rollSpeed = tag.m_128457_("RollSpeed");
        this.anchorCaptured = tag.m_128471_("AnchorCaptured");
        this.launched = tag.m_128471_("Launched");
        this.settleTicks = tag.m_128451_("SettleTicks");
        this.restTicks = tag.m_128451_("RestTicks");
        this.shrinkTicks = tag.m_128451_("ShrinkTicks");
        this.launchVelocity = new Vec3(tag.m_128459_("LaunchX"), tag.m_128459_("LaunchY"), tag.m_128459_("LaunchZ"));
        this.anchorPos = new Vec3(tag.m_128459_("AnchorX"), tag.m_128459_("AnchorY"), tag.m_128459_("AnchorZ"));
        this.restingPos = new Vec3(tag.m_128459_("RestX"), tag.m_128459_("RestY"), tag.m_128459_("RestZ"));
        this.m_146922_(tag.m_128457_("Rot1"));
        this.m_146926_(tag.m_128457_("Rot2"));
        this.f_19797_ = tag.m_128451_("TickCount");
        this.f_19859_ = this.m_146908_();
        this.f_19860_ = this.m_146909_();
        this.rollPrev = this.f_19804_.m_135370_(DATA_ROLL);
        this.shrinkPrev = this.f_19804_.m_135370_(DATA_SHRINK_FACTOR);
        this.alphaPrev = this.f_19804_.m_135370_(DATA_ALPHA);
    }

    /**
     * Key names here must match the load method exactly. A key written under a different name
     * would load back as that type's default.
     */
    @Override
    protected void m_7380_(CompoundTag tag) {
        tag.m_128359_("Text", this.f_19804_.m_135370_(DATA_TEXT));
        tag.m_128350_("Roll", this.f_19804_.m_135370_(DATA_ROLL));
        tag.m_128405_("Mode", this.f_19804_.m_135370_(DATA_MODE));
        tag.m_128350_("BaseScale", this.f_19804_.m_135370_(DATA_BASE_SCALE));
        tag.m_128405_("VisibleCount", this.f_19804_.m_135370_(DATA_VISIBLE_COUNT));
        tag.m_128405_("DroppedCount", this.f_19804_.m_135370_(DATA_DROPPED_COUNT));
        tag.m_128405_("HoldTicks", this.f_19804_.m_135370_(DATA_HOLD_TICKS));
        tag.m_128405_("ShardState", this.f_19804_.m_135370_(DATA_SHARD_STATE));
        tag.m_128350_("ShrinkFactor", this.f_19804_.m_135370_(DATA_SHRINK_FACTOR));
        tag.m_128405_("Alpha", this.f_19804_.m_135370_(DATA_ALPHA));
        tag.m_128405_("RgbColor", this.f_19804_.m_135370_(DATA_RGB));
        tag.m_128350_("RollSpeed", this.rollSpeed);
        tag.m_128379_("AnchorCaptured", this.anchorCaptured);
        tag.m_128379_("Launched", this.launched);
        tag.m_128405_("SettleTicks", this.settleTicks);
        tag.m_128405_("RestTicks", this.restTicks);
        tag.m_128405_("ShrinkTicks", this.shrinkTicks);
        tag.m_128347_("LaunchX", this.launchVelocity.f_82479_);
        tag.m_128347_("LaunchY", this.launchVelocity.f_82480_);
        tag.m_128347_("LaunchZ", this.launchVelocity.f_82481_);
        tag.m_128347_("AnchorX", this.anchorPos.f_82479_);
        tag.m_128347_("AnchorY", this.anchorPos.f_82480_);
        tag.m_128347_("AnchorZ", this.anchorPos.f_82481_);
        tag.m_128347_("RestX", this.restingPos.f_82479_);
        tag.m_128347_("RestY", this.restingPos.f_82480_);
        tag.m_128347_("RestZ", this.restingPos.f_82481_);
        tag.m_128350_("Rot1", this.m_146908_());
        tag.m_128350_("Rot2", this.m_146909_());
        tag.m_128405_("TickCount", this.f_19797_);
    }

    /**
     * Uses Forge's NetworkHooks to build the spawn packet.
     */
    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }

    /**
     * Returns false for every source and amount and changes no state.
     */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        return false;
    }

    /**
     * Placement data for one visible glyph: its line, and the offset of its centre from that
     * line's centre in estimated pixels.
     */
    private record SpawnLayout(StyledTextUtil.GlyphSlot slot, int lineIndex, double lineCenterOffsetPixels, int totalLines) {
    }

    private record MainTextCache(List<StyledTextUtil.GlyphSlot> glyphSlots, SpawnLayout[] spawnByDroppedIndex, int totalVisible) {
    }

    // Access-ordered LRU cache of glyph layouts keyed by raw text
    private static final Map<String, MainTextCache> MAIN_TEXT_CACHE = Collections.synchronizedMap(
        new LinkedHashMap<String, MainTextCache>(64, 0.75F, true) {
            // Wrapped in synchronizedMap and shared by every instance. Access order means that
            // even a get reorders entries, and the eldest entry is dropped once more than 128
            // texts are held.
            @Override
            protected boolean removeEldestEntry(Map.Entry<String, MainTextCache> eldest) {
                return this.size() > MAIN_TEXT_CACHE_LIMIT;
            }
        }
    );
}
