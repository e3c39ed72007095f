// Stand-in for the host (Minecraft): the server's view distance.
package net.minecraft.server.players;

public class PlayerList {
	private int viewDistance = 10;

	public int getViewDistance() {
		return viewDistance;
	}

	public void setViewDistance(int viewDistance) {
		this.viewDistance = viewDistance;
	}
}
