// Stand-in for the host (Minecraft): the outcome of using an item or interacting.
package net.minecraft.world;

public enum InteractionResult {
	SUCCESS, CONSUME, FAIL, PASS
}
