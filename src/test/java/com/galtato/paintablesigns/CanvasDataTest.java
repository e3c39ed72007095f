/*
 * Tests of the canvas data layer. CanvasArt stores an image as a palette of cells plus one index
 * byte per pixel. CanvasDesign adds a name, a pixel size and an optional backing variant to that
 * art. Both the JSON codec and the byte codec of CanvasDesign check that a design is valid. These
 * tests pin down palette reduction, the validity rules, the legacy stored form, name cleanup and
 * codec round trips.
 */
package com.galtato.paintablesigns;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galtato.paintablesigns.data.CanvasArt;
import com.galtato.paintablesigns.data.CanvasDesign;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.handler.codec.DecoderException;

import java.util.Optional;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.Identifier;

import org.junit.jupiter.api.Test;

class CanvasDataTest {
	/**
	 * These are built by cellOf, one flat and one glowing, so they carry the bits that isValid
	 * expects; a raw RGB such as 0xFF0000 lacks them and is refused further down.
	 */
	private static final int RED = CanvasArt.cellOf(0xFF0000, false);
	private static final int BLUE = CanvasArt.cellOf(0x0000FF, true);

	@Test
	void fromCellsKeepsFirstSeenOrderAndMapsColoursPastTheLimitToTheNearestWithTheSameGlow() {
		// The empty cell 0 gets index 0, and each new cell takes the next index in order of first
		// appearance. BLUE becomes 1 and RED becomes 2, so index k reads palette entry k - 1.
		CanvasArt art = CanvasArt.fromCells(new int[] {BLUE, 0, RED, BLUE});
		assertArrayEquals(new int[] {BLUE, RED}, art.palette());
		assertArrayEquals(new byte[] {1, 0, 2, 1}, art.indices());

		int[] cells = new int[300];
		// 254 distinct greys plus the glowing red at 254 fill all 255 palette slots; cells 257 to
		// 299 stay 0 and need no slot.
		for (int i = 0; i < 254; i++) {
			cells[i] = CanvasArt.cellOf(i * 0x010101, false);
		}
		cells[254] = CanvasArt.cellOf(0xFF0000, true);
		cells[255] = CanvasArt.cellOf(0xFE0000, false);
		cells[256] = CanvasArt.cellOf(0x020202, true);
		CanvasArt reduced = CanvasArt.fromCells(cells);
		assertEquals(255, reduced.palette().length);
		// Cell 255 finds no free slot and is replaced by the nearest entry of the same glow. It is
		// flat, so it becomes a flat grey, even though the glowing red is closer in colour.
		assertFalse(CanvasArt.isGlowing(reduced.cell(255)));
		// Cell 256 glows, and the glowing red is the only glowing entry, so the dark grey 0x020202
		// maps to red.
		assertEquals(CanvasArt.cellOf(0xFF0000, true), reduced.cell(256));
	}

	@Test
	void isValidChecksPixelCountPaletteAndIndices() {
		// isValid(n) needs exactly n indices, so two indices pass for 2 and fail for 3.
		assertTrue(CanvasArt.of(new int[] {RED}, new byte[] {1, 0}).isValid(2));
		assertFalse(CanvasArt.of(new int[] {RED}, new byte[] {1, 0}).isValid(3));
		// 256 palette entries are one more than the index bytes 1 to 255 can reach.
		assertFalse(CanvasArt.of(new int[256], new byte[2]).isValid(2));
		assertFalse(CanvasArt.of(new int[] {0xFF0000}, new byte[2]).isValid(2));
		// Bit 26 set on top of a proper cell is also refused.
		assertFalse(CanvasArt.of(new int[] {RED | 1 << 26}, new byte[2]).isValid(2));
		// Index 2 points past a one-entry palette.
		assertFalse(CanvasArt.of(new int[] {RED}, new byte[] {2, 0}).isValid(2));
	}

