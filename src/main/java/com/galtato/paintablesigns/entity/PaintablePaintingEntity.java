package com.galtato.paintablesigns.entity;

import com.galtato.paintablesigns.client.ClientPaintings;
import com.galtato.paintablesigns.data.CanvasDesign;
import com.galtato.paintablesigns.data.PaintingSavedData;
import com.galtato.paintablesigns.init.ModDataComponents;
import com.galtato.paintablesigns.init.ModEntities;
import com.galtato.paintablesigns.init.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.decoration.painting.Painting;
import net.minecraft.world.entity.decoration.painting.PaintingVariant;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.gamerules.GameRules;

import org.jspecify.annotations.Nullable;

/**
 * {@link Painting} whose artwork is stored server-side in saved data instead of
 * an immutable {@code PaintingVariant} data-pack entry.
 */
public final class PaintablePaintingEntity extends Painting
{
    /** Captured in {@link #remove} so {@link #canvasDrop} can still read the
     * artwork after the saved-data entry has been removed. */
    private CanvasDesign artworkBeforeRemoval;

    public PaintablePaintingEntity(final EntityType<? extends Painting> type, final Level level)
    {
        super(type, level);
    }

    /** Places a painting at the given position, facing and backing variant. */
    public PaintablePaintingEntity(final Level level, final BlockPos pos, final Direction dir,
        final Holder<PaintingVariant> backingVariant)
    {
        super(ModEntities.PAINTABLE_PAINTING.get(), level);
        // The position and variant must be set before setDirection, because the painting's
        // bounding box is recalculated from both.
        this.pos = pos;
        this.setComponent(DataComponents.PAINTING_VARIANT, backingVariant);
        this.setDirection(dir);
    }

    @Override
    public void remove(final Entity.RemovalReason reason)
    {
        // Captures only once, only on a destroying removal (not unload or a dimension change), and
        // only server-side where saved data exists.
        if (this.artworkBeforeRemoval == null && reason.shouldDestroy() && this.level() instanceof ServerLevel serverLevel)
        {
            final PaintingSavedData data = PaintingSavedData.get(serverLevel);
            if (data.hasEntity(this.getUUID()))
            {
                // Saved art is sized in pixels, 16 per block: a 2x1 variant asks for 32x16.
                this.artworkBeforeRemoval = data.getEntity(this.getUUID(),
                    this.getVariant().value().width() * 16, this.getVariant().value().height() * 16);
            }
        }

        // The artwork has to be read before this call, because once removal completes the
        // saved-data entry is expected to be gone.
        super.remove(reason);
    }

    /** Item dropped when the frame is destroyed; also what pick-block yields from
     * the server's own view.  Falls back to a blank canvas when no artwork is stored. */
    public ItemStack canvasDrop()
    {
        // The captured copy wins, because during a drop the saved-data entry may already have been
        // deleted.
        if (this.artworkBeforeRemoval != null)
        {
            return paintedStack(this.artworkBeforeRemoval);
        }
        if (this.level() instanceof ServerLevel serverLevel)
        {
            final PaintingSavedData data = PaintingSavedData.get(serverLevel);
            if (data.hasEntity(this.getUUID()))
            {
                return paintedStack(data.getEntity(this.getUUID(),
                    this.getVariant().value().width() * 16, this.getVariant().value().height() * 16));
            }
        }
        // This is also the result on the client, which never has saved data.
        return new ItemStack(ModItems.BLANK_CANVAS.get());
    }

    /**
     * The design is attached as is, with no validity check.
     */
    public static ItemStack paintedStack(final CanvasDesign design)
    {
        final ItemStack stack = new ItemStack(ModItems.PAINTED_CANVAS.get());
        stack.set(ModDataComponents.PAINTED_CANVAS.get(), design);
        return stack;
    }

    /** Like vanilla's painting drop, but drops {@link #canvasDrop} instead. */
    public void dropItem(final ServerLevel level, final @Nullable Entity destroyedBy)
    {
        // With entity drops off there is neither a sound nor an item.
        if (!level.getGameRules().get(GameRules.ENTITY_DROPS)) return;
        this.playSound(SoundEvents.PAINTING_BREAK, 1.0F, 1.0F);
        // Players with infinite materials hear the break but get no item.
        if (destroyedBy instanceof Player player && player.hasInfiniteMaterials()) return;
        this.spawnAtLocation(level, this.canvasDrop());
    }

    /** On the client, uses the artwork the client already knows when available. */
    public ItemStack getPickResult()
    {
        // A null from the client cache means the artwork is not known there yet, so fall back.
        if (this.level().isClientSide())
        {
            final ItemStack clientStack = ClientPaintings.canvasStack(this.getUUID());
            if (clientStack != null) return clientStack;
        }
        return this.canvasDrop();
    }
}
