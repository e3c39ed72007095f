// Stand-in for the host (Forge): posted when the server stops.
package net.minecraftforge.event.server;

import net.minecraft.server.MinecraftServer;

public record ServerStoppingEvent(MinecraftServer getServer) {
}
