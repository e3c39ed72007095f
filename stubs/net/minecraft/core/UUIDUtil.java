// Stand-in for the host (Minecraft): the UUID codec.
package net.minecraft.core;

import com.mojang.serialization.Codec;

import java.util.UUID;

public final class UUIDUtil {
	/**
	 * Encodes as a string here; Minecraft's CODEC uses four ints.
	 */
	public static final Codec<UUID> CODEC = Codec.STRING.xmap(UUID::fromString, UUID::toString);

	private UUIDUtil() {
	}
}
