/*
 * Identifies one sign face by block position and front or back side.
 */
package com.galtato.paintablesigns.data;

import net.minecraft.core.BlockPos;

public record PaintingKey(BlockPos pos, boolean front) {
}
