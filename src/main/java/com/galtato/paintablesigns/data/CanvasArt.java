/*
 * Holds a picture as a palette of cell ints plus one unsigned byte per pixel, where byte 0 is
 * background and byte k selects palette[k - 1]. fromCells builds this form from per-pixel cells,
 * and when there are more than 255 distinct colours it first remaps the extra ones to the nearest
 * kept colour; cells() and cell() expand it back. Storage goes through MAP_CODEC, which reads an
 * absent or empty palette as the 16-colour legacy table. Network transfer goes through write and
 * read, which share one layout. Neither path checks index ranges, so callers run isValid with the
 * pixel count they expect.
 */
package com.galtato.paintablesigns.data;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.IntStream;

import net.minecraft.network.FriendlyByteBuf;

/**
 * An indexed-pixel picture: a palette plus one byte per pixel. Used both by signs and by
 * painted designs.
 *
 * <p>A <em>cell</em> is a palette entry encoded as an int. Bit {@value #PRESENT}: the pixel has a
 * colour (absent means background). Bit {@value #GLOW}: the pixel glows. Bits {@value #RGB_MASK}
 * carry the colour.
 *
 * <p>Glowing is a pixel property, not a second colour.
 */
public final class CanvasArt {
    public static final int PRESENT = 1 << 24;
    public static final int GLOW = 1 << 25;
    public static final int RGB_MASK = 0xFFFFFF;
    /**
     * The limit is 255 because byte 0 is reserved for background, which leaves slots 1 to 255 for
     * palette entries read as unsigned bytes.
     */
    public static final int MAX_COLORS = 255;
    /**
     * 4096, the pixel count of a 64 by 64 panel.
     */
    public static final int MAX_PIXELS = 64 * 64;

    /** Colours of the 16-colour format, used for art stored without a palette. */
    public static final int[] LEGACY_PALETTE = {
            0xF9FFFE, 0xF9801D, 0xC74EBD, 0x3AB3DA, 0xFED83D, 0x80C71F, 0xF38BAA,
            0x474F52, 0x9D9D97, 0x169C9C, 0x8932B8, 0x3C44AA, 0x835432, 0x5E7C16, 0xB02E26, 0x1D1D21
    };
    /**
     * Built once at class load; legacy() gives each instance its own clone.
     */
    private static final int[] LEGACY_CELLS = legacyCells();

    /**
     * Decoding copies the buffer's remaining bytes into a fresh array; encoding wraps the array
     * without copying.
     */
    public static final Codec<byte[]> PIXELS_CODEC = Codec.BYTE_BUFFER.xmap(buffer -> {
        byte[] bytes = new byte[buffer.remaining()];
        buffer.get(bytes);
        return bytes;
    }, ByteBuffer::wrap);
    public static final Codec<int[]> PALETTE_CODEC = Codec.INT_STREAM.xmap(IntStream::toArray, IntStream::of);

