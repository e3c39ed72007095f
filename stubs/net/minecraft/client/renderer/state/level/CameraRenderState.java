// Stand-in for the host (Minecraft): where the camera is this frame.
package net.minecraft.client.renderer.state.level;

import net.minecraft.world.phys.Vec3;

public class CameraRenderState {
	public Vec3 pos = new Vec3(0, 0, 0);
}
