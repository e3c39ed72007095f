/*
 * End-to-end tests of the paint editor. Each test opens the editor through the real paintbrush
 * interaction at 640x360 and drives it only with synthetic clicks, drags, scrolls, key presses and
 * typed characters. It then checks either the design saved in PaintingSavedData or the pixels the
 * screen renders. Cells are reached through the area from canvasArea, whose values are the
 * canvas's left and top screen edge and its pixels per cell. Saves go through the editor's own
 * buttons or Ctrl+S, so each assertion covers the whole path from input to stored design.
 */
package com.galtato.paintablesigns;

import static example.PaintOneSign.canvasArea;
import static example.PaintOneSign.click;
import static example.PaintOneSign.draw;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galtato.paintablesigns.client.PaintScreen;
import com.galtato.paintablesigns.data.CanvasArt;
import com.galtato.paintablesigns.data.CanvasDesign;
import com.galtato.paintablesigns.data.PaintingKey;
import com.galtato.paintablesigns.data.PaintingSavedData;
import com.galtato.paintablesigns.entity.PaintablePaintingEntity;
import com.galtato.paintablesigns.init.ModDataComponents;
import com.galtato.paintablesigns.init.ModItems;

import java.nio.file.Path;
import java.util.function.IntPredicate;
import java.util.stream.IntStream;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.decoration.painting.Painting;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SignBlock;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The paint editor driven by clicks and keys at 640x360; PaintScreen.init puts its widgets at these centres. */
class EditorTest {
	private static final BlockPos SIGN = new BlockPos(0, 64, 0);
	/**
	 * ROW is the y of the tool buttons. ACT is the y of the bottom row, which holds Save, Cancel,
	 * the name box and the painting editor's save and copy buttons. TOP is the y of the swatches,
	 * sliders and hex box.
	 */
	private static final int ROW = 316, BRUSH = 192, BUCKET = 232, ERASER = 274, GLOW = 346, CLEAR = 385, UNDO = 419, REDO = 451;
	private static final int ACT = 339, SAVE = 293, CANCEL = 347, NAME = 217, P_SAVE = 290, P_COPY = 371, TOP = 35, HEX = 384;
	/**
	 * BLACK is the brush's starting colour, as the first strokes of the undo test show; RED is
	 * what swatch 14 gives.
	 */
	private static final int BLACK = 0x1D1D21, WHITE = 0xF9FFFE, RED = 0xB02E26;

	private static void swatch(Screen s, int i) {
		// Swatches are 18 pixels apart from x 39, so swatch 14 is at x 291.
		press(s, 39 + 18 * i, TOP);
	}

	private static void tool(Screen s, int x) {
		press(s, x, ROW);
	}

	private static void press(Screen s, double x, double y) {
		MouseButtonEvent e = new MouseButtonEvent(x, y, 0);
		s.mouseClicked(e, false);
		s.mouseReleased(e);
	}

	private static void key(Screen s, int modifiers, int... keys) {
		for (int key : keys) {
			s.keyPressed(new KeyEvent(key, 0, modifiers));
		}
	}

	private static void type(Screen s, String text) {
		// Text reaches a focused box only through charTyped, one code point at a time, so a
		// surrogate pair arrives as one character; key() sends no characters.
		text.codePoints().forEach(c -> s.charTyped(new CharacterEvent(c, 0)));
	}

	private static int[] times(int key, int n) {
		return IntStream.generate(() -> key).limit(n).toArray();
	}

	private static void retype(Screen s, int x, int erase, String text) {
		// The hex box is on the swatch row and every other box is on the action row. The
		// backspaces first clear the old text: 7 for a "#RRGGBB" value and 8 for "Untitled".
		press(s, x, x == HEX ? TOP : ACT);
		key(s, 0, times(259, erase));
		type(s, text);
	}

	private static void paint(Screen s, int[] a, int... xy) {
		for (int i = 0; i < xy.length; i += 2) {
			click(s, a, xy[i], xy[i + 1]);
		}
	}

	private static MouseButtonEvent at(int[] a, int x, int y) {
		// Aims at the centre of cell (x, y): left + (x + 0.5) * size. With size 10, cell (2, 0) is
		// hit 25 pixels right of the left edge.
		return new MouseButtonEvent(a[0] + (x + 0.5) * a[2], a[1] + (y + 0.5) * a[2], 0);
	}

	/** Presses on the first cell, drags through the others, releases. */
	private static void drag(Screen s, int[] a, int... xy) {
		s.mouseClicked(at(a, xy[0], xy[1]), false);
		for (int i = 2; i < xy.length; i += 2) {
			s.mouseDragged(at(a, xy[i], xy[i + 1]), 0, 0);
		}
		// The release is always sent over cell (0, 0). The bucket test still expects that cell
		// empty, so a release adds no paint.
		s.mouseReleased(at(a, 0, 0));
	}

