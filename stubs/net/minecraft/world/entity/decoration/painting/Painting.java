// Stand-in for the host (Minecraft): the vanilla painting.
package net.minecraft.world.entity.decoration.painting;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.decoration.HangingEntity;
import net.minecraft.world.level.Level;

public class Painting extends HangingEntity {
	public Painting(EntityType<? extends Painting> type, Level level) {
		super(type, level);
	}

	public Painting(Level level, BlockPos pos, Direction direction, Holder<PaintingVariant> variant) {
		this(EntityType.PAINTING, level);
		this.pos = pos;
		setComponent(DataComponents.PAINTING_VARIANT, variant);
		setDirection(direction);
	}

	public Holder<PaintingVariant> getVariant() {
		return get(DataComponents.PAINTING_VARIANT);
	}

	@Override
	protected int blocksWide() {
		return getVariant().value().width();
	}

	@Override
	protected int blocksTall() {
		return getVariant().value().height();
	}

	/**
	 * Does nothing in this stub; in Minecraft this plays the painting's placement sound.
	 */
	public void playPlacementSound() {
	}

	/**
	 * Drops nothing in this stub; in Minecraft a broken painting drops its item unless a
	 * creative-mode player broke it.
	 */
	@Override
	public void dropItem(ServerLevel level, Entity destroyedBy) {
	}
}
