/*
 * Subscribed to the Forge game bus by its annotation alone and only on the client, so the mod
 * constructor never registers it; its one listener runs each time the client logs out.
 */
package com.galtato.paintablesigns.client;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.eventbus.api.listener.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Drops the client's cached art when it leaves the server.
 */
@Mod.EventBusSubscriber(modid = "paintablesigns", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ClientEvents {
    private ClientEvents() {
    }

    @SubscribeEvent
    public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        ClientPaintings.clear();
    }
}
