// Stand-in for the host (Minecraft): a way of drawing, named with its texture; equal names and textures are one type.
package net.minecraft.client.renderer.rendertype;

import net.minecraft.resources.Identifier;

public record RenderType(String name, Identifier texture) {
}
