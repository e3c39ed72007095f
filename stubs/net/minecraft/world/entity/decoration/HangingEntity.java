// Stand-in for the host (Minecraft): an entity hung on a wall, covering blocks in front of it.
package net.minecraft.world.entity.decoration;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public abstract class HangingEntity extends Entity {
	protected BlockPos pos;
	private Direction direction = Direction.SOUTH;

	protected HangingEntity(EntityType<? extends HangingEntity> type, Level level) {
		super(type, level);
	}

	protected abstract int blocksWide();

	protected abstract int blocksTall();

	public abstract void dropItem(ServerLevel level, Entity destroyedBy);

	public Direction getDirection() {
		return direction;
	}

	protected void setDirection(Direction direction) {
		this.direction = direction;
		setPos(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5);
	}

	@Override
	public BlockPos blockPosition() {
		return pos;
	}

	/** The blocks in front of the wall that this entity covers. */
	public List<BlockPos> coveredBlocks() {
		Direction side = direction.getCounterClockWise();
		List<BlockPos> blocks = new ArrayList<>();
		for (int i = -(blocksWide() - 1) / 2; i <= blocksWide() / 2; i++) {
			for (int j = -(blocksTall() - 1) / 2; j <= blocksTall() / 2; j++) {
				blocks.add(pos.offset(side.getStepX() * i, j, side.getStepZ() * i));
			}
		}
		return blocks;
	}

	/** Solid blocks behind, air in front, and no other hanging entity over any covered block. */
	public boolean survives() {
		List<BlockPos> covered = coveredBlocks();
		for (BlockPos block : covered) {
			if (!level().getBlockState(block.relative(direction.getOpposite())).isSolid() || !level().getBlockState(block).isAir()) {
				return false;
			}
		}
		for (Entity other : level().getEntities()) {
			if (other != this && other instanceof HangingEntity hanging && hanging.coveredBlocks().stream().anyMatch(covered::contains)) {
				return false;
			}
		}
		return true;
	}

	@Override
	public Entity copyFor(Level clientLevel) {
		HangingEntity copy = (HangingEntity) super.copyFor(clientLevel);
		copy.pos = pos;
		copy.setDirection(direction);
		return copy;
	}
}
