// Stand-in for the host (Minecraft): a painting's size in blocks and its texture's asset id.
package net.minecraft.world.entity.decoration.painting;

import net.minecraft.resources.Identifier;

public record PaintingVariant(int width, int height, Identifier assetId) {
}
