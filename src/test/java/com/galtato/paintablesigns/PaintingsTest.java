/*
 * Server-side tests of the canvas items and painting entities. They cover placing blank and
 * painted canvases, opening the editor with the paintbrush, saving through the real network
 * channel, applying a painted canvas to a hung painting, and breaking and picking paintings.
 * Designs live in PaintingSavedData under each painting's UUID, and the tests read them from
 * there. They read packets from player.received() and feedback from player.overlayMessages(). The
 * helper design() builds sizes in blocks, while CanvasDesign and the packets carry pixels, so a
 * 2x1 design is 32x16.
 */
package com.galtato.paintablesigns;

import static org.junit.jupiter.api.Assertions.*;
import static net.minecraft.core.Direction.SOUTH;
import static net.minecraft.core.Direction.UP;
import static net.minecraft.world.InteractionResult.*;
import static net.minecraft.world.level.GameType.*;

import com.galtato.paintablesigns.client.PaintScreen;
import com.galtato.paintablesigns.data.CanvasArt;
import com.galtato.paintablesigns.data.CanvasDesign;
import com.galtato.paintablesigns.data.PaintingSavedData;
import com.galtato.paintablesigns.entity.PaintablePaintingEntity;
import com.galtato.paintablesigns.init.ModDataComponents;
import com.galtato.paintablesigns.init.ModItems;
import com.galtato.paintablesigns.network.ModNetwork;
import com.galtato.paintablesigns.network.ModNetwork.EntityUpdatePacket;
import com.galtato.paintablesigns.network.ModNetwork.OpenEntityEditorPacket;

