/*
 * Runs the mod end to end through ExampleHost: each test feeds console lines to run, which clears
 * the captured output first so the result is only that line's printing, then checks the level's
 * entities, their save tags or the lines render prints. JUnit builds a new instance per test, so
 * each test gets a fresh host, level and dispatcher and starts with no entities.
 */
package com.seldetec.msc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.seldetec.msc.entity.FallingSubtitleEntity;
import com.seldetec.msc.entity.ModEntities;

import host.ExampleHost;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

import org.junit.jupiter.api.Test;

// Each test runs the mod through the example host, as the game joins it.
class SubtitleJobsTest {
    /**
     * Captures a drawn line's text, eight hex digits of colour and three coordinates; group 4, the
     * middle coordinate, is later used as the line's height.
     */
    private static final Pattern DRAW = Pattern.compile("draw \"(.+)\" #(\\w{8}) at \\((\\S+), (\\S+), (\\S+)\\)");
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    private final ExampleHost host = new ExampleHost(new PrintStream(this.output, true, StandardCharsets.UTF_8));

    private String run(String line) {
        this.output.reset();
        this.host.run(line);
        return this.output.toString(StandardCharsets.UTF_8);
    }

    /**
     * Casts every entity, so the level must hold only subtitle entities, which
     * ExampleHost.describe also assumes.
     */
    private List<FallingSubtitleEntity> entities() {
        return this.host.level.getAllEntities().stream().map(FallingSubtitleEntity.class::cast).toList();
    }

    private static void assertVec(double x, double y, double z, Vec3 actual) {
        assertEquals(x, actual.f_82479_, 1.0E-3);
        assertEquals(y, actual.f_82480_, 1.0E-3);
        assertEquals(z, actual.f_82481_, 1.0E-3);
    }

    @Test
    void startRegistersTheEntityTypeAndCommands() {
        assertSame(ModEntities.FALLING_SUBTITLE.get(),
            ForgeRegistries.ENTITY_TYPES.getValue(new ResourceLocation("misidesubtitle", "falling_subtitle")));
        // Root children come back in registration order; the cast holds because register takes
        // only literal builders.
        assertEquals(List.of("msc", "mscplayer"), this.host.dispatcher.getRoot().getArguments().stream()
            .map(node -> ((LiteralArgumentBuilder<?>) node).getLiteral()).toList());
    }

    @Test
    void mscPlacesASubtitleWithItsTextRotationAndHoldTime() {
        // The trailing 3 is the hold time, not text, and each ampersand code turns into a section
        // sign with its letter's case kept.
        assertEquals("Subtitle placed.\n", this.run("msc 1 2 3 45 -10 &aHi &Lthere 3"));
        FallingSubtitleEntity subtitle = this.entities().get(0);
        assertEquals("§aHi §Lthere", subtitle.getDisplayText());
        assertVec(1, 2, 3, subtitle.m_20182_());
        assertEquals(45.0F, subtitle.m_146908_());
        assertEquals(-10.0F, subtitle.m_146909_());
        // 7 glyphs held 3 s: the first shard drops on tick 6 * 4 + 8 + 60 = 92.
        this.run("tick 91");
        assertEquals(1, this.entities().size());
        this.run("tick 1");
        assertEquals(2, this.entities().size());
    }

    @Test
    void mscRefusesEmptyTextNonOperatorsAndBadRotations() {
        // The last word sets Guest's permission level to 0, which the refusal below turns on.
        this.run("join Guest 5 1 5 0 0 0");
        assertEquals("Could not place the subtitle: give it some text.\n", this.run("msc 1 2 3 0 0    "));
        // The dispatcher skips any node whose requirement the source fails, so a refused player
        // sees the unknown-command message.
        assertEquals("Unknown or incomplete command\n", this.run("as Guest msc 0 3 0 0 0 nope"));
        // -400 is under the -360 floor, and that range error is the last failure the dispatcher
        // kept, so it is what prints.
        assertTrue(this.run("msc 0 3 0 0 -400 x").startsWith("Float must not be less than -360.0"));
        assertEquals(List.of(), this.entities());
    }

