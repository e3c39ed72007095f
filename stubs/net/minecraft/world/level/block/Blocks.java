// Stand-in for the host (Minecraft): the vanilla blocks the stand-in's worlds are built of.
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

public final class Blocks {
	/**
	 * Only these six blocks exist in this stub; Minecraft registers many more.
	 */
	public static final Block AIR = register("air", new Block(false));
	public static final Block STONE = register("stone", new Block(true));
	public static final Block OAK_SIGN = register("oak_sign", new StandingSignBlock());
	public static final Block OAK_WALL_SIGN = register("oak_wall_sign", new WallSignBlock());
	public static final Block OAK_HANGING_SIGN = register("oak_hanging_sign", new CeilingHangingSignBlock());
	public static final Block OAK_WALL_HANGING_SIGN = register("oak_wall_hanging_sign", new WallHangingSignBlock());

	private Blocks() {
	}

	private static Block register(String name, Block block) {
		BuiltInRegistries.BLOCK.register(Identifier.withDefaultNamespace(name), block);
		return block;
	}
}
