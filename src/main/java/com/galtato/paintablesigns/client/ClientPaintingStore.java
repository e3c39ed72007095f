package com.galtato.paintablesigns.client;

import com.galtato.paintablesigns.data.CanvasArt;
import com.galtato.paintablesigns.net.ModNetworking;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_310;
import net.minecraft.class_638;

/**
 * Client-side mirror of the server's painting maps. Signs live in a packed
 * (position, face) key; framed paintings live in a map keyed by entity UUID.
 * Renderers just look at their object and call {@link #get}.
 *
 * <p>The store belongs to one dimension at a time: packets for another
 * dimension either reset it (bulk merges) or are ignored (single updates),
 * and lookups return nothing while the client level is elsewhere.</p>
 */
public final class ClientPaintingStore {
    private static final Map<Key, CanvasArt> PAINTINGS = new HashMap<>();
    private static final Map<UUID, ModNetworking.EntityPaintingEntry> ENTITY_PAINTINGS = new HashMap<>();
    private static String dimension;

    private ClientPaintingStore() {
    }

    public static void mergeSigns(String packetDimension, List<ModNetworking.PaintingEntry> incoming,
                                  boolean reset) {
        // A packet from another dimension wipes both maps, entity paintings included, and adopts
        // its dimension; reset forces the same wipe within one dimension.
        if (reset || !packetDimension.equals(dimension)) {
            clearFor(packetDimension);
        }
        for (ModNetworking.PaintingEntry entry : incoming) {
            PAINTINGS.put(new Key(entry.pos(), entry.front()), entry.art());
        }
    }

    public static void mergeEntities(String packetDimension, List<ModNetworking.EntityPaintingEntry> incoming,
                                     boolean reset) {
        if (reset || !packetDimension.equals(dimension)) {
            clearFor(packetDimension);
        }
        for (ModNetworking.EntityPaintingEntry entry : incoming) {
            ENTITY_PAINTINGS.put(entry.uuid(), entry);
        }
    }

    public static void putSign(String packetDimension, long pos, boolean front, CanvasArt art) {
        // Single updates never switch dimension, so they are dropped before any bulk merge has set
        // one.
        if (!packetDimension.equals(dimension)) {
            return;
        }
        Key key = new Key(pos, front);
        // Blank art removes the key, so get returns null and renderers skip that face.
        if (art.isBlank()) {
            PAINTINGS.remove(key);
        } else {
            PAINTINGS.put(key, art);
        }
    }

    public static void putEntity(String packetDimension, ModNetworking.EntityPaintingEntry entry) {
        if (!packetDimension.equals(dimension)) {
            return;
        }
        ENTITY_PAINTINGS.put(entry.uuid(), entry);
    }

    public static void removeEntity(String packetDimension, UUID uuid) {
        if (!packetDimension.equals(dimension)) {
            return;
        }
        ENTITY_PAINTINGS.remove(uuid);
    }

    public static CanvasArt get(long pos, boolean front) {
        // Stored data stays hidden after the player changes dimension until a merge for the new
        // one arrives.
        return inDimension() ? PAINTINGS.get(new Key(pos, front)) : null;
    }

    public static ModNetworking.EntityPaintingEntry get(UUID uuid) {
        return inDimension() ? ENTITY_PAINTINGS.get(uuid) : null;
    }

    public static void clear() {
        PAINTINGS.clear();
        ENTITY_PAINTINGS.clear();
        // Until the next bulk merge, updates are ignored and lookups return null.
        dimension = null;
    }

    private static void clearFor(String packetDimension) {
        PAINTINGS.clear();
        ENTITY_PAINTINGS.clear();
        dimension = packetDimension;
    }

    private static boolean inDimension() {
        if (dimension == null) {
            return false;
        }
        class_638 level = class_310.method_1551().field_1687;
        // A null level counts as being elsewhere.
        return level != null && level.method_27983().method_29177().toString().equals(dimension);
    }

    /**
     * Record equality lets a freshly built key find an existing entry.
     */
    public record Key(long pos, boolean front) {
    }
}
