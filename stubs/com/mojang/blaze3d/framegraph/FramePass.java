// Stand-in for the host (Minecraft): one pass of the frame graph and the targets it declares.
package com.mojang.blaze3d.framegraph;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.resource.ResourceHandle;

public final class FramePass {
	private final List<ResourceHandle> targets = new ArrayList<>();

	public ResourceHandle readsAndWrites(ResourceHandle handle) {
		targets.add(handle);
		return handle;
	}

	/** Host: the targets this pass reads or writes; a pass with none is culled. */
	public List<ResourceHandle> targets() {
		return List.copyOf(targets);
	}
}
