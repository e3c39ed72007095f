// Stand-in for the host (Minecraft): a block type.
package net.minecraft.world.level.block;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class Block {
	private final boolean solid;

	public Block(boolean solid) {
		this.solid = solid;
	}

	public boolean isSolid() {
		return solid;
	}

	public BlockState defaultBlockState() {
		return new BlockState(this, Map.of());
	}

	public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
		return null;
	}
}
