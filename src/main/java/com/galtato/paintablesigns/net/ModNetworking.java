/*
 * Carries the painting editor between server and client. It registers eight payload types with
 * their wire codecs and opens a sign or painting-entity editor for a player. A save coming back is
 * accepted only when it matches the edit session recorded at open time. openCanvas and
 * openPainting store a per-player session and send the current artwork. The matching save handler
 * removes that session first, re-checks the target, size, reach and permission, writes to
 * PaintingSavedData, then hands the change to PaintingStreamer. The send helpers build snapshot,
 * batch, update and removal payloads for one player, and the decoders bound counts, names and
 * pixel arrays before accepting them.
 */
package com.galtato.paintablesigns.net;

import com.galtato.paintablesigns.PaintableSigns;
import com.galtato.paintablesigns.common.PaintPermissions;
import com.galtato.paintablesigns.data.CanvasArt;
import com.galtato.paintablesigns.data.PaintedCanvasData;
import com.galtato.paintablesigns.data.PaintingSavedData;
import com.galtato.paintablesigns.entity.PaintablePaintingEntity;
import com.galtato.paintablesigns.item.PaintedCanvasItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1268;
import net.minecraft.class_1297;
import net.minecraft.class_1534;
import net.minecraft.class_1535;
import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2508;
import net.minecraft.class_2540;
import net.minecraft.class_2551;
import net.minecraft.class_2561;
import net.minecraft.class_2625;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_7713;
import net.minecraft.class_7715;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

public final class ModNetworking {
	/**
	 * Upper limit on the sign entries decoded from one SignSnapshot; a larger count makes
	 * boundedSize throw.
	 */
	private static final int MAX_SNAPSHOT_ENTRIES = 4096;
	/**
	 * Pixel cap used when reading entity art: 64 by 64 = 4096, which is a 4x4-block painting at 16
	 * pixels per block.
	 */
	private static final int MAX_ENTITY_PIXELS = 64 * 64;
	/**
	 * Upper limit on the entries decoded from one EntitySnapshot, checked by boundedEntitySize.
	 */
	private static final int MAX_ENTITY_SNAPSHOT_ENTRIES = 1024;
	// Open editor per player; a save is only accepted if it matches the session that was opened.
	private static final Map<UUID, SignEditSession> SIGN_SESSIONS = new HashMap<>();
	/**
	 * Same per-player session idea for painting entities, keyed by player UUID. A player holds at
	 * most one session across both maps, because each open path calls clearEditSession before
	 * putting.
	 */
	private static final Map<UUID, EntityEditSession> ENTITY_SESSIONS = new HashMap<>();

	private ModNetworking() {
	}

	/**
	 * Registers six server-to-client and two client-to-server payload types with their codecs,
	 * then binds the two client-to-server types to saveSign and saveEntity.
	 */
	public static void registerServer() {
		PayloadTypeRegistry.playS2C().register(OpenCanvas.TYPE, OpenCanvas.CODEC);
		PayloadTypeRegistry.playS2C().register(OpenEntityCanvas.TYPE, OpenEntityCanvas.CODEC);
		PayloadTypeRegistry.playS2C().register(SignSnapshot.TYPE, SignSnapshot.CODEC);
		PayloadTypeRegistry.playS2C().register(EntitySnapshot.TYPE, EntitySnapshot.CODEC);
		PayloadTypeRegistry.playS2C().register(SignUpdate.TYPE, SignUpdate.CODEC);
		PayloadTypeRegistry.playS2C().register(EntityUpdate.TYPE, EntityUpdate.CODEC);
		PayloadTypeRegistry.playC2S().register(SaveCanvas.TYPE, SaveCanvas.CODEC);
		PayloadTypeRegistry.playC2S().register(SaveEntityCanvas.TYPE, SaveEntityCanvas.CODEC);
		ServerPlayNetworking.registerGlobalReceiver(SaveCanvas.TYPE,
				(payload, context) -> saveSign(context.player(), payload));
		ServerPlayNetworking.registerGlobalReceiver(SaveEntityCanvas.TYPE,
				(payload, context) -> saveEntity(context.player(), payload));
	}

