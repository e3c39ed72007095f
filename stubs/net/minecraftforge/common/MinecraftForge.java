// Stand-in for the host (Forge): the one event bus that the loader fills with the mod's listeners.
package net.minecraftforge.common;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public final class MinecraftForge {
	public static final Bus EVENT_BUS = new Bus();

	private MinecraftForge() {
	}

	public static final class Bus {
		private final List<Method> listeners = new ArrayList<>();

		public void register(Method listener) {
			listener.setAccessible(true);
			listeners.add(listener);
		}

		public List<Method> listeners() {
			return List.copyOf(listeners);
		}

		/** Calls each listener whose parameter takes the event; a listener returning true cancels it. */
		public boolean post(Object event) {
			// Listeners run in the order they were registered here; Forge orders them by priority.
			for (Method listener : listeners) {
				if (!listener.getParameterTypes()[0].isInstance(event)) {
					continue;
				}
				try {
					if (Boolean.TRUE.equals(listener.invoke(null, event))) {
						return true;
					}
				} catch (InvocationTargetException e) {
					throw e.getCause() instanceof RuntimeException runtime ? runtime : new RuntimeException(e.getCause());
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e);
				}
			}
			return false;
		}
	}
}
