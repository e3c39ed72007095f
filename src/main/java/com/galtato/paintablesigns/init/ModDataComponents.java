/*
 * Registers the painted_canvas data component, which attaches a CanvasDesign to item stacks so the
 * artwork travels with a painted canvas.
 */
package com.galtato.paintablesigns.init;

import com.galtato.paintablesigns.data.CanvasDesign;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.Registries;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

public final class ModDataComponents
{
    private ModDataComponents() {}

    public static final DeferredRegister<DataComponentType<?>> COMPONENTS =
        DeferredRegister.create(Registries.DATA_COMPONENT_TYPE, "paintablesigns");

    /**
     * The codec lets the design be saved with the stack, the stream codec sends it to clients, and
     * cacheEncoding reuses the encoded form instead of re-encoding the same design.
     */
    public static final RegistryObject<DataComponentType<CanvasDesign>> PAINTED_CANVAS = COMPONENTS.register(
        "painted_canvas",
        () -> DataComponentType.<CanvasDesign>builder()
            .persistent(CanvasDesign.CODEC)
            .networkSynchronized(CanvasDesign.STREAM_CODEC)
            .cacheEncoding()
            .build()
    );
}
