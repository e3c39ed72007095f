/*
 * Draws each painted hanging sign face as a grid of coloured quads after the vanilla renderer has
 * drawn the sign. It reads the front and back CanvasArt for the block position from
 * ClientPaintingStore, and it sets the pose once for the board. drawFace then emits one PaintLayer
 * quad per painted cell, turning 180 degrees first for the back face.
 */
package com.galtato.paintablesigns.client;

import com.galtato.paintablesigns.data.CanvasArt;

import net.minecraft.class_2478;
import net.minecraft.class_2680;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_5614;
import net.minecraft.class_7717;
import net.minecraft.class_7761;
import net.minecraft.class_7833;
import net.minecraft.class_827;

/**
 * Wraps the vanilla hanging sign renderer and draws the 32x16 paint canvas
 * over both faces of the board, using the paintings held in the
 * {@link ClientPaintingStore}.
 */
public final class PaintedHangingSignRenderer implements class_827<class_7717> {
    private final class_7761 vanilla;

    public PaintedHangingSignRenderer(class_5614.class_5615 context) {
        this.vanilla = new class_7761(context);
    }

    @Override
    public void method_3569(class_7717 blockEntity, float partialTick, class_4587 poseStack,
                            class_4597 bufferSource, int packedLight, int packedOverlay) {
        // Vanilla drawing comes first so that the paint quads are layered over the finished board.
        vanilla.method_23083(blockEntity, partialTick, poseStack, bufferSource, packedLight, packedOverlay);
        CanvasArt front = ClientPaintingStore.get(blockEntity.method_11016().method_10063(), true);
        CanvasArt back = ClientPaintingStore.get(blockEntity.method_11016().method_10063(), false);
        // With nothing painted on either face, the method returns before any pose changes.
        if (front == null && back == null) {
            return;
        }
        class_2680 state = blockEntity.method_11010();
        // The rotation below needs the block's method_49814 angle, so other block types are
        // skipped.
        if (!(state.method_26204() instanceof class_2478 block)) {
            return;
        }
        poseStack.method_22903();
        // Move to the block centre near the top, turn with the sign, then drop down to the board.
        poseStack.method_46416(0.5F, 0.9375F, 0.5F);
        poseStack.method_22907(class_7833.field_40716.rotationDegrees(-block.method_49814(state)));
        poseStack.method_46416(0.0F, -0.3125F, 0.0F);
        if (front != null) {
            drawFace(poseStack, bufferSource, front, false, packedLight);
        }
        if (back != null) {
            drawFace(poseStack, bufferSource, back, true, packedLight);
        }
        poseStack.method_22909();
    }

    private static void drawFace(class_4587 pose, class_4597 buffers, CanvasArt art, boolean back, int packedLight) {
        // Only a 32x16 grid (512 cells) matches the board; any other size is skipped rather than
        // indexed out of range.
        if (art.pixelCount() != 512) {
            return;
        }
        pose.method_22903();
        if (back) {
            pose.method_22907(class_7833.field_40716.rotationDegrees(180.0F));
        }
        // The z offset sets the paint in front of the board surface. The back face is turned 180
        // degrees first, so the same offset lands it on the opposite side.
        pose.method_46416(0.0F, -0.3125F, 0.0715F);
        // At this scale, the grid's 96 by 48 units cover 0.875 by 0.4375 blocks. The negative Y
        // scale makes row 0 sit at the top and later rows go downward.
        pose.method_22905(0.009114583F, -0.009114583F, 0.009114583F);
        class_4587.class_4665 entry = pose.method_23760();
        class_4588 consumer = PaintLayer.buffer(buffers);
        float size = 3.0F;
        float left = -48.0F;
        float top = -24.0F;
        // Cells are read row-major: the cell at x=5, y=2 is index 2*32+5=69. It is drawn from
        // x0=-48+5*3=-33 to -30 and from y0=-24+2*3=-18 to -15.
        for (int y = 0; y < 16; y++) {
            for (int x = 0; x < 32; x++) {
                int cell = art.cell(y * 32 + x);
                // Unpainted cells emit no quad, so the vanilla board shows through them.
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
        // A fixed 64 is returned for every block entity.
        return 64;
    }
}