	private static int seen(Screen s, int[] a, int x, int y) {
		// Reads the rendered frame at the cell's centre and masks off alpha, so comparisons use
		// RGB only.
		return draw(s).getRGB(a[0] + x * a[2] + a[2] / 2, a[1] + y * a[2] + a[2] / 2) & 0xFFFFFF;
	}

	/** The paintbrush used on the sign (painting null) or on the painting. */
	private static Screen open(Game game, Painting painting) {
		// The widget constants hold only at this window size, so it is set before every open.
		game.client.resize(640, 360);
		game.hold(ModItems.PAINTBRUSH.get(), 1);
		if (painting != null) {
			game.player.interact(painting);
		} else {
			// The sign is placed only once, so a reopened editor works on the same sign and its
			// stored art.
			if (game.level.getBlockState(SIGN).isAir()) {
				game.level.setBlock(SIGN, Blocks.OAK_SIGN.defaultBlockState().setValue(SignBlock.ROTATION, 0));
			}
			game.player.useItemOn(SIGN, Direction.SOUTH);
		}
		return assertInstanceOf(PaintScreen.class, game.client.screen);
	}

	private static int[] signCells(Game game) {
		// The sign canvas is 32x16, so this array has 512 cells.
		return PaintingSavedData.get(game.level).get(new PaintingKey(SIGN, true)).cells();
	}

	private static Painting hang(Game game, boolean paintable, int x) {
		var variant = BuiltInRegistries.PAINTING_VARIANT.get(ResourceKey.create(Registries.PAINTING_VARIANT,
				Identifier.fromNamespaceAndPath("paintablesigns", "blank_2x1"))).orElseThrow();
		BlockPos anchor = new BlockPos(x, 64, 1);
		// Two stone blocks at z 0, from x to x + 1, back the 2x1 painting hung at z 1.
		game.wall(x, x + 1, 64, 64);
		Painting painting = paintable ? new PaintablePaintingEntity(game.level, anchor, Direction.SOUTH, variant)
				: new Painting(game.level, anchor, Direction.SOUTH, variant);
		game.level.addFreshEntity(painting);
		return painting;
	}

	private static CanvasDesign stored(Game game, Painting painting) {
		return PaintingSavedData.get(game.level).entityView().get(painting.getUUID());
	}

	private static ItemStack find(Game game, Item item) {
		return IntStream.range(0, 36).mapToObj(game.player.getInventory()::getItem).filter(stack -> stack.is(item))
				.findFirst().orElse(ItemStack.EMPTY);
	}

	private static int flat(int rgb) {
		return CanvasArt.cellOf(rgb, false);
	}

	private static int[] cells(IntPredicate painted, int rgb) {
		// One array per sign canvas: painted indices get the flat colour and all others stay
		// empty.
		return IntStream.range(0, 512).map(i -> painted.test(i) ? flat(rgb) : 0).toArray();
	}

