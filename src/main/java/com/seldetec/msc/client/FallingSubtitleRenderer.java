/*
 * Draws falling subtitle entities, each either a single shard glyph or a full main line of styled
 * glyphs. Every frame it orients the pose from the entity's rotations blended by partialTick,
 * scales by the entity's render scale, and branches on isShard(). The main-line layout (line of
 * each glyph, glyph widths, line widths) is computed once per raw text and kept in a bounded LRU
 * cache, as are shard glyph widths. Entity state (visible count, dropped count, per-character
 * scale, alpha) picks which cached glyphs are drawn on each frame.
 */
package com.seldetec.msc.client;

import com.seldetec.msc.entity.FallingSubtitleEntity;
import com.seldetec.msc.text.StyledTextUtil;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import org.joml.Matrix4f;

public class FallingSubtitleRenderer extends EntityRenderer<FallingSubtitleEntity> {
	private static final ResourceLocation DUMMY_TEXTURE = new ResourceLocation("minecraft", "textures/atlas/blocks.png");
	/**
	 * Font units to world units; a glyph 6 font units wide at render scale 1 spans 6 × 0.046 =
	 * 0.276 blocks.
	 */
	private static final float BASE_GLYPH_SCALE = 0.046f;
	private static final int MAIN_LAYOUT_CACHE_LIMIT = 256;
	private static final int SHARD_WIDTH_CACHE_LIMIT = 256;
	private final Font font;
	// Access-ordered maps acting as small LRU caches
	private final Map<String, MainLayout> mainLayoutCache = Collections.synchronizedMap(new LinkedHashMap<String, MainLayout>(128, 0.75f, true) {
		@Override
		protected boolean removeEldestEntry(Map.Entry<String, MainLayout> eldest) {
			return size() > MAIN_LAYOUT_CACHE_LIMIT;
		}
	});
	private final Map<String, Float> shardWidthCache = Collections.synchronizedMap(new LinkedHashMap<String, Float>(128, 0.75f, true) {
		@Override
		protected boolean removeEldestEntry(Map.Entry<String, Float> eldest) {
			return size() > SHARD_WIDTH_CACHE_LIMIT;
		}
	});

	public FallingSubtitleRenderer(EntityRendererProvider.Context context) {
		super(context);
		this.font = context.m_174028_();
		this.f_114477_ = 0.0f;
	}

	@Override
	public void m_7392_(
		FallingSubtitleEntity entity,
		float entityYaw,
		float partialTick,
		PoseStack poseStack,
		MultiBufferSource buffer,
		int packedLight
	) {
		String rawText = entity.getDisplayText();
		// An empty text draws nothing and skips the super call entirely.
		if (rawText.isEmpty()) {
			return;
		}

		poseStack.m_85836_();
		// Only the main line is lifted by 0.16 blocks; shards draw at the entity origin.
		poseStack.m_85837_(0.0, entity.isShard() ? 0.0 : 0.16, 0.0);
		float yaw = Mth.m_14189_(partialTick, entity.f_19859_, entity.m_146908_());
		float pitch = Mth.m_14179_(partialTick, entity.f_19860_, entity.m_146909_());
		float roll = entity.getRenderRoll(partialTick);
		// Rotations are applied in a fixed order: negated yaw, then pitch, then roll.
		poseStack.m_252781_(Axis.f_252436_.m_252977_(-yaw));
		poseStack.m_252781_(Axis.f_252529_.m_252977_(pitch));
		poseStack.m_252781_(Axis.f_252403_.m_252977_(roll));
		float scale = BASE_GLYPH_SCALE * entity.getRenderScale(partialTick);
		// A near-zero scale draws nothing. The pose pushed above is popped before returning so the
		// stack stays balanced.
		if (scale <= 0.0005f) {
			poseStack.m_85849_();
			return;
		}
		// Negative X and Y flip the font's screen-style coordinates, in which Y grows downward,
		// into upright world text.
		poseStack.m_85841_(-scale, -scale, scale);

		int alpha = entity.getAlpha(partialTick);
		if (entity.isShard()) {
			renderShard(entity, rawText, poseStack, buffer, packedLight, alpha);
		} else {
			renderMainLine(entity, rawText, partialTick, poseStack, buffer, packedLight, alpha);
		}

		poseStack.m_85849_();
		// Super is called only after the pose is restored, so it sees the caller's original
		// transform.
		super.m_7392_(entity, entityYaw, partialTick, poseStack, buffer, packedLight);
	}

