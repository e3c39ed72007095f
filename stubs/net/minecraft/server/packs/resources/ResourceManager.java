// Stand-in for the host (Minecraft): resources are the classpath's assets/<namespace>/<path> files.
package net.minecraft.server.packs.resources;

import java.net.URL;
import java.util.Optional;

import net.minecraft.resources.Identifier;

public class ResourceManager {
	public Optional<Resource> getResource(Identifier id) {
		URL url = ResourceManager.class.getClassLoader().getResource("assets/" + id.getNamespace() + "/" + id.getPath());
		return Optional.ofNullable(url).map(Resource::new);
	}
}