	/**
	 * The session is removed before any check, so each opened editor allows one save attempt. A
	 * rejected or repeated save is ignored until openCanvas runs again. The dimension, packed
	 * position and side must all equal what openCanvas recorded.
	 */
	private static void saveSign(class_3222 player, SaveCanvas payload) {
		SignEditSession session = SIGN_SESSIONS.remove(player.method_5667());
		String dimension = dimension(player.method_51469());
		if (session == null || !session.dimension.equals(dimension) || session.pos != payload.pos()
				|| session.front != payload.front())
			return;
		CanvasArt art = payload.art();
		// 512 is the sign pixel count used throughout this class; the same figure bounds
		// readSignEntry and the empty art in sendSignRemoval.
		if (!art.isValid(512))
			return;
		class_3218 level = player.method_51469();
		// The position arrives packed into a long. It is unpacked here for the world checks, while
		// the packed form is kept for the broadcast key.
		class_2338 pos = class_2338.method_10092(payload.pos());
		// Reach check against the block centre (each coordinate plus 0.5). The distance measure
		// must not exceed 64.0.
		if (player.method_5649(pos.method_10263() + 0.5D, pos.method_10264() + 0.5D, pos.method_10260() + 0.5D) > 64.0D)
			return;
		if (!PaintPermissions.mayPaint(player, pos))
			return;
		// The block must still be one of the four accepted block classes and carry a class_2625
		// block entity. This keeps art off a position whose block changed after the editor opened.
		class_2248 block = level.method_8320(pos).method_26204();
		if (!(block instanceof class_2508 || block instanceof class_2551 || block instanceof class_7713
				|| block instanceof class_7715) || !(level.method_8321(pos) instanceof class_2625))
			return;
		// The art is stored before it is broadcast, so streamed copies match the saved state.
		PaintingSavedData.get(level).put(pos, payload.front(), art);
		broadcastSignUpdate(level, payload.pos(), payload.front(), art);
	}

	/**
	 * Follows the same one-shot session rule as saveSign. The uuid, width and height must match
	 * the session, the name must pass validName, and the art must pass isValid for width*height
	 * pixels.
	 */
	private static void saveEntity(class_3222 player, SaveEntityCanvas payload) {
		EntityEditSession session = ENTITY_SESSIONS.remove(player.method_5667());
		class_3218 level = player.method_51469();
		if (session == null || !session.dimension.equals(dimension(level)) || !session.entity.equals(payload.uuid())
				|| session.width != payload.width() || session.height != payload.height())
			return;
		if (!PaintedCanvasData.validName(payload.name()) || !payload.art().isValid(payload.width() * payload.height()))
			return;
		// The entity is looked up again by uuid in the player's current level. It must still be a
		// class_1534, pass the method_5805 check, stay within the 64.0 reach measure and allow
		// painting at its position.
		class_1297 entity = level.method_14190(payload.uuid());
		if (!(entity instanceof class_1534 painting) || !painting.method_5805()
				|| player.method_5858(painting) > 64.0D
				|| !PaintPermissions.mayPaint(player, painting.method_24515()))
			return;
		// The size is compared against the entity's current variant as well as the session, so a
		// painting whose size changed since opening is rejected.
		int[] dimensions = dimensions(painting);
		if (dimensions[0] != payload.width() || dimensions[1] != payload.height())
			return;
		// A locked name overrides the client's name. Otherwise the trimmed name is used, and a
		// blank one becomes Untitled; for example "  " saves as "Untitled".
		String name = session.lockedName != null ? session.lockedName : payload.name().trim();
		if (name.isBlank())
			name = "Untitled";
		PaintingSavedData.get(level).putEntity(payload.uuid(), payload.width(), payload.height(), name, payload.art());
		// The artwork is saved even when the copy fails; only the copy needs a blank canvas. The
		// copy keeps the backing variant captured at open time.
		if (payload.copy()) {
			if (consumeBlankCanvas(player)) {
				giveCopy(player, new PaintedCanvasData(name, payload.width(), payload.height(), payload.art(),
						Optional.of(session.backingVariant)));
			} else {
				player.method_7353(
						class_2561.method_43471("message.paintablesigns.copy_needs_blank"), true);
			}
		}
		broadcastEntityUpdate(level, payload.uuid(), payload.width(), payload.height(), name, payload.art());
	}