	@Test
	void signEditorControlsEndInTheStoredArt(@TempDir Path dir) {
		try (Game game = new Game(dir)) {
			Screen s = open(game, null);
			int[] a = canvasArea(s, 32);
			paint(s, a, 0, 0);
			// Cancel and, after reopening, key 256 both close the editor; the all-empty cells
			// below show that neither kept its stroke.
			press(s, CANCEL, ACT);
			assertNull(game.client.screen);
			paint(open(game, null), a, 0, 0);
			key(game.client.screen, 0, 256);
			assertNull(game.client.screen);
			assertArrayEquals(new int[512], signCells(game));

			// Bucket the canvas black, then a mark per control; sliders at x 420, 486, 552, 64 wide, handle 8.
			s = open(game, null);
			tool(s, BUCKET);
			// The bucket on the empty canvas reaches every cell, which is why expected starts all
			// BLACK.
			paint(s, a, 31, 15);
			tool(s, BRUSH);
			swatch(s, 14);
			paint(s, a, 0, 0);
			// The hex value becomes the brush colour, so (1, 0) is 0x123456.
			retype(s, HEX, 7, "#123456");
			paint(s, a, 1, 0);
			press(s, 480, TOP);
			press(s, 518, TOP);
			s.mouseClicked(new MouseButtonEvent(608, TOP, 0), false);
			s.mouseDragged(new MouseButtonEvent(556, TOP, 0), -52, 0);
			s.mouseReleased(new MouseButtonEvent(556, TOP, 0));
			paint(s, a, 2, 0);
			// Keys 51 and 320 each change the colour, giving the expected 0xC74EBD at (3, 0) and
			// 0x169C9C at (4, 0).
			key(s, 0, 51);
			paint(s, a, 3, 0);
			key(s, 0, 320);
			paint(s, a, 4, 0);
			tool(s, ERASER);
			paint(s, a, 5, 0);
			// After the eraser empties (5, 0), choosing swatch 4 paints again, so (6, 0) gets
			// 0xFED83D.
			swatch(s, 4);
			paint(s, a, 6, 0);
			// After key 80 the next click takes the colour of (0, 0), RED, and the click after it
			// paints that colour at (7, 0).
			key(s, 0, 80);
			paint(s, a, 0, 0, 7, 0);
			key(s, 0, 80);
			swatch(s, 5);
			paint(s, a, 8, 0);
			key(s, 0, 49);
			// After key 49 the drag paints WHITE along row 2, over cells 64 to 67.
			drag(s, a, 0, 2, 3, 2);
			tool(s, GLOW);
			// After the glow button, (0, 4), index 128, becomes white with glow; after key 71, (1,
			// 4), index 129, is white without it.
			paint(s, a, 0, 4);
			key(s, 0, 71);
			paint(s, a, 1, 4);

			// Clear and Shift+C, then undo and redo by buttons and keys.
			tool(s, CLEAR);
			assertNotEquals(RED, seen(s, a, 0, 0));
			// Undo brings the red back, Shift+C clears again and Ctrl+Z restores it, so
			// expected[0] ends RED.
			tool(s, UNDO);
			key(s, 1, 67);
			assertNotEquals(RED, seen(s, a, 0, 0));
			key(s, 2, 90);
			// Four one-cell strokes on row 6, each a separate undo step.
			paint(s, a, 0, 6, 1, 6, 2, 6, 3, 6);
			key(s, 0, 85);
			tool(s, UNDO);
			key(s, 2, 90);
			// Key 85, the Undo button and Ctrl+Z undo three strokes, leaving (1, 6) at the black
			// fill.
			assertEquals(BLACK, seen(s, a, 1, 6));
			// Key 82, Ctrl+Y and Ctrl+Shift+Z redo the three strokes, Ctrl+Z takes one back and
			// Redo restores it, so cells 192 to 195 all end white.
			key(s, 0, 82);
			key(s, 2, 89);
			key(s, 3, 90);
			key(s, 2, 90);
			tool(s, REDO);

			key(s, 0, 45, 333);
			s.mouseScrolled(320, 180, 0, -1);
			// Two zoom-out keys and one scroll step down leave 11 pixels per cell.
			assertEquals(11, canvasArea(s, 32)[2]);
			key(s, 0, 61, 334);
			s.mouseScrolled(320, 180, 0, 1);
			key(s, 0, times(61, 6));
			// At zoom 20 the canvas starts at (0, 14); the right-drag moves it to (15, 34).
			s.mouseClicked(new MouseButtonEvent(320, 180, 1), false);
			s.mouseDragged(new MouseButtonEvent(335, 200, 1), 15, 20);
			s.mouseReleased(new MouseButtonEvent(335, 200, 1));
			// (320 - 15) / 20 = 15.25 and (180 - 34) / 20 = 7.3 put this press on cell (15, 7),
			// which is index 7 * 32 + 15 in expected.
			press(s, 320, 180);
			// Key 268 resets zoom and pan so the area matches the opening one exactly.
			key(s, 0, 268);
			assertArrayEquals(a, canvasArea(s, 32));
			press(s, SAVE, ACT);
			assertNull(game.client.screen);

			int[] expected = cells(i -> true, BLACK);
			int[] row = {RED, 0x123456, 0xFF8000, 0xC74EBD, 0x169C9C, 0, 0xFED83D, RED, 0x80C71F};
			for (int i = 0; i < 9; i++) {
				expected[i] = flat(row[i]);
			}
			for (int i : new int[] {64, 65, 66, 67, 129, 192, 193, 194, 195, 7 * 32 + 15}) {
				expected[i] = flat(WHITE);
			}
			expected[5] = 0;
			expected[128] = CanvasArt.cellOf(WHITE, true);
			assertArrayEquals(expected, signCells(game));
		}
	}

