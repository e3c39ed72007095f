// Stand-in for the host (Forge): Forge's names for the game's registries.
package net.minecraftforge.registries;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;

public final class ForgeRegistries {
	public static final Registry<Item> ITEMS = BuiltInRegistries.ITEM;
	public static final Registry<EntityType<?>> ENTITY_TYPES = BuiltInRegistries.ENTITY_TYPE;

	private ForgeRegistries() {
	}
}
