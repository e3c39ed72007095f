// Stand-in for the host (Minecraft): a sign block on a wall, facing away from it.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;

public class WallSignBlock extends SignBlock {
	@Override
	public float getYRotationDegrees(BlockState state) {
		return state.getValue(FACING).toYRot();
	}
}
