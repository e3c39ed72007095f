/*
 * Holds an immutable named canvas (name, pixel size, art and an optional backing id) and defines
 * two serializers for it: a map-style codec and a network stream codec. Both serializers call
 * isValid when encoding and when decoding, so a value only passes through them if it meets the
 * name, dimension and art checks. isValid chains validName, validDimensions and the art's own
 * check against the canvas pixel count. equals and hashCode cover all five fields.
 */
package com.galtato.paintablesigns.data;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.handler.codec.DecoderException;

import java.util.Optional;

import net.minecraft.class_2960;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * A named canvas: its display name, its size in pixels, the {@link CanvasArt} that fills it and an
 * optional backing variant id.
 */
public final class PaintedCanvasData {

    /** Longest allowed name, in Unicode code points. */
    public static final int MAX_NAME_CODE_POINTS = 48;
    /** Largest supported canvas side, in pixels. */
    public static final int MAX_SIDE = 64;
    /** Largest supported canvas, in pixels. */
    public static final int MAX_PIXELS = MAX_SIDE * MAX_SIDE;

    // Unvalidated codec; CODEC below wraps it so invalid data is rejected both ways.
    private static final Codec<PaintedCanvasData> RAW_CODEC = RecordCodecBuilder.create(instance ->
            instance.group(
                    Codec.STRING.fieldOf("name").forGetter(PaintedCanvasData::name),
                    Codec.intRange(1, MAX_SIDE).fieldOf("width").forGetter(PaintedCanvasData::width),
                    Codec.intRange(1, MAX_SIDE).fieldOf("height").forGetter(PaintedCanvasData::height),
                    CanvasArt.MAP_CODEC.forGetter(PaintedCanvasData::art),
                    class_2960.field_25139.optionalFieldOf("backing_variant").forGetter(PaintedCanvasData::backingVariant))
                            .apply(instance, PaintedCanvasData::new));

    /**
     * RAW_CODEC accepts any side from 1 to 64, but isValid needs multiples of 16, so a stored
     * width of 20 decodes from the raw codec and is then turned into an error result here.
     */
    public static final Codec<PaintedCanvasData> CODEC = RAW_CODEC.flatXmap(
            value -> value.isValid() ? DataResult.success(value)
                    : DataResult.error(() -> "Invalid painted canvas data"),
            value -> value.isValid() ? DataResult.success(value)
                    : DataResult.error(() -> "Invalid painted canvas data"));

    // The name is limited to 4 bytes per code point on the wire.
    public static final class_9139<class_9129, PaintedCanvasData> STREAM_CODEC =
            class_9139.method_56437((buf, value) -> {
                // The check runs before any write, so nothing of an invalid value reaches the
                // buffer.
                if (!value.isValid()) {
                    throw new IllegalArgumentException("Invalid painted canvas data");
                }
                // Writes a size cap of 48 * 4 = 192, the same value the decoder passes when
                // reading the name.
                buf.method_10788(value.name(), MAX_NAME_CODE_POINTS * 4);
                buf.method_10804(value.width());
                buf.method_10804(value.height());
                value.art().write(buf);
                // A presence flag precedes the id; the decoder reads it with readBoolean to decide
                // whether an id follows.
                buf.method_52964(value.backingVariant().isPresent());
                value.backingVariant().ifPresent(id -> class_2960.field_48267.encode(buf, id));
            }, buf -> {
                // Arguments are read in the encoder's write order. Art reading is bounded by
                // MAX_PIXELS (4096), and the exact width * height count is checked afterwards by
                // isValid.
                PaintedCanvasData value = new PaintedCanvasData(
                        buf.method_10800(MAX_NAME_CODE_POINTS * 4),
                        buf.method_10816(), buf.method_10816(), CanvasArt.read(buf, MAX_PIXELS),
                        buf.readBoolean() ? Optional.of(class_2960.field_48267.decode(buf)) : Optional.empty());
                // A packet with valid framing but out-of-range content fails here, after all of
                // its bytes have been read.
                if (!value.isValid()) {
                    throw new DecoderException("Invalid painted canvas data");
                }
                return value;
            });

    /**
     * Constructors store these without checks; only isValid and the serializers enforce the
     * limits.
     */
    private final String name;
    private final int width;
    private final int height;
    private final CanvasArt art;
    private final Optional<class_2960> backingVariant;

    /** A painting without a backing variant. */
    public PaintedCanvasData(String name, int width, int height, CanvasArt art) {
        this(name, width, height, art, Optional.empty());
    }

    public PaintedCanvasData(String name, int width, int height, CanvasArt art,
                             Optional<class_2960> backingVariant) {
        this.name = name;
        this.width = width;
        this.height = height;
        this.art = art;
        this.backingVariant = backingVariant;
    }

    public String name() {
        return name;
    }

    public int width() {
        return width;
    }

    public int height() {
        return height;
    }

    public CanvasArt art() {
        return art;
    }

    public Optional<class_2960> backingVariant() {
        return backingVariant;
    }

    public boolean isValid() {
        // Short-circuiting means art is checked only once the sides are in range, so width *
        // height is at most 64 * 64 = 4096. For example, 32 by 48 checks the art against 1536
        // pixels.
        return validName(this.name) && validDimensions(this.width, this.height)
                && this.art.isValid(this.width * this.height);
    }

    public static boolean validName(String value) {
        // Counts code points rather than chars, so a name of 48 characters outside the Basic
        // Multilingual Plane (96 chars) still passes, and null fails.
        return value != null && value.codePointCount(0, value.length()) <= MAX_NAME_CODE_POINTS;
    }

    /** Each side must lie between 16 and {@link #MAX_SIDE} and be a multiple of 16; the canvas
     *  need not be square. */
    public static boolean validDimensions(int width, int height) {
        // For example, 48 by 16 passes, 24 by 16 fails the modulo test, and 80 by 16 exceeds
        // MAX_SIDE.
        return width >= 16 && height >= 16
                && width <= MAX_SIDE && height <= MAX_SIDE
                && width % 16 == 0 && height % 16 == 0;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof PaintedCanvasData data)) return false;
        return width == data.width && height == data.height && name.equals(data.name)
                && art.equals(data.art) && backingVariant.equals(data.backingVariant);
    }

    @Override
    public int hashCode() {
        // Mixes the same fields that equals compares, with a multiplier of 31, so equal objects
        // get equal hashes.
        int result = name.hashCode();
        result = 31 * result + width;
        result = 31 * result + height;
        result = 31 * result + art.hashCode();
        return 31 * result + backingVariant.hashCode();
    }
}
