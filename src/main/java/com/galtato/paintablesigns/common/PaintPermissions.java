package com.galtato.paintablesigns.common;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

public final class PaintPermissions {
    private PaintPermissions() {}

    /**
     * All four checks must pass. A null player is refused before any method is called on it.
     */
    public static boolean mayPaint(Player player, BlockPos pos) {
        return player != null
                && !player.isSpectator()
                && player.mayBuild()
                && player.level().mayInteract(player, pos);
    }

    /**
     * Whether the player may paint the target. When not, a non-spectator player is told so on the
     * server through the overlay message line.
     */
    public static boolean mayPaintOrWarn(Player player, BlockPos pos) {
        if (mayPaint(player, pos)) {
            return true;
        }
        // Client-side calls and spectators get no message, but the answer is still false.
        if (player != null && !player.level().isClientSide() && !player.isSpectator()) {
            player.sendOverlayMessage(Component.translatable("message.paintablesigns.no_permission"));
        }
        return false;
    }
}
