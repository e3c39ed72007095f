// Stand-in for the host (Minecraft): the vanilla data components the mod reads.
package net.minecraft.core.component;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.decoration.painting.PaintingVariant;

public final class DataComponents {
	public static final DataComponentType<Holder<PaintingVariant>> PAINTING_VARIANT = DataComponentType.<Holder<PaintingVariant>>builder().build();

	private DataComponents() {
	}
}
