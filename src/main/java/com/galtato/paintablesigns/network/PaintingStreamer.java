/*
 * Keeps each player's client supplied with painted sign and painting-entity data near them,
 * sending only what is in range and limited to a fixed number of items per pass. `tick` runs a
 * pass every 20 server ticks, calling `stream` for each player in any level that has players.
 * `stream` resets the client on a dimension change, then sends new items inside the load radius
 * and removals beyond the larger evict radius. `TRACKED` records what each client has been sent,
 * and the `on*` hooks push immediate changes while keeping that record in step.
 */
package com.galtato.paintablesigns.network;

import com.galtato.paintablesigns.data.CanvasArt;
import com.galtato.paintablesigns.data.CanvasDesign;
import com.galtato.paintablesigns.data.PaintingKey;
import com.galtato.paintablesigns.data.PaintingSavedData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.decoration.painting.Painting;
import net.minecraft.world.phys.AABB;

public final class PaintingStreamer {

	private static final int INTERVAL_TICKS = 20;
	private static final int MAX_SIGNS_PER_PASS = 64;
	private static final int MAX_ENTITIES_PER_PASS = 8;
	private static final int LOAD_MARGIN_BLOCKS = 16;
	/**
	 * The evict margin is larger than the load margin, so an item near the edge is not removed and
	 * re-sent on alternating passes.
	 */
	private static final int EVICT_MARGIN_BLOCKS = 48;
	private static final int MAX_ENTITY_RADIUS_BLOCKS = 128;
	private static final int PRUNE_INTERVAL_TICKS = 600;

	/**
	 * Keyed by player UUID; an entry stays until `forget` or `reset` removes it.
	 */
	private static final Map<UUID, Tracked> TRACKED = new HashMap<>();
	private static long ticks;

	private PaintingStreamer() {
	}

	private static final class Tracked {
		private Identifier dimension;
		private final Set<PaintingKey> signs = new HashSet<>();
		private final Set<UUID> entities = new HashSet<>();
	}

	public static void forget(ServerPlayer player) {
		TRACKED.remove(player.getUUID());
	}

	public static void reset() {
		TRACKED.clear();
		ticks = 0;
	}

	public static void tick(MinecraftServer server) {
		ticks++;
		if (ticks % INTERVAL_TICKS != 0) {
			return;
		}
		// 600 is a multiple of 20, so pruning runs on every 30th pass.
		boolean prune = ticks % PRUNE_INTERVAL_TICKS == 0;
		for (ServerLevel level : server.getAllLevels()) {
			if (level.players().isEmpty()) {
				continue;
			}
			if (prune) {
				PaintingSavedData.get(level).prune(level);
			}
			// Iterates a snapshot of the player list rather than the live list.
			for (ServerPlayer player : List.copyOf(level.players())) {
				stream(player, level);
			}
		}
	}

	private static void stream(ServerPlayer player, ServerLevel level) {
		Tracked tracked = TRACKED.computeIfAbsent(player.getUUID(), id -> new Tracked());
		Identifier dimension = level.dimension().identifier();
		// On a player's first pass the tracked dimension is null, so a new player always receives
		// a reset.
		if (!dimension.equals(tracked.dimension)) {
			tracked.dimension = dimension;
			tracked.signs.clear();
			tracked.entities.clear();
			ModNetwork.sendReset(player, dimension);
		}

		// View distance is in chunks, so multiplying by 16 gives blocks: 10 chunks gives 160, a
		// load radius of 176 and an evict radius of 208.
		int view = level.getServer().getPlayerList().getViewDistance() * 16;
		double load = view + LOAD_MARGIN_BLOCKS;
		double evict = view + EVICT_MARGIN_BLOCKS;
		PaintingSavedData data = PaintingSavedData.get(level);

		streamSigns(player, dimension, tracked, data, load * load, evict * evict);
		// Signs get the squared load value, but entities get the plain one because it also
		// inflates a bounding box.
		streamEntities(player, level, dimension, tracked, data, load, evict * evict);
	}

	private static void streamSigns(ServerPlayer player, Identifier dimension, Tracked tracked,
			PaintingSavedData data, double loadSq, double evictSq) {
		Map<PaintingKey, CanvasArt> batch = new HashMap<>();
		for (Map.Entry<PaintingKey, CanvasArt> entry : data.signView().entrySet()) {
			// Signs over the cap are picked up on later passes, because signs already sent are
			// skipped.
			if (batch.size() >= MAX_SIGNS_PER_PASS) {
				break;
			}
			PaintingKey key = entry.getKey();
			if (tracked.signs.contains(key) || distanceSq(key.pos(), player) > loadSq) {
				continue;
			}
			batch.put(key, entry.getValue());
		}

		for (Iterator<PaintingKey> iterator = tracked.signs.iterator(); iterator.hasNext();) {
			PaintingKey key = iterator.next();
			// Signs deleted from saved data or now beyond the evict radius are removed from the
			// client.
			if (!data.signView().containsKey(key) || distanceSq(key.pos(), player) > evictSq) {
				ModNetwork.sendSignRemoval(player, dimension, key);
				iterator.remove();
			}
		}

		if (!batch.isEmpty()) {
			ModNetwork.sendSignBatch(player, dimension, batch);
			tracked.signs.addAll(batch.keySet());
		}
	}

