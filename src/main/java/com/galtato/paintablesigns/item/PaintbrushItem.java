/*
 * Item that opens the painting editor for a supported sign: the clicked face must be a paintable
 * face of the sign, the player must be allowed to paint there, and then the server looks up the
 * stored art for the position and side and sends it to that player. The client runs the same
 * checks but only reports the result.
 */
package com.galtato.paintablesigns.item;

import com.galtato.paintablesigns.common.PaintPermissions;
import com.galtato.paintablesigns.data.CanvasArt;
import com.galtato.paintablesigns.data.PaintingKey;
import com.galtato.paintablesigns.data.PaintingSavedData;
import com.galtato.paintablesigns.network.ModNetwork;

import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.WallSignBlock;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public final class PaintbrushItem extends Item {
	public PaintbrushItem(Properties properties) {
		super(properties);
	}

	@Override
	public InteractionResult useOn(UseOnContext context) {
		BlockState state = context.getLevel().getBlockState(context.getClickedPos());
		Direction clicked = context.getClickedFace();
		// PASS lets other handling take the click when the block is not a supported sign, the top
		// or bottom face was clicked, or no sign block entity is present; the pattern binding
		// supplies the sign used further down.
		if (!PaintingSavedData.isSupportedSign(state)
				|| !clicked.getAxis().isHorizontal()
				|| !(context.getLevel().getBlockEntity(context.getClickedPos()) instanceof SignBlockEntity sign)) {
			return InteractionResult.PASS;
		}

		// Wall signs can only be painted on the faces along their facing axis, so a click on the
		// east face of a north-facing wall sign passes.
		if (state.getBlock() instanceof WallSignBlock
				&& clicked != state.getValue(WallSignBlock.FACING)
				&& clicked != state.getValue(WallSignBlock.FACING).getOpposite()) {
			return InteractionResult.PASS;
		}

		// A refused player still gets SUCCESS, so the click is reported as handled rather than
		// passed on.
		if (!PaintPermissions.mayPaintOrWarn(context.getPlayer(), context.getClickedPos())) {
			return InteractionResult.SUCCESS;
		}

		if (!context.getLevel().isClientSide() && context.getPlayer() instanceof ServerPlayer player) {
			// The side is chosen by which side of the sign the player stands on, not by the
			// clicked face, and it forms part of the PaintingKey the art is stored under.
			boolean front = sign.isFacingFrontText(player);
			CanvasArt art = PaintingSavedData.get(player.level()).get(new PaintingKey(context.getClickedPos(), front));
			ModNetwork.sendEditor(player, context.getClickedPos(), front, art);
		}
		return InteractionResult.SUCCESS;
	}
}
