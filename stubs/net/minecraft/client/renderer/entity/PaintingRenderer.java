// Stand-in for the host (Minecraft): the vanilla painting renderer; the painting's own texture is not drawn.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.state.PaintingRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.entity.decoration.painting.Painting;

public class PaintingRenderer extends EntityRenderer<Painting, PaintingRenderState> {
	public PaintingRenderer(EntityRendererProvider.Context context) {
		super(context);
	}

	@Override
	public PaintingRenderState createRenderState() {
		return new PaintingRenderState();
	}

	@Override
	public void extractRenderState(Painting painting, PaintingRenderState state, float partialTicks) {
		// Only the direction and one light value are taken here, where Minecraft's renderer also
		// copies the painting's variant.
		state.direction = painting.getDirection();
		state.lightCoords = LevelRenderer.getLightCoords(painting.level(), painting.blockPosition());
	}

	@Override
	public void submit(PaintingRenderState state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera) {
	}
}
