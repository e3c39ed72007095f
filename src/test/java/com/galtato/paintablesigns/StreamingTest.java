/*
 * Each test builds a Game over a temporary folder, stores art for standing oak signs and paintings
 * through PaintingSavedData as the helpers below do, and then runs the server in 20-tick passes.
 * Results are read from three places: the packets recorded on the server player, the client's
 * cached maps in ClientPaintings, and the vertices that one frame writes to the paint layer. Game
 * is closed by try-with-resources at the end of each test.
 */
package com.galtato.paintablesigns;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galtato.paintablesigns.client.ClientPaintings;
import com.galtato.paintablesigns.client.PaintLayer;
import com.galtato.paintablesigns.data.CanvasArt;
import com.galtato.paintablesigns.data.CanvasDesign;
import com.galtato.paintablesigns.data.PaintingKey;
import com.galtato.paintablesigns.data.PaintingSavedData;
import com.galtato.paintablesigns.entity.PaintablePaintingEntity;
import com.galtato.paintablesigns.network.ModNetwork.EntitySnapshotPacket;
import com.galtato.paintablesigns.network.ModNetwork.SignUpdatePacket;
import com.galtato.paintablesigns.network.ModNetwork.SnapshotPacket;
import com.mojang.blaze3d.vertex.VertexConsumer.Vertex;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.decoration.painting.Painting;
import net.minecraft.world.entity.decoration.painting.PaintingVariant;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SignBlock;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The server streams stored art to nearby players, the client caches it and draws it on signs and paintings. */
class StreamingTest {
	private static final Identifier OVERWORLD = Level.OVERWORLD.identifier();
	/**
	 * The second argument marks a glowing cell; the glowing test expects such a cell's vertices at
	 * FULL_BRIGHT light.
	 */
	private static final int RED = CanvasArt.cellOf(0xFF0000, false);
	private static final int BLUE = CanvasArt.cellOf(0x0000FF, false);
	private static final int GLOWING_RED = CanvasArt.cellOf(0xFF0000, true);
	/**
	 * Compared with the light of the glowing pixel's vertices; the other pixels use
	 * LevelRenderer.LIGHT.
	 */
	private static final int FULL_BRIGHT = 15728880;
	/** The camera of every frame: relative x and z equal world x and z. */
	private static final Vec3 CAMERA = new Vec3(0, 64, 0);

	@Test
	void streamsStoredArtNearThePlayerEveryTwentyTicks(@TempDir Path dir) {
		try (Game game = new Game(dir)) {
			BlockPos near = new BlockPos(0, 64, 150);
			sign(game, near, 0, true, art(RED));
			sign(game, new BlockPos(0, 64, 200), 0, true, art(RED));
			Painting close = painting(game, new BlockPos(0, 64, 10), "kebab", Direction.SOUTH, design(RED));
			painting(game, new BlockPos(0, 64, 150), "kebab", Direction.SOUTH, design(RED));
			painting(game, new BlockPos(100, 64, 100), "kebab", Direction.SOUTH, design(RED));
			// Nineteen ticks send nothing; the twentieth tick runs the first pass.
			for (int i = 0; i < 19; i++) {
				game.server.tick();
			}
			assertTrue(game.player.received().isEmpty());
			game.server.tick();
			// Each kind of packet starts with a reset that carries an empty map, before the batch
			// of art.
			assertEquals(List.of(new SnapshotPacket(OVERWORLD, Map.of(), true), new EntitySnapshotPacket(OVERWORLD, Map.of(), true),
					new SnapshotPacket(OVERWORLD, Map.of(new PaintingKey(near, true), art(RED)), false),
					new EntitySnapshotPacket(OVERWORLD, Map.of(close.getUUID(), design(RED)), false)), game.player.received());
		}
	}

