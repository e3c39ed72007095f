// Stand-in for the host (Minecraft): the client's level, a view of the connected player's server level.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class ClientLevel extends Level {
	private final ServerPlayer player;

	public ClientLevel(ServerPlayer player) {
		super(null);
		this.player = player;
	}

	@Override
	public boolean isClientSide() {
		return true;
	}

	@Override
	public ResourceKey<Level> dimension() {
		return player.level().dimension();
	}

	@Override
	public BlockState getBlockState(BlockPos pos) {
		return player.level().getBlockState(pos);
	}

	@Override
	public BlockEntity getBlockEntity(BlockPos pos) {
		return player.level().getBlockEntity(pos);
	}

	@Override
	public Entity getEntity(UUID id) {
		Entity entity = player.level().getEntity(id);
		// Each call builds a new copy from the server level, so changes made to a returned entity
		// are not kept. The game's client level keeps its own entities instead.
		return entity == null ? null : entity.copyFor(this);
	}

	@Override
	public List<Entity> getEntities() {
		List<Entity> copies = new ArrayList<>();
		for (Entity entity : player.level().getEntities()) {
			copies.add(entity.copyFor(this));
		}
		return copies;
	}
}
