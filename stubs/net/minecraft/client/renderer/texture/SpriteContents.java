// Stand-in for the host (Minecraft): a sprite's name and texture (null when the texture is missing).
package net.minecraft.client.renderer.texture;

import java.awt.image.BufferedImage;

import net.minecraft.resources.Identifier;

public record SpriteContents(Identifier name, BufferedImage image) {
}
