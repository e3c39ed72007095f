// Stand-in for the host (Minecraft): runs a frame: the mods' frame passes, then each entity of the client level through its renderer.
package net.minecraft.client.renderer;

import java.util.HashMap;
import java.util.Map;

import com.mojang.blaze3d.framegraph.FramePass;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.state.level.LevelRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.FramePassManager;
import net.minecraftforge.client.event.AddFramePassEvent;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.common.MinecraftForge;

public class LevelRenderer {
	/** Engine light everywhere: sky light 15, block light 0 (not the full-bright 15728880). */
	public static final int LIGHT = 15 << 20;

	private final Minecraft minecraft;
	private Map<EntityType<?>, EntityRenderer<?, ?>> renderers;

	public LevelRenderer(Minecraft minecraft) {
		this.minecraft = minecraft;
	}

	public static int getLightCoords(Level level, BlockPos pos) {
		return LIGHT;
	}

	/** Host action: draws one frame seen from the camera into the client's buffer source. */
	public void renderFrame(Vec3 camera) {
		LevelRenderState levelState = new LevelRenderState();
		levelState.cameraRenderState.pos = camera;
		AddFramePassEvent event = new AddFramePassEvent();
		MinecraftForge.EVENT_BUS.post(event);
		LevelTargetBundle targets = new LevelTargetBundle();
		for (FramePassManager.PassDefinition definition : event.passes().values()) {
			definition.extracts(targets, new FramePass());
			definition.executes(levelState);
		}
		if (minecraft.level == null) {
			return;
		}
		SubmitNodeCollector collector = new SubmitNodeCollector(minecraft.renderBuffers().bufferSource());
		for (Entity entity : minecraft.level.getEntities()) {
			@SuppressWarnings("unchecked")
			EntityRenderer<Entity, Object> renderer = (EntityRenderer<Entity, Object>) renderers().get(entity.getType());
			if (renderer == null) {
				continue;
			}
			Object state = renderer.createRenderState();
			renderer.extractRenderState(entity, state, 1.0f);
			PoseStack poseStack = new PoseStack();
			Vec3 pos = entity.position();
			poseStack.translate(pos.x - camera.x, pos.y - camera.y, pos.z - camera.z);
			renderer.submit(state, poseStack, collector, levelState.cameraRenderState);
		}
	}

	/** The renderers, made the first time from the providers registered through the event. */
	private Map<EntityType<?>, EntityRenderer<?, ?>> renderers() {
		if (renderers == null) {
			EntityRenderersEvent.RegisterRenderers event = new EntityRenderersEvent.RegisterRenderers();
			MinecraftForge.EVENT_BUS.post(event);
			EntityRendererProvider.Context context = new EntityRendererProvider.Context();
			renderers = new HashMap<>();
			event.providers().forEach((type, provider) -> renderers.put(type, provider.create(context)));
		}
		return renderers;
	}
}
