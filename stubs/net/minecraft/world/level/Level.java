// Stand-in for the host (Minecraft): one dimension's blocks, block entities and entities.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;

public abstract class Level {
	public static final ResourceKey<Registry<Level>> DIMENSION = ResourceKey.createRegistryKey(Identifier.withDefaultNamespace("dimension"));
	public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(DIMENSION, Identifier.withDefaultNamespace("overworld"));
	public static final ResourceKey<Level> NETHER = ResourceKey.create(DIMENSION, Identifier.withDefaultNamespace("the_nether"));

	private final ResourceKey<Level> dimension;
	private final Map<BlockPos, BlockState> blocks = new HashMap<>();
	private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
	private final Map<UUID, Entity> entities = new LinkedHashMap<>();

	protected Level(ResourceKey<Level> dimension) {
		this.dimension = dimension;
	}

	public abstract boolean isClientSide();

	public ResourceKey<Level> dimension() {
		return dimension;
	}

	public RegistryAccess registryAccess() {
		return RegistryAccess.INSTANCE;
	}

	public BlockState getBlockState(BlockPos pos) {
		return blocks.getOrDefault(pos, Blocks.AIR.defaultBlockState());
	}

	public BlockEntity getBlockEntity(BlockPos pos) {
		return blockEntities.get(pos);
	}

	/** Host action: sets a block; a block that holds a block entity gets a new one. */
	public void setBlock(BlockPos pos, BlockState state) {
		blocks.put(pos, state);
		BlockEntity blockEntity = state.getBlock().newBlockEntity(pos, state);
		if (blockEntity == null) {
			blockEntities.remove(pos);
		} else {
			blockEntities.put(pos, blockEntity);
		}
	}

	/**
	 * Always true in this stub; Minecraft answers whether the chunk holding pos is loaded.
	 */
	public boolean hasChunkAt(BlockPos pos) {
		return true;
	}

	/**
	 * Always true here; a Minecraft server level refuses positions outside the world border or
	 * under spawn protection.
	 */
	public boolean mayInteract(Player player, BlockPos pos) {
		return true;
	}

	/**
	 * Empty in this stub; Minecraft passes the event to listeners near the position.
	 */
	public void gameEvent(Entity source, GameEvent event, Vec3 position) {
	}

	public boolean addFreshEntity(Entity entity) {
		if (entities.containsKey(entity.getUUID())) {
			return false;
		}
		entities.put(entity.getUUID(), entity);
		return true;
	}

	/** Called by Entity.remove: the entity leaves the level and the event is posted. */
	public void removeEntity(Entity entity) {
		if (entities.remove(entity.getUUID()) != null) {
			MinecraftForge.EVENT_BUS.post(new EntityLeaveLevelEvent(entity, this));
		}
	}

	public Entity getEntity(UUID id) {
		return entities.get(id);
	}

	public List<Entity> getEntities() {
		return List.copyOf(entities.values());
	}

	/**
	 * Tests only the entity's position against the box; Minecraft picks entities whose bounding
	 * box intersects it.
	 */
	public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) {
		List<T> found = new ArrayList<>();
		for (Entity entity : getEntities()) {
			if (type.isInstance(entity) && box.contains(entity.position())) {
				found.add(type.cast(entity));
			}
		}
		return found;
	}
}