	private void renderShard(
		FallingSubtitleEntity entity,
		String glyphText,
		PoseStack poseStack,
		MultiBufferSource buffer,
		int packedLight,
		int alpha
	) {
		int color = withAlpha(entity.getRenderRgbColor(), alpha);
		// Centres the glyph on the entity; a glyph 8 units wide starts at x = -4.
		float textX = -getShardGlyphWidth(glyphText) / 2f;
		Matrix4f matrix = poseStack.m_85850_().m_252922_();
		this.font.m_271703_(
			glyphText,
			textX,
			0f,
			color,
			false,
			matrix,
			buffer,
			Font.DisplayMode.POLYGON_OFFSET,
			0,
			packedLight
		);
		// Draw the glyph again turned around so the shard is visible from behind
		poseStack.m_85836_();
		poseStack.m_252781_(Axis.f_252436_.m_252977_(180f));
		Matrix4f backMatrix = poseStack.m_85850_().m_252922_();
		this.font.m_271703_(
			glyphText,
			textX,
			0f,
			color,
			false,
			backMatrix,
			buffer,
			Font.DisplayMode.POLYGON_OFFSET,
			0,
			packedLight
		);
		poseStack.m_85849_();
	}

	/**
	 * Returns the cached width when present; on a miss it measures the text once and stores it.
	 * The boxed Float is null only on a miss.
	 */
	private float getShardGlyphWidth(String glyphText) {
		Float cached = this.shardWidthCache.get(glyphText);
		if (cached != null) {
			return cached;
		}
		float computed = this.font.m_92895_(glyphText);
		this.shardWidthCache.put(glyphText, computed);
		return computed;
	}

	private void renderMainLine(
		FallingSubtitleEntity entity,
		String rawText,
		float partialTick,
		PoseStack poseStack,
		MultiBufferSource buffer,
		int packedLight,
		int alpha
	) {
		MainLayout layout = getMainLayout(rawText);
		List<StyledTextUtil.GlyphSlot> glyphs = layout.glyphs();
		if (glyphs.isEmpty()) {
			return;
		}

		// visibleCount bounds how many visible glyphs have appeared so far, and the first
		// droppedCount of them are treated as already fallen.
		int visibleCount = entity.getVisibleCharacterCount();
		int droppedCount = entity.getDroppedCharacterCount();
		int lineCount = layout.lineCount();
		float[] lineWidths = layout.lineWidths();
		int[] glyphLines = layout.glyphLines();
		float[] baseWidths = layout.baseWidths();
		float[] scaledWidths = layout.scaledWidths();
		float[] lineCursors = new float[lineCount];
		for (int i = 0; i < lineCount; i++) {
			lineCursors[i] = -lineWidths[i] / 2f;
		}
		float lineGap = 12f;
		// Lines sit 12 units apart and are centred vertically; three lines get Y offsets of -12, 0
		// and 12.
		float lineStartY = -((lineCount - 1) * lineGap) / 2f;

		int visibleIndex = 0;
		for (int i = 0; i < glyphs.size(); i++) {
			StyledTextUtil.GlyphSlot glyph = glyphs.get(i);
			if (isLineBreakGlyph(glyph)) {
				continue;
			}

			int line = glyphLines[i];
			float baseWidth = baseWidths[i];
			float scaledWidth = scaledWidths[i];
			float sizeScale = Math.max(0.1f, glyph.sizeScale());

			// The cursor advances before any visibility or drop check, so hidden, dropped and
			// shrunken glyphs still reserve their space.
			float glyphX = lineCursors[line];
			lineCursors[line] += scaledWidth;

			// Invisible glyphs don't consume a visibleIndex, so the entity's character counts
			// cover only visible glyphs.
			if (!glyph.visible()) {
				continue;
			}
			if (visibleIndex >= visibleCount) {
				break;
			}
			// Characters that already fell off are skipped but still take up space
			if (visibleIndex < droppedCount) {
				visibleIndex++;
				continue;
			}

			float charScale = entity.getMainCharacterScale(visibleIndex, partialTick);
			// A character scaled to nearly nothing is skipped but still counted, keeping the
			// indices aligned with the entity's per-character state.
			if (charScale <= 0.01f) {
				visibleIndex++;
				continue;
			}
			poseStack.m_85836_();
			// The pose moves to the glyph's centre and then scales, so each glyph grows around its
			// centre. For baseWidth 6 and sizeScale 1.5, scaledWidth is 9, the centre is cursor +
			// 4.5, and the glyph is drawn from -3 in the scaled frame.
			float glyphCenterX = glyphX + (scaledWidth / 2f);
			float glyphY = lineStartY + line * lineGap;
			poseStack.m_252880_(glyphCenterX, glyphY, 0f);
			float glyphScale = charScale * sizeScale;
			poseStack.m_85841_(glyphScale, glyphScale, 1f);
			Matrix4f matrix = poseStack.m_85850_().m_252922_();
			float localX = -(baseWidth / 2f);
			int glyphColor = withAlpha(glyph.rgbColor(), alpha);
			this.font.m_271703_(
				glyph.styledText(),
				localX,
				0f,
				glyphColor,
				false,
				matrix,
				buffer,
				Font.DisplayMode.NORMAL,
				0,
				packedLight
			);
			poseStack.m_85849_();
			visibleIndex++;
		}
	}

