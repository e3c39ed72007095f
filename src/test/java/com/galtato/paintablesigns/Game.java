package com.galtato.paintablesigns;

import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;

/** One world for a test: a server on a folder, a survival player at (0.5, 64, 2.5), and the local client playing as that player. */
final class Game implements AutoCloseable {
	final MinecraftServer server;
	final ServerLevel level;
	final ServerPlayer player;
	/**
	 * Minecraft.getInstance() is one shared client. close disconnects it, so the next Game can
	 * connect it again.
	 */
	final Minecraft client = Minecraft.getInstance();

	Game(Path folder) {
		server = new MinecraftServer(folder);
		level = server.overworld();
		player = server.join(level, 0.5, 64, 2.5);
		client.connect(player);
	}

	ItemStack hold(Item item, int count) {
		ItemStack stack = new ItemStack(item, count);
		// Slot 0 is replaced. The same stack is returned so tests can watch its count.
		player.getInventory().setItem(0, stack);
		return stack;
	}

	/** A stone wall in the plane z = 0, from x0 to x1 and y0 to y1; its south face looks at the player. */
	void wall(int x0, int x1, int y0, int y1) {
		for (int x = x0; x <= x1; x++) {
			for (int y = y0; y <= y1; y++) {
				level.setBlock(new BlockPos(x, y, 0), Blocks.STONE.defaultBlockState());
			}
		}
	}

	@Override
	public void close() {
		// The client leaves before its server stops.
		client.disconnect();
		server.stop();
	}
}
