// Stand-in for the host (Minecraft): a sign block turned in sixteen steps.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;

public class StandingSignBlock extends SignBlock {
	@Override
	public float getYRotationDegrees(BlockState state) {
		return state.getValue(ROTATION) * 22.5f;
	}
}
