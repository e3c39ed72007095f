// Stand-in for the host (Minecraft): a player on the server, with the host actions of its input.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.decoration.HangingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;

public class ServerPlayer extends Player {
	private final List<Object> received = new ArrayList<>();

	public ServerPlayer(ServerLevel level) {
		super(level);
	}

	@Override
	public ServerLevel level() {
		return (ServerLevel) super.level();
	}

	public MinecraftServer getServer() {
		return level().getServer();
	}

	/** Every message the server sent this player, decoded, in order. */
	public List<Object> received() {
		return received;
	}

	/** Host action: right-click with the held item on a block face. */
	public InteractionResult useItemOn(BlockPos pos, Direction face) {
		ItemStack stack = getMainHandItem();
		return stack.isEmpty() ? InteractionResult.PASS : stack.getItem().useOn(new UseOnContext(this, stack, pos, face));
	}

	/** Host action: right-click on an entity; a listener may cancel it with its own result. */
	public InteractionResult interact(Entity target) {
		PlayerInteractEvent.EntityInteractSpecific event = new PlayerInteractEvent.EntityInteractSpecific(this, target, getMainHandItem());
		return MinecraftForge.EVENT_BUS.post(event) ? event.getCancellationResult() : InteractionResult.PASS;
	}

	/** Host action: left-click on a hanging entity breaks it; it is killed, then drops its item. */
	public void attack(Entity target) {
		if (target instanceof HangingEntity hanging) {
			hanging.remove(Entity.RemovalReason.KILLED);
			hanging.dropItem(level(), this);
		}
	}
}
