/*
 * Checks one split slot by slot, plus the visible count and the colour-code prefix.
 */
package com.seldetec.msc.text;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.seldetec.msc.text.StyledTextUtil.GlyphSlot;

import java.util.List;

import org.junit.jupiter.api.Test;

class StyledTextUtilTest {
    @Test
    void splitsStyledTextIntoGlyphSlots() {
        // §a drops the bold, uppercase §L still bolds, §r returns to white, and both newline forms
        // give invisible slots.
        List<GlyphSlot> slots = StyledTextUtil.splitGlyphSlotsCached("§lA§ab §LC§rd\\ne\nf", false);
        assertEquals(List.of(
            new GlyphSlot("§lA", true, 1.0F, 0xFFFFFF),
            new GlyphSlot("b", true, 1.0F, 0x55FF55),
            new GlyphSlot(" ", false, 1.0F, 0x55FF55),
            new GlyphSlot("§lC", true, 1.0F, 0x55FF55),
            new GlyphSlot("d", true, 1.0F, 0xFFFFFF),
            new GlyphSlot("\n", false, 1.0F, 0xFFFFFF),
            new GlyphSlot("e", true, 1.0F, 0xFFFFFF),
            new GlyphSlot("\n", false, 1.0F, 0xFFFFFF),
            new GlyphSlot("f", true, 1.0F, 0xFFFFFF)), slots);
        assertEquals(6, StyledTextUtil.countVisibleGlyphs(slots));
        // The colour code is lowercased and put ahead of the formats.
        assertEquals("§c§lX", StyledTextUtil.splitGlyphSlotsCached("§C§lX", true).get(0).styledText());
    }
}
