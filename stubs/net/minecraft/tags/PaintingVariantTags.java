// Stand-in for the host (Minecraft): the painting variant tags.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.decoration.painting.PaintingVariant;

public final class PaintingVariantTags {
	public static final TagKey<PaintingVariant> PLACEABLE = new TagKey<>(Registries.PAINTING_VARIANT, Identifier.withDefaultNamespace("placeable"));

	private PaintingVariantTags() {
	}
}
