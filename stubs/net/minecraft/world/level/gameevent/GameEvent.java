// Stand-in for the host (Minecraft): a game event (the stand-in listens to none).
package net.minecraft.world.level.gameevent;

public record GameEvent(String name) {
	public static final GameEvent ENTITY_PLACE = new GameEvent("entity_place");
}
