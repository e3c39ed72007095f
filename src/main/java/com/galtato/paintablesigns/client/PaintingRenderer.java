/*
 * Registers a frame-graph pass that reads and writes the main target and, when the client cache
 * holds sign art for the current level, draws it each frame. draw walks every cached entry and
 * skips signs farther than 64 blocks from the camera or whose block is not one of the four sign
 * kinds. renderPainting builds a transform for each remaining sign from its block type, facing and
 * side, then emits one quad per painted cell through PaintLayer. All quads go into a single shared
 * buffer that is flushed once at the end of draw.
 */
package com.galtato.paintablesigns.client;

import com.galtato.paintablesigns.data.CanvasArt;
import com.galtato.paintablesigns.data.PaintingKey;
import com.galtato.paintablesigns.data.PaintingSavedData;
import com.mojang.blaze3d.framegraph.FramePass;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.LevelTargetBundle;
import net.minecraft.client.renderer.state.level.LevelRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.CeilingHangingSignBlock;
import net.minecraft.world.level.block.SignBlock;
import net.minecraft.world.level.block.StandingSignBlock;
import net.minecraft.world.level.block.WallHangingSignBlock;
import net.minecraft.world.level.block.WallSignBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.FramePassManager;
import net.minecraftforge.client.event.AddFramePassEvent;
import net.minecraftforge.eventbus.api.listener.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Draws painted signs from the client's cache: every painted sign within view distance, one
 * quad per painted pixel, from a frame-graph pass that writes to the main target.
 */
