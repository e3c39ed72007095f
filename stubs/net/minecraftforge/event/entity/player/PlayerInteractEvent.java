// Stand-in for the host (Forge): a player's interaction events.
package net.minecraftforge.event.entity.player;

import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class PlayerInteractEvent extends PlayerEvent {
	private final ItemStack stack;
	private InteractionResult cancellationResult = InteractionResult.PASS;

	/**
	 * Forge takes hand, position and face, reading the stack from the hand; this stub takes the
	 * stack.
	 */
	public PlayerInteractEvent(Player player, ItemStack stack) {
		super(player);
		this.stack = stack;
	}

	public ItemStack getItemStack() {
		return stack;
	}

	public InteractionResult getCancellationResult() {
		return cancellationResult;
	}

	public void setCancellationResult(InteractionResult result) {
		cancellationResult = result;
	}

	public static class EntityInteractSpecific extends PlayerInteractEvent {
		private final Entity target;

		public EntityInteractSpecific(Player player, Entity target, ItemStack stack) {
			super(player, stack);
			this.target = target;
		}

		public Entity getTarget() {
			return target;
		}
	}
}
