// Stand-in for the host (Minecraft): an atlas; sprite ns:name is the texture assets/ns/<folder>name.png.
package net.minecraft.client.renderer.texture;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

public class TextureAtlas {
	private final ResourceManager resources;
	private final String folder;
	private final Map<Identifier, TextureAtlasSprite> sprites = new HashMap<>();

	public TextureAtlas(ResourceManager resources, String folder) {
		this.resources = resources;
		this.folder = folder;
	}

	/** The sprite; one whose texture is missing has no image. */
	public TextureAtlasSprite getSprite(Identifier id) {
		return sprites.computeIfAbsent(id, this::load);
	}

	private TextureAtlasSprite load(Identifier id) {
		Identifier file = Identifier.fromNamespaceAndPath(id.getNamespace(), folder + id.getPath() + ".png");
		BufferedImage image = resources.getResource(file).map(TextureAtlas::read).orElse(null);
		return new TextureAtlasSprite(new SpriteContents(id, image));
	}

	private static BufferedImage read(Resource resource) {
		try (InputStream in = resource.open()) {
			return ImageIO.read(in);
		} catch (IOException e) {
			// An unreadable file also gives a sprite without an image, where Minecraft gives its
			// missing-texture sprite instead.
			return null;
		}
	}
}