@Mod.EventBusSubscriber(modid = "paintablesigns", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class PaintingRenderer {
    private static final Identifier PASS_NAME = Identifier.fromNamespaceAndPath("paintablesigns", "sign_paintings");
    /** 64-block view distance. */
    private static final double VIEW_DISTANCE_SQR = 64.0 * 64.0;
    /** Size of one sign pixel in sign-text units. */
    private static final float PIXEL_SIZE = 12f / 4f;
    /** 32 pixels x {@link #PIXEL_SIZE}, centred. */
    private static final float LEFT = -48f;

    /** 16 pixels x {@link #PIXEL_SIZE}, centred. */
    private static final float TOP = -24f;

    private PaintingRenderer() {
    }

    @SubscribeEvent
    public static void onAddFramePass(AddFramePassEvent event) {
        // A new pass definition is handed over on each event.
        event.addPass(PASS_NAME, new SignPaintingPass());
    }

    private static final class SignPaintingPass implements FramePassManager.PassDefinition {
        @Override
        public void extracts(LevelTargetBundle targets, FramePass pass) {
            // Storing the handle returned by readsAndWrites back into the bundle records this
            // pass's write to the main target.
            targets.main = pass.readsAndWrites(targets.main);
        }

        @Override
        public void executes(LevelRenderState levelState) {
            // Returns before any buffer is fetched when nothing is cached for the level the player
            // is in.
            if (ClientPaintings.allSigns().isEmpty()) {
                return;
            }

            draw(levelState.cameraRenderState.pos);
        }
    }

    private static void draw(Vec3 camera) {
        var minecraft = Minecraft.getInstance();
        var level = minecraft.level;
        if (level == null) {
            return;
        }
        // World coordinates relative to the camera.
        var poseStack = new PoseStack();
        // Translating by the negated camera position makes the world coordinates used later
        // camera-relative.
        poseStack.translate(-camera.x, -camera.y, -camera.z);
        var sources = minecraft.renderBuffers().bufferSource();
        var layer = PaintLayer.renderType();
        // This one buffer serves every sign and is flushed by endBatch below.
        var out = sources.getBuffer(layer);
        for (var entry : ClientPaintings.allSigns().entrySet()) {
            var key = entry.getKey();
            // Distance is measured to the block centre; a camera at the origin and a sign at x =
            // 64 gives 64.5 squared, 4160.25, which exceeds 4096, so that sign is skipped.
            if (camera.distanceToSqr(key.pos().getX() + 0.5, key.pos().getY() + 0.5, key.pos().getZ() + 0.5)
                    > VIEW_DISTANCE_SQR) {
                continue;
            }
            var state = level.getBlockState(key.pos());
            var block = state.getBlock();
            // A cached position whose current block is not one of these sign types is skipped,
            // while its entry stays in the cache.
            if (!(block instanceof StandingSignBlock) && !(block instanceof WallSignBlock)
                    && !(block instanceof CeilingHangingSignBlock) && !(block instanceof WallHangingSignBlock)) {
                continue;
            }
            // Light is sampled at the sign's block; PaintLayer replaces it with full brightness
            // for glowing cells.
            int light = LevelRenderer.getLightCoords(level, key.pos());
            renderPainting(poseStack, out, state, key, entry.getValue(), light);
        }
        // Only this render type's batch is ended.
        sources.endBatch(layer);
    }

    private static void renderPainting(
            PoseStack base, VertexConsumer out, BlockState state, PaintingKey key, CanvasArt art, int light) {
        // A sign painting is 32 x 16 pixels.
        if (art.pixelCount() != PaintingSavedData.PIXELS) {
            // Art of any other size is not drawn, so the indices y * WIDTH + x read below stay
            // within the art.
            return;
        }

        var block = state.getBlock();
        boolean hanging = block instanceof CeilingHangingSignBlock || block instanceof WallHangingSignBlock;
        var transform = new PoseStack();
        // Each sign starts from a fresh stack seeded with the camera-relative pose, so one sign's
        // transforms never leak into the next.
        transform.mulPose(base.last().pose());
        transform.translate(
                key.pos().getX() + 0.5, key.pos().getY() + (hanging ? 0.9375 : 0.5), key.pos().getZ() + 0.5);
        // Every block accepted by draw is a SignBlock.
        float yaw = ((SignBlock) block).getYRotationDegrees(state);
        // Rotating by the negated yaw turns the board toward the sign's facing.
        transform.mulPose(Axis.YP.rotationDegrees(-yaw));
        // Move to the board: hanging signs down, wall signs down and back against the wall.
        if (hanging) {
            transform.translate(0, -0.3125, 0);
        } else if (!(block instanceof StandingSignBlock)) {
            transform.translate(0, -0.3125, -0.4375);
        }
        if (!key.front()) {
            // The back face is reached by turning half a circle, so its columns still run left to
            // right for a viewer behind the sign.
            transform.mulPose(Axis.YP.rotationDegrees(180));
        }
        // Offset to the board face and scale to sign-text units with y pointing down; hanging
        // boards are smaller.
        if (hanging) {
            transform.translate(0, -0.3125, 0.0715);
            // The full 96-unit board width becomes 96 × 5.25 / 576 = 0.875 blocks here, against 96
            // × 6 / 576 = 1 block for other signs; the negative y puts row 0 at the top.
            transform.scale(5.25f / 576, -5.25f / 576, 5.25f / 576);
        } else {
            transform.translate(0, 0.33333334f, 0.0455f);
            transform.scale(6f / 576, -6f / 576, 6f / 576);
        }
        var pose = transform.last();
        for (int y = 0; y < PaintingSavedData.HEIGHT; y++) {
            for (int x = 0; x < PaintingSavedData.WIDTH; x++) {
                int cell = art.cell(y * PaintingSavedData.WIDTH + x);
                if (!CanvasArt.isPainted(cell)) {
                    continue;
                }
                // Column 0 starts at -48 and column 31 ends at -48 + 32 × 3 = 48; rows likewise
                // span -24 to 24.
                float x0 = LEFT + x * PIXEL_SIZE;
                float y0 = TOP + y * PIXEL_SIZE;
                // Quads lie at local depth 0 with a normal along +z, toward the viewer of the
                // chosen face.
                PaintLayer.quad(out, pose, cell, light, x0, y0, x0 + PIXEL_SIZE, y0 + PIXEL_SIZE, 0, 0, 0, 1);
            }
        }
    }
}
