// Stand-in for the host (Minecraft): the sounds the mod plays.
package net.minecraft.sounds;

public final class SoundEvents {
	public static final SoundEvent PAINTING_BREAK = new SoundEvent("entity.painting.break");

	private SoundEvents() {
	}
}