	// Creative players get the copy for free; others spend one blank canvas from their inventory.
	private static boolean consumeBlankCanvas(class_3222 player) {
		if (player.method_31549().field_7477)
			return true;
		class_1661 inventory = player.method_31548();
		// Scans slots in index order and takes one item from the first stack matching the blank
		// canvas item. Returns false when no slot matches.
		for (int slot = 0; slot < inventory.method_5439(); slot++) {
			class_1799 stack = inventory.method_5438(slot);
			if (stack.method_31574(PaintableSigns.BLANK_CANVAS)) {
				stack.method_7934(1);
				return true;
			}
		}
		return false;
	}

	/**
	 * Any earlier session is dropped before the new one is stored. The saved art for that side is
	 * sent so the editor starts from it. No reach or permission check happens here; saveSign
	 * performs both.
	 */
	public static void openCanvas(class_3222 player, class_2338 pos, boolean front) {
		class_3218 level = player.method_51469();
		clearEditSession(player);
		SIGN_SESSIONS.put(player.method_5667(),
				new SignEditSession(dimension(level), pos.method_10063(), front));
		ServerPlayNetworking.send(player, new OpenCanvas(dimension(level), pos.method_10063(), front,
				PaintingSavedData.get(level).get(pos, front)));
	}

	/**
	 * Silently ignores a painting in another level, one failing the method_5805 check, or one
	 * beyond the 64.0 reach measure. Permission is checked only at save time.
	 */
	public static void openPainting(class_3222 player, class_1534 painting) {
		if (painting.method_37908() != player.method_51469() || !painting.method_5805()
				|| player.method_5858(painting) > 64.0D)
			return;
		class_3218 level = player.method_51469();
		int[] dimensions = dimensions(painting);
		Optional<PaintingSavedData.EntityArtwork> existing = PaintingSavedData.get(level)
				.findEntity(painting.method_5667());
		// Takes the variant's registry key id when present, otherwise an id read from the variant
		// value itself. This becomes the backing variant given to copies.
		class_2960 backing = painting.method_43404().method_40230()
				.map(key -> key.method_29177())
				.orElse(painting.method_43404().comp_349().comp_2672());
		clearEditSession(player);
		// The name is locked only when the entity is a PaintablePaintingEntity that already has
		// saved artwork; saveEntity then ignores the client's name.
		ENTITY_SESSIONS.put(player.method_5667(), new EntityEditSession(dimension(level), painting.method_5667(),
				dimensions[0], dimensions[1], backing,
				painting instanceof PaintablePaintingEntity && existing.isPresent() ? existing.get().name() : null));
		PaintingSavedData.EntityArtwork artwork = PaintingSavedData.get(level)
				.getEntity(painting.method_5667(), dimensions[0], dimensions[1]);
		// nameLocked repeats the condition used for lockedName, so the client sees the same rule
		// the server enforces.
		ServerPlayNetworking.send(player, new OpenEntityCanvas(dimension(level), painting.method_5667(), dimensions[0],
				dimensions[1], artwork.name(), artwork.art(), backing,
				painting instanceof PaintablePaintingEntity && existing.isPresent()));
	}

