/*
 * Item carrying a finished design in the PAINTED_CANVAS data component. The component drives the
 * shown name, the size line in the tooltip and placement. A stack without it keeps the default
 * name, gets no extra tooltip lines and cannot be placed.
 */
package com.galtato.paintablesigns.item;

import com.galtato.paintablesigns.data.CanvasDesign;
import com.galtato.paintablesigns.init.ModDataComponents;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.context.UseOnContext;

public final class PaintedCanvasItem extends Item {
	public PaintedCanvasItem(Properties properties) {
		super(properties);
	}

	@Override
	public Component getName(ItemStack stack) {
		CanvasDesign design = stack.get(ModDataComponents.PAINTED_CANVAS.get());
		// A blank or whitespace-only name falls back to the item's default name.
		if (design != null && !design.name().isBlank()) {
			return Component.literal(design.name()).withStyle(ChatFormatting.AQUA);
		}
		return super.getName(stack);
	}

	@Override
	public void appendHoverText(ItemStack stack,
			TooltipContext context,
			TooltipDisplay tooltipDisplay,
			Consumer<Component> tooltipAdder,
			TooltipFlag tooltipFlag) {
		CanvasDesign design = stack.get(ModDataComponents.PAINTED_CANVAS.get());
		if (design != null) {
			tooltipAdder.accept(Component.translatable("item.paintablesigns.painted_canvas").withStyle(ChatFormatting.GRAY));
			// Design sizes are in pixels at 16 per block, so a 32x48 design shows as 2 by 3;
			// integer division drops any remainder.
			tooltipAdder.accept(Component.translatable(
					"item.paintablesigns.painted_canvas.size",
					design.width() / 16,
					design.height() / 16).withStyle(ChatFormatting.GRAY));
		}
	}

	@Override
	public InteractionResult useOn(UseOnContext context) {
		CanvasDesign design = context.getItemInHand().get(ModDataComponents.PAINTED_CANVAS.get());
		// FAIL when the stack has no design; otherwise PaintingPlacement chooses the variant and
		// position.
		return design == null ? InteractionResult.FAIL : PaintingPlacement.placePainted(context, design);
	}
}
