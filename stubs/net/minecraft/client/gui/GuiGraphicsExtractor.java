// Stand-in for the host (Minecraft): GUI drawing, done with Java2D into an image.
package net.minecraft.client.gui;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.ArrayDeque;
import java.util.Deque;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.network.chat.Component;

public class GuiGraphicsExtractor {
	/** Drawn where a sprite has no texture. */
	private static final int MISSING = 0xFFF800F8;

	private final Graphics2D graphics;
	private final Deque<Rectangle> scissors = new ArrayDeque<>();

	/** Host-facing: draws into the image. */
	public GuiGraphicsExtractor(BufferedImage image) {
		this.graphics = image.createGraphics();
	}

	/** Fills the box from (x0, y0) up to but not including (x1, y1), blending by alpha. */
	public void fill(int x0, int y0, int x1, int y1, int argb) {
		graphics.setColor(new Color(argb, true));
		graphics.fillRect(Math.min(x0, x1), Math.min(y0, y1), Math.abs(x1 - x0), Math.abs(y1 - y0));
	}

	/** A line from x0 to x1, both included. */
	public void horizontalLine(int x0, int x1, int y, int argb) {
		fill(Math.min(x0, x1), y, Math.max(x0, x1) + 1, y + 1, argb);
	}

	/** A line from y0 to y1, both included. */
	public void verticalLine(int x, int y0, int y1, int argb) {
		fill(x, Math.min(y0, y1), x + 1, Math.max(y0, y1) + 1, argb);
	}

	public void outline(int x, int y, int width, int height, int argb) {
		fill(x, y, x + width, y + 1, argb);
		fill(x, y + height - 1, x + width, y + height, argb);
		fill(x, y + 1, x + 1, y + height - 1, argb);
		fill(x + width - 1, y + 1, x + width, y + height - 1, argb);
	}

	/** Text whose top left corner is (x, y). */
	public void text(Font font, String text, int x, int y, int argb) {
		graphics.setFont(font.awt());
		graphics.setColor(new Color(argb, true));
		graphics.drawString(text, x, y + graphics.getFontMetrics().getAscent());
	}

	public void centeredText(Font font, Component text, int x, int y, int argb) {
		String shown = text.getString();
		text(font, shown, x - font.width(shown) / 2, y, argb);
	}

	/** Limits drawing to the box, within any box already set. */
	public void enableScissor(int x0, int y0, int x1, int y1) {
		Rectangle box = new Rectangle(x0, y0, x1 - x0, y1 - y0);
		if (!scissors.isEmpty()) {
			box = box.intersection(scissors.peek());
		}
		scissors.push(box);
		graphics.setClip(box);
	}

	public void disableScissor() {
		scissors.pop();
		graphics.setClip(scissors.peek());
	}

	/** The sprite's texture scaled into the box, or a flat fill when it has none. */
	public void blitSprite(RenderPipeline pipeline, TextureAtlasSprite sprite, int x, int y, int width, int height) {
		BufferedImage texture = sprite.contents().image();
		if (texture == null) {
			fill(x, y, x + width, y + height, MISSING);
		} else {
			graphics.drawImage(texture, x, y, width, height, null);
		}
	}
}