	/**
	 * Applies the painted-canvas item in the given hand to a painting. It checks level, entity
	 * state, reach, permission, item type and item data in that order, and each failure returns
	 * silently. A size mismatch instead sends a message.
	 */
	public static void applyCanvas(class_3222 player, class_1534 painting, class_1268 hand) {
		if (painting.method_37908() != player.method_51469() || !painting.method_5805()
				|| player.method_5858(painting) > 64.0D)
			return;
		if (!PaintPermissions.mayPaint(player, painting.method_24515()))
			return;
		class_1799 stack = player.method_5998(hand);
		if (!stack.method_31574(PaintableSigns.PAINTED_CANVAS))
			return;
		PaintedCanvasData design = stack.method_57824(PaintableSigns.PAINTED_CANVAS_DATA);
		if (design == null || !design.isValid())
			return;
		// Clears any open session, so a save from an editor opened earlier cannot overwrite the
		// applied design.
		clearEditSession(player);
		int[] dimensions = dimensions(painting);
		if (design.width() != dimensions[0] || design.height() != dimensions[1]) {
			// Sizes are in pixels, so dividing by 16 reports blocks; a 32x16 painting reports 2
			// and 1.
			player.method_7353(class_2561.method_43469("message.paintablesigns.size_mismatch",
					dimensions[0] / 16, dimensions[1] / 16), true);
			return;
		}
		class_3218 level = player.method_51469();
		PaintingSavedData.get(level).putEntity(painting.method_5667(), design.width(), design.height(), design.name(),
				design.art());
		// Uses the same ability flag as consumeBlankCanvas: creative players keep the item, and
		// others use one up.
		if (!player.method_31549().field_7477)
			stack.method_7934(1);
		player.method_7353(class_2561.method_43469("message.paintablesigns.applied", design.name()), true);
		broadcastEntityUpdate(level, painting.method_5667(), design.width(), design.height(), design.name(),
				design.art());
	}

	private static void giveCopy(class_3222 player, PaintedCanvasData design) {
		class_1799 copy = PaintedCanvasItem.createStack(design);
		// When inventory insertion reports failure, the stack goes to method_7328 instead.
		if (!player.method_31548().method_7394(copy))
			player.method_7328(copy, false);
	}

	/**
	 * Drops both session kinds for the player. A later save packet then finds no session and is
	 * ignored.
	 */
	public static void clearEditSession(class_3222 player) {
		SIGN_SESSIONS.remove(player.method_5667());
		ENTITY_SESSIONS.remove(player.method_5667());
	}

	/**
	 * Broadcasts only when removeEntity reports that stored art existed, so removing an unpainted
	 * painting sends nothing.
	 */
	public static void removeDestroyedPainting(class_3218 level, UUID uuid) {
		if (PaintingSavedData.get(level).removeEntity(uuid))
			broadcastEntityRemoval(level, uuid);
	}

	/**
	 * Unlike removeDestroyedPainting, this does not touch PaintingSavedData; it only broadcasts.
	 */
	public static void artworkRemoved(class_3218 level, UUID uuid) {
		broadcastEntityRemoval(level, uuid);
	}

	/**
	 * Broadcast only; nothing is written to PaintingSavedData here.
	 */
	public static void artworkSaved(class_3218 level, UUID uuid, int width, int height, String name, CanvasArt art) {
		broadcastEntityUpdate(level, uuid, width, height, name, art);
	}

	/**
	 * Sends two empty snapshots with reset set, one for signs and one for entities, for the given
	 * dimension string.
	 */
	public static void sendReset(class_3222 player, String dimension) {
		ServerPlayNetworking.send(player, new SignSnapshot(dimension, List.of(), true));
		ServerPlayNetworking.send(player, new EntitySnapshot(dimension, List.of(), true));
	}

