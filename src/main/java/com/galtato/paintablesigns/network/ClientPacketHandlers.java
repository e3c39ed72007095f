/*
 * Package-private bridge from packet decoding in this package to the client-only ClientPaintings.
 * Each method passes its arguments unchanged to the ClientPaintings method of the same name and
 * adds no checks or state of its own.
 */
package com.galtato.paintablesigns.network;

import com.galtato.paintablesigns.client.ClientPaintings;
import com.galtato.paintablesigns.data.CanvasArt;
import com.galtato.paintablesigns.data.CanvasDesign;
import com.galtato.paintablesigns.data.PaintingKey;

import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;

// Forwards S2C packet handling to the client-side ClientPaintings.
final class ClientPacketHandlers {
	/**
	 * Holds only static methods and is never instantiated.
	 */
	private ClientPacketHandlers() {
	}

	static void openEditor(Identifier dimension, BlockPos pos, boolean front, CanvasArt art) {
		ClientPaintings.openEditor(dimension, pos, front, art);
	}

	/**
	 * The reset flag is passed through as it is; ClientPaintings decides what it means.
	 */
	static void mergeSigns(Identifier dimension, Map<PaintingKey, CanvasArt> paintings, boolean reset) {
		ClientPaintings.mergeSigns(dimension, paintings, reset);
	}

	/**
	 * The entity editor gets its data as separate fields (size, name, art, variant id and locked
	 * flag) rather than as a CanvasDesign, and forwards them in that order.
	 */
	static void openEntityEditor(Identifier dimension, UUID entityId, int width, int height,
			String name, CanvasArt art, Identifier variantId, boolean locked) {
		ClientPaintings.openEntityEditor(dimension, entityId, width, height, name, art, variantId, locked);
	}

	static void mergeEntities(Identifier dimension, Map<UUID, CanvasDesign> paintings, boolean reset) {
		ClientPaintings.mergeEntities(dimension, paintings, reset);
	}

	static void putSign(Identifier dimension, PaintingKey key, CanvasArt art) {
		ClientPaintings.putSign(dimension, key, art);
	}

	static void putEntity(Identifier dimension, UUID entityId, CanvasDesign design) {
		ClientPaintings.putEntity(dimension, entityId, design);
	}

	static void removeEntity(Identifier dimension, UUID entityId) {
		ClientPaintings.removeEntity(dimension, entityId);
	}
}