	@Test
	void storedAndByteFormsDecode() {
		JsonObject stored = new JsonObject();
		JsonArray pixels = new JsonArray();
		pixels.add(2);
		pixels.add(0);
		stored.add("pixels", pixels);
		// The legacy form is a bare "pixels" array. Value 2 decodes to LEGACY_PALETTE[1] without
		// glow, so stored values count from 1 into the legacy palette.
		CanvasArt legacy = CanvasArt.CODEC.decodeJson(stored).getOrThrow();
		assertEquals(CanvasArt.cellOf(CanvasArt.LEGACY_PALETTE[1], false), legacy.cell(0));

		CanvasArt art = CanvasArt.fromCells(new int[] {RED, BLUE, 0});
		FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
		art.write(buf);
		// read is not told the size by the stream: the caller passes the pixel count, here 3.
		assertEquals(art, CanvasArt.read(buf, 3));

		FriendlyByteBuf tooMany = new FriendlyByteBuf(Unpooled.buffer());
		tooMany.writeVarInt(256);
		// The leading varint 256 alone is enough for read to throw IllegalArgumentException;
		// nothing follows it.
		assertThrows(IllegalArgumentException.class, () -> CanvasArt.read(tooMany, 3));
	}

	@Test
	void designValidityAndNames() {
		// Sizes are in pixels: 16 and 64 pass, while 0, 80 and 24, which is not a multiple of 16,
		// fail.
		assertTrue(CanvasDesign.blank("a", 16, 64).valid());
		assertFalse(CanvasDesign.blank("a", 0, 16).valid());
		assertFalse(CanvasDesign.blank("a", 80, 16).valid());
		assertFalse(CanvasDesign.blank("a", 24, 16).valid());
		// The name limit is 48 characters: 48 'é' pass and 49 fail.
		assertTrue(CanvasDesign.blank("é".repeat(48), 16, 16).valid());
		assertFalse(CanvasDesign.blank("é".repeat(49), 16, 16).valid());

		assertEquals("Untitled", CanvasDesign.sanitizeName(null));
		assertEquals("Untitled", CanvasDesign.sanitizeName("   "));
		assertEquals("Sun", CanvasDesign.sanitizeName("  Sun "));
		String emoji = "\uD83C\uDFA8";
		// Each emoji is one code point in two UTF-16 units. Fifty are cut to 48 whole code points,
		// not 48 units.
		assertEquals(emoji.repeat(48), CanvasDesign.sanitizeName(emoji.repeat(50)));
	}

	@Test
	void designCodecsRoundTripAndRefuseAnInvalidDesign() {
		int[] cells = new int[16 * 32];
		cells[5] = BLUE;
		CanvasDesign design = new CanvasDesign("Sea", 16, 32, CanvasArt.fromCells(cells), Optional.of(Identifier.parse("paintablesigns:blank_1x2")));
		assertEquals(design, CanvasDesign.CODEC.decodeJson(CanvasDesign.CODEC.encodeJson(design).getOrThrow()).getOrThrow());
		ByteBuf bytes = Unpooled.buffer();
		CanvasDesign.STREAM_CODEC.encode(bytes, design);
		assertEquals(design, CanvasDesign.STREAM_CODEC.decode(bytes));

		CanvasDesign invalid = CanvasDesign.blank("Odd", 16, 24);
		// An invalid design cannot be encoded to JSON, and editing a valid design's JSON height to
		// 24 makes decoding fail.
		assertTrue(CanvasDesign.CODEC.encodeJson(invalid).isError());
		JsonObject json = CanvasDesign.CODEC.encodeJson(design).getOrThrow().getAsJsonObject();
		json.addProperty("height", 24);
		assertTrue(CanvasDesign.CODEC.decodeJson(json).isError());
		ByteBuf invalidBytes = Unpooled.buffer();
		CanvasDesign.STREAM_CODEC.encode(invalidBytes, invalid);
		// The byte encoder writes the 16x24 design without complaint; only decoding refuses it,
		// with DecoderException.
		assertThrows(DecoderException.class, () -> CanvasDesign.STREAM_CODEC.decode(invalidBytes));
	}
}
