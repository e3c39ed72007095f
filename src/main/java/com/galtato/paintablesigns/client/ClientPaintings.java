package com.galtato.paintablesigns.client;

import com.galtato.paintablesigns.data.CanvasArt;
import com.galtato.paintablesigns.data.CanvasDesign;
import com.galtato.paintablesigns.data.PaintingKey;
import com.galtato.paintablesigns.init.ModDataComponents;
import com.galtato.paintablesigns.init.ModItems;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

/**
 * Client-side cache of painted surfaces for one level: sign paintings keyed by position and
 * painting-entity designs keyed by entity UUID.
 */
public final class ClientPaintings {
    /**
     * Copy-on-write: every change builds a new immutable map and swaps the field, so a map already
     * returned by allSigns or allEntities never changes while a caller iterates it.
     */
    private static Map<PaintingKey, CanvasArt> paintings = Map.of();
    private static Map<UUID, CanvasDesign> entityPaintings = Map.of();
    /**
     * The level the cached data belongs to, so data from another level is never drawn in.
     */
    private static Identifier dimension;

    private ClientPaintings() {
    }

    /**
     * Merges sign designs from one packet. {@code reset}, or a packet for another level, clears
     * the cached entries first.
     */
    public static void mergeSigns(
            Identifier packetDimension, Map<PaintingKey, CanvasArt> incoming, boolean reset) {
        // After clear the level is null, so the first packet always clears and adopts its own
        // level. A null packetDimension throws here.
        if (reset || !packetDimension.equals(dimension)) {
            // clearFor empties both caches, so a reset or level change carried by a sign packet
            // also drops entity designs.
            clearFor(packetDimension);
        }
        // Returning only after the clear lets an empty reset packet still wipe the cache.
        if (incoming.isEmpty()) {
            return;
        }
        var copy = new HashMap<>(paintings);
        // Incoming entries replace cached ones at the same key; Map.copyOf below throws on null
        // keys or values.
        copy.putAll(incoming);
        paintings = Map.copyOf(copy);
    }

    /**
     * The cached sign art, or nothing if it belongs to another level than the one the player stands in.
     */
    public static Map<PaintingKey, CanvasArt> allSigns() {
        var level = Minecraft.getInstance().level;
        // With no level loaded, or no level adopted yet, callers get an empty map.
        return level != null && level.dimension().identifier().equals(dimension) ? paintings : Map.of();
    }

    /**
     * Merges entity designs from one packet. {@code reset}, or a packet for another level, clears
     * the cached entries first.
     */
    public static void mergeEntities(
            Identifier packetDimension, Map<UUID, CanvasDesign> incoming, boolean reset) {
        if (reset || !packetDimension.equals(dimension)) {
            // As in mergeSigns, this also clears the sign cache.
            clearFor(packetDimension);
        }
        if (incoming.isEmpty()) {
            return;
        }
        var copy = new HashMap<>(entityPaintings);
        copy.putAll(incoming);
        entityPaintings = Map.copyOf(copy);
    }

    /**
     * Applies one sign design update; blank art erases the entry. Updates for other levels are
     * ignored.
     */
    public static void putSign(Identifier packetDimension, PaintingKey key, CanvasArt art) {
        // Before any merge the level is null, so single updates are dropped until a merge adopts a
        // level.
        if (!packetDimension.equals(dimension)) {
            return;
        }
        if (art.isBlank()) {
            // Erasing an absent key returns without rebuilding the map.
            if (!paintings.containsKey(key)) {
                return;
            }
            var copy = new HashMap<>(paintings);
            copy.remove(key);
            paintings = Map.copyOf(copy);
            return;
        }
        var copy = new HashMap<>(paintings);
        copy.put(key, art);
        paintings = Map.copyOf(copy);
    }

    /**
     * Applies one entity design update for the given level's cache.
     */
    public static void putEntity(Identifier packetDimension, UUID id, CanvasDesign design) {
        if (!packetDimension.equals(dimension)) {
            return;
        }
        var copy = new HashMap<>(entityPaintings);
        copy.put(id, design);
        entityPaintings = Map.copyOf(copy);
    }

    /**
     * Drops a cached entity entry if it belongs to the cached level.
     */
    public static void removeEntity(Identifier packetDimension, UUID id) {
        if (!packetDimension.equals(dimension) || !entityPaintings.containsKey(id)) {
            return;
        }
        var copy = new HashMap<>(entityPaintings);
        copy.remove(id);
        entityPaintings = Map.copyOf(copy);
    }

    /**
     * Entity designs, again gated by level so another dimension's UUIDs never match here.
     */
    public static Map<UUID, CanvasDesign> allEntities() {
        var level = Minecraft.getInstance().level;
        return level != null && level.dimension().identifier().equals(dimension) ? entityPaintings : Map.of();
    }

    // Everything in the two caches belongs to a single level; anything else is a level switch.
    private static void clearFor(Identifier packetDimension) {
        paintings = Map.of();
        entityPaintings = Map.of();
        dimension = packetDimension;
    }

    /**
     * The item stack for an entity design: a blank canvas, or the painted canvas carrying it.
     */
    public static ItemStack canvasStack(UUID id) {
        // Goes through allEntities, so a design cached for another level yields a blank canvas.
        var design = allEntities().get(id);
        var stack = new ItemStack(design == null ? ModItems.BLANK_CANVAS.get() : ModItems.PAINTED_CANVAS.get());
        if (design != null) {
            stack.set(ModDataComponents.PAINTED_CANVAS.get(), design);
        }
        return stack;
    }

    /**
     * Drops everything.
     */
    public static void clear() {
        paintings = Map.of();
        entityPaintings = Map.of();
        // With the level null, put and remove calls are ignored until the next merge.
        dimension = null;
    }

    /**
     * Opens the sign editor, unless the player is no longer in the packet's level.
     */
    public static void openEditor(Identifier packetDimension, BlockPos pos, boolean front, CanvasArt art) {
        var minecraft = Minecraft.getInstance();
        var level = minecraft.level;
        if (level != null && level.dimension().identifier().equals(packetDimension)) {
            minecraft.setScreen(new PaintScreen(pos, front, art));
        }
    }

    /**
     * Opens the editor for an entity's design, unless the player is no longer in the packet's level.
     */
    public static void openEntityEditor(
            Identifier packetDimension,
            UUID id,
            int width,
            int height,
            String name,
            CanvasArt art,
            Identifier variantId,
            boolean locked) {
        var minecraft = Minecraft.getInstance();
        var level = minecraft.level;
        if (level != null && level.dimension().identifier().equals(packetDimension)) {
            minecraft.setScreen(new PaintScreen(id, width, height, name, art, variantId, locked));
        }
    }
}
