/*
 * Sets up the client side of the mod. It registers receivers for server packets that open the sign
 * or entity painting editors, merge snapshot lists, and apply single sign or entity changes, all
 * routed into ClientPaintings as the shared client-side store. Designs or art that fail validation
 * are dropped before they reach that store. ClientPaintings.clear() runs on disconnect. Painting
 * overlay renderers and the sign painting renderer are registered last.
 */
package com.galtato.paintablesigns.client;

import com.galtato.paintablesigns.data.CanvasDesign;
import com.galtato.paintablesigns.data.PaintingKey;
import com.galtato.paintablesigns.init.ModEntities;
import com.galtato.paintablesigns.network.ModNetwork;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.minecraft.world.entity.EntityType;

public final class PaintableSignsClient implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
        ClientPlayNetworking.registerGlobalReceiver(ModNetwork.OpenEditorPacket.TYPE, (payload, context) -> ClientPaintings.openEditor(payload.dimension(), payload.pos(), payload.front(), payload.art()));
        ClientPlayNetworking.registerGlobalReceiver(ModNetwork.OpenEntityEditorPacket.TYPE, (payload, context) -> {
            // The design is built only to run valid(); the editor then receives the design's name
            // and art instead of the raw payload fields.
            CanvasDesign design = new CanvasDesign(payload.name(), payload.width(), payload.height(), payload.art());
            if (design.valid()) {
                ClientPaintings.openEntityEditor(payload.dimension(), payload.entityId(), payload.width(), payload.height(), design.name(), design.art(), payload.variantId(), payload.locked());
            }
        });
        ClientPlayNetworking.registerGlobalReceiver(ModNetwork.SnapshotPacket.TYPE, (payload, context) -> ClientPaintings.mergeSigns(payload.dimension(), payload.paintings(), payload.reset()));
        ClientPlayNetworking.registerGlobalReceiver(ModNetwork.EntitySnapshotPacket.TYPE, (payload, context) -> ClientPaintings.mergeEntities(payload.dimension(), payload.paintings(), payload.reset()));
        ClientPlayNetworking.registerGlobalReceiver(ModNetwork.SignUpdatePacket.TYPE, (payload, context) -> {
            // Art that fails isValid(512) is ignored, so any sign already cached under this key
            // keeps its earlier art.
            if (payload.art().isValid(512)) {
                ClientPaintings.putSign(payload.dimension(), new PaintingKey(payload.pos(), payload.front()), payload.art());
            }
        });
        ClientPlayNetworking.registerGlobalReceiver(ModNetwork.EntityUpdatePacket.TYPE, (payload, context) -> {
            // When present is false the update means a deletion, so no design fields are read.
            if (payload.present()) {
                // Unlike the editor packet, this design also carries the backing variant.
                CanvasDesign design = new CanvasDesign(payload.name(), payload.width(), payload.height(), payload.art(), payload.backingVariant());
                if (design.valid()) {
                    ClientPaintings.putEntity(payload.dimension(), payload.entityId(), design);
                }
            } else {
                ClientPaintings.removeEntity(payload.dimension(), payload.entityId());
            }
        });
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> ClientPaintings.clear());
        // Vanilla paintings and the mod's own painting entity share one overlay renderer.
        EntityRendererRegistry.register(EntityType.PAINTING, EntityPaintingOverlayRenderer::new);
        EntityRendererRegistry.register(ModEntities.PAINTABLE_PAINTING.get(), EntityPaintingOverlayRenderer::new);
        PaintingRenderer.register();
    }
}
