// Stand-in for the host (Minecraft): a player with a game mode, an inventory and an overlay line.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;

public abstract class Player extends Entity {
	private final Inventory inventory = new Inventory();
	private final List<Component> overlayMessages = new ArrayList<>();
	private GameType gameMode = GameType.SURVIVAL;

	protected Player(Level level) {
		super(EntityType.PLAYER, level);
	}

	public void setGameMode(GameType gameMode) {
		this.gameMode = gameMode;
	}

	@Override
	public boolean isSpectator() {
		return gameMode == GameType.SPECTATOR;
	}

	public boolean mayBuild() {
		return gameMode == GameType.SURVIVAL || gameMode == GameType.CREATIVE;
	}

	public boolean hasInfiniteMaterials() {
		return gameMode == GameType.CREATIVE;
	}

	public boolean mayUseItemAt(BlockPos pos, Direction face, ItemStack stack) {
		return mayBuild();
	}

	public Inventory getInventory() {
		return inventory;
	}

	/**
	 * Always slot 0 in this stub; in Minecraft this is the hotbar slot the player has selected.
	 */
	public ItemStack getMainHandItem() {
		return inventory.getItem(0);
	}

	public void sendOverlayMessage(Component message) {
		overlayMessages.add(message);
	}

	public List<Component> overlayMessages() {
		return overlayMessages;
	}

	/**
	 * randomly is ignored here and an empty stack still spawns an item; Minecraft returns null for
	 * an empty stack.
	 */
	public ItemEntity drop(ItemStack stack, boolean randomly) {
		ItemEntity item = new ItemEntity(level(), getX(), getY(), getZ(), stack);
		level().addFreshEntity(item);
		return item;
	}

	@Override
	public Entity copyFor(Level clientLevel) {
		return this;
	}
}
