// Stand-in for the host (Forge): the shape of a frame pass a mod adds.
package net.minecraftforge.client;

import com.mojang.blaze3d.framegraph.FramePass;

import net.minecraft.client.renderer.LevelTargetBundle;
import net.minecraft.client.renderer.state.level.LevelRenderState;

public final class FramePassManager {
	private FramePassManager() {
	}

	public interface PassDefinition {
		void extracts(LevelTargetBundle targets, FramePass pass);

		void executes(LevelRenderState levelState);
	}
}
