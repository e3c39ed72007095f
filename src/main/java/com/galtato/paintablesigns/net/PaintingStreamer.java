package com.galtato.paintablesigns.net;

import com.galtato.paintablesigns.data.CanvasArt;
import com.galtato.paintablesigns.data.PaintingSavedData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_1297;
import net.minecraft.class_1534;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * Streams painting data to each player as they approach, instead of sending everything at once.
 *
 * <p>Every {@value #INTERVAL_TICKS} ticks, for each dimension that has players, we walk the
 * players in it and line each one up with the signs and painting-entity artworks near them: the
 * nearby ones they do not have yet go out (capped per pass, see {@link #MAX_SIGNS_PER_PASS}
 * / {@link #MAX_ENTITIES_PER_PASS}), and the held ones now out of range come back as removal
 * packets. Loading and evicting use different distances
 * ({@link #LOAD_MARGIN_BLOCKS} vs {@link #EVICT_MARGIN_BLOCKS}) so a player circling a boundary
 * does not flicker.
 *
 * <p>Per-player state lives in {@link #TRACKED}. When a player's dimension changes, their state is
 * cleared and the client is told to reset.
 *
 * <p>The {@code on*} hooks push an update or removal right away to the players it concerns.
 */
public final class PaintingStreamer {
    /** Ticks between streaming passes (every second). */
    private static final int INTERVAL_TICKS = 20;
    /** Cap on signs streamed to one player in a single pass, so crossing into a crowded area
     *  ships the new arrivals over a few passes instead of one oversized burst. */
    private static final int MAX_SIGNS_PER_PASS = 64;
    /** Cap on painting-entity artworks streamed to one player in a single pass. */
    private static final int MAX_ENTITIES_PER_PASS = 8;
    /** A painting is streamed in once within view distance plus this margin. */
    private static final int LOAD_MARGIN_BLOCKS = 16;
    /** It is evicted only once beyond view distance plus this margin, so a player skimming the
     *  boundary does not flicker painting packets each pass. */
    private static final int EVICT_MARGIN_BLOCKS = 48;
    /** Upper bound on the painting-entity search radius. */
    private static final int MAX_ENTITY_RADIUS_BLOCKS = 128;
    /** Ticks between prune scans (thirty seconds). */
    private static final int PRUNE_INTERVAL_TICKS = 600;

    /** The streaming state of one player. */
    private static final class Tracked {
        /** Dimension the sets below describe. Null until the first pass. */
        private String dimension;
        /**
         * These sets mirror what the client holds. Keys are added only after the packet carrying
         * them is sent.
         */
        private final Set<PaintingSavedData.Key> signs = new HashSet<>();
        private final Set<UUID> entities = new HashSet<>();
    }

    /** Streaming state per player, keyed by player UUID. */
    private static final Map<UUID, Tracked> TRACKED = new HashMap<>();
    /** Ticks counted since the last reset. */
    private static long ticks;

    private PaintingStreamer() {
    }

    /** Drops all tracking for a player. */
    public static void forget(class_3222 player) {
        TRACKED.remove(player.method_5667());
    }

    /** Drops all tracking and restarts the tick count. */
    public static void reset() {
        TRACKED.clear();
        // Clearing TRACKED gives every player a null dimension, so each player's next pass sends a
        // reset.
        ticks = 0;
    }

    /** Runs a streaming pass every {@value #INTERVAL_TICKS} ticks. */
    public static void tick(MinecraftServer server) {
        ticks++;
        if (ticks % INTERVAL_TICKS != 0) return;
        // This is only reached on streaming ticks. 600 is 30 * 20, so every 30th pass prunes. A
        // prune interval that is not a multiple of INTERVAL_TICKS would prune only at their common
        // multiples.
        boolean prune = ticks % PRUNE_INTERVAL_TICKS == 0;
        for (class_3218 level : server.method_3738()) {
            // Skip dimensions with no players.
            if (level.method_18456().isEmpty()) continue;
            if (prune) {
                PaintingSavedData.get(level).prune(level);
            }
            // Iterate a snapshot of the player list.
            for (class_3222 player : List.copyOf(level.method_18456())) {
                stream(player, level);
            }
        }
    }

    private static void stream(class_3222 player, class_3218 level) {
        // A new Tracked has a null dimension, so the check below always fires on a player's first
        // pass and sends a reset.
        Tracked tracked = TRACKED.computeIfAbsent(player.method_5667(), uuid -> new Tracked());
        String dimension = ModNetworking.dimension(level);
        if (!dimension.equals(tracked.dimension)) {
            // New dimension (or first pass for this player): clear the shadow and tell the
            // client to reset.
            tracked.dimension = dimension;
            tracked.signs.clear();
            tracked.entities.clear();
            // The reset goes out before any batch in this pass, so the client clears its state
            // before the new data arrives.
            ModNetworking.sendReset(player, dimension);
        }

        // View distance is in chunks, and * 16 converts it to blocks. At 10 chunks, load is 176
        // and evict is 208. The squares (30976 and 43264) are compared against squared distances,
        // so no square root is taken.
        int viewDistance = level.method_8503().method_3760().method_14568();
        double loadDistance = (viewDistance * 16) + LOAD_MARGIN_BLOCKS;
        double evictDistance = (viewDistance * 16) + EVICT_MARGIN_BLOCKS;
        double loadSquared = loadDistance * loadDistance;
        double evictSquared = evictDistance * evictDistance;

        PaintingSavedData data = PaintingSavedData.get(level);
        streamSigns(player, dimension, tracked, data, loadSquared, evictSquared);
        // Entities get the unsquared load distance because it becomes the query box radius.
        streamEntities(player, level, dimension, tracked, data, loadDistance, evictSquared);
    }

    private static void streamSigns(class_3222 player, String dimension, Tracked tracked,
                                    PaintingSavedData data, double loadSquared, double evictSquared) {
        // Nearby signs the player does not have yet (capped), ...
        Map<PaintingSavedData.Key, CanvasArt> toSend = new HashMap<>();
        for (Map.Entry<PaintingSavedData.Key, CanvasArt> entry : data.signView().entrySet()) {
            // The cap is checked before each add, so at most 64 signs are sent. Signs left over
            // are still untracked and are picked up on later passes, in signView iteration order.
            if (toSend.size() >= MAX_SIGNS_PER_PASS) break;
            PaintingSavedData.Key key = entry.getKey();
            if (tracked.signs.contains(key)) continue;
            if (distanceSq(key.pos(), player) <= loadSquared) {
                toSend.put(key, entry.getValue());
            }
        }
        // ... and held signs that are gone or far out of range are told to clear themselves.
        Iterator<PaintingSavedData.Key> held = tracked.signs.iterator();
        while (held.hasNext()) {
            PaintingSavedData.Key key = held.next();
            // Signs chosen above are not in tracked.signs yet, so they skip this check. They are
            // within load range, which is inside evict range.
            if (!data.signView().containsKey(key) || distanceSq(key.pos(), player) > evictSquared) {
                ModNetworking.sendSignRemoval(player, dimension, key);
                // Removing through the iterator avoids a ConcurrentModificationException on
                // tracked.signs.
                held.remove();
            }
        }
        if (!toSend.isEmpty()) {
            ModNetworking.sendSignBatch(player, dimension, toSend);
            tracked.signs.addAll(toSend.keySet());
        }
    }

    /** Mirrors {@link #streamSigns} but for artworks on painting entities, found through a
     *  bounding-box query around the player. */
    private static void streamEntities(class_3222 player, class_3218 level, String dimension,
                                       Tracked tracked, PaintingSavedData data,
                                       double loadDistance, double evictSquared) {
        // Clamped because an extreme view distance must not inflate the query box.
        double searchRadius = Math.min(loadDistance, MAX_ENTITY_RADIUS_BLOCKS);
        // At 10 chunks, the radius 176 is clamped to 128. The box is a cube, so its corners reach
        // past the radius. Entities found in it are not distance-checked before loading.
        class_238 search = player.method_5829().method_1014(searchRadius);

        Map<UUID, PaintingSavedData.EntityArtwork> toSend = new HashMap<>();
        for (class_1534 painting : level.method_18467(class_1534.class, search)) {
            if (toSend.size() >= MAX_ENTITIES_PER_PASS) break;
            UUID uuid = painting.method_5667();
            if (tracked.entities.contains(uuid)) continue;
            // Paintings with no entry in entityView are skipped.
            PaintingSavedData.EntityArtwork artwork = data.entityView().get(uuid);
            if (artwork != null) {
                toSend.put(uuid, artwork);
            }
        }
        // A held artwork may have despawned, lost its artwork, or moved far enough off; on any
        // of those the client's entry must go.
        List<UUID> stale = new ArrayList<>();
        for (UUID uuid : tracked.entities) {
            class_1297 entity = level.method_14190(uuid);
            if (entity == null || !data.entityView().containsKey(uuid)
                    || distanceSq(entity.method_24515(), player) > evictSquared) {
                stale.add(uuid);
            }
        }
        for (UUID uuid : stale) {
            ModNetworking.sendEntityRemoval(player, dimension, uuid);
            tracked.entities.remove(uuid);
        }
        if (!toSend.isEmpty()) {
            ModNetworking.sendEntityBatch(player, dimension, toSend);
            tracked.entities.addAll(toSend.keySet());
        }
    }

    private static double distanceSq(long posAsLong, class_3222 player) {
        return distanceSq(class_2338.method_10092(posAsLong), player);
    }

    private static double distanceSq(class_2338 pos, class_3222 player) {
        return pos.method_10268(player.method_23317(), player.method_23318(), player.method_23321());
    }

    /**
     * A sign's artwork changed: tell every player in {@code level} that shadows the sign, and
     * stream it to any player within load range who does not have it yet. Blank art removes it
     * from the players that hold it.
     */
    public static void onSignChanged(class_3218 level, PaintingSavedData.Key key, CanvasArt art) {
        // Blank art is handled as a removal, not as an update.
        boolean cleared = art.isBlank();
        String dimension = ModNetworking.dimension(level);
        double loadDistance = (level.method_8503().method_3760().method_14568() * 16) + LOAD_MARGIN_BLOCKS;
        double loadSquared = loadDistance * loadDistance;

        for (class_3222 player : level.method_18456()) {
            Tracked tracked = TRACKED.get(player.method_5667());
            // Players not yet streamed in this dimension are handled by the next pass.
            if (tracked == null || !dimension.equals(tracked.dimension)) continue;
            boolean tracking = tracked.signs.contains(key);
            if (cleared) {
                if (tracking) {
                    ModNetworking.sendSignRemoval(player, dimension, key);
                    tracked.signs.remove(key);
                }
            } else if (tracking || distanceSq(key.pos(), player) <= loadSquared) {
                ModNetworking.sendSignUpdate(player, dimension, key, art);
                tracked.signs.add(key);
            }
        }
    }

    /**
     * A painting entity's artwork was set or replaced: tell every player that shadows it, and
     * stream it to any player within load range who does not have it yet. The load range is capped
     * like the per-pass query.
     */
    public static void onEntityChanged(class_3218 level, UUID uuid, PaintingSavedData.EntityArtwork artwork) {
        String dimension = ModNetworking.dimension(level);
        class_1297 entity = level.method_14190(uuid);
        double loadDistance = (level.method_8503().method_3760().method_14568() * 16) + LOAD_MARGIN_BLOCKS;
        // Clamped to 128 to match the pass's query box, so a change reaches no player the pass
        // would not load it for.
        loadDistance = Math.min(loadDistance, MAX_ENTITY_RADIUS_BLOCKS);
        double loadSquared = loadDistance * loadDistance;

        for (class_3222 player : level.method_18456()) {
            Tracked tracked = TRACKED.get(player.method_5667());
            if (tracked == null || !dimension.equals(tracked.dimension)) continue;
            boolean tracking = tracked.entities.contains(uuid);
            // If the entity is not found, only players already tracking it get the update.
            if (!tracking && (entity == null || distanceSq(entity.method_24515(), player) > loadSquared)) {
                continue;
            }
            ModNetworking.sendEntityUpdate(player, dimension, uuid, artwork);
            tracked.entities.add(uuid);
        }
    }

    /** A painting entity's artwork is gone: send the removal to every player that shadows it. */
    public static void onEntityRemoved(class_3218 level, UUID uuid) {
        String dimension = ModNetworking.dimension(level);
        for (class_3222 player : level.method_18456()) {
            Tracked tracked = TRACKED.get(player.method_5667());
            // remove returns true only if the id was held, so each player gets at most one
            // removal, and only if they had the artwork.
            if (tracked != null && dimension.equals(tracked.dimension)
                    && tracked.entities.remove(uuid)) {
                ModNetworking.sendEntityRemoval(player, dimension, uuid);
            }
        }
    }
}