import java.nio.file.Path;
import java.util.List;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.decoration.painting.Painting;
import net.minecraft.world.entity.decoration.painting.PaintingVariant;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraftforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PaintingsTest {
	private static final String POOL = "minecraft:pool", B1 = "paintablesigns:blank_1x1", B2 = "paintablesigns:blank_2x1";
	/**
	 * WALL is the stone block the items are used on. FRONT, in front of it at z 1, is where a
	 * south-facing painting hangs. SIDE_WALL and SIDE are the same pair two blocks west, and
	 * NO_WALL has nothing behind it.
	 */
	private static final BlockPos WALL = new BlockPos(0, 64, 0), FRONT = new BlockPos(0, 64, 1);
	private static final BlockPos SIDE_WALL = new BlockPos(-2, 64, 0), SIDE = new BlockPos(-2, 64, 1), NO_WALL = new BlockPos(0, 64, 5);

	private static Holder<PaintingVariant> variant(String id) {
		return BuiltInRegistries.PAINTING_VARIANT.get(ResourceKey.create(Registries.PAINTING_VARIANT, Identifier.parse(id))).orElseThrow();
	}

	/** A w x h blocks design with one red pixel. */
	private static CanvasDesign design(String name, int w, int h, String backing) {
		// w * 16 by h * 16 pixels is w * h * 256 cells, so a 2x1 design has 512.
		int[] cells = new int[w * h * 256];
		cells[0] = CanvasArt.cellOf(0xFF0000, false);
		// A null backing gives an empty Optional.
		return new CanvasDesign(name, w * 16, h * 16, CanvasArt.fromCells(cells), Optional.ofNullable(backing).map(Identifier::parse));
	}

	private static void wall(Game game) {
		// The wall is 7 blocks wide (x -3 to 3) and 8 tall (y 61 to 68), so the largest blank,
		// 4x4, fits.
		game.wall(-3, 3, 61, 68);
	}

	/** The wall, and a streamer pass so that the player tracks the paintings near it. */
	private static void ready(Game game) {
		wall(game);
		// Twenty server ticks let the player start tracking nearby paintings, so update packets
		// reach them.
		for (int i = 0; i < 20; i++) {
			game.server.tick();
		}
	}

	private static <T extends Painting> T hang(Game game, T painting) {
		game.level.addFreshEntity(painting);
		return painting;
	}

	private static PaintablePaintingEntity paintable(Game game, BlockPos at, String id) {
		return hang(game, new PaintablePaintingEntity(game.level, at, SOUTH, variant(id)));
	}

	private static Painting vanilla(Game game, BlockPos at, String id) {
		return hang(game, new Painting(game.level, at, SOUTH, variant(id)));
	}

	private static ItemStack holdCanvas(Game game, CanvasDesign design, int count) {
		ItemStack stack = game.hold(ModItems.PAINTED_CANVAS.get(), count);
		stack.set(ModDataComponents.PAINTED_CANVAS.get(), design);
		return stack;
	}

	private static PaintablePaintingEntity last(Game game) {
		List<Entity> all = game.level.getEntities();
		// The newest entity is taken to be the last one in the list.
		return (PaintablePaintingEntity) all.get(all.size() - 1);
	}

	private static Item blank() {
		return ModItems.BLANK_CANVAS.get();
	}

	private static PaintingSavedData data(Game game) {
		return PaintingSavedData.get(game.level);
	}

	private static CanvasDesign stored(Game game, Entity painting) {
		return data(game).entityView().get(painting.getUUID());
	}

	private static CanvasDesign carried(ItemStack stack) {
		assertTrue(stack.is(ModItems.PAINTED_CANVAS.get()));
		return stack.get(ModDataComponents.PAINTED_CANVAS.get());
	}

	private static List<OpenEntityEditorPacket> opened(Game game) {
		return sent(game, OpenEntityEditorPacket.class);
	}

	private static <T> List<T> sent(Game game, Class<T> type) {
		return game.player.received().stream().filter(type::isInstance).map(type::cast).toList();
	}

	private static boolean updated(Game game, Entity painting, boolean present) {
		// The present flag is true when a design is stored and false when it is removed.
		return sent(game, EntityUpdatePacket.class).stream().anyMatch(p -> p.entityId().equals(painting.getUUID()) && p.present() == present);
	}

	private static List<ItemStack> drops(Game game) {
		return game.level.getEntities().stream().filter(ItemEntity.class::isInstance).map(e -> ((ItemEntity) e).getItem()).toList();
	}

	private static Component message(Game game) {
		List<Component> all = game.player.overlayMessages();
		return all.get(all.size() - 1);
	}

	/** The editor's save, as the client sends it. */
	private static void save(Entity painting, CanvasDesign design, boolean copy) {
		// The packet goes through the channel to the server as the client would send it; copy asks
		// for a painted canvas copy as well.
		ModNetwork.CHANNEL.send(new ModNetwork.SaveEntityPaintingPacket(painting.getUUID(), design.width(), design.height(),
				design.name(), design.art(), copy), PacketDistributor.SERVER.noArg());
	}

	private static void openEditor(Game game, Entity painting) {
		game.hold(ModItems.PAINTBRUSH.get(), 1);
		// Asserting SUCCESS makes a refused interaction fail here rather than later.
		assertEquals(SUCCESS, game.player.interact(painting));
	}

	@Test
	void blankCanvasPlacesTheLargestBlankPaintingAndUsesOneCanvas(@TempDir Path dir) {
		try (Game game = new Game(dir)) {
			wall(game);
			var stack = game.hold(blank(), 2);
			// Using the top face of the wall fails, as does using it in adventure or spectator
			// mode.
			assertEquals(FAIL, game.player.useItemOn(WALL, UP));
			game.player.setGameMode(ADVENTURE);
			assertEquals(FAIL, game.player.useItemOn(WALL, SOUTH));
			game.player.setGameMode(SPECTATOR);
			assertEquals(FAIL, game.player.useItemOn(WALL, SOUTH));
			game.player.setGameMode(SURVIVAL);
			// Without a wall behind, the result is CONSUME but nothing is placed: the entity count
			// stays 1 and both canvases remain.
			assertEquals(CONSUME, game.player.useItemOn(NO_WALL, SOUTH));
			assertEquals(1, game.level.getEntities().size());
			assertEquals(2, stack.getCount());

			assertEquals(SUCCESS, game.player.useItemOn(WALL, SOUTH));
			var painting = last(game);
			// The largest blank that fits the 7x8 wall is 4x4; it hangs at FRONT facing south and
			// uses one canvas.
			assertEquals(variant("paintablesigns:blank_4x4"), painting.getVariant());
			assertEquals(FRONT, painting.blockPosition());
			assertEquals(SOUTH, painting.getDirection());
			assertEquals(1, stack.getCount());
		}
	}

	@Test
	void largestSizeThatFitsOnAWallOfLimitedWidthAndHeight(@TempDir Path dir) {
		try (Game game = new Game(dir)) {
			game.wall(-1, 1, 64, 65);
			game.hold(blank(), 1);
			assertEquals(SUCCESS, game.player.useItemOn(WALL, SOUTH));
			// A wall 3 wide and 2 tall gives the 3x2 blank.
			assertEquals(variant("paintablesigns:blank_3x2"), last(game).getVariant());
		}
	}

	@Test
	void paintbrushOnAPaintingOpensTheEditorWithItsDesign(@TempDir Path dir) {
		try (Game game = new Game(dir)) {
			wall(game);
			var overworld = game.level.dimension().identifier();
			var pool = vanilla(game, FRONT, POOL);
			var sunset = design("Sunset", 2, 1, POOL);
			data(game).putEntity(pool.getUUID(), sunset);
			openEditor(game, pool);
			// The packet carries dimension, UUID, size in pixels, name, art and the painting's own
			// variant. Its last flag is false for a vanilla painting.
			assertEquals(new OpenEntityEditorPacket(overworld, pool.getUUID(), 32, 16, "Sunset", sunset.art(), Identifier.parse(POOL), false),
					opened(game).get(0));
			assertInstanceOf(PaintScreen.class, game.client.screen);

			var blank = paintable(game, SIDE, B1);
			openEditor(game, blank);
			// A painting with nothing stored opens as "Untitled" with an empty 256-cell canvas.
			assertEquals(new OpenEntityEditorPacket(overworld, blank.getUUID(), 16, 16, "Untitled", CanvasArt.empty(256), Identifier.parse(B1), false),
					opened(game).get(1));
			var moon = design("Moon", 1, 1, B1);
			data(game).putEntity(blank.getUUID(), moon);
			openEditor(game, blank);
			// The last flag turns true only once a paintable painting has a stored design, the
			// case in which the name is kept on save.
			assertEquals(new OpenEntityEditorPacket(overworld, blank.getUUID(), 16, 16, "Moon", moon.art(), Identifier.parse(B1), true),
					opened(game).get(2));

			game.player.setGameMode(ADVENTURE);
			openEditor(game, pool);
			// In adventure mode the editor is refused with a no_permission message.
			assertEquals("message.paintablesigns.no_permission", message(game).getKey());
			game.player.setGameMode(SPECTATOR);
			// A spectator fails even when holding a painted canvas.
			assertEquals(FAIL, game.player.interact(pool));
			holdCanvas(game, sunset, 1);
			assertEquals(FAIL, game.player.interact(pool));
			game.player.setGameMode(SURVIVAL);
			game.player.setPos(0.5, 64, 12);
			// At z 12 the player is too far: no fourth packet and no new message are sent.
			openEditor(game, pool);
			assertEquals(3, opened(game).size());
			assertEquals(1, game.player.overlayMessages().size());
		}
	}

	@Test
	void saveStoresTheDesignAndSaveCopyCopiesIt(@TempDir Path dir) {
		try (Game game = new Game(dir)) {
			// ready() is needed here so the update packet asserted below is delivered.
			ready(game);
			var pool = vanilla(game, FRONT, POOL);
			openEditor(game, pool);
			game.player.getInventory().setItem(1, new ItemStack(blank(), 2));
			save(pool, design("  Sunset ", 2, 1, null), true);
			var expected = design("Sunset", 2, 1, POOL);
			// The stored name is trimmed, and the backing is the painting's own variant, not the
			// null sent.
			assertEquals(expected, stored(game, pool));
			assertTrue(updated(game, pool, true));
			assertEquals(1, game.player.getInventory().getItem(1).getCount());
			// One of the two blanks in slot 1 is used, and the copy goes to the next free slot.
			assertEquals(expected, carried(game.player.getInventory().getItem(2)));

			save(pool, design("Again", 2, 1, null), false);
			// A second save without reopening the editor is ignored, so the stored design is
			// unchanged.
			assertEquals(expected, stored(game, pool));
		}
	}

	@Test
	void saveCopyWithoutABlankCanvasOrRoom(@TempDir Path dir) {
		try (Game game = new Game(dir)) {
			wall(game);
			var pool = vanilla(game, FRONT, POOL);
			openEditor(game, pool);
			save(pool, design("Sunset", 2, 1, null), true);
			assertEquals("Sunset", stored(game, pool).name());
			// Without a blank canvas the design is still saved, but no copy is made and the player
			// gets a message.
			assertEquals("message.paintablesigns.copy_needs_blank", message(game).getKey());
			assertTrue(drops(game).isEmpty());

			openEditor(game, pool);
			// Blanks fill every slot but the held one, leaving no room for the copy.
			for (int slot = 1; slot < game.player.getInventory().getContainerSize(); slot++) {
				game.player.getInventory().setItem(slot, new ItemStack(blank(), 2));
			}
			save(pool, design("Moon", 2, 1, null), true);
			// With no free slot the copy is dropped as an item entity, and one blank is still
			// used.
			assertEquals("Moon", carried(drops(game).get(0)).name());
			assertEquals(1, game.player.getInventory().getItem(1).getCount());
		}
	}

	@Test
	void lockedNameIsKeptOnSave(@TempDir Path dir) {
		try (Game game = new Game(dir)) {
			wall(game);
			var painting = paintable(game, FRONT, B1);
			data(game).putEntity(painting.getUUID(), design("Sunset", 1, 1, B1));
			openEditor(game, painting);
			var repainted = new CanvasDesign("Renamed", 16, 16, CanvasArt.fromCells(new int[256]));
			save(painting, repainted, false);
			// On a paintable painting with a stored design, a save replaces the art but keeps the
			// old name and the variant backing.
			assertEquals(new CanvasDesign("Sunset", 16, 16, repainted.art(), Optional.of(Identifier.parse(B1))), stored(game, painting));
		}
	}

	@Test
	void saveIsRefusedWhenThePaintingIsGoneTooFarOrOfAnotherSize(@TempDir Path dir) {
		try (Game game = new Game(dir)) {
			wall(game);
			var gone = vanilla(game, FRONT, POOL);
			openEditor(game, gone);
			game.player.attack(gone);
			save(gone, design("Sunset", 2, 1, null), false);
			// A save for a painting that has been broken stores nothing.
			assertNull(stored(game, gone));

			var pool = vanilla(game, FRONT, POOL);
			openEditor(game, pool);
			game.player.setPos(0.5, 64, 12);
			// A save sent from too far away is refused.
			save(pool, design("Sunset", 2, 1, null), false);
			game.player.setPos(0.5, 64, 2.5);
			openEditor(game, pool);
			// A 1x1 design for a 2x1 painting is refused, so nothing is ever stored.
			save(pool, design("Sunset", 1, 1, null), false);
			assertNull(stored(game, pool));
		}
	}

	@Test
	void paintedCanvasShowsItsDesignAndHangs(@TempDir Path dir) {
		try (Game game = new Game(dir)) {
			ready(game);
			var framed = design("Sunset", 2, 1, B2);
			var stack = holdCanvas(game, framed, 2);
			// The tooltip lists the design name, the item name and the size in blocks.
			assertEquals(List.of("Sunset", "Painted Canvas", "2 x 1 blocks"), stack.getTooltipLines().stream().map(Component::getString).toList());
			assertEquals(ChatFormatting.AQUA, stack.getHoverName().getStyle().getColor());
			// A whitespace-only name falls back to the item's own name.
			assertEquals("Painted Canvas", PaintablePaintingEntity.paintedStack(design(" ", 1, 1, null)).getHoverName().getString());

			// As with the blank canvas, CONSUME without a wall means nothing was placed.
			assertEquals(CONSUME, game.player.useItemOn(NO_WALL, SOUTH));
			assertEquals(SUCCESS, game.player.useItemOn(WALL, SOUTH));
			var painting = last(game);
			assertEquals(variant(B2), painting.getVariant());
			// The painted canvas hangs as its backing variant and stores its design unchanged.
			assertEquals(framed, stored(game, painting));
			assertTrue(updated(game, painting, true));
			assertEquals(1, stack.getCount());

			holdCanvas(game, design("Moon", 3, 3, null), 1);
			// A 3x3 design fails at SIDE_WALL.
			assertEquals(FAIL, game.player.useItemOn(SIDE_WALL, SOUTH));
			holdCanvas(game, design("Moon", 1, 1, null), 1);
			assertEquals(SUCCESS, game.player.useItemOn(SIDE_WALL, SOUTH));
			assertEquals(variant("minecraft:aztec"), last(game).getVariant());
			// A 1x1 design without a backing hangs as minecraft:aztec, and that variant is stored
			// as its backing.
			assertEquals(design("Moon", 1, 1, "minecraft:aztec"), stored(game, last(game)));
		}
	}

	@Test
	void paintedCanvasWhoseBackingVariantIsOfAnotherSizeFails(@TempDir Path dir) {
		try (Game game = new Game(dir)) {
			wall(game);
			var stack = holdCanvas(game, design("Sunset", 1, 1, POOL), 1);
			// The backing pool is not 1x1, so placing fails: no new entity and no canvas used.
			assertEquals(FAIL, game.player.useItemOn(WALL, SOUTH));
			assertEquals(1, game.level.getEntities().size());
			assertEquals(1, stack.getCount());
		}
	}

	@Test
	void paintedCanvasOnAPaintingOfTheSameSizeApplies(@TempDir Path dir) {
		try (Game game = new Game(dir)) {
			ready(game);
			var pool = vanilla(game, FRONT, POOL);
			var stack = holdCanvas(game, design("Sunset", 2, 1, B2), 2);
			assertEquals(SUCCESS, game.player.interact(pool));
			// Applying to a vanilla painting of the same size stores the design with that
			// painting's variant as backing, replacing B2.
			assertEquals(design("Sunset", 2, 1, POOL), stored(game, pool));
			assertTrue(updated(game, pool, true));
			assertEquals(1, stack.getCount());
			assertEquals("Applied \"Sunset\"", message(game).getString());

			var kebab = vanilla(game, SIDE, "minecraft:kebab");
			// On a painting of another size the interaction still succeeds, but nothing is stored,
			// no canvas is used and the message gives both sizes, canvas first.
			assertEquals(SUCCESS, game.player.interact(kebab));
			assertNull(stored(game, kebab));
			assertEquals(1, stack.getCount());
			assertEquals("This canvas is 2 x 1, the painting is 1 x 1", message(game).getString());
		}
	}

	@Test
	void breakingDropsTheCanvasAndPickingGivesTheSameStack(@TempDir Path dir) {
		try (Game game = new Game(dir)) {
			ready(game);
			holdCanvas(game, design("Sunset", 1, 1, null), 1);
			game.player.useItemOn(WALL, SOUTH);
			var painted = last(game);
			var sunset = stored(game, painted);
			var blank = paintable(game, SIDE, B1);
			assertEquals(sunset, carried(painted.getPickResult()));
			// Picking gives the same painted canvas on the server entity and on the client's copy
			// of it.
			assertEquals(sunset, carried(game.client.level.getEntity(painted.getUUID()).getPickResult()));
			// A paintable painting with no design picks as a blank canvas.
			assertTrue(blank.getPickResult().is(blank()));
			assertTrue(game.client.level.getEntity(blank.getUUID()).getPickResult().is(blank()));

			game.player.attack(painted);
			// Breaking removes the stored design, sends an update with present false and drops a
			// canvas that carries the design.
			assertNull(stored(game, painted));
			assertTrue(updated(game, painted, false));
			assertEquals(sunset, carried(drops(game).get(0)));
			game.player.attack(blank);
			assertTrue(drops(game).get(1).is(blank()));

			var pool = vanilla(game, FRONT, POOL);
			data(game).putEntity(pool.getUUID(), design("Moon", 2, 1, POOL));
			game.player.attack(pool);
			// Breaking a vanilla painting also removes its stored design.
			assertNull(stored(game, pool));
		}
	}

	@Test
	void creativePlayerKeepsTheItems(@TempDir Path dir) {
		try (Game game = new Game(dir)) {
			wall(game);
			game.player.setGameMode(CREATIVE);
			var blank = game.hold(blank(), 1);
			assertEquals(SUCCESS, game.player.useItemOn(SIDE_WALL, SOUTH));
			// In creative mode placing a blank uses no canvas.
			assertEquals(1, blank.getCount());
			var painting = last(game);
			var painted = holdCanvas(game, design("Sunset", 4, 4, null), 1);
			game.player.interact(painting);
			// The 4x4 design applies, so the blank placed here is 4x4 as well, and the painted
			// canvas is kept.
			assertEquals("Sunset", stored(game, painting).name());
			assertEquals(1, painted.getCount());

			openEditor(game, painting);
			save(painting, design("Moon", 4, 4, null), true);
			// In creative mode the copy is made without any blank canvas and lands in slot 1.
			assertEquals(stored(game, painting), carried(game.player.getInventory().getItem(1)));

			game.player.attack(painting);
			// Breaking in creative mode drops nothing.
			assertTrue(drops(game).isEmpty());
			holdCanvas(game, design("Moon", 4, 4, null), 1);
			assertEquals(SUCCESS, game.player.useItemOn(SIDE_WALL, SOUTH));
			assertEquals(1, game.player.getMainHandItem().getCount());
		}
	}

	@Test
	void noDropWithTheEntityDropsRuleOff(@TempDir Path dir) {
		try (Game game = new Game(dir)) {
			wall(game);
			// With the entity drops rule off, breaking a placed painting drops nothing.
			game.server.getGameRules().set(GameRules.ENTITY_DROPS, false);
			game.hold(blank(), 1);
			game.player.useItemOn(WALL, SOUTH);
			game.player.attack(last(game));
			assertTrue(drops(game).isEmpty());
		}
	}
}