    /** Field-form codec so containers can inline the palette and pixels into their own map. */
    public static final MapCodec<CanvasArt> MAP_CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
            PALETTE_CODEC.optionalFieldOf("palette").forGetter(CanvasArt::optionalPalette),
            PIXELS_CODEC.fieldOf("pixels").forGetter(CanvasArt::indices)
    ).apply(instance, CanvasArt::fromParts));

    public static final Codec<CanvasArt> CODEC = MAP_CODEC.codec();

    private final int[] palette;//cells, palette[i] is index i + 1
    private final byte[] indices;

    /**
     * Stores the arrays as given. of and legacy clone their inputs first, while fromCells and read
     * pass arrays they have just built.
     */
    private CanvasArt(int[] palette, byte[] indices) {
        this.palette = palette;
        this.indices = indices;
    }

    /**
     * No palette and all-zero indices, so every pixel is background. Through MAP_CODEC the empty
     * palette comes back as the legacy table, but the zero indices still read as background.
     */
    public static CanvasArt empty(int pixelCount) {
        return new CanvasArt(new int[0], new byte[pixelCount]);
    }

    /** Art whose indices refer to the legacy 16-colour palette. */
    public static CanvasArt legacy(byte[] indices) {
        return new CanvasArt(LEGACY_CELLS.clone(), indices.clone());
    }

    public static CanvasArt of(int[] palette, byte[] indices) {
        return new CanvasArt(palette.clone(), indices.clone());
    }

    /**
     * Slots are assigned 1, 2, 3 in first-seen order. For example, cells [A, 0, B, A] give palette
     * [A, B] and indices [1, 0, 2, 1]. Cells that differ only in bits above GLOW share one slot,
     * and any cell without PRESENT becomes index 0.
     */
    public static CanvasArt fromCells(int[] cells) {
        Map<Integer, Integer> lookup = new LinkedHashMap<>();
        for (int cell : cells) {
            if ((cell & PRESENT) != 0) {
                lookup.putIfAbsent(normalise(cell), lookup.size() + 1);
            }
        }
        // reduce leaves at most 255 distinct normalised present cells, so the recursive call never
        // recurses again.
        if (lookup.size() > MAX_COLORS) {
            return fromCells(reduce(cells, lookup.keySet()));
        }
        int[] palette = new int[lookup.size()];
        lookup.forEach((cell, index) -> palette[index - 1] = cell);
        byte[] indices = new byte[cells.length];
        for (int i = 0; i < cells.length; i++) {
            if ((cells[i] & PRESENT) != 0) {
                // Slots 128 to 255 wrap to negative bytes (200 is stored as -56); cell() masks
                // with 0xFF to read them back.
                indices[i] = lookup.get(normalise(cells[i])).byteValue();
            }
        }
        return new CanvasArt(palette, indices);
    }

    public int[] cells() {
        int[] cells = new int[indices.length];
        for (int i = 0; i < indices.length; i++) {
            cells[i] = cell(i);
        }
        return cells;
    }

    /** The palette cell of one pixel; zero means background. */
    public int cell(int index) {
        // A slot past the palette end reads as background instead of throwing, so art that was
        // never checked can still be drawn.
        int slot = indices[index] & 0xFF;
        return slot == 0 || slot > palette.length ? 0 : palette[slot - 1];
    }

    public int pixelCount() {
        return indices.length;
    }

    public int[] palette() {
        return palette.clone();
    }

    public byte[] indices() {
        return indices.clone();
    }

    /**
     * Only indices are checked, so art with palette entries but all-zero indices counts as blank.
     */
    public boolean isBlank() {
        for (byte index : indices) {
            if (index != 0) {
                return false;
            }
        }
        return true;
    }

    /** Structural check before trusting decoded art. */
    public boolean isValid(int expectedPixels) {
        if (indices.length != expectedPixels || palette.length > MAX_COLORS) {
            return false;
        }
        for (int entry : palette) {
            // Each entry must carry PRESENT and nothing above GLOW. Index 0 always passes the loop
            // below because it means background.
            if ((entry & PRESENT) == 0 || (entry & ~(PRESENT | GLOW | RGB_MASK)) != 0) {
                return false;
            }
        }
        for (byte index : indices) {
            if ((index & 0xFF) > palette.length) {
                return false;
            }
        }
        return true;
    }

    /**
     * For example, cellOf(0xFF0000, true) gives 0x03FF0000.
     */
    public static int cellOf(int rgb, boolean glow) {
        return PRESENT | (glow ? GLOW : 0) | (rgb & RGB_MASK);
    }

    public static boolean isPainted(int cell) {
        return (cell & PRESENT) != 0;
    }

    public static boolean isGlowing(int cell) {
        return (cell & GLOW) != 0;
    }

    public static int rgb(int cell) {
        return cell & RGB_MASK;
    }

    /**
     * Clears bits 26 to 31, so only presence, glow and colour take part in palette lookups.
     */
    private static int normalise(int cell) {
        return cell & (PRESENT | GLOW | RGB_MASK);
    }

    public void write(FriendlyByteBuf buf) {
        buf.writeVarInt(palette.length);
        for (int entry : palette) {
            buf.writeInt(entry);
        }
        buf.writeByteArray(indices);
    }

    /**
     * maxPixels bounds the index array and the palette size must be 0 to 255. Entry bits and index
     * ranges are left to isValid.
     */
    public static CanvasArt read(FriendlyByteBuf buf, int maxPixels) {
        int size = buf.readVarInt();
        if (size < 0 || size > MAX_COLORS) {
            throw new IllegalArgumentException("Invalid Paintable Signs palette size: " + size);
        }
        int[] palette = new int[size];
        for (int i = 0; i < size; i++) {
            palette[i] = buf.readInt();
        }
        return new CanvasArt(palette, buf.readByteArray(maxPixels));
    }

    /** Palette-less stored art was the 16-colour format; decode it with the old colour table. */
    private static CanvasArt fromParts(Optional<int[]> palette, byte[] indices) {
        int[] table = palette.orElse(null);
        // An empty palette is treated like a missing one. This matches optionalPalette, which
        // omits an empty palette when encoding.
        if (table == null || table.length == 0) {
            return legacy(indices);
        }
        return new CanvasArt(table.clone(), indices.clone());
    }

    private Optional<int[]> optionalPalette() {
        return palette.length == 0 ? Optional.empty() : Optional.of(palette);
    }

    private static int[] legacyCells() {
        int[] cells = new int[LEGACY_PALETTE.length];
        for (int i = 0; i < cells.length; i++) {
            cells[i] = cellOf(LEGACY_PALETTE[i], false);
        }
        return cells;
    }

    /**
     * Keeps the first 255 distinct cells in first-seen order. A present cell outside that set
     * becomes its nearest kept cell, and cells without PRESENT become 0.
     */
    private static int[] reduce(int[] cells, Iterable<Integer> distinct) {
        List<Integer> keep = new ArrayList<>();
        for (int cell : distinct) {
            if (keep.size() < MAX_COLORS) {
                keep.add(cell);
            }
        }
        int[] reduced = new int[cells.length];
        for (int i = 0; i < cells.length; i++) {
            int cell = cells[i];
            if ((cell & PRESENT) != 0) {
                reduced[i] = keep.contains(normalise(cell)) ? cell : nearest(normalise(cell), keep);
            }
        }
        return reduced;
    }

    /**
     * candidates is non-empty here because reduce only calls it after keeping 255 entries.
     * Candidates with the same glow flag win first. Ties keep the earlier candidate because the
     * comparison is strict.
     */
    private static int nearest(int cell, List<Integer> candidates) {
        int best = candidates.get(0);
        long bestDistance = Long.MAX_VALUE;
        for (int candidate : candidates) {
            if (isGlowing(candidate) != isGlowing(cell)) {
                continue;
            }
            long distance = squaredDistance(rgb(cell), rgb(candidate));
            if (distance < bestDistance) {
                bestDistance = distance;
                best = candidate;
            }
        }
        if (bestDistance == Long.MAX_VALUE) {
            // No candidate shares the glow flag: match on colour alone.
            for (int candidate : candidates) {
                long distance = squaredDistance(rgb(cell), rgb(candidate));
                if (distance < bestDistance) {
                    bestDistance = distance;
                    best = candidate;
                }
            }
        }
        return best;
    }

    /**
     * Works only on the low 24 bits. For example, 0xFF0000 against 0x00FF00 gives 255² + 255² =
     * 130050.
     */
    public static long squaredDistance(int left, int right) {
        long dr = ((left >> 16) & 0xFF) - ((right >> 16) & 0xFF);
        long dg = ((left >> 8) & 0xFF) - ((right >> 8) & 0xFF);
        long db = (left & 0xFF) - (right & 0xFF);
        return dr * dr + dg * dg + db * db;
    }

    @Override
    public boolean equals(Object other) {
        // Compares the raw arrays, so the same picture stored with a different palette order is
        // not equal.
        return other instanceof CanvasArt art
                && Arrays.equals(palette, art.palette)
                && Arrays.equals(indices, art.indices);
    }

    @Override
    public int hashCode() {
        return 31 * Arrays.hashCode(palette) + Arrays.hashCode(indices);
    }
}
