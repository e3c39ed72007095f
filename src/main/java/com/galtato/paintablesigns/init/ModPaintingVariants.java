package com.galtato.paintablesigns.init;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.decoration.PaintingVariant;
import net.minecraftforge.registries.DeferredRegister;

/**
 * Registers a family of blank painting variants at all sizes from 1x1 to 4x4 blocks.
 */
public final class ModPaintingVariants {
    public static final DeferredRegister<PaintingVariant> PAINTING_VARIANTS =
            DeferredRegister.create(Registries.f_256836_, "paintablesigns");

    static {
        for (int w = 1; w <= 4; w++) {
            for (int h = 1; h <= 4; h++) {
                final int blocksWide = w;
                final int blocksTall = h;
                final int width = blocksWide * 16;
                final int height = blocksTall * 16;
                PAINTING_VARIANTS.register("blank_" + w + "x" + h, () -> new PaintingVariant(width, height));
            }
        }
    }

    private ModPaintingVariants() {
    }
}
