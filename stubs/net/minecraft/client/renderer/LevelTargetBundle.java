// Stand-in for the host (Minecraft): the frame's render targets.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.resource.ResourceHandle;

public class LevelTargetBundle {
	public ResourceHandle main = new ResourceHandle();
}
