/*
 * Connects Forge game events to painting streaming, per-player network sessions and the stored
 * painting art. Each server tick drives PaintingStreamer. Login, dimension change and logout reset
 * one player's state, and server stop resets all of it. A right-click on any Painting, not only
 * the mod's own entity, either opens the editor or stamps a canvas design into PaintingSavedData
 * and broadcasts it. Destroying a painting deletes that entry and broadcasts the removal.
 */
package com.galtato.paintablesigns.event;

import com.galtato.paintablesigns.common.PaintPermissions;
import com.galtato.paintablesigns.data.CanvasDesign;
import com.galtato.paintablesigns.data.PaintingSavedData;
import com.galtato.paintablesigns.init.ModDataComponents;
import com.galtato.paintablesigns.init.ModItems;
import com.galtato.paintablesigns.network.ModNetwork;
import com.galtato.paintablesigns.network.PaintingStreamer;

import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.decoration.painting.Painting;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.listener.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Painting streaming and session bookkeeping for players, and the art-application
 * entry point used whenever a painting is right-clicked. */
@Mod.EventBusSubscriber(modid = "paintablesigns", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class CommonEvents
{
    private CommonEvents() {}

    @SubscribeEvent
    public static void onServerTick(final TickEvent.ServerTickEvent.Post event)
    {
        // Runs in the post phase of every server tick, so streaming moves forward once per game
        // tick.
        PaintingStreamer.tick(event.server());
    }

    @SubscribeEvent
    public static void onLogin(final PlayerEvent.PlayerLoggedInEvent event)
    {
        // A fresh login starts streaming from nothing, so this player's streamer state is dropped.
        // The network session is left alone here, unlike in the dimension and logout handlers.
        if (event.getEntity() instanceof ServerPlayer sp) PaintingStreamer.forget(sp);
    }

    @SubscribeEvent
    public static void onDimensionChanged(final PlayerEvent.PlayerChangedDimensionEvent event)
    {
        if (event.getEntity() instanceof ServerPlayer sp)
        {
            // Both the network session and the streaming state are cleared, because the player now
            // sees a different level's paintings.
            ModNetwork.clearSession(sp);
            PaintingStreamer.forget(sp);
        }
    }

    @SubscribeEvent
    public static void onLogout(final PlayerEvent.PlayerLoggedOutEvent event)
    {
        if (event.getEntity() instanceof ServerPlayer sp)
        {
            // Clearing both on logout keeps per-player state from outliving the connection.
            ModNetwork.clearSession(sp);
            PaintingStreamer.forget(sp);
        }
    }

    @SubscribeEvent
    public static void onServerStopping(final ServerStoppingEvent event)
    {
        // Drops all streaming state, so nothing carries over to another server started in the same
        // process.
        PaintingStreamer.reset();
    }

    /**
     * Handles right-clicks on any painting with a paintbrush (opens the editor) or a
     * painted canvas (applies its artwork when the sizes match).
     */
    @SubscribeEvent
    public static boolean onPaintingInteraction(final PlayerInteractEvent.EntityInteractSpecific event)
    {
        // Any Painting qualifies, vanilla ones included. Returning false leaves the event to other
        // handlers.
        if (!(event.getTarget() instanceof Painting painting)) return false;

        final ItemStack stack = event.getItemStack();
        final boolean relevantItem = stack.is(ModItems.PAINTBRUSH.get()) || stack.is(ModItems.PAINTED_CANVAS.get());
        // Checked before the item branches so that neither the brush path nor the canvas path can
        // run for a spectator.
        if (relevantItem && event.getEntity().isSpectator())
        {
            // Spectator must stay a pure viewer even with a paint tool held: never
            // open the editor, never apply art, and cancel the interaction.
            event.setCancellationResult(InteractionResult.FAIL);
            return true;
        }

        if (stack.is(ModItems.PAINTBRUSH.get()))
        {
            // The editor opens only on the server, only for a live painting within 8 blocks (64 is
            // the squared distance), and only when the permission check passes, which may warn the
            // player.
            if (!event.getEntity().level().isClientSide()
                && event.getEntity() instanceof ServerPlayer sp
                && painting.isAlive()
                && sp.distanceToSqr(painting) <= 64.0
                && PaintPermissions.mayPaintOrWarn(sp, painting.blockPosition()))
            {
                ModNetwork.sendEntityEditor(sp, painting);
            }
            // Consume even when the editor is not opened so the click does not
            // fall through to other interaction.
            event.setCancellationResult(InteractionResult.SUCCESS);
            return true;
        }

        if (!stack.is(ModItems.PAINTED_CANVAS.get())) return false;

        // A stack with no design, or an invalid one, is ignored and the click is not consumed.
        final CanvasDesign design = stack.get(ModDataComponents.PAINTED_CANVAS.get());
        if (design == null || !design.valid()) return false;

        // Variant sizes are in blocks and designs are in pixels, 16 per block. For example, a 2x1
        // variant needs a 32x16 design.
        final int targetWidth = painting.getVariant().value().width() * 16;
        final int targetHeight = painting.getVariant().value().height() * 16;

        // Uses the same server, liveness and 8-block checks as the brush path, but calls mayPaint
        // instead of the warning variant.
        if (!event.getEntity().level().isClientSide()
            && event.getEntity() instanceof ServerPlayer sp
            && painting.isAlive() && sp.distanceToSqr(painting) <= 64.0
            && PaintPermissions.mayPaint(sp, painting.blockPosition()))
        {
            if (targetWidth == design.width() && targetHeight == design.height())
            {
                // Records the variant the painting showed before, as its identifier. It is empty
                // when the variant holder has no registry key.
                final Optional<Identifier> oldVariant =
                    painting.getVariant().unwrapKey().map(ResourceKey::identifier);
                final CanvasDesign applied = new CanvasDesign(design.name(), design.width(), design.height(),
                    design.art(), oldVariant);

                // Art is keyed by the painting's UUID. One canvas is used up unless the player has
                // infinite materials, and the update is then broadcast for the level.
                PaintingSavedData.get(sp.level()).putEntity(painting.getUUID(), applied);
                if (!sp.hasInfiniteMaterials()) stack.shrink(1);
                ModNetwork.broadcastEntityUpdate(sp.level(), painting.getUUID(), applied);
                sp.sendOverlayMessage(Component.translatable("message.paintablesigns.applied", applied.name()));
            }
            else
            {
                // Sizes are reported back in blocks. For example, a 32x16 design on a 1x1 frame
                // reports 2x1 against 1x1.
                sp.sendOverlayMessage(Component.translatable("message.paintablesigns.size_mismatch",
                    design.width() / 16, design.height() / 16, targetWidth / 16, targetHeight / 16));
            }
        }

        // Intent was an application either way (even a size mismatch, which shows
        // an overlay) and must not fall through to other interaction, so consume
        // the click in both the applied and rejected case.
        event.setCancellationResult(InteractionResult.SUCCESS);
        return true;
    }

    @SubscribeEvent
    public static void onPaintingRemoved(final EntityLeaveLevelEvent event)
    {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        if (!(event.getEntity() instanceof Painting painting)) return;

        // The reason is null for an entity that has not been removed. Reasons that do not destroy,
        // such as chunk unloads, keep the stored art so the painting shows it again later.
        final Entity.RemovalReason reason = painting.getRemovalReason();
        if (reason != null && reason.shouldDestroy())
        {
            PaintingSavedData.get(level).removeEntity(painting.getUUID());
            ModNetwork.broadcastEntityRemoval(level, painting.getUUID());
        }
    }
}
