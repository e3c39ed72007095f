package com.galtato.paintablesigns;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galtato.paintablesigns.client.PaintScreen;
import com.galtato.paintablesigns.data.CanvasArt;
import com.galtato.paintablesigns.data.CanvasDesign;
import com.galtato.paintablesigns.data.PaintingKey;
import com.galtato.paintablesigns.data.PaintingSavedData;
import com.galtato.paintablesigns.init.ModItems;
import com.galtato.paintablesigns.network.ModNetwork;

import example.PaintOneSign;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.input.KeyEvent;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SignBlock;
import net.minecraft.world.level.block.StandingSignBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SignsTest {
	private static final BlockPos SIGN = new BlockPos(0, 64, 0);
	/**
	 * A standing sign block of another namespace; the paintbrush must pass on it, so only vanilla
	 * sign blocks open the editor.
	 */
	private static final Block OTHER_MOD_SIGN = new StandingSignBlock();

	static {
		BuiltInRegistries.BLOCK.register(Identifier.fromNamespaceAndPath("othermod", "sign"), OTHER_MOD_SIGN);
	}

	/**
	 * Sign art of 512 cells with one non-glowing pixel; all other cells stay 0.
	 */
	private static CanvasArt art(int pixel, int rgb) {
		int[] cells = new int[512];
		cells[pixel] = CanvasArt.cellOf(rgb, false);
		return CanvasArt.fromCells(cells);
	}

	private static <T> List<T> received(ServerPlayer player, Class<T> type) {
		return player.received().stream().filter(type::isInstance).map(type::cast).toList();
	}

	/**
	 * Sends a save straight to the server without the editor, so only the server's own checks
	 * decide whether it is kept.
	 */
	private static void sendSave(BlockPos pos, boolean front, CanvasArt art) {
		ModNetwork.CHANNEL.send(new ModNetwork.SavePaintingPacket(pos, front, art), PacketDistributor.SERVER.noArg());
	}

	private static Game gameWithSign(Path dir, BlockState sign) {
		Game game = new Game(dir);
		game.level.setBlock(SIGN, sign);
		game.hold(ModItems.PAINTBRUSH.get(), 1);
		return game;
	}

	@Test
	void paintbrushOnEachVanillaSignOpensTheEditorWithTheStoredArtOfTheFaceInFront(@TempDir Path dir) {
		try (Game game = gameWithSign(dir, Blocks.OAK_SIGN.defaultBlockState().setValue(SignBlock.ROTATION, 0))) {
			CanvasArt front = art(3, 0xFF0000);
			PaintingSavedData.get(game.level).put(new PaintingKey(SIGN, true), front);
			// Rotation 0 faces south, so the south side is the front and the packet carries
			// front=true with that face's art.
			assertEquals(InteractionResult.SUCCESS, game.player.useItemOn(SIGN, Direction.SOUTH));
			ModNetwork.OpenEditorPacket packet = received(game.player, ModNetwork.OpenEditorPacket.class).get(0);
			assertEquals(new ModNetwork.OpenEditorPacket(Identifier.withDefaultNamespace("overworld"), SIGN, true, front), packet);
			assertInstanceOf(PaintScreen.class, game.client.screen);

			for (BlockState sign : List.of(Blocks.OAK_WALL_SIGN.defaultBlockState().setValue(SignBlock.FACING, Direction.SOUTH),
					Blocks.OAK_HANGING_SIGN.defaultBlockState().setValue(SignBlock.ROTATION, 0),
					Blocks.OAK_WALL_HANGING_SIGN.defaultBlockState().setValue(SignBlock.FACING, Direction.SOUTH))) {
				game.level.setBlock(SIGN, sign);
				// Cleared each time so the assertion sees a newly opened editor, not the one left
				// from the sign before.
				game.client.setScreen(null);
				assertEquals(InteractionResult.SUCCESS, game.player.useItemOn(SIGN, Direction.NORTH));
				assertInstanceOf(PaintScreen.class, game.client.screen);
			}
		}
	}

	@Test
	void theBackFaceFromBehindAndWhatPasses(@TempDir Path dir) {
		try (Game game = gameWithSign(dir, Blocks.OAK_SIGN.defaultBlockState().setValue(SignBlock.ROTATION, 0))) {
			// Two and a half blocks north, behind a sign of rotation 0, so the click opens the
			// back face.
			game.player.setPos(0.5, 64, -2.5);
			game.player.useItemOn(SIGN, Direction.NORTH);
			assertFalse(received(game.player, ModNetwork.OpenEditorPacket.class).get(0).front());

			// The top of a standing sign, the side of a wall sign, another namespace's sign and a
			// plain block all pass with no editor.
			assertEquals(InteractionResult.PASS, game.player.useItemOn(SIGN, Direction.UP));
			game.level.setBlock(SIGN, Blocks.OAK_WALL_SIGN.defaultBlockState().setValue(SignBlock.FACING, Direction.SOUTH));
			assertEquals(InteractionResult.PASS, game.player.useItemOn(SIGN, Direction.EAST));
			game.level.setBlock(SIGN, OTHER_MOD_SIGN.defaultBlockState().setValue(SignBlock.ROTATION, 0));
			assertEquals(InteractionResult.PASS, game.player.useItemOn(SIGN, Direction.SOUTH));
			game.level.setBlock(SIGN, Blocks.STONE.defaultBlockState());
			assertEquals(InteractionResult.PASS, game.player.useItemOn(SIGN, Direction.SOUTH));
			assertEquals(1, received(game.player, ModNetwork.OpenEditorPacket.class).size());
		}
	}

	@Test
	void spectatorsAndPlayersWhoMayNotBuildGetNoEditor(@TempDir Path dir) {
		try (Game game = gameWithSign(dir, Blocks.OAK_SIGN.defaultBlockState().setValue(SignBlock.ROTATION, 0))) {
			game.player.setGameMode(GameType.SPECTATOR);
			// A spectator is refused with no message, so the first overlay message comes from
			// adventure mode.
			game.player.useItemOn(SIGN, Direction.SOUTH);
			assertTrue(game.player.overlayMessages().isEmpty());
			game.player.setGameMode(GameType.ADVENTURE);
			game.player.useItemOn(SIGN, Direction.SOUTH);
			assertEquals("message.paintablesigns.no_permission", game.player.overlayMessages().get(0).getKey());
			assertTrue(received(game.player, ModNetwork.OpenEditorPacket.class).isEmpty());
			assertNull(game.client.screen);
		}
	}

	@Test
	void theEditorsSaveIsStoredAndSentToPlayersTrackingTheSign(@TempDir Path dir) {
		try (Game game = gameWithSign(dir, Blocks.OAK_SIGN.defaultBlockState().setValue(SignBlock.ROTATION, 0))) {
			ServerPlayer neighbour = game.server.join(game.level, 4, 64, 4);
			// One streamer pass, so the neighbour tracks the sign before the save goes out.
			for (int tick = 0; tick < 20; tick++) {
				game.server.tick();
			}
			game.player.useItemOn(SIGN, Direction.SOUTH);
			// Column 3 of row 0 is cell 3, the pixel art(3, ...) sets; the click paints it
			// LEGACY_PALETTE[15].
			PaintOneSign.click(game.client.screen, PaintOneSign.canvasArea(game.client.screen, 32), 3, 0);
			// This key press saves the editor; the stored art and the neighbour's update come from
			// it.
			game.client.screen.keyPressed(new KeyEvent(83, 0, 2));

			CanvasArt stored = PaintingSavedData.get(game.level).get(new PaintingKey(SIGN, true));
			assertEquals(art(3, CanvasArt.LEGACY_PALETTE[15]), stored);
			assertEquals(stored, received(neighbour, ModNetwork.SignUpdatePacket.class).get(0).art());
		}
	}

	@Test
	void savesThatDoNotMatchTheOpenEditorAreRefusedAndABlankSaveErases(@TempDir Path dir) {
		try (Game game = gameWithSign(dir, Blocks.OAK_SIGN.defaultBlockState().setValue(SignBlock.ROTATION, 0))) {
			PaintingSavedData data = PaintingSavedData.get(game.level);
			CanvasArt art = art(1, 0x00FF00);
			// A second sign beside the first, so a save for it fails only on not matching the open
			// editor.
			game.level.setBlock(SIGN.offset(1, 0, 0), Blocks.OAK_SIGN.defaultBlockState().setValue(SignBlock.ROTATION, 0));
			// Every save up to the blank one is refused: no editor open, another position, the
			// back face, 9 blocks away, a removed sign.
			sendSave(SIGN, true, art);
			game.player.useItemOn(SIGN, Direction.SOUTH);
			sendSave(SIGN.offset(1, 0, 0), true, art);
			game.player.useItemOn(SIGN, Direction.SOUTH);
			sendSave(SIGN, false, art);
			game.player.useItemOn(SIGN, Direction.SOUTH);
			game.player.setPos(0.5, 64, 9.5);
			sendSave(SIGN, true, art);
			game.player.setPos(0.5, 64, 2.5);
			game.player.useItemOn(SIGN, Direction.SOUTH);
			game.level.setBlock(SIGN, Blocks.AIR.defaultBlockState());
			sendSave(SIGN, true, art);
			assertTrue(data.signView().isEmpty());

			game.level.setBlock(SIGN, Blocks.OAK_SIGN.defaultBlockState().setValue(SignBlock.ROTATION, 0));
			data.put(new PaintingKey(SIGN, true), art);
			game.player.useItemOn(SIGN, Direction.SOUTH);
			// A blank save removes the stored entry instead of keeping empty art.
			sendSave(SIGN, true, CanvasArt.empty(512));
			assertTrue(data.signView().isEmpty());
		}
	}

	@Test
	void artIsWrittenOnStopAndReadBackByANewServer(@TempDir Path dir) throws Exception {
		CanvasArt art = art(7, 0x123456);
		// 32 by 16 is 512 cells, the size of the art.
		CanvasDesign design = new CanvasDesign("Kept", 32, 16, art);
		UUID painting = UUID.randomUUID();
		// Closing the game writes the stored art; the next Game reads it back from the same
		// folder.
		try (Game game = new Game(dir)) {
			PaintingSavedData.get(game.level).put(new PaintingKey(SIGN, false), art);
			PaintingSavedData.get(game.level).putEntity(painting, design);
		}
		try (Game game = new Game(dir)) {
			assertEquals(art, PaintingSavedData.get(game.level).get(new PaintingKey(SIGN, false)));
			assertEquals(design, PaintingSavedData.get(game.level).entityView().get(painting));
		}

		Path file = dir.resolve("overworld/data/paintablesigns/paintings.json");
		// 512 pixel values and no palette: value 3 reads back as LEGACY_PALETTE[2].
		String legacyPixels = "[" + "3,".repeat(511) + "3]";
		// This replaces the whole file, so earlier entries are gone; the entry with only 2 pixels
		// is not loaded, leaving one sign.
		Files.writeString(file, "{\"paintings\":[{\"pos\":[1,64,0],\"front\":true,\"pixels\":" + legacyPixels + "},"
				+ "{\"pos\":[2,64,0],\"front\":true,\"palette\":[" + CanvasArt.cellOf(1, false) + "],\"pixels\":[1,1]}]}");
		try (Game game = new Game(dir)) {
			PaintingSavedData data = PaintingSavedData.get(game.level);
			assertEquals(CanvasArt.cellOf(CanvasArt.LEGACY_PALETTE[2], false), data.get(new PaintingKey(new BlockPos(1, 64, 0), true)).cell(0));
			assertEquals(1, data.signView().size());
		}
	}
}
