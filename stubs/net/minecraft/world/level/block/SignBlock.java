// Stand-in for the host (Minecraft): a sign block, which holds a sign block entity.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

public abstract class SignBlock extends Block {
	public static final Property<Integer> ROTATION = new Property<>("rotation");
	public static final Property<Direction> FACING = new Property<>("facing");

	protected SignBlock() {
		super(false);
	}

	/** The way the sign's front text faces, in degrees. */
	public abstract float getYRotationDegrees(BlockState state);

	@Override
	public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
		return new SignBlockEntity(pos, state);
	}
}
