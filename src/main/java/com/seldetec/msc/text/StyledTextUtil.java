package com.seldetec.msc.text;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Splits text with section-sign formatting codes into one glyph slot per character, each holding
 * the formats and the colour in force where it stands.
 */
public final class StyledTextUtil {
    private static final int SPLIT_CACHE_LIMIT = 256;
    private static final int WHITE = 0xFFFFFF;
    // Code letters in order: the sixteen chat colours, the formats k to o, then the reset r.
    private static final String FORMAT_CODES = "0123456789abcdefklmnor";
    private static final int[] CHAT_COLORS = {
        0x000000, 0x0000AA, 0x00AA00, 0x00AAAA, 0xAA0000, 0xAA00AA, 0xFFAA00, 0xAAAAAA,
        0x555555, 0x5555FF, 0x55FF55, 0x55FFFF, 0xFF5555, 0xFF55FF, 0xFFFF55, 0xFFFFFF
    };

    /**
     * sizeScale is always 1.0 from the splitter, and line-break slots hold only "\n" with no code.
     */
    public record GlyphSlot(String styledText, boolean visible, float sizeScale, int rgbColor) {
    }

    private record SplitKey(String text, boolean includeColorCodes) {
    }

    // Access-ordered LRU cache of splits keyed by text and mode
    private static final Map<SplitKey, List<GlyphSlot>> SPLIT_CACHE = Collections.synchronizedMap(
        new LinkedHashMap<SplitKey, List<GlyphSlot>>(64, 0.75F, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<SplitKey, List<GlyphSlot>> eldest) {
                // Past 256 entries the least recently used split is dropped; with access order a
                // cache hit also counts as use.
                return this.size() > SPLIT_CACHE_LIMIT;
            }
        }
    );

    private StyledTextUtil() {
    }

    /**
     * With includeColorCodes each slot's styled text also starts with the colour code in force, so
     * the glyph keeps its colour when drawn alone; without it the colour travels in rgbColor only.
     */
    public static List<GlyphSlot> splitGlyphSlotsCached(String text, boolean includeColorCodes) {
        // The synchronized map runs the split while holding its lock, so concurrent first calls
        // wait, and every caller then shares one list.
        return SPLIT_CACHE.computeIfAbsent(new SplitKey(text, includeColorCodes), key -> splitGlyphSlots(text, includeColorCodes));
    }

    public static int countVisibleGlyphs(List<GlyphSlot> slots) {
        int visible = 0;
        for (GlyphSlot slot : slots) {
            if (slot.visible()) {
                visible++;
            }
        }
        return visible;
    }

    private static List<GlyphSlot> splitGlyphSlots(String text, boolean includeColorCodes) {
        List<GlyphSlot> slots = new ArrayList<>();
        // Before any code a glyph is white and gets no colour code, even with includeColorCodes.
        int rgbColor = WHITE;
        String colorCode = "";
        StringBuilder formats = new StringBuilder();
        int i = 0;
        while (i < text.length()) {
            char c = text.charAt(i);
            // Lowercasing makes §A the same as §a; a § at the very end sees a space, matches no
            // code, and becomes a glyph.
            char code = i + 1 < text.length() ? Character.toLowerCase(text.charAt(i + 1)) : ' ';
            int codeIndex = FORMAT_CODES.indexOf(code);
            if (c == '§' && codeIndex >= 0) {
                // As in the game, a colour ends the formats before it, and r resets colour and formats.
                if (codeIndex < CHAT_COLORS.length || code == 'r') {
                    formats.setLength(0);
                    rgbColor = code == 'r' ? WHITE : CHAT_COLORS[codeIndex];
                    colorCode = code == 'r' ? "" : "§" + code;
                } else if (formats.indexOf("§" + code) < 0) {
                    // A format already in force is not added twice, so §l§lA gives "§lA".
                    formats.append('§').append(code);
                }
                i += 2;
                continue;
            }
            // Chat cannot hold a newline, so a typed backslash and n breaks the line too.
            if (c == '\n' || text.startsWith("\\n", i)) {
                slots.add(new GlyphSlot("\n", false, 1.0F, rgbColor));
                i += c == '\n' ? 1 : 2;
                continue;
            }
            // Reading by code point keeps a surrogate pair in one slot and steps i by two.
            int codePoint = text.codePointAt(i);
            String glyph = new String(Character.toChars(codePoint));
            // Order is colour code, formats, glyph: with codes, §a§lX gives "§a§lX".
            slots.add(new GlyphSlot((includeColorCodes ? colorCode : "") + formats + glyph, !Character.isWhitespace(codePoint), 1.0F, rgbColor));
            i += glyph.length();
        }
        // Unmodifiable because the cache hands this list to every caller; empty text gives an
        // empty list.
        return List.copyOf(slots);
    }
}
