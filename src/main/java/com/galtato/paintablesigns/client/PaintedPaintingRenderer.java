package com.galtato.paintablesigns.client;

import com.galtato.paintablesigns.data.CanvasArt;
import com.galtato.paintablesigns.net.ModNetworking;

import net.minecraft.class_1534;
import net.minecraft.class_1535;
import net.minecraft.class_2960;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_5617;
import net.minecraft.class_7833;
import net.minecraft.class_897;
import net.minecraft.class_928;

/**
 * Wraps the vanilla painting renderer: the frame and backing are drawn by
 * delegating to the vanilla logic, then the synced pixel grid is painted over
 * the art quad. State lives only in the {@link ClientPaintingStore}, synced
 * from the server — same as sign painting.
 *
 * <p>The grid is drawn only when its size matches the painting variant, one
 * cell per sixteenth of a block.</p>
 */
public final class PaintedPaintingRenderer extends class_897<class_1534> {
    private final class_928 vanilla;

    public PaintedPaintingRenderer(class_5617.class_5618 context) {
        super(context);
        this.vanilla = new class_928(context);
    }

    @Override
    public void method_3936(class_1534 painting, float entityYaw, float partialTick, class_4587 poseStack,
                            class_4597 bufferSource, int packedLight) {
        // Frame + backing, via vanilla logic
        vanilla.method_4075(painting, entityYaw, partialTick, poseStack, bufferSource, packedLight);

        // The stored entry must match this painting's current size.
        ModNetworking.EntityPaintingEntry entry = ClientPaintingStore.get(painting.method_5667());
        if (entry == null) {
            return;
        }
        // Sixteen cells per block, so a 2x1 variant needs a 32x16 grid of 512 cells.
        int w = painting.method_43404().comp_349().comp_2670() * 16;
        int h = painting.method_43404().comp_349().comp_2671() * 16;
        CanvasArt art = entry.art();
        // A mismatch, such as an entry left over from another variant, skips only the overlay; the
        // frame is already drawn.
        if (entry.width() != w || entry.height() != h || art.pixelCount() != w * h) {
            return;
        }

        // Mirror vanilla's rotation; quads face nx=0,ny=0,nz=−1
        poseStack.method_22903();
        poseStack.method_22907(class_7833.field_40716.rotationDegrees(180.0F - entityYaw));

        class_4587.class_4665 entryPose = poseStack.method_23760();
        class_4588 consumer = PaintLayer.buffer(bufferSource);

        // Half the size in blocks, for example w = 32 gives 1.0, so the grid is centred on the
        // entity.
        float right = w / 32.0F;
        float top = h / 32.0F;
        float p = 1.0F / 16.0F;
        // Puts the paint slightly in front of the art on the face pointing toward negative Z.
        float zOffset = -0.0330f;

        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int cell = art.cell(y * w + x);
                if (!CanvasArt.isPainted(cell)) {
                    continue;
                }
                // Columns count leftward from the right edge because the quads face negative Z, so
                // cell x = 0 covers right - p to right.
                float x1 = right - x * p;
                float x0 = x1 - p;
                float y1 = top - y * p;
                float y0 = y1 - p;
                PaintLayer.quad(consumer, entryPose, cell, packedLight, x0, y0, x1, y1, zOffset, 0.0f, 0.0f, -1.0f);
            }
        }

        poseStack.method_22909();
    }

    @Override
    public class_2960 method_3931(class_1534 painting) {
        return vanilla.method_4077(painting);
    }
}
