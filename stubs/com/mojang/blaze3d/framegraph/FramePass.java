// Stand-in for the host (Minecraft): one pass of the frame graph.
package com.mojang.blaze3d.framegraph;

import com.mojang.blaze3d.resource.ResourceHandle;

public final class FramePass {
	public ResourceHandle readsAndWrites(ResourceHandle handle) {
		return handle;
	}
}