	/**
	 * Flattens the key map into one non-reset SignSnapshot. The batch must stay within
	 * MAX_SNAPSHOT_ENTRIES, or the decoder's boundedSize throws.
	 */
	public static void sendSignBatch(class_3222 player, String dimension,
			Map<PaintingSavedData.Key, CanvasArt> batch) {
		List<PaintingEntry> entries = new ArrayList<>(batch.size());
		batch.forEach((key, art) -> entries.add(new PaintingEntry(key.pos(), key.front(), art)));
		ServerPlayNetworking.send(player, new SignSnapshot(dimension, entries, false));
	}

	/**
	 * Same as sendSignBatch for entities. The batch must stay within MAX_ENTITY_SNAPSHOT_ENTRIES,
	 * or boundedEntitySize throws on decode.
	 */
	public static void sendEntityBatch(class_3222 player, String dimension,
			Map<UUID, PaintingSavedData.EntityArtwork> batch) {
		List<EntityPaintingEntry> entries = new ArrayList<>(batch.size());
		batch.forEach((uuid, artwork) -> entries.add(new EntityPaintingEntry(uuid, artwork.width(), artwork.height(),
				artwork.name(), artwork.art())));
		ServerPlayNetworking.send(player, new EntitySnapshot(dimension, entries, false));
	}

	public static void sendSignUpdate(class_3222 player, String dimension, PaintingSavedData.Key key, CanvasArt art) {
		ServerPlayNetworking.send(player, new SignUpdate(dimension, key.pos(), key.front(), art));
	}

	/**
	 * A sign removal is sent as a normal update carrying empty 512-pixel art, not as a separate
	 * payload type.
	 */
	public static void sendSignRemoval(class_3222 player, String dimension, PaintingSavedData.Key key) {
		sendSignUpdate(player, dimension, key, CanvasArt.empty(512));
	}

	public static void sendEntityUpdate(class_3222 player, String dimension, UUID uuid,
			PaintingSavedData.EntityArtwork artwork) {
		ServerPlayNetworking.send(player, new EntityUpdate(dimension, uuid, true, artwork.width(),
				artwork.height(), artwork.name(), artwork.art()));
	}

	/**
	 * With present false, the codec writes only the uuid, so the zero size, empty name and empty
	 * art are never put on the wire.
	 */
	public static void sendEntityRemoval(class_3222 player, String dimension, UUID uuid) {
		ServerPlayNetworking.send(player, new EntityUpdate(dimension, uuid, false, 0, 0, "", CanvasArt.empty(0)));
	}

	/**
	 * The three broadcast helpers forward to PaintingStreamer instead of sending payloads
	 * directly.
	 */
	private static void broadcastSignUpdate(class_3218 level, long pos, boolean front, CanvasArt art) {
		PaintingStreamer.onSignChanged(level, new PaintingSavedData.Key(pos, front), art);
	}

	private static void broadcastEntityUpdate(class_3218 level, UUID uuid, int width, int height, String name,
			CanvasArt art) {
		PaintingStreamer.onEntityChanged(level, uuid,
				new PaintingSavedData.EntityArtwork(uuid, width, height, name, art));
	}

	private static void broadcastEntityRemoval(class_3218 level, UUID uuid) {
		PaintingStreamer.onEntityRemoved(level, uuid);
	}

	// Painting size in pixels (16 per block).
	private static int[] dimensions(class_1534 painting) {
		// Block size times 16; a 4x3-block variant gives {64, 48}.
		class_1535 variant = painting.method_43404().comp_349();
		return new int[] { variant.comp_2670() * 16, variant.comp_2671() * 16 };
	}

	public static String dimension(class_3218 level) {
		// The level key's id as a string. Sessions and payloads compare dimensions by this string.
		return level.method_27983().method_29177().toString();
	}

	/**
	 * Rejects a negative or oversized count before the list is allocated, so a bad count cannot
	 * size a huge ArrayList; 4097 throws, 4096 passes.
	 */
	private static int boundedSize(int value) {
		if (value < 0 || value > MAX_SNAPSHOT_ENTRIES)
			throw new IllegalArgumentException("Invalid Paintable Signs snapshot size: " + value);
		return value;
	}