	@Test
	void paintingEditorSavesNameArtAndCopy(@TempDir Path dir) {
		try (Game game = new Game(dir)) {
			Painting painting = hang(game, false, 0);
			game.player.getInventory().setItem(1, new ItemStack(ModItems.BLANK_CANVAS.get()));
			Screen s = open(game, painting);
			int[] a = canvasArea(s, 32);
			// The 8 backspaces clear "Untitled", and the spaces typed around the name are trimmed
			// off on save.
			retype(s, NAME, 8, "  Sunset ");
			// A resize while editing still leaves the typed name in place for the save.
			game.client.resize(640, 360);
			swatch(s, 14);
			paint(s, a, 0, 0);
			// A plain save stores the design and creates no painted canvas.
			press(s, P_SAVE, ACT);
			assertEquals("Sunset", stored(game, painting).name());
			assertTrue(find(game, ModItems.PAINTED_CANVAS.get()).isEmpty());

			// The reopened editor shows the stored art, so the red (0, 0) survives next to the new
			// black (1, 0).
			paint(open(game, painting), a, 1, 0);
			// Save-and-copy uses the blank canvas from slot 1 and yields a painted canvas that
			// carries the stored design.
			press(game.client.screen, P_COPY, ACT);
			CanvasDesign design = stored(game, painting);
			assertEquals("Sunset", design.name());
			int[] expected = cells(i -> i == 1, BLACK);
			expected[0] = flat(RED);
			assertArrayEquals(expected, design.art().cells());
			assertTrue(find(game, ModItems.BLANK_CANVAS.get()).isEmpty());
			assertEquals(design, find(game, ModItems.PAINTED_CANVAS.get()).get(ModDataComponents.PAINTED_CANVAS.get()));
		}
	}

	@Test
	void aDragBetweenDistantPointsLeavesNoGap(@TempDir Path dir) {
		try (Game game = new Game(dir)) {
			Screen s = open(game, null);
			// Only three drag events, far apart, are sent.
			drag(s, canvasArea(s, 32), 0, 0, 31, 15, 28, 0);
			key(s, 2, 83);
			int[] cells = signCells(game);
			// Every column has a painted cell and every row has one in columns 28 to 31, so the
			// gaps between event points are filled in.
			assertTrue(IntStream.range(0, 32).allMatch(x -> IntStream.range(0, 16).anyMatch(y -> cells[y * 32 + x] != 0)));
			assertTrue(IntStream.range(0, 16).allMatch(y -> IntStream.range(28, 32).anyMatch(x -> cells[y * 32 + x] != 0)));
		}
	}

	@Test
	void bucketFillsTheClickedEmptyRegionUpToPaintedCellsAndTheEdge(@TempDir Path dir) {
		try (Game game = new Game(dir)) {
			Screen s = open(game, null);
			int[] a = canvasArea(s, 32);
			// L-shaped walls close off the top left and the bottom right.
			drag(s, a, 10, 0, 10, 8, 0, 8);
			drag(s, a, 21, 15, 21, 7, 31, 7);
			tool(s, BUCKET);
			swatch(s, 14);
			// The red fill covers the open region between the walls and stops at the canvas edge.
			paint(s, a, 15, 3);
			swatch(s, 0);
			// The bucket on a wall cell (10, 3) with another swatch changes nothing, so the walls
			// stay black.
			paint(s, a, 10, 3);
			key(s, 2, 83);
			// i % 32 is the column and i / 32 is the row.
			IntPredicate wall = i -> i % 32 == 10 && i / 32 <= 8 || i / 32 == 8 && i % 32 <= 10
					|| i % 32 == 21 && i / 32 >= 7 || i / 32 == 7 && i % 32 >= 21;
			IntPredicate boxed = i -> i % 32 < 10 && i / 32 < 8 || i % 32 > 21 && i / 32 > 7;
			assertArrayEquals(IntStream.range(0, 512).map(i -> wall.test(i) ? flat(BLACK)
					: boxed.test(i) ? 0 : flat(RED)).toArray(), signCells(game));
		}
	}

	@Test
	void pickFromAPaintedCellVersusFromTheBackdrop(@TempDir Path dir) {
		try (Game game = new Game(dir)) {
			Painting painting = hang(game, false, 0);
			Screen s = open(game, painting);
			int[] a = canvasArea(s, 32);
			retype(s, HEX, 7, "#123456");
			tool(s, GLOW);
			// With the glow button active, (0, 0) is painted 0x123456 with glow.
			paint(s, a, 0, 0);
			tool(s, GLOW);
			swatch(s, 0);
			key(s, 0, 80);
			// The pick from the painted (0, 0) takes both colour and glow, overriding swatch 0,
			// and (1, 0) is painted with them.
			paint(s, a, 0, 0, 1, 0);
			key(s, 0, 80);
			// Picking the empty (9, 9) takes the fixed colour 0xF0E8D8 for (2, 0); the assertion
			// masks out the glow bit.
			paint(s, a, 9, 9, 2, 0);
			key(s, 2, 83);
			int[] cells = stored(game, painting).art().cells();
			assertEquals(CanvasArt.cellOf(0x123456, true), cells[1]);
			assertEquals(CanvasArt.PRESENT | 0xF0E8D8, cells[2] & ~CanvasArt.GLOW);
		}
	}