    @Test
    void mscplayerPlacesTheSubtitleInFrontOfThePlayersEyes() {
        this.run("join Alex 0 1 0 90 10 2");
        this.run("as Alex mscplayer Alex Hi");
        FallingSubtitleEntity subtitle = this.entities().get(0);
        double pitch = Math.toRadians(10);
        // The subtitle sits two blocks along the look from eye height 2.62 (1 + 1.62). Yaw 90
        // faces negative x and a positive pitch looks down, so x = -2 × 0.985 ≈ -1.970 and y ≈
        // 2.62 - 0.347 = 2.273.
        assertVec(-2 * Math.cos(pitch), 2.62 - 2 * Math.sin(pitch), 0, subtitle.m_20182_());
        assertEquals(90.0F, subtitle.m_146908_());
        assertEquals(10.0F, subtitle.m_146909_());
        assertEquals("No player was found\n", this.run("mscplayer Nobody hi"));
        assertEquals(1, this.entities().size());
    }

    @Test
    void glyphsDropAsShardsThatRestOnTheGroundAndVanish() {
        this.run("msc 0 3 0 0 0 A b 0");
        // With hold 0, 80 ticks drop and settle both glyphs; the space yields no shard, and the
        // subtitle itself is gone.
        this.run("tick 80");
        List<FallingSubtitleEntity> shards = this.entities();
        assertEquals(List.of("A", "b"), shards.stream().map(FallingSubtitleEntity::getDisplayText).toList());
        for (FallingSubtitleEntity shard : shards) {
            assertTrue(shard.isShard());
            // ShardState 2 is resting in ExampleHost's state names.
            assertEquals(2, shard.saveWithId().m_128451_("ShardState"));
            assertEquals(0.03, shard.m_20182_().f_82480_, 1.0E-9);
        }
        this.run("tick 100");
        assertEquals(List.of(), this.entities());
    }

    @Test
    void subtitlesAndShardsKeepTheirStateAcrossSaveAndLoad() {
        this.run("msc 0 3 0 30 0 Hi 0");
        this.run("tick 14");
        // Three entities at tick 14 means the subtitle and its shards are saved together mid-run.
        List<?> saved = this.host.level.getAllEntities().stream().map(Entity::saveWithId).toList();
        assertEquals(3, saved.size());
        this.run("save");
        // Equal tags after the reload show that the round trip loses or alters no field.
        assertEquals(saved, this.host.level.getAllEntities().stream().map(Entity::saveWithId).toList());
        this.run("tick 30");
        assertEquals(List.of("H", "i"), this.entities().stream().map(FallingSubtitleEntity::getDisplayText).toList());
    }

    @Test
    void theRegisteredRendererDrawsRevealedGlyphsThenShardsFrontAndBack() {
        // The Java literal holds a backslash and n, which the split treats as a line break.
        this.run("msc 0 3 0 0 0 &aAB\\ncd");
        this.run("tick 9");
        Matcher frame = DRAW.matcher(this.run("render"));
        List<String> glyphs = List.of("A", "B", "c");
        double[] heights = new double[glyphs.size()];
        for (int i = 0; i < glyphs.size(); i++) {
            assertTrue(frame.find());
            assertEquals(glyphs.get(i), frame.group(1));
            // This is FF alpha before 55FF55, the §a colour, which holds across the break.
            assertEquals("FF55FF55", frame.group(2));
            heights[i] = Double.parseDouble(frame.group(4));
        }
        assertFalse(frame.find());
        // A and B share a height; c, after the break, sits lower.
        assertEquals(heights[0], heights[1]);
        assertTrue(heights[2] < heights[1]);
        this.run("tick 80");
        Matcher shards = DRAW.matcher(this.run("render"));
        for (String glyph : List.of("A", "A", "B", "B", "c", "c", "d", "d")) {
            assertTrue(shards.find());
            assertEquals(glyph + " FF55FF55", shards.group(1) + " " + shards.group(2));
        }
    }
}
