// Stand-in for the host (Minecraft): the style of a text, here just its colour.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public record Style(ChatFormatting color) {
	public static final Style EMPTY = new Style(null);

	/** The colour, or null when none is set. */
	public ChatFormatting getColor() {
		return color;
	}
}
