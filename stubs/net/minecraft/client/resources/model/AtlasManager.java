// Stand-in for the host (Minecraft): the texture atlases, each over one texture folder.
package net.minecraft.client.resources.model;

import java.util.Map;

import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.data.AtlasIds;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ResourceManager;

public class AtlasManager {
	private final Map<Identifier, TextureAtlas> atlases;

	public AtlasManager(ResourceManager resources) {
		// Only the paintings atlas exists here, so any other id throws, unlike the game's many
		// atlases.
		this.atlases = Map.of(AtlasIds.PAINTINGS, new TextureAtlas(resources, "textures/painting/"));
	}

	public TextureAtlas getAtlasOrThrow(Identifier id) {
		TextureAtlas atlas = atlases.get(id);
		if (atlas == null) {
			throw new IllegalArgumentException("No atlas " + id);
		}
		return atlas;
	}
}