	private static int boundedEntitySize(int value) {
		if (value < 0 || value > MAX_ENTITY_SNAPSHOT_ENTRIES)
			throw new IllegalArgumentException("Invalid Paintable Signs entity snapshot size: " + value);
		return value;
	}

	/**
	 * Sign entry wire order is packed position, side flag, then art, and readSignEntry reads in
	 * the same order.
	 */
	private static void writeSignEntry(class_2540 buf, PaintingEntry entry) {
		buf.method_52974(entry.pos());
		buf.method_52964(entry.front());
		entry.art().write(buf);
	}

	private static PaintingEntry readSignEntry(class_2540 buf) {
		// Sign art is read with the 512-pixel cap.
		return new PaintingEntry(buf.readLong(), buf.readBoolean(),
				CanvasArt.read(buf, 512));
	}

	/**
	 * Entity entry wire order is uuid, width, height, a name of at most 192 characters, then art.
	 */
	private static void writeEntityEntry(class_2540 buf, EntityPaintingEntry entry) {
		buf.method_10797(entry.uuid());
		buf.method_10804(entry.width());
		buf.method_10804(entry.height());
		buf.method_10788(entry.name(), 192);
		entry.art().write(buf);
	}

	private static EntityPaintingEntry readEntityEntry(class_2540 buf) {
		// Reads the art with the 4096-pixel cap first. It then rejects the entry unless the name,
		// dimensions and art size agree, and the throw aborts decoding of the whole payload.
		EntityPaintingEntry entry = new EntityPaintingEntry(buf.method_10790(), buf.method_10816(), buf.method_10816(),
				buf.method_10800(192), CanvasArt.read(buf, MAX_ENTITY_PIXELS));
		if (!PaintedCanvasData.validName(entry.name()) || !PaintedCanvasData.validDimensions(entry.width(), entry.height())
				|| !entry.art().isValid(entry.width() * entry.height()))
			throw new IllegalArgumentException("Invalid Paintable Signs painting entry");
		return entry;
	}

	/**
	 * What openCanvas targeted; pos is the packed long form compared directly against the save
	 * payload.
	 */
	private record SignEditSession(String dimension, long pos, boolean front) {
	}

	/**
	 * lockedName is null when the client may choose the name; backingVariant comes from
	 * openPainting.
	 */
	private record EntityEditSession(String dimension, UUID entity, int width, int height,
			class_2960 backingVariant, String lockedName) {
	}

	public record PaintingEntry(long pos, boolean front, CanvasArt art) {
	}

	public record EntityPaintingEntry(UUID uuid, int width, int height, String name, CanvasArt art) {
	}

	public record OpenCanvas(String dimension, long pos, boolean front, CanvasArt art) implements class_8710 {
		public static final class_8710.class_9154<OpenCanvas> TYPE = new class_8710.class_9154<>(PaintableSigns.id("open_canvas"));
		/**
		 * Dimension string (at most 128 characters) followed by a sign entry; the decoder reads
		 * them back in that order.
		 */
		public static final class_9139<class_2540, OpenCanvas> CODEC = class_9139.method_56437((buf, value) -> {
			buf.method_10788(value.dimension, 128);
			writeSignEntry(buf, new PaintingEntry(value.pos, value.front, value.art));
		}, buf -> {
			String dimension = buf.method_10800(128);
			PaintingEntry e = readSignEntry(buf);
			return new OpenCanvas(dimension, e.pos, e.front, e.art);
		});

		@Override
		public class_8710.class_9154<? extends class_8710> method_56479() {
			return TYPE;
		}
	}

