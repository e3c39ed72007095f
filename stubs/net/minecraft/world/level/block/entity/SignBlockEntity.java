// Stand-in for the host (Minecraft): a sign's block entity.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.SignBlock;
import net.minecraft.world.level.block.state.BlockState;

public class SignBlockEntity extends BlockEntity {
	public SignBlockEntity(BlockPos pos, BlockState state) {
		super(pos, state);
	}

	/** Whether the player stands on the side that the sign's front text faces. */
	public boolean isFacingFrontText(Player player) {
		double yaw = Math.toRadians(((SignBlock) getBlockState().getBlock()).getYRotationDegrees(getBlockState()));
		double dx = player.getX() - (getBlockPos().getX() + 0.5);
		double dz = player.getZ() - (getBlockPos().getZ() + 0.5);
		return -Math.sin(yaw) * dx + Math.cos(yaw) * dz >= 0;
	}
}
