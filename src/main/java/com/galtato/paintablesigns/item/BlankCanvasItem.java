/*
 * Item that places a blank painting by handing every use on a block straight to
 * PaintingPlacement.placeBlank, which picks the size and returns the result.
 */
package com.galtato.paintablesigns.item;

import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;

public final class BlankCanvasItem extends Item {
	public BlankCanvasItem(Properties properties) {
		super(properties);
	}

	@Override
	public InteractionResult useOn(UseOnContext context) {
		return PaintingPlacement.placeBlank(context);
	}
}
