/*
 * Registers the mod's three items: paintbrush, painted canvas and blank canvas. Each item's
 * properties get an id from the same name it is registered under.
 */
package com.galtato.paintablesigns.init;

import com.galtato.paintablesigns.item.BlankCanvasItem;
import com.galtato.paintablesigns.item.PaintbrushItem;
import com.galtato.paintablesigns.item.PaintedCanvasItem;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModItems
{
    private ModItems() {}

    /**
     * Turns a short name into an item key in the paintablesigns namespace. The name must equal the
     * one passed to ITEMS.register, or the item's id and its registry name disagree.
     */
    private static ResourceKey<Item> key(final String name)
    {
        return ResourceKey.create(Registries.ITEM, Identifier.fromNamespaceAndPath("paintablesigns", name));
    }

    public static final DeferredRegister<Item> ITEMS =
        DeferredRegister.create(ForgeRegistries.ITEMS, "paintablesigns");

    /**
     * Limited to one per stack.
     */
    public static final RegistryObject<Item> PAINTBRUSH = ITEMS.register(
        "paintbrush",
        () -> new PaintbrushItem(new Item.Properties().setId(key("paintbrush")).stacksTo(1))
    );

    /**
     * Canvases stack to 16, but painted ones merge only when their stored CanvasDesign components
     * are equal, so different artworks stay in separate stacks.
     */
    public static final RegistryObject<Item> PAINTED_CANVAS = ITEMS.register(
        "painted_canvas",
        () -> new PaintedCanvasItem(new Item.Properties().setId(key("painted_canvas")).stacksTo(16))
    );

    public static final RegistryObject<Item> BLANK_CANVAS = ITEMS.register(
        "blank_canvas",
        () -> new BlankCanvasItem(new Item.Properties().setId(key("blank_canvas")).stacksTo(16))
    );
}