	public record OpenEntityCanvas(String dimension, UUID uuid, int width, int height, String name,
			CanvasArt art, class_2960 backingVariant, boolean nameLocked) implements class_8710 {
		public static final class_8710.class_9154<OpenEntityCanvas> TYPE = new class_8710.class_9154<>(PaintableSigns.id("open_entity_canvas"));
		public static final class_9139<class_2540, OpenEntityCanvas> CODEC = class_9139.method_56437((buf, value) -> {
			buf.method_10788(value.dimension, 128);
			writeEntityEntry(buf, new EntityPaintingEntry(value.uuid, value.width, value.height, value.name,
					value.art));
			// The backing variant and the nameLocked flag follow the entity entry and are decoded
			// after it in the same order.
			class_2960.field_48267.encode(buf, value.backingVariant);
			buf.method_52964(value.nameLocked);
		}, buf -> {
			String dimension = buf.method_10800(128);
			EntityPaintingEntry entry = readEntityEntry(buf);
			return new OpenEntityCanvas(dimension, entry.uuid, entry.width, entry.height, entry.name, entry.art,
					class_2960.field_48267.decode(buf), buf.readBoolean());
		});

		@Override
		public class_8710.class_9154<? extends class_8710> method_56479() {
			return TYPE;
		}
	}

	/**
	 * Carries no dimension; saveSign compares the session against the player's current level
	 * instead.
	 */
	public record SaveCanvas(long pos, boolean front, CanvasArt art) implements class_8710 {
		public static final class_8710.class_9154<SaveCanvas> TYPE = new class_8710.class_9154<>(PaintableSigns.id("save_canvas"));
		public static final class_9139<class_2540, SaveCanvas> CODEC = class_9139.method_56437((buf, value) -> {
			writeSignEntry(buf, new PaintingEntry(value.pos, value.front, value.art));
		}, buf -> {
			PaintingEntry e = readSignEntry(buf);
			return new SaveCanvas(e.pos, e.front, e.art);
		});

		@Override
		public class_8710.class_9154<? extends class_8710> method_56479() {
			return TYPE;
		}
	}

	public record SaveEntityCanvas(UUID uuid, int width, int height, String name,
			CanvasArt art, boolean copy) implements class_8710 {
		public static final class_8710.class_9154<SaveEntityCanvas> TYPE = new class_8710.class_9154<>(PaintableSigns.id("save_entity_canvas"));
		public static final class_9139<class_2540, SaveEntityCanvas> CODEC = class_9139.method_56437((buf, value) -> {
			writeEntityEntry(buf, new EntityPaintingEntry(value.uuid, value.width, value.height, value.name,
					value.art));
			// The copy flag trails the entity entry and is read last.
			buf.method_52964(value.copy);
		}, buf -> {
			EntityPaintingEntry entry = readEntityEntry(buf);
			return new SaveEntityCanvas(entry.uuid, entry.width, entry.height, entry.name, entry.art,
					buf.readBoolean());
		});

		@Override
		public class_8710.class_9154<? extends class_8710> method_56479() {
			return TYPE;
		}
	}

	public record SignSnapshot(String dimension, List<PaintingEntry> entries, boolean reset) implements class_8710 {
		public static final class_8710.class_9154<SignSnapshot> TYPE = new class_8710.class_9154<>(PaintableSigns.id("snapshot"));
		/**
		 * Layout is dimension, count, entries, then the reset flag, so the decoder reads reset
		 * only after all entries.
		 */
		public static final class_9139<class_2540, SignSnapshot> CODEC = class_9139.method_56437((buf, value) -> {
			buf.method_10788(value.dimension, 128);
			buf.method_10804(value.entries.size());
			for (PaintingEntry entry : value.entries)
				writeSignEntry(buf, entry);
			buf.method_52964(value.reset);
		}, buf -> {
			String dimension = buf.method_10800(128);
			// The count is bounded before the list is allocated.
			int signSize = boundedSize(buf.method_10816());
			List<PaintingEntry> signs = new ArrayList<>(signSize);
			for (int i = 0; i < signSize; i++)
				signs.add(readSignEntry(buf));
			return new SignSnapshot(dimension, signs, buf.readBoolean());
		});

