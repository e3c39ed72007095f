/*
 * Queues sixteen blank painting variants, one per width and height from 1 to 4 blocks, on a
 * deferred register in the paintablesigns namespace.
 */
package com.galtato.paintablesigns.init;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.decoration.painting.PaintingVariant;
import net.minecraftforge.registries.DeferredRegister;

/**
 * Registers a family of blank painting variants at all sizes from 1x1 to 4x4 blocks.
 */
public final class ModPaintingVariants {
    public static final DeferredRegister<PaintingVariant> PAINTING_VARIANTS =
            DeferredRegister.create(Registries.PAINTING_VARIANT, "paintablesigns");

    static {
        for (int w = 1; w <= 4; w++) {
            for (int h = 1; h <= 4; h++) {
                // The lambda below may capture only effectively final locals, so the loop counters
                // are copied here.
                final int blocksWide = w;
                final int blocksTall = h;
                final String name = "blank_" + w + "x" + h;
                // The supplier is deferred until registration, so w=2, h=3 yields blank_2x3 with
                // asset paintablesigns:blank_2x3.
                PAINTING_VARIANTS.register(name, () -> new PaintingVariant(blocksWide, blocksTall,
                        Identifier.fromNamespaceAndPath("paintablesigns", name)));
            }
        }
    }

    private ModPaintingVariants() {
    }
}
