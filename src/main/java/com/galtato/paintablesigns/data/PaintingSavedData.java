/*
 * Keeps a level's painted art in two maps: 32 by 16 sign-face art keyed by PaintingKey, and entity
 * designs keyed by UUID. get(ServerLevel) fetches the instance from level data storage or creates
 * it, and the mutators call setDirty so storage writes it again. CODEC turns both maps into entry
 * lists and back. On load, sign art failing the 512-pixel check is dropped, while entity designs
 * have already passed CanvasDesign.CODEC validation. put removes a key when given blank art, and
 * get answers missing keys with fresh empty art.
 */
package com.galtato.paintablesigns.data;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.UUIDUtil;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.CeilingHangingSignBlock;
import net.minecraft.world.level.block.StandingSignBlock;
import net.minecraft.world.level.block.WallHangingSignBlock;
import net.minecraft.world.level.block.WallSignBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

/** All painted sign faces in one level, stored as compact indexed blobs, plus entity art. */
public final class PaintingSavedData extends SavedData {
    /**
     * 32 × 16 gives 512 pixels per sign face.
     */
    public static final int WIDTH = 32;
    public static final int HEIGHT = 16;
    public static final int PIXELS = WIDTH * HEIGHT;

    /**
     * The art's palette and pixel fields are inlined next to pos and front in each entry.
     */
    private record SignEntry(BlockPos pos, boolean front, CanvasArt art) {
        static final Codec<SignEntry> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                BlockPos.CODEC.fieldOf("pos").forGetter(SignEntry::pos),
                Codec.BOOL.fieldOf("front").forGetter(SignEntry::front),
                CanvasArt.MAP_CODEC.forGetter(SignEntry::art)
        ).apply(instance, SignEntry::new));
    }

    private record EntityEntry(UUID id, CanvasDesign design) {
        static final Codec<EntityEntry> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                UUIDUtil.CODEC.fieldOf("uuid").forGetter(EntityEntry::id),
                CanvasDesign.CODEC.fieldOf("design").forGetter(EntityEntry::design)
        ).apply(instance, EntityEntry::new));
    }

    /**
     * Both lists default to empty, so saved data lacking either field still loads.
     */
    public static final Codec<PaintingSavedData> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            SignEntry.CODEC.listOf().optionalFieldOf("paintings", List.of()).forGetter(PaintingSavedData::signEntries),
            EntityEntry.CODEC.listOf().optionalFieldOf("entity_paintings", List.of()).forGetter(PaintingSavedData::entityEntries)
    ).apply(instance, PaintingSavedData::new));

    public static final SavedDataType<PaintingSavedData> TYPE = new SavedDataType<>(
            Identifier.fromNamespaceAndPath("paintablesigns", "paintings"),
            PaintingSavedData::new,
            CODEC,
            null);  // no vanilla fixer applies to this data

    private final Map<PaintingKey, CanvasArt> paintings = new HashMap<>();
    private final Map<UUID, CanvasDesign> entityPaintings = new HashMap<>();

    public PaintingSavedData() {
    }

    /**
     * Invalid sign entries are skipped silently. A duplicated key keeps the later entry.
     */
    private PaintingSavedData(List<SignEntry> signs, List<EntityEntry> entities) {
        for (SignEntry entry : signs) {
            if (entry.art().isValid(PIXELS)) {
                paintings.put(new PaintingKey(entry.pos(), entry.front()), entry.art());
            }
        }
        for (EntityEntry entry : entities) {
            entityPaintings.put(entry.id(), entry.design());
        }
    }

    /**
     * Entry order follows HashMap iteration and is unspecified.
     */
    private List<SignEntry> signEntries() {
        List<SignEntry> list = new ArrayList<>(paintings.size());
        paintings.forEach((key, art) -> list.add(new SignEntry(key.pos(), key.front(), art)));
        return list;
    }

    private List<EntityEntry> entityEntries() {
        List<EntityEntry> list = new ArrayList<>(entityPaintings.size());
        entityPaintings.forEach((id, design) -> list.add(new EntityEntry(id, design)));
        return list;
    }

    public static PaintingSavedData get(ServerLevel level) {
        return level.getDataStorage().computeIfAbsent(TYPE);
    }

    public static boolean isSupportedSign(ServerLevel level, BlockPos pos) {
        return isSupportedSign(level.getBlockState(pos));
    }

    /** Only vanilla sign blocks are painted here. */
    public static boolean isSupportedSign(BlockState state) {
        Block block = state.getBlock();
        return (block instanceof StandingSignBlock
                || block instanceof WallSignBlock
                || block instanceof CeilingHangingSignBlock
                || block instanceof WallHangingSignBlock)
                && BuiltInRegistries.BLOCK.getKey(block).getNamespace().equals("minecraft");
    }

    /**
     * The empty art returned for a missing key is not stored, so changing it does not change this
     * data.
     */
    public CanvasArt get(PaintingKey key) {
        CanvasArt art = paintings.get(key);
        return art == null ? CanvasArt.empty(PIXELS) : art;
    }

    /**
     * setDirty runs even when the key was already absent.
     */
    public void put(PaintingKey key, CanvasArt art) {
        if (art.isBlank()) {
            paintings.remove(key);
        } else {
            paintings.put(key, art);
        }
        setDirty();
    }

    /**
     * Entries in unloaded chunks are kept. An entry is removed only when its loaded block is no
     * longer a supported sign.
     */
    public void prune(ServerLevel level) {
        // Only positions in loaded chunks are checked.
        boolean removed = false;
        var iterator = paintings.entrySet().iterator();
        while (iterator.hasNext()) {
            PaintingKey key = iterator.next().getKey();
            if (level.hasChunkAt(key.pos()) && !isSupportedSign(level, key.pos())) {
                iterator.remove();
                removed = true;
            }
        }
        if (removed) {
            setDirty();
        }
    }

    /**
     * Read-only views backed by the live maps, so they show later changes.
     */
    public Map<PaintingKey, CanvasArt> signView() {
        return Collections.unmodifiableMap(paintings);
    }

    public Map<UUID, CanvasDesign> entityView() {
        return Collections.unmodifiableMap(entityPaintings);
    }

    /**
     * For example, a stored 32 by 16 design asked for at 64 by 64 yields a blank 64 by 64
     * "Untitled" design, and the stored one stays.
     */
    public CanvasDesign getEntity(UUID id, int width, int height) {
        CanvasDesign design = entityPaintings.get(id);
        // A stored design of a different shape is not applied; a blank one is returned instead.
        return design != null && design.width() == width && design.height() == height
                ? design
                : CanvasDesign.blank("Untitled", width, height);
    }

    /**
     * Unlike put for signs, blank designs are stored too.
     */
    public void putEntity(UUID id, CanvasDesign design) {
        entityPaintings.put(id, design);
        setDirty();
    }

    public boolean hasEntity(UUID id) {
        return entityPaintings.containsKey(id);
    }

    /**
     * Marks the data dirty only when an entry was actually removed.
     */
    public void removeEntity(UUID id) {
        if (entityPaintings.remove(id) != null) {
            setDirty();
        }
    }
}
