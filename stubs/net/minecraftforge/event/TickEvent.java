// Stand-in for the host (Forge): tick events.
package net.minecraftforge.event;

import net.minecraft.server.MinecraftServer;

public final class TickEvent {
	private TickEvent() {
	}

	public static final class ServerTickEvent {
		private ServerTickEvent() {
		}

		public record Post(MinecraftServer server) {
		}
	}
}
