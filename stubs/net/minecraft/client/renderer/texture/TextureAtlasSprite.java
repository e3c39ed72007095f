// Stand-in for the host (Minecraft): a sprite of an atlas.
package net.minecraft.client.renderer.texture;

public record TextureAtlasSprite(SpriteContents contents) {
}