		@Override
		public class_8710.class_9154<? extends class_8710> method_56479() {
			return TYPE;
		}
	}

	public record EntitySnapshot(String dimension, List<EntityPaintingEntry> entries, boolean reset) implements class_8710 {
		public static final class_8710.class_9154<EntitySnapshot> TYPE = new class_8710.class_9154<>(PaintableSigns.id("entity_snapshot"));
		public static final class_9139<class_2540, EntitySnapshot> CODEC = class_9139.method_56437((buf, value) -> {
			buf.method_10788(value.dimension, 128);
			buf.method_10804(value.entries.size());
			for (EntityPaintingEntry entry : value.entries)
				writeEntityEntry(buf, entry);
			buf.method_52964(value.reset);
		}, buf -> {
			String dimension = buf.method_10800(128);
			// Bounded by MAX_ENTITY_SNAPSHOT_ENTRIES before allocation. Each entry is then
			// validated by readEntityEntry.
			int entitySize = boundedEntitySize(buf.method_10816());
			List<EntityPaintingEntry> entities = new ArrayList<>(entitySize);
			for (int i = 0; i < entitySize; i++)
				entities.add(readEntityEntry(buf));
			return new EntitySnapshot(dimension, entities, buf.readBoolean());
		});

		@Override
		public class_8710.class_9154<? extends class_8710> method_56479() {
			return TYPE;
		}
	}

	public record SignUpdate(String dimension, long pos, boolean front, CanvasArt art) implements class_8710 {
		public static final class_8710.class_9154<SignUpdate> TYPE = new class_8710.class_9154<>(PaintableSigns.id("sign_update"));
		public static final class_9139<class_2540, SignUpdate> CODEC = class_9139.method_56437((buf, value) -> {
			buf.method_10788(value.dimension, 128);
			writeSignEntry(buf, new PaintingEntry(value.pos, value.front, value.art));
		}, buf -> {
			String dimension = buf.method_10800(128);
			PaintingEntry e = readSignEntry(buf);
			return new SignUpdate(dimension, e.pos(), e.front(), e.art());
		});

		@Override
		public class_8710.class_9154<? extends class_8710> method_56479() {
			return TYPE;
		}
	}

	public record EntityUpdate(String dimension, UUID uuid, boolean present, int width, int height,
			String name, CanvasArt art) implements class_8710 {
		public static final class_8710.class_9154<EntityUpdate> TYPE = new class_8710.class_9154<>(PaintableSigns.id("entity_update"));
		// A removal carries only the uuid after the presence flag.
		public static final class_9139<class_2540, EntityUpdate> CODEC = class_9139.method_56437((buf, value) -> {
			buf.method_10788(value.dimension, 128);
			buf.method_52964(value.present);
			// The decoder mirrors this branch on the presence flag, so both sides must agree on
			// it.
			if (value.present)
				writeEntityEntry(buf, new EntityPaintingEntry(value.uuid, value.width, value.height, value.name,
						value.art));
			else
				buf.method_10797(value.uuid);
		}, buf -> {
			String dimension = buf.method_10800(128);
			boolean present = buf.readBoolean();
			if (present) {
				EntityPaintingEntry e = readEntityEntry(buf);
				return new EntityUpdate(dimension, e.uuid(), true, e.width(), e.height(), e.name(), e.art());
			}
			// A removal decodes to zero size, an empty name and empty zero-pixel art, matching
			// sendEntityRemoval.
			return new EntityUpdate(dimension, buf.method_10790(), false, 0, 0, "", CanvasArt.empty(0));
		});

		@Override
		public class_8710.class_9154<? extends class_8710> method_56479() {
			return TYPE;
		}
	}
}
