/*
 * Constructing a MinecraftServer on a temporary folder loads the mod. The test then reads global
 * registries to check the three items, the paintable painting entity type, the painted canvas data
 * component and the sixteen blank painting variants. It also checks the exact set of message types
 * on the network channel and that the annotated CommonEvents listeners are on the Forge bus.
 */
package com.galtato.paintablesigns;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galtato.paintablesigns.entity.PaintablePaintingEntity;
import com.galtato.paintablesigns.event.CommonEvents;
import com.galtato.paintablesigns.item.BlankCanvasItem;
import com.galtato.paintablesigns.item.PaintbrushItem;
import com.galtato.paintablesigns.item.PaintedCanvasItem;
import com.galtato.paintablesigns.network.ModNetwork;

import java.lang.reflect.Method;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.decoration.painting.PaintingVariant;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.listener.SubscribeEvent;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LoadingTest {
	private static Identifier id(String path) {
		return Identifier.fromNamespaceAndPath("paintablesigns", path);
	}

	@Test
	void loadingRegistersContentMessagesAndListeners(@TempDir Path dir) {
		// Only construction is needed; every check below reads global registries or the Forge
		// event bus.
		MinecraftServer server = new MinecraftServer(dir);

		assertInstanceOf(PaintbrushItem.class, BuiltInRegistries.ITEM.getValue(id("paintbrush")));
		assertInstanceOf(BlankCanvasItem.class, BuiltInRegistries.ITEM.getValue(id("blank_canvas")));
		assertInstanceOf(PaintedCanvasItem.class, BuiltInRegistries.ITEM.getValue(id("painted_canvas")));
		// Creating an instance checks that the registered type builds PaintablePaintingEntity.
		assertInstanceOf(PaintablePaintingEntity.class, BuiltInRegistries.ENTITY_TYPE.getValue(id("paintable_painting")).create(server.overworld()));
		assertNotNull(BuiltInRegistries.DATA_COMPONENT_TYPE.getValue(id("painted_canvas")));
		for (int w = 1; w <= 4; w++) {
			for (int h = 1; h <= 4; h++) {
				// blank_WxH exists for W and H from 1 to 4, each with that width and height and
				// its own id as asset.
				PaintingVariant variant = BuiltInRegistries.PAINTING_VARIANT.getValue(id("blank_" + w + "x" + h));
				assertEquals(new PaintingVariant(w, h, id("blank_" + w + "x" + h)), variant);
			}
		}
		// The first number in the name is the width, so blank_2x3 is 2 wide.
		assertEquals(2, BuiltInRegistries.PAINTING_VARIANT.getValue(id("blank_2x3")).width());

		// The set must match exactly, so an added or missing message type fails here.
		assertEquals(Set.of(ModNetwork.OpenEditorPacket.class, ModNetwork.SnapshotPacket.class, ModNetwork.SavePaintingPacket.class,
				ModNetwork.OpenEntityEditorPacket.class, ModNetwork.EntitySnapshotPacket.class, ModNetwork.SaveEntityPaintingPacket.class,
				ModNetwork.SignUpdatePacket.class, ModNetwork.EntityUpdatePacket.class), ModNetwork.CHANNEL.messageTypes().keySet());

		List<Method> listeners = Arrays.stream(CommonEvents.class.getDeclaredMethods())
				.filter(method -> method.isAnnotationPresent(SubscribeEvent.class)).toList();
		// Exactly seven annotated methods, and the bus must hold all of them.
		assertEquals(7, listeners.size());
		assertTrue(MinecraftForge.EVENT_BUS.listeners().containsAll(listeners));
	}
}
