/*
 * Spawns a PaintablePaintingEntity on the block in front of the clicked face for both blank and
 * painted canvases. Each entry point runs validContext, resolves a painting variant, then calls
 * place, which builds the entity and checks that it fits. On the server it also adds the entity,
 * plays the sound and game event, stores and broadcasts any design, and uses one item. Results
 * follow one pattern: FAIL for an invalid click or no usable variant, SUCCESS once placed, and
 * CONSUME when a variant exists but nothing fits at that spot.
 */
package com.galtato.paintablesigns.item;

import com.galtato.paintablesigns.common.PaintPermissions;
import com.galtato.paintablesigns.data.CanvasDesign;
import com.galtato.paintablesigns.data.PaintingSavedData;
import com.galtato.paintablesigns.entity.PaintablePaintingEntity;
import com.galtato.paintablesigns.network.ModNetwork;

import java.util.Comparator;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.PaintingVariantTags;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.decoration.painting.PaintingVariant;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.gameevent.GameEvent;

public final class PaintingPlacement {
	/**
	 * Ordered from largest area to smallest, so placeBlank takes the first and therefore biggest
	 * size that fits; keys missing from the registry are skipped.
	 */
	private static final List<ResourceKey<PaintingVariant>> BLANK_VARIANTS = List.of(
			blankKey("blank_4x4"),
			blankKey("blank_3x4"),
			blankKey("blank_4x3"),
			blankKey("blank_3x3"),
			blankKey("blank_2x4"),
			blankKey("blank_4x2"),
			blankKey("blank_2x3"),
			blankKey("blank_3x2"),
			blankKey("blank_1x4"),
			blankKey("blank_2x2"),
			blankKey("blank_4x1"),
			blankKey("blank_1x3"),
			blankKey("blank_3x1"),
			blankKey("blank_1x2"),
			blankKey("blank_2x1"),
			blankKey("blank_1x1"));

	private PaintingPlacement() {
	}

	public static InteractionResult placeBlank(UseOnContext context) {
		if (!validContext(context)) {
			return InteractionResult.FAIL;
		}
		Registry<PaintingVariant> variants = context.getLevel().registryAccess().lookupOrThrow(Registries.PAINTING_VARIANT);
		// The painting hangs in the block in front of the clicked face, so clicking the north face
		// of a block at z=5 anchors it at z=4.
		BlockPos anchor = context.getClickedPos().relative(context.getClickedFace());
		for (ResourceKey<PaintingVariant> key : BLANK_VARIANTS) {
			Optional<Holder.Reference<PaintingVariant>> variant = variants.get(key);
			if (variant.isPresent() && place(context, anchor, variant.get(), null)) {
				return InteractionResult.SUCCESS;
			}
		}
		// CONSUME rather than FAIL when no size fits: the click is reported as handled, but
		// nothing is placed and no item is used.
		return InteractionResult.CONSUME;
	}

	private static ResourceKey<PaintingVariant> blankKey(String id) {
		return ResourceKey.create(Registries.PAINTING_VARIANT, Identifier.fromNamespaceAndPath("paintablesigns", id));
	}

	public static InteractionResult placePainted(UseOnContext context, CanvasDesign design) {
		if (!validContext(context) || !design.valid()) {
			return InteractionResult.FAIL;
		}
		Registry<PaintingVariant> variants = context.getLevel().registryAccess().lookupOrThrow(Registries.PAINTING_VARIANT);
		// A recorded backing variant is reused only if it is still registered and its block size
		// still matches the design's pixel size.
		Optional<? extends Holder<PaintingVariant>> variant = design.backingVariant()
				.flatMap(id -> variants.get(ResourceKey.create(Registries.PAINTING_VARIANT, id)))
				.filter(holder -> matches(holder.value(), design));
		// Only designs with no backing variant fall back to the placeable tag; a design whose
		// recorded variant is missing or the wrong size fails instead of choosing another.
		if (variant.isEmpty() && design.backingVariant().isEmpty()) {
			// Among tagged variants of the right size, sorting by identifier string makes the
			// choice the same on every placement.
			variant = variants.get(PaintingVariantTags.PLACEABLE).stream()
					.flatMap(HolderSet.Named::stream)
					.filter(holder -> matches(holder.value(), design))
					.sorted(Comparator.comparing(holder -> holder.unwrapKey()
							.map(key -> key.identifier().toString())
							.orElse("")))
					.findFirst();
		}
		if (variant.isEmpty()) {
			return InteractionResult.FAIL;
		}
		BlockPos anchor = context.getClickedPos().relative(context.getClickedFace());
		return place(context, anchor, variant.get(), design) ? InteractionResult.SUCCESS : InteractionResult.CONSUME;
	}

	private static boolean matches(PaintingVariant variant, CanvasDesign design) {
		// Variant sizes are in blocks and design sizes in pixels, so a 2x1 variant matches a 32x16
		// design.
		return variant.width() * 16 == design.width() && variant.height() * 16 == design.height();
	}

	private static boolean validContext(UseOnContext context) {
		Player player = context.getPlayer();
		Direction face = context.getClickedFace();
		BlockPos anchor = context.getClickedPos().relative(face);
		// Requires a horizontal face, a non-spectator player, the player's right to use the item
		// at the anchor, and the mod's paint permission; a use with no player is rejected.
		return face.getAxis().isHorizontal()
				&& player != null
				&& !player.isSpectator()
				&& player.mayUseItemAt(anchor, face, context.getItemInHand())
				&& PaintPermissions.mayPaint(player, anchor);
	}

	private static boolean place(UseOnContext context,
			BlockPos anchor,
			Holder<PaintingVariant> variant,
			CanvasDesign design) {
		Level level = context.getLevel();
		PaintablePaintingEntity painting = new PaintablePaintingEntity(level, anchor, context.getClickedFace(), variant);
		// The fit check also runs on the client, so both sides return the same result, while
		// spawning and every side effect happen only on the server.
		if (!painting.survives()) {
			return false;
		}
		if (!level.isClientSide() && level instanceof ServerLevel server) {
			// If the level rejects the entity, no sound, data or item cost follows, and placeBlank
			// moves on to the next size.
			if (!level.addFreshEntity(painting)) {
				return false;
			}
			painting.playPlacementSound();
			level.gameEvent(context.getPlayer(), GameEvent.ENTITY_PLACE, painting.position());
			if (design != null) {
				// The stored copy records the variant actually used, so the entity's saved design
				// names the variant it was placed with.
				Identifier backing = variant.unwrapKey().map(ResourceKey::identifier).orElse(null);
				CanvasDesign stored = new CanvasDesign(design.name(), design.width(), design.height(), design.art(),
						Optional.ofNullable(backing));
				PaintingSavedData.get(server).putEntity(painting.getUUID(), stored);
				ModNetwork.broadcastEntityUpdate(server, painting.getUUID(), stored);
			}
			// Players with infinite materials keep the stack; getPlayer() is non-null here because
			// validContext already checked it.
			if (!context.getPlayer().hasInfiniteMaterials()) {
				context.getItemInHand().shrink(1);
			}
		}
		return true;
	}
}