	@Test
	void clientCachesArtOfItsDimensionUntilItDisconnects(@TempDir Path dir) {
		try (Game game = new Game(dir)) {
			BlockPos pos = new BlockPos(0, 64, 0);
			sign(game, pos, 0, true, art(RED));
			UUID painting = painting(game, new BlockPos(3, 64, 0), "kebab", Direction.SOUTH, design(RED)).getUUID();
			pass(game);
			assertEquals(Map.of(new PaintingKey(pos, true), art(RED)), ClientPaintings.allSigns());
			assertEquals(Map.of(painting, design(RED)), ClientPaintings.allEntities());
			// No pass runs before the next checks, so the cache looks empty as soon as the
			// dimension changes.
			game.server.changeDimension(game.player, game.server.getLevel(Level.NETHER));
			assertEquals(Map.of(), ClientPaintings.allSigns());
			assertEquals(Map.of(), ClientPaintings.allEntities());
			game.server.changeDimension(game.player, game.level);
			// Back in the overworld the sign is there again with no pass run, so the cache kept it
			// while the player was away. Only a disconnect empties it.
			assertEquals(1, ClientPaintings.allSigns().size());
			game.client.disconnect();
			game.client.connect(game.player);
			assertEquals(Map.of(), ClientPaintings.allSigns());
			assertEquals(Map.of(), ClientPaintings.allEntities());
		}
	}

	@Test
	void drawsCachedSignsNearTheCameraTurnedToTheirRotation(@TempDir Path dir) {
		try (Game game = new Game(dir)) {
			// Rotation 4 of a standing sign's 16 steps is a quarter turn, which leaves this sign
			// facing west.
			sign(game, new BlockPos(0, 64, 0), 4, true, art(RED, RED));
			sign(game, new BlockPos(0, 64, 100), 0, true, art(RED, RED, RED));
			BlockPos gone = new BlockPos(4, 64, 0);
			sign(game, gone, 0, true, art(RED, RED, RED, RED));
			// The block is no longer a sign, but its art is still cached, so three signs are
			// cached and only one is drawn.
			game.level.setBlock(gone, Blocks.STONE.defaultBlockState());
			pass(game);
			assertEquals(3, ClientPaintings.allSigns().size());
			List<Vertex> vertices = frame(game);
			// Only the near sign, facing west: its board face is 0.0455 west of the block's centre.
			assertEquals(2 * 4, vertices.size());
			for (Vertex vertex : vertices) {
				// 0.5 - 0.0455 = 0.4545.
				assertEquals(0.5 - 0.0455, vertex.position.x, 1e-4);
				assertEquals(-1, vertex.normal.x, 1e-4);
			}
		}
	}

	@Test
	void drawsCachedDesignsOverPaintingsOfTheirSize(@TempDir Path dir) {
		try (Game game = new Game(dir)) {
			// The design is 16 by 16, which is the size of the 1x1 kebab variant, so the overlay
			// is drawn.
			painting(game, new BlockPos(0, 64, 0), "kebab", Direction.SOUTH, design(RED, RED, RED));
			// The mod's own painting entity also gets the overlay, here facing east at x 3.
			Painting paintable = new PaintablePaintingEntity(game.level, new BlockPos(3, 64, 3), Direction.EAST,
					variant(Identifier.fromNamespaceAndPath("paintablesigns", "blank_1x1")));
			game.level.addFreshEntity(paintable);
			PaintingSavedData.get(game.level).putEntity(paintable.getUUID(), design(BLUE, BLUE));
			pass(game);
			List<Vertex> vertices = frame(game);
			// Three red pixels give 12 vertices and two blue pixels give 8.
			assertEquals(3 * 4, vertices.stream().filter(v -> v.red == 255).count());
			assertEquals(2 * 4, vertices.stream().filter(v -> v.blue == 255).count());
			// Just in front of each face, turned with it.
			for (Vertex vertex : vertices) {
				boolean south = vertex.red == 255;
				// South face: 0.5 + 0.033 = 0.533 in z. East face at x 3: 3 + 0.533 = 3.533 in x.
				assertEquals(south ? 0.533 : 3.533, south ? vertex.position.z : vertex.position.x, 1e-4);
				assertEquals(south ? 1 : 0, vertex.normal.z, 1e-4);
				assertEquals(south ? 0 : 1, vertex.normal.x, 1e-4);
			}
		}
	}

