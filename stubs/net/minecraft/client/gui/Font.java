// Stand-in for the host (Minecraft): the GUI font, measured and drawn with Java2D's default font.
package net.minecraft.client.gui;

import java.awt.font.FontRenderContext;

import net.minecraft.network.chat.Component;

public class Font {
	private static final FontRenderContext CONTEXT = new FontRenderContext(null, false, false);

	public final int lineHeight = 9;
	private final java.awt.Font awt = new java.awt.Font(java.awt.Font.DIALOG, java.awt.Font.PLAIN, 9);

	public int width(String text) {
		return (int) Math.ceil(awt.getStringBounds(text, CONTEXT).getWidth());
	}

	public int width(Component text) {
		return width(text.getString());
	}

	java.awt.Font awt() {
		return awt;
	}
}
