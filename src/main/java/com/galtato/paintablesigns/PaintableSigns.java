/*
 * Entry point the mod loader constructs with its loading context: the four deferred registers for
 * items, entities, data components and painting variants are attached to the mod's bus group, then
 * ModNetwork.register runs.
 */
package com.galtato.paintablesigns;

import com.galtato.paintablesigns.init.ModDataComponents;
import com.galtato.paintablesigns.init.ModEntities;
import com.galtato.paintablesigns.init.ModItems;
import com.galtato.paintablesigns.init.ModPaintingVariants;
import com.galtato.paintablesigns.network.ModNetwork;

import net.minecraftforge.eventbus.api.bus.BusGroup;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

@Mod("paintablesigns")
public final class PaintableSigns
{
    public PaintableSigns(final FMLJavaModLoadingContext context)
    {
        final BusGroup modBusGroup = context.getModBusGroup();
        // Attaching has to happen here, during construction, before the registry events these
        // registers answer are fired.
        ModItems.ITEMS.register(modBusGroup);
        ModEntities.ENTITIES.register(modBusGroup);
        ModDataComponents.COMPONENTS.register(modBusGroup);
        ModPaintingVariants.PAINTING_VARIANTS.register(modBusGroup);
        ModNetwork.register();
    }
}