	/**
	 * Builds the layout for a raw text once and caches it, so measuring happens only on the first
	 * frame for each string.
	 */
	private MainLayout getMainLayout(String rawText) {
		MainLayout cached = this.mainLayoutCache.get(rawText);
		if (cached != null) {
			return cached;
		}
		List<StyledTextUtil.GlyphSlot> glyphs = StyledTextUtil.splitGlyphSlotsCached(rawText, false);
		if (glyphs.isEmpty()) {
			// An empty glyph list is cached as one zero-width line, and renderMainLine returns
			// early for it.
			MainLayout empty = new MainLayout(glyphs, 1, new float[] { 0f }, new int[0], new float[0], new float[0]);
			this.mainLayoutCache.put(rawText, empty);
			return empty;
		}
		// The line count is one more than the number of line-break glyphs.
		int lineCount = 1;
		for (StyledTextUtil.GlyphSlot glyph : glyphs) {
			if (isLineBreakGlyph(glyph)) {
				lineCount++;
			}
		}
		float[] lineWidths = new float[lineCount];
		int[] glyphLines = new int[glyphs.size()];
		float[] baseWidths = new float[glyphs.size()];
		float[] scaledWidths = new float[glyphs.size()];
		int currentLine = 0;
		for (int i = 0; i < glyphs.size(); i++) {
			StyledTextUtil.GlyphSlot glyph = glyphs.get(i);
			// A break glyph is recorded on the line it ends. The min keeps currentLine within
			// lineWidths.
			glyphLines[i] = currentLine;
			if (isLineBreakGlyph(glyph)) {
				currentLine = Math.min(currentLine + 1, lineCount - 1);
				continue;
			}
			float sizeScale = Math.max(0.1f, glyph.sizeScale());
			// Invisible glyphs are measured as a space so they still take up width in the line.
			float baseWidth = glyph.visible() ? this.font.m_92895_(glyph.styledText()) : this.font.m_92895_(" ");
			// Size scale is floored at 0.1 and width at 1 unit; width 4 at scale 0.1 gives 0.4,
			// which is raised to 1.
			float scaledWidth = Math.max(1f, baseWidth * sizeScale);
			baseWidths[i] = baseWidth;
			scaledWidths[i] = scaledWidth;
			lineWidths[glyphLines[i]] += scaledWidth;
		}
		MainLayout layout = new MainLayout(glyphs, lineCount, lineWidths, glyphLines, baseWidths, scaledWidths);
		this.mainLayoutCache.put(rawText, layout);
		return layout;
	}

	private static boolean isLineBreakGlyph(StyledTextUtil.GlyphSlot glyph) {
		// A glyph counts as a break only when its styled text is exactly a newline.
		return "\n".equals(glyph.styledText());
	}

	private static int withAlpha(int rgb, int alpha) {
		int clampedAlpha = Mth.m_14045_(alpha, 0, 255);
		// Clamps alpha to 0..255 and places it in the top byte over the low 24 RGB bits; rgb
		// 0xFF8800 with alpha 128 gives 0x80FF8800.
		return (clampedAlpha << 24) | (rgb & 0x00FFFFFF);
	}

	/**
	 * The arrays are indexed by glyph position, parallel to glyphs; break entries keep zero
	 * widths. Cached instances are shared across frames.
	 */
	private record MainLayout(
		List<StyledTextUtil.GlyphSlot> glyphs,
		int lineCount,
		float[] lineWidths,
		int[] glyphLines,
		float[] baseWidths,
		float[] scaledWidths
	) {
	}

	@Override
	public ResourceLocation m_5478_(FallingSubtitleEntity entity) {
		// Drawing here goes entirely through the font, so this texture is returned only to meet
		// the renderer's contract.
		return DUMMY_TEXTURE;
	}
}