	@Test
	void undoRedoRestoreBothStatesANewStrokeClearsRedo64StepsKept(@TempDir Path dir) {
		try (Game game = new Game(dir)) {
			Screen s = open(game, null);
			int[] a = canvasArea(s, 32);
			paint(s, a, 0, 0, 1, 0);
			key(s, 2, 90);
			// Ctrl+Z takes back only the second stroke.
			assertEquals(BLACK, seen(s, a, 0, 0));
			assertNotEquals(BLACK, seen(s, a, 1, 0));
			// The bucket on a painted cell changes nothing and keeps the redo.
			tool(s, BUCKET);
			// The bucket on a painted cell records no step, so the following Ctrl+Y still redoes
			// (1, 0).
			paint(s, a, 0, 0);
			tool(s, BRUSH);
			key(s, 2, 89);
			assertEquals(BLACK, seen(s, a, 1, 0));
			key(s, 2, 90);
			// A new stroke after an undo drops the redo, and Ctrl+Y then leaves (1, 0) empty.
			paint(s, a, 2, 0);
			key(s, 2, 89);
			for (int i = 0; i < 65; i++) {
				// 65 strokes paint cells 64 + i.
				paint(s, a, i % 32, 2 + i / 32);
			}
			// Seventy undos stop once the 64 kept steps are used up. Strokes i = 1 to 64 (cells 65
			// to 128) are undone, while stroke 0 and the earlier strokes had already left the
			// history and stay.
			key(s, 0, times(85, 70));
			key(s, 2, 83);
			assertArrayEquals(cells(i -> i == 0 || i == 2 || i == 64, BLACK), signCells(game));
		}
	}

	@Test
	void aBadHexIsIgnored(@TempDir Path dir) {
		try (Game game = new Game(dir)) {
			Screen s = open(game, null);
			swatch(s, 14);
			// A hex with a non-hex digit or a minus sign is ignored, so the red from swatch 14
			// remains.
			retype(s, HEX, 7, "#12345G");
			retype(s, HEX, 7, "#-12345");
			paint(s, canvasArea(s, 32), 0, 0);
			key(s, 2, 83);
			assertEquals(flat(RED), signCells(game)[0]);
		}
	}

	@Test
	void theNameIsCutAt48CodePointsAndStaysFixedWhenLocked(@TempDir Path dir) {
		try (Game game = new Game(dir)) {
			Painting free = hang(game, false, 0);
			// 50 code points in 60 UTF-16 units: the box keeps 48, backspace takes one.
			retype(open(game, free), NAME, 8, "a".repeat(40) + "\uD83C\uDFA8".repeat(10));
			key(game.client.screen, 0, 259);
			press(game.client.screen, P_SAVE, ACT);
			assertEquals("a".repeat(40) + "\uD83C\uDFA8".repeat(7), stored(game, free).name());

			Painting locked = hang(game, true, -3);
			// A paintable painting that already has a stored design opens with its name fixed.
			PaintingSavedData.get(game.level).putEntity(locked.getUUID(), CanvasDesign.blank("Kept", 32, 16));
			Screen s = open(game, locked);
			// Captures the 98x16 pixels around the name box centre before typing.
			int[] before = draw(s).getRGB(NAME - 49, ACT - 8, 98, 16, null, 0, 98);
			retype(s, NAME, 2, "x");
			assertArrayEquals(before, draw(s).getRGB(NAME - 49, ACT - 8, 98, 16, null, 0, 98));
		}
	}

	@Test
	void ctrlSSavesWhileTheNameBoxHasFocus(@TempDir Path dir) {
		try (Game game = new Game(dir)) {
			Painting painting = hang(game, false, 0);
			Screen s = open(game, painting);
			paint(s, canvasArea(s, 32), 0, 0);
			press(s, NAME, ACT);
			// With the name box focused, Shift+C does not clear the canvas, so cell 0 keeps its
			// black.
			key(s, 1, 67);
			type(s, "C");
			key(s, 2, 83);
			assertNull(game.client.screen);
			// The typed C lands after "Untitled", and Ctrl+S saves and closes from inside the box.
			assertEquals("UntitledC", stored(game, painting).name());
			assertEquals(flat(BLACK), stored(game, painting).art().cell(0));
		}
	}
}