	@Test
	void sixtyFiveNearbySignsGoOutAsSixtyFourThenOne(@TempDir Path dir) {
		try (Game game = new Game(dir)) {
			for (int i = 0; i < 65; i++) {
				// Nine signs per row along x; the 65th sign (i = 64) lands at (1, 64, 7).
				sign(game, new BlockPos(i % 9, 64, i / 9), 0, true, art(RED));
			}
			// Three passes are run, yet only two non-reset batches appear, so a sign that was
			// already sent is not sent again.
			for (int i = 0; i < 3; i++) {
				pass(game);
			}
			List<Integer> batches = game.player.received().stream().filter(SnapshotPacket.class::isInstance)
					.map(SnapshotPacket.class::cast).filter(p -> !p.reset()).map(p -> p.paintings().size()).toList();
			assertEquals(List.of(64, 1), batches);
			assertEquals(65, ClientPaintings.allSigns().size());
		}
	}

	@Test
	void signIsKeptUntilBeyondTheEvictDistance(@TempDir Path dir) {
		try (Game game = new Game(dir)) {
			game.server.getPlayerList().setViewDistance(2); // load within 48 blocks, evict beyond 80
			BlockPos pos = new BlockPos(0, 64, 0);
			sign(game, pos, 0, true, art(RED));
			pass(game);
			int sent = game.player.received().size();
			// At z 60 the sign is past the load range but within the evict range, so no packet is
			// sent and the cache keeps it.
			game.player.setPos(0.5, 64, 60);
			pass(game);
			assertEquals(sent, game.player.received().size());
			assertEquals(1, ClientPaintings.allSigns().size());
			game.player.setPos(0.5, 64, 90);
			pass(game);
			// Eviction is sent as an update carrying empty art of 512 cells, the same size that
			// art() pads to. The client then drops the sign.
			assertEquals(List.of(new SignUpdatePacket(OVERWORLD, pos, true, CanvasArt.empty(512))),
					game.player.received().subList(sent, game.player.received().size()));
			assertEquals(Map.of(), ClientPaintings.allSigns());
		}
	}

	@Test
	void changeOfDimensionResets(@TempDir Path dir) {
		try (Game game = new Game(dir)) {
			ServerLevel nether = game.server.getLevel(Level.NETHER);
			Identifier netherId = Level.NETHER.identifier();
			BlockPos pos = new BlockPos(0, 64, 0);
			PaintingKey key = new PaintingKey(pos, true);
			sign(game, pos, 0, true, art(RED));
			// The nether gets its own sign at the same position, so the same key holds blue art
			// there and red art in the overworld.
			nether.setBlock(pos, Blocks.OAK_SIGN.defaultBlockState().setValue(SignBlock.ROTATION, 0));
			PaintingSavedData.get(nether).put(key, art(BLUE));
			pass(game);
			game.server.changeDimension(game.player, nether);
			// The count is taken after the change, so the nether's resets and batch below come
			// from the next pass. No entity batch follows, because the nether has no paintings.
			int sent = game.player.received().size();
			pass(game);
			assertEquals(List.of(new SnapshotPacket(netherId, Map.of(), true), new EntitySnapshotPacket(netherId, Map.of(), true),
					new SnapshotPacket(netherId, Map.of(key, art(BLUE)), false)),
					game.player.received().subList(sent, game.player.received().size()));
			assertEquals(Map.of(key, art(BLUE)), ClientPaintings.allSigns());
			game.server.changeDimension(game.player, game.level);
			pass(game);
			// After returning and one pass, the key shows the overworld's red art again.
			assertEquals(Map.of(key, art(RED)), ClientPaintings.allSigns());
		}
	}

	@Test
	void signNoLongerASignIsPrunedAtTick600(@TempDir Path dir) {
		try (Game game = new Game(dir)) {
			BlockPos pos = new BlockPos(0, 64, 0);
			sign(game, pos, 0, true, art(RED));
			pass(game);
			game.level.setBlock(pos, Blocks.STONE.defaultBlockState());
			for (int tick = 20; tick < 599; tick++) {
				game.server.tick();
			}
			assertEquals(1, PaintingSavedData.get(game.level).signView().size());
			game.server.tick();
			assertEquals(Map.of(), PaintingSavedData.get(game.level).signView());
			assertEquals(Map.of(), ClientPaintings.allSigns());
		}
	}

