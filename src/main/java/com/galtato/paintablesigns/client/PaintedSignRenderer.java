/*
 * Draws each painted standing or wall sign face as a grid of coloured quads after the vanilla sign
 * renderer has drawn the board and text. It looks up the front and back CanvasArt for the block
 * position in ClientPaintingStore. It places the pose at the block centre, turned by the sign's
 * angle, and moves it further for wall signs. drawFace then emits one PaintLayer quad per painted
 * cell on each face.
 */
package com.galtato.paintablesigns.client;

import com.galtato.paintablesigns.data.CanvasArt;

import net.minecraft.class_2478;
import net.minecraft.class_2508;
import net.minecraft.class_2625;
import net.minecraft.class_2680;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_5614;
import net.minecraft.class_7833;
import net.minecraft.class_827;
import net.minecraft.class_837;

/**
 * Wraps the vanilla sign renderer: the board and text are drawn by delegating
 * to the vanilla logic, then the 32x16 pixel grid is painted over both faces.
 * State lives only in the {@link ClientPaintingStore}, synced from the server
 * — same as painting.
 */
public final class PaintedSignRenderer implements class_827<class_2625> {
    private final class_837 vanilla;

    public PaintedSignRenderer(class_5614.class_5615 context) {
        this.vanilla = new class_837(context);
    }

    @Override
    public void method_3569(class_2625 blockEntity, float partialTick, class_4587 poseStack,
                            class_4597 bufferSource, int packedLight, int packedOverlay) {
        // Vanilla drawing comes first so that the paint covers the board and its text.
        vanilla.method_23083(blockEntity, partialTick, poseStack, bufferSource, packedLight, packedOverlay);
        CanvasArt front = ClientPaintingStore.get(blockEntity.method_11016().method_10063(), true);
        CanvasArt back = ClientPaintingStore.get(blockEntity.method_11016().method_10063(), false);
        // With nothing painted on either face, the method returns before any pose changes.
        if (front == null && back == null) {
            return;
        }
        class_2680 state = blockEntity.method_11010();
        // The method_49814 rotation angle is only available on this block type, so other blocks
        // are skipped.
        if (!(state.method_26204() instanceof class_2478 block)) {
            return;
        }
        poseStack.method_22903();
        // Block centre, turned with the sign; non-standing signs move down and back onto the wall
        poseStack.method_46416(0.5F, 0.5F, 0.5F);
        poseStack.method_22907(class_7833.field_40716.rotationDegrees(-block.method_49814(state)));
        // Standing signs stay at the block centre. Every other sign type is shifted 0.3125 down
        // and 0.4375 back so the board sits against the wall.
        if (!(block instanceof class_2508)) {
            poseStack.method_46416(0.0F, -0.3125F, -0.4375F);
        }
        if (front != null) {
            drawFace(poseStack, bufferSource, front, false, packedLight);
        }
        if (back != null) {
            drawFace(poseStack, bufferSource, back, true, packedLight);
        }
        poseStack.method_22909();
    }

    private static void drawFace(class_4587 pose, class_4597 buffers, CanvasArt art, boolean back, int packedLight) {
        // Only a 32x16 grid (512 cells) is drawn; a canvas of any other size is ignored.
        if (art.pixelCount() != 512) {
            return;
        }
        pose.method_22903();
        if (back) {
            pose.method_22907(class_7833.field_40716.rotationDegrees(180.0F));
        }
        // The lift and z offset put the paint on the board face. For the back face, the preceding
        // 180-degree turn mirrors the same offset onto the other side.
        pose.method_46416(0.0F, 0.33333334F, 0.0455F);
        // The scale is 1/96, so the 96-unit-wide, 48-unit-tall grid spans exactly 1 by 0.5 blocks.
        // The negative Y scale makes rows run downward.
        pose.method_22905(0.010416667F, -0.010416667F, 0.010416667F);
        class_4587.class_4665 entry = pose.method_23760();
        class_4588 consumer = PaintLayer.buffer(buffers);
        float size = 3.0F;
        float left = -48.0F;
        float top = -24.0F;
        // The cell index is y*32+x. For example, cell 40 (x=8, y=1) spans x from -24 to -21 and y
        // from -21 to -18 in grid units.
        for (int y = 0; y < 16; y++) {
            for (int x = 0; x < 32; x++) {
                int cell = art.cell(y * 32 + x);
                // Unpainted cells are skipped, so the board and text stay visible there.
                if (!CanvasArt.isPainted(cell)) {
                    continue;
                }
                float x0 = left + x * size;
                float y0 = top + y * size;
                PaintLayer.quad(consumer, entry, cell, packedLight, x0, y0, x0 + size, y0 + size, 0.0f, 0.0f, 0.0f, 1.0f);
            }
        }
        pose.method_22909();
    }

    @Override
    public int method_33893() {
        // A fixed 64 is returned for every sign.
        return 64;
    }
}
