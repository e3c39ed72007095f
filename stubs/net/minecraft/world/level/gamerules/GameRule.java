// Stand-in for the host (Minecraft): one game rule and its default.
package net.minecraft.world.level.gamerules;

public record GameRule<T>(String name, T defaultValue) {
}
