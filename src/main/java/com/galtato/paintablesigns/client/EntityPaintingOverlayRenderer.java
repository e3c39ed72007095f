package com.galtato.paintablesigns.client;

import com.galtato.paintablesigns.data.CanvasArt;
import com.galtato.paintablesigns.data.CanvasDesign;
import com.galtato.paintablesigns.init.ModEntities;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.PaintingRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.decoration.painting.Painting;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.listener.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.jspecify.annotations.Nullable;

/**
 * Vanilla painting renderer that additionally draws the cached painted design, one quad per
 * painted pixel, just in front of the painting's face.
 */
public final class EntityPaintingOverlayRenderer extends net.minecraft.client.renderer.entity.PaintingRenderer {

    /**
     * Carries the painted canvas from extraction to {@link #submit}.
     */
    public static final class OverlayState extends PaintingRenderState {
        public @Nullable CanvasDesign design;
    }

    public EntityPaintingOverlayRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public PaintingRenderState createRenderState() {
        // Every state this renderer creates is an OverlayState, so the design can travel from
        // extraction to submit.
        return new OverlayState();
    }

    @Override
    public void extractRenderState(Painting painting, PaintingRenderState state, float partialTicks) {
        super.extractRenderState(painting, state, partialTicks);
        // A state of any other type gets no overlay and renders as a plain painting.
        if (!(state instanceof OverlayState overlay)) {
            return;
        }
        var design = ClientPaintings.allEntities().get(painting.getUUID());
        // Example: a 2 x 1 block variant needs a 32 x 16 design with 512 cells; any mismatch
        // leaves the design null and the painting draws plain. The cell count check keeps art.cell
        // in range in submit.
        var variant = painting.getVariant().value();
        // Only a design whose size matches the variant exactly (16 pixels per block) is drawn.
        overlay.design = design == null
                || !design.valid()
                || design.width() != variant.width() * 16
                || design.height() != variant.height() * 16
                || design.art().pixelCount() != design.width() * design.height() ? null : design;
    }

    @Override
    public void submit(PaintingRenderState state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera) {
        // The vanilla painting is submitted even when there is no overlay.
        super.submit(state, poseStack, collector, camera);
        if (!(state instanceof OverlayState overlay) || overlay.design == null) {
            return;
        }
        var design = overlay.design;
        // Push and pop keep the facing rotation from leaking into later submissions on the same
        // stack.
        poseStack.pushPose();
        // Same facing rotation as the painting itself.
        poseStack.mulPose(Axis.YP.rotationDegrees(180 - state.direction.get2DDataValue() * 90));

        var art = design.art();
        var w = design.width();
        var h = design.height();
        var light = state.lightCoords;
        float pixel = 1.0F / 16.0F;
        // The grid is centred on the painting; the pixels sit slightly in front of its face.
        float right = w / 32f;
        float top = h / 32f;
        float depth = -0.033f;
        collector.submitCustomGeometry(poseStack, PaintLayer.renderType(), (pose, vertices) -> {
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    // Cells are row-major; row y starts at index y * w.
                    int cell = art.cell(y * w + x);
                    if (!CanvasArt.isPainted(cell)) {
                        continue;
                    }
                    // Columns and rows run from the right and top edges.
                    float x1 = right - x * pixel;
                    float x0 = x1 - pixel;
                    float y1 = top - y * pixel;
                    float y0 = y1 - pixel;
                    PaintLayer.quad(vertices, pose, cell, light, x0, y0, x1, y1, depth, 0, 0, -1);
                }
            }
        });
        poseStack.popPose();
    }

    // Registers this renderer for the vanilla painting and the custom paintable painting.
    @Mod.EventBusSubscriber(modid = "paintablesigns", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
    public static final class Registration {
        @SubscribeEvent
        public static void register(EntityRenderersEvent.RegisterRenderers event) {
            // Replaces the vanilla painting renderer, so both painting types get the overlay.
            event.registerEntityRenderer(EntityType.PAINTING, EntityPaintingOverlayRenderer::new);
            event.registerEntityRenderer(
                    ModEntities.PAINTABLE_PAINTING.get(), EntityPaintingOverlayRenderer::new);
        }
    }
}
