// Stand-in for the host (Forge): the mod's bus group, on which deferred registers wait for registration.
package net.minecraftforge.eventbus.api.bus;

import java.util.ArrayList;
import java.util.List;

public final class BusGroup {
	private final List<Runnable> registrations = new ArrayList<>();

	public void onRegister(Runnable registration) {
		registrations.add(registration);
	}

	/** Host: the registration phase, in the order the registers were added. */
	public void fireRegister() {
		registrations.forEach(Runnable::run);
	}
}
