// Stand-in for the host (Minecraft): reading parts of an ARGB colour.
package net.minecraft.util;

public final class ARGB {
	public static int alpha(int argb) {
		return argb >>> 24;
	}
}
