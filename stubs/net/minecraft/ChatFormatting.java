// Stand-in for the host (Minecraft): text colours.
package net.minecraft;

public enum ChatFormatting {
	AQUA(0x55FFFF),
	GRAY(0xAAAAAA);

	private final int color;

	ChatFormatting(int color) {
		this.color = color;
	}

	public Integer getColor() {
		return color;
	}
}
