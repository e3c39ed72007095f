// Stand-in for the host (Minecraft): the ids of texture atlases.
package net.minecraft.data;

import net.minecraft.resources.Identifier;

public final class AtlasIds {
	public static final Identifier PAINTINGS = Identifier.withDefaultNamespace("paintings");
}
