/*
 * Registers the entity type for the paintable painting under the paintablesigns namespace.
 */
package com.galtato.paintablesigns.init;

import com.galtato.paintablesigns.entity.PaintablePaintingEntity;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModEntities
{
    private ModEntities() {}

    /**
     * Built ahead of time because the entity type builder needs the resource key.
     */
    private static final ResourceKey<EntityType<?>> PAINTABLE_PAINTING_KEY =
        ResourceKey.create(Registries.ENTITY_TYPE, Identifier.fromNamespaceAndPath("paintablesigns", "paintable_painting"));

    public static final DeferredRegister<EntityType<?>> ENTITIES =
        DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "paintablesigns");

    /**
     * The 0.5 size is only the registered default, since a painting's real box comes from its
     * variant. Clients track it within 10 chunks, and the Integer.MAX_VALUE interval means no
     * periodic position updates are sent, which suits an entity that never moves.
     */
    public static final RegistryObject<EntityType<PaintablePaintingEntity>> PAINTABLE_PAINTING = ENTITIES.register(
        "paintable_painting",
        () -> EntityType.Builder.of(PaintablePaintingEntity::new, MobCategory.MISC)
            .sized(0.5f, 0.5f)
            .clientTrackingRange(10)
            .updateInterval(Integer.MAX_VALUE)
            .build(PAINTABLE_PAINTING_KEY)
    );
}
