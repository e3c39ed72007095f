// Stand-in for the host (Forge): the client's connection events.
package net.minecraftforge.client.event;

public class ClientPlayerNetworkEvent {
	public static class LoggingOut extends ClientPlayerNetworkEvent {
	}
}
