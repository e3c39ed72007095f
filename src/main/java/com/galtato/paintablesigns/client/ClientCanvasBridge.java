package com.galtato.paintablesigns.client;

import com.galtato.paintablesigns.PaintableSigns;

import java.util.UUID;

import net.minecraft.class_1799;
import net.minecraft.class_2960;

/**
 * Creates canvas stacks for a given UUID and variant. Until a picker is set,
 * it hands out a plain blank canvas.
 */
public final class ClientCanvasBridge {
    @FunctionalInterface
    public interface Picker {
        class_1799 create(UUID uuid, class_2960 variant);
    }

    /**
     * The default ignores both arguments and builds a fresh blank canvas stack on every call, so
     * no two callers share one stack.
     */
    private static Picker picker = (uuid, variant) -> new class_1799(PaintableSigns.BLANK_CANVAS);

    private ClientCanvasBridge() {
    }

    public static void setPicker(Picker value) {
        picker = value;
    }

    /**
     * Every call goes through whichever picker was set most recently.
     */
    public static class_1799 pick(UUID uuid, class_2960 variant) {
        return picker.create(uuid, variant);
    }
}
