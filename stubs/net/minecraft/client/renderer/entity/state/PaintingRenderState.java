// Stand-in for the host (Minecraft): what a painting is drawn from.
package net.minecraft.client.renderer.entity.state;

import net.minecraft.core.Direction;

public class PaintingRenderState {
	public Direction direction = Direction.NORTH;
	public int lightCoords;
}
