/*
 * Describes a named panel whose sides are multiples of 16 from 16 to 64, with art holding exactly
 * width × height pixels. The constructor does not enforce this. CODEC runs valid() on both decode
 * and encode through flatXmap and fails with a DataResult error. STREAM_CODEC checks after reading
 * and throws a DecoderException. The stream layout is name, width, height, art, a presence flag,
 * then the identifier, read back in the same order.
 */
package com.galtato.paintablesigns.data;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;
import io.netty.handler.codec.DecoderException;

import java.util.Optional;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;

/**
 * One canvas design: a name, a shape, the painted pixels and an optional backing variant.
 */
public record CanvasDesign(String name, int width, int height, CanvasArt art, Optional<Identifier> backingVariant) {
    /** Largest panel side in pixels. */
    public static final int MAX_SIDE = 64;
    /**
     * The stream codec passes four times this value (192) as the string limit; valid() then
     * enforces the 48 code point cap itself.
     */
    public static final int MAX_NAME_CODE_POINTS = 48;

    private static final Codec<CanvasDesign> RAW_CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.STRING.fieldOf("name").forGetter(CanvasDesign::name),
            Codec.INT.fieldOf("width").forGetter(CanvasDesign::width),
            Codec.INT.fieldOf("height").forGetter(CanvasDesign::height),
            CanvasArt.MAP_CODEC.forGetter(CanvasDesign::art),
            Identifier.CODEC.optionalFieldOf("backing_variant").forGetter(CanvasDesign::backingVariant)
    ).apply(instance, CanvasDesign::new));
    public static final Codec<CanvasDesign> CODEC = RAW_CODEC.flatXmap(CanvasDesign::validated, CanvasDesign::validated);
    public static final StreamCodec<ByteBuf, CanvasDesign> STREAM_CODEC = StreamCodec.of(
            (buf, design) -> {
                FriendlyByteBuf friendly = new FriendlyByteBuf(buf);
                friendly.writeUtf(design.name, MAX_NAME_CODE_POINTS * 4);
                friendly.writeVarInt(design.width);
                friendly.writeVarInt(design.height);
                design.art.write(friendly);
                friendly.writeBoolean(design.backingVariant.isPresent());
                design.backingVariant.ifPresent(friendly::writeIdentifier);
            },
            buf -> {
                FriendlyByteBuf friendly = new FriendlyByteBuf(buf);
                String name = friendly.readUtf(MAX_NAME_CODE_POINTS * 4);
                int width = friendly.readVarInt();
                int height = friendly.readVarInt();
                // Caps the pixel array at 4096 while reading, before the shape is checked.
                CanvasArt art = CanvasArt.read(friendly, MAX_SIDE * MAX_SIDE);
                Optional<Identifier> backing = friendly.readBoolean() ? Optional.of(friendly.readIdentifier()) : Optional.empty();
                CanvasDesign design = new CanvasDesign(name, width, height, art, backing);
                if (!design.valid()) {
                    throw new DecoderException("Invalid painted canvas component");
                }
                return design;
            });

    /**
     * Replaces null with "" and Optional.empty(), so equals, hashCode and valid can call methods
     * on both fields without null checks.
     */
    public CanvasDesign {
        name = name == null ? "" : name;
        backingVariant = backingVariant == null ? Optional.empty() : backingVariant;
    }

    /** A design without a backing variant. */
    public CanvasDesign(String name, int width, int height, CanvasArt art) {
        this(name, width, height, art, Optional.empty());
    }

    /**
     * For example, 32 by 16 gives 512 zero indices with no palette.
     */
    public static CanvasDesign blank(String name, int width, int height) {
        return new CanvasDesign(name, width, height, CanvasArt.empty(width * height), Optional.empty());
    }

    /** Structural check applied when decoding. */
    public boolean valid() {
        // The only allowed sides are 16, 32, 48 and 64.
        return width >= 16 && width <= MAX_SIDE && height >= 16 && height <= MAX_SIDE
                && width % 16 == 0 && height % 16 == 0
                && name.codePointCount(0, name.length()) <= MAX_NAME_CODE_POINTS
                && art.isValid(width * height);
    }

    private static DataResult<CanvasDesign> validated(CanvasDesign design) {
        return design.valid()
                ? DataResult.success(design)
                : DataResult.error(() -> "Invalid painted canvas design");
    }

    /**
     * Strips whitespace first, then cuts at 48 code points using offsetByCodePoints so a surrogate
     * pair is not split. Null or empty input becomes "Untitled".
     */
    public static String sanitizeName(String input) {
        if (input == null) {
            return "Untitled";
        }
        String clean = input.strip();
        int count = clean.codePointCount(0, clean.length());
        if (count > MAX_NAME_CODE_POINTS) {
            clean = clean.substring(0, clean.offsetByCodePoints(0, MAX_NAME_CODE_POINTS));
        }
        return clean.isEmpty() ? "Untitled" : clean;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof CanvasDesign that
                && width == that.width && height == that.height
                && name.equals(that.name) && art.equals(that.art)
                && backingVariant.equals(that.backingVariant);
    }

    @Override
    public int hashCode() {
        return 31 * (31 * (31 * (31 * name.hashCode() + width) + height) + art.hashCode()) + backingVariant.hashCode();
    }
}
