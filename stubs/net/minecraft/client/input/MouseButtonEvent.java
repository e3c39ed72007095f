// Stand-in for the host (Minecraft): a mouse button at a GUI position (0 left, 1 right).
package net.minecraft.client.input;

public record MouseButtonEvent(double x, double y, int button) {
}
