// Stand-in for Minecraft's Font, not the real class: it measures text and prints each draw call.
package net.minecraft.client.gui;

import java.io.PrintStream;
import java.util.Locale;

import net.minecraft.client.renderer.MultiBufferSource;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public class Font {
    private final PrintStream output;

    public Font(PrintStream output) {
        this.output = output;
    }

    /**
     * Widths come from a fixed character table here, not from the loaded font's glyph advances as
     * in the game.
     */
    public int m_92895_(String text) { // width: § codes take no room, bold adds a pixel
        int width = 0;
        boolean bold = false;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '§' && i + 1 < text.length()) {
                char code = Character.toLowerCase(text.charAt(++i));
                bold = code == 'l' || bold && "0123456789abcdefr".indexOf(code) < 0;
                continue;
            }
            width += (bold ? 1 : 0) + ("!',.:;i|".indexOf(c) >= 0 ? 2 : "`l".indexOf(c) >= 0 ? 3
                : " It[]".indexOf(c) >= 0 ? 4 : "\"()*<>fk{}".indexOf(c) >= 0 ? 5 : 6);
        }
        return width;
    }

    public int m_271703_(String text, float x, float y, int color, boolean shadow, Matrix4f matrix,
            MultiBufferSource buffer, DisplayMode mode, int background, int packedLight) { // drawInBatch
        // Only prints the transformed point, unlike the game, which draws glyphs; buffer, mode,
        // background and packedLight are ignored.
        Vector3f at = matrix.transformPosition(new Vector3f(x, y, 0.0F));
        this.output.printf(Locale.ROOT, "draw \"%s\" #%08X at (%.3f, %.3f, %.3f)%n", text, color, at.x, at.y, at.z);
        return (int) x + this.m_92895_(text);
    }

    public enum DisplayMode { NORMAL, SEE_THROUGH, POLYGON_OFFSET }
}