	@Test
	void oneQuadPerPaintedPixelOnOppositeFacesGlowingAtFullLight(@TempDir Path dir) {
		try (Game game = new Game(dir)) {
			BlockPos pos = new BlockPos(0, 64, 0);
			sign(game, pos, 0, true, art(GLOWING_RED, RED, RED));
			// The back face has six cells, but the 0 at index 2 draws nothing, which leaves five
			// painted pixels.
			PaintingSavedData.get(game.level).put(new PaintingKey(pos, false), art(BLUE, BLUE, 0, BLUE, BLUE, BLUE));
			pass(game);
			List<Vertex> vertices = frame(game);
			List<Vertex> front = vertices.stream().filter(v -> v.red == 255).toList();
			List<Vertex> back = vertices.stream().filter(v -> v.blue == 255).toList();
			assertEquals(3 * 4, front.size());
			assertEquals(5 * 4, back.size());
			// At rotation 0 the front quads sit in front of the centre in +z and face +z. The back
			// quads sit behind it and face -z.
			assertTrue(front.stream().allMatch(v -> v.position.z > 0.5 && v.normal.z > 0.99));
			assertTrue(back.stream().allMatch(v -> v.position.z < 0.5 && v.normal.z < -0.99));
			// The glowing pixel, drawn first of its face, at full light; the others in the engine's light.
			assertTrue(front.subList(0, 4).stream().allMatch(v -> v.light == FULL_BRIGHT));
			// Two plain red pixels plus five blue pixels make 7 quads, or 28 vertices at the
			// engine's light.
			assertEquals(7 * 4, vertices.stream().filter(v -> v.light == LevelRenderer.LIGHT).count());
		}
	}

	@Test
	void noOverlayOnAPaintingOfAnotherSize(@TempDir Path dir) {
		try (Game game = new Game(dir)) {
			// The pool variant is not 1x1 and the design is 16 by 16, so the design is cached but
			// nothing is drawn.
			painting(game, new BlockPos(0, 64, 0), "pool", Direction.SOUTH, design(RED));
			pass(game);
			assertEquals(1, ClientPaintings.allEntities().size());
			assertEquals(List.of(), frame(game));
		}
	}

	/** One streamer pass: 20 server ticks. */
	private static void pass(Game game) {
		for (int i = 0; i < 20; i++) {
			game.server.tick();
		}
	}

	/** One frame from {@link #CAMERA}: the vertices of painted pixels. */
	private static List<Vertex> frame(Game game) {
		var buffers = game.client.renderBuffers().bufferSource();
		// Clearing first keeps vertices from earlier frames out of the count.
		buffers.clear();
		game.client.levelRenderer.renderFrame(CAMERA);
		// Only the paint layer's vertices are returned, so other geometry drawn in the frame is
		// not counted.
		return buffers.vertices(PaintLayer.renderType());
	}

	/** A standing oak sign with art on one face, stored as the sign editor's save does. */
	private static void sign(Game game, BlockPos pos, int rotation, boolean front, CanvasArt art) {
		game.level.setBlock(pos, Blocks.OAK_SIGN.defaultBlockState().setValue(SignBlock.ROTATION, rotation));
		// The key's boolean picks the face: true for the front, false for the back.
		PaintingSavedData.get(game.level).put(new PaintingKey(pos, front), art);
	}

	private static Painting painting(Game game, BlockPos anchor, String variant, Direction facing, CanvasDesign design) {
		Painting painting = new Painting(game.level, anchor, facing, variant(Identifier.withDefaultNamespace(variant)));
		game.level.addFreshEntity(painting);
		// A design is stored under the entity's UUID, which is how the entity snapshots key it.
		PaintingSavedData.get(game.level).putEntity(painting.getUUID(), design);
		return painting;
	}

	private static Holder<PaintingVariant> variant(Identifier id) {
		// A variant name that is not registered throws here and fails the test.
		return BuiltInRegistries.PAINTING_VARIANT.get(ResourceKey.create(Registries.PAINTING_VARIANT, id)).orElseThrow();
	}

	/** Sign art whose first pixels are the given cells. */
	private static CanvasArt art(int... cells) {
		// Padding fills the remaining cells of the 512 with 0, and such cells are not drawn.
		return CanvasArt.fromCells(Arrays.copyOf(cells, 512));
	}

	/** A 1x1 design whose first pixels are the given cells. */
	private static CanvasDesign design(int... cells) {
		// 16 × 16 = 256 cells, the size that matches a 1x1 painting.
		return new CanvasDesign("Design", 16, 16, CanvasArt.fromCells(Arrays.copyOf(cells, 256)));
	}
}
