// Stand-in for the host (Minecraft): looks registries up by key.
package net.minecraft.core;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;

public final class RegistryAccess {
	public static final RegistryAccess INSTANCE = new RegistryAccess();

	private RegistryAccess() {
	}

	/**
	 * Looks only in the built-in registries here, unlike Minecraft.
	 */
	public <T> Registry<T> lookupOrThrow(ResourceKey<? extends Registry<T>> key) {
		return BuiltInRegistries.lookupOrThrow(key);
	}
}
