// Stand-in for the host (Forge): an entry a deferred register fills at registration.
package net.minecraftforge.registries;

import net.minecraft.resources.Identifier;

public final class RegistryObject<T> {
	private final Identifier id;
	private T value;

	RegistryObject(Identifier id) {
		this.id = id;
	}

	void fill(T value) {
		this.value = value;
	}

	public Identifier getId() {
		return id;
	}

	public T get() {
		if (value == null) {
			throw new IllegalStateException("Registry object not present: " + id);
		}
		return value;
	}
}