	private static void streamEntities(ServerPlayer player, ServerLevel level, Identifier dimension, Tracked tracked,
			PaintingSavedData data, double load, double evictSq) {
		// With a load radius of 176 the search radius is capped at 128.
		double radius = Math.min(load, MAX_ENTITY_RADIUS_BLOCKS);
		AABB box = player.getBoundingBox().inflate(radius);
		Map<UUID, CanvasDesign> batch = new HashMap<>();
		for (Painting painting : level.getEntitiesOfClass(Painting.class, box)) {
			if (batch.size() >= MAX_ENTITIES_PER_PASS) {
				break;
			}
			UUID id = painting.getUUID();
			// The inflated box is a cube, so this distance check trims it to a sphere.
			if (tracked.entities.contains(id) || distanceSq(painting.blockPosition(), player) > radius * radius) {
				continue;
			}
			CanvasDesign design = data.entityView().get(id);
			// Paintings with no stored design are skipped and do not count toward the batch cap.
			if (design != null) {
				batch.put(id, design);
			}
		}

		// Ids are collected first and removed afterwards, because removing from the set while
		// looping over it would throw.
		List<UUID> drop = new ArrayList<>();
		for (UUID id : tracked.entities) {
			// A null lookup, such as for an unloaded painting, makes the client drop it.
			Entity found = level.getEntity(id);
			if (found == null || !data.entityView().containsKey(id)
					|| distanceSq(found.blockPosition(), player) > evictSq) {
				drop.add(id);
			}
		}
		for (UUID id : drop) {
			ModNetwork.sendEntityRemoval(player, dimension, id);
			tracked.entities.remove(id);
		}

		if (!batch.isEmpty()) {
			ModNetwork.sendEntityBatch(player, dimension, batch);
			tracked.entities.addAll(batch.keySet());
		}
	}

	private static double distanceSq(BlockPos pos, ServerPlayer player) {
		return pos.distToCenterSqr(player.getX(), player.getY(), player.getZ());
	}

	public static void onSignChanged(ServerLevel level, PaintingKey key, CanvasArt art) {
		// Blank art is treated as a removal of the sign.
		boolean removed = art.isBlank();
		Identifier dimension = level.dimension().identifier();
		int view = level.getServer().getPlayerList().getViewDistance() * 16;
		double loadSq = (double) (view + LOAD_MARGIN_BLOCKS) * (view + LOAD_MARGIN_BLOCKS);
		for (ServerPlayer player : level.players()) {
			Tracked tracked = TRACKED.get(player.getUUID());
			if (tracked == null || !dimension.equals(tracked.dimension)) {
				continue;
			}
			boolean known = tracked.signs.contains(key);
			if (removed) {
				if (!known) {
					continue;
				}
				ModNetwork.sendSignRemoval(player, dimension, key);
				tracked.signs.remove(key);
			} else {
				// Signs the client already has are updated at any distance; unknown signs only
				// within the load radius.
				if (!known && distanceSq(key.pos(), player) > loadSq) {
					continue;
				}
				ModNetwork.sendSignUpdate(player, dimension, key, art);
				tracked.signs.add(key);
			}
		}
	}

	public static void onEntityChanged(ServerLevel level, UUID id, CanvasDesign design) {
		Identifier dimension = level.dimension().identifier();
		Entity entity = level.getEntity(id);
		int view = level.getServer().getPlayerList().getViewDistance() * 16;
		double load = Math.min(view + LOAD_MARGIN_BLOCKS, MAX_ENTITY_RADIUS_BLOCKS);
		double loadSq = load * load;
		for (ServerPlayer player : level.players()) {
			Tracked tracked = TRACKED.get(player.getUUID());
			if (tracked == null || !dimension.equals(tracked.dimension)) {
				continue;
			}
			boolean known = tracked.entities.contains(id);
			// An unknown painting that cannot be found in the level is not sent.
			if (known || (entity != null && distanceSq(entity.blockPosition(), player) <= loadSq)) {
				ModNetwork.sendEntityUpdate(player, dimension, id, design);
				tracked.entities.add(id);
			}
		}
	}

	public static void onEntityRemoved(ServerLevel level, UUID id) {
		Identifier dimension = level.dimension().identifier();
		for (ServerPlayer player : level.players()) {
			Tracked tracked = TRACKED.get(player.getUUID());
			// `remove` returns true only if the client had the painting, so only those clients get
			// a removal.
			if (tracked != null && dimension.equals(tracked.dimension) && tracked.entities.remove(id)) {
				ModNetwork.sendEntityRemoval(player, dimension, id);
			}
		}
	}
}
