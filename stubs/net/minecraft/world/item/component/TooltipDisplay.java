// Stand-in for the host (Minecraft): which tooltip parts are shown.
package net.minecraft.world.item.component;

public final class TooltipDisplay {
	public static final TooltipDisplay DEFAULT = new TooltipDisplay();

	private TooltipDisplay() {
	}
}
