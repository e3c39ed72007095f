package com.galtato.paintablesigns.client;

import com.galtato.paintablesigns.data.CanvasArt;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;

/**
 * Shared render type and quad emitter for painted pixels: a white texture tinted by vertex color.
 */
public final class PaintLayer {
    /**
     * A flat white texture, tinted per vertex.
     */
    private static final Identifier WHITE = Identifier.fromNamespaceAndPath("paintablesigns", "textures/misc/white.png");

    private PaintLayer() {
    }

    /**
     * Cutout entity render type over the white texture.
     */
    public static RenderType renderType() {
        return RenderTypes.entityCutout(WHITE);
    }

    /**
     * Glow-ink cells are full-bright; plain ink keeps the given lighting.
     */
    public static int light(int cell, int packedLight) {
        // 15728880 packs block and sky light both at level 15, so glowing cells ignore their
        // surroundings.
        return CanvasArt.isGlowing(cell) ? 15728880 : packedLight;
    }

    /**
     * Emits one colored quad for a cell between the given corners, at depth {@code z}.
     */
    public static void quad(
            VertexConsumer out,
            PoseStack.Pose pose,
            int cell,
            int packedLight,
            float x0,
            float y0,
            float x1,
            float y1,
            float z,
            float nx,
            float ny,
            float nz) {
        // Only the low 24 bits are used as colour; alpha is always 255, so paint is fully opaque.
        int rgb = CanvasArt.rgb(cell);
        int r = rgb >> 16 & 0xFF;
        int g = rgb >> 8 & 0xFF;
        int b = rgb & 0xFF;
        // Light is resolved once per quad, so all four corners share it.
        int light = light(cell, packedLight);
        // Corners run round the quad in order; swapping two would twist it into a bow-tie.
        corner(out, pose, x0, y0, z, r, g, b, light, nx, ny, nz);
        corner(out, pose, x1, y0, z, r, g, b, light, nx, ny, nz);
        corner(out, pose, x1, y1, z, r, g, b, light, nx, ny, nz);
        corner(out, pose, x0, y1, z, r, g, b, light, nx, ny, nz);
    }

    private static void corner(
            VertexConsumer out,
            PoseStack.Pose pose,
            float x,
            float y,
            float z,
            int r,
            int g,
            int b,
            int light,
            float nx,
            float ny,
            float nz) {
        // Every vertex samples the centre of the white texture.
        out.addVertex(pose, x, y, z)
                .setColor(r, g, b, 255)
                .setUv(0.5f, 0.5f)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(light)
                .setNormal(pose, nx, ny, nz);
    }
}
