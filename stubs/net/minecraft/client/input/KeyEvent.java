// Stand-in for the host (Minecraft): a key press, with GLFW key code and modifier bits.
package net.minecraft.client.input;

public record KeyEvent(int key, int scancode, int modifiers) {
	public boolean hasShiftDown() {
		return (modifiers & 1) != 0;
	}

	public boolean hasControlDown() {
		return (modifiers & 2) != 0;
	}
}
