// Stand-in for the host (Minecraft): every registry of the stand-in, with a few vanilla painting variants.
package net.minecraft.core.registries;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.PaintingVariantTags;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.decoration.painting.PaintingVariant;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

/**
 * Only six vanilla painting variants are registered here, each tagged placeable; in Minecraft
 * painting variants come from data packs, not from the built-in registries.
 */
public final class BuiltInRegistries {
	public static final Registry<Block> BLOCK = new Registry<>(Registries.BLOCK);
	public static final Registry<Item> ITEM = new Registry<>(Registries.ITEM);
	public static final Registry<EntityType<?>> ENTITY_TYPE = new Registry<>(Registries.ENTITY_TYPE);
	public static final Registry<DataComponentType<?>> DATA_COMPONENT_TYPE = new Registry<>(Registries.DATA_COMPONENT_TYPE);
	public static final Registry<PaintingVariant> PAINTING_VARIANT = new Registry<>(Registries.PAINTING_VARIANT);
	private static final List<Registry<?>> ALL = List.of(BLOCK, ITEM, ENTITY_TYPE, DATA_COMPONENT_TYPE, PAINTING_VARIANT);

	static {
		vanillaVariant("kebab", 1, 1);
		vanillaVariant("aztec", 1, 1);
		vanillaVariant("pool", 2, 1);
		vanillaVariant("wanderer", 1, 2);
		vanillaVariant("fighters", 4, 2);
		vanillaVariant("pigscene", 4, 4);
	}

	private BuiltInRegistries() {
	}

	private static void vanillaVariant(String name, int width, int height) {
		Identifier id = Identifier.withDefaultNamespace(name);
		Holder<PaintingVariant> holder = PAINTING_VARIANT.register(id, new PaintingVariant(width, height, id));
		PAINTING_VARIANT.addToTag(PaintingVariantTags.PLACEABLE, holder);
	}

	@SuppressWarnings("unchecked")
	public static <T> Registry<T> lookupOrThrow(ResourceKey<? extends Registry<T>> key) {
		for (Registry<?> registry : ALL) {
			if (registry.key().equals(key)) {
				return (Registry<T>) registry;
			}
		}
		throw new IllegalStateException("Missing registry: " + key);
	}
}
