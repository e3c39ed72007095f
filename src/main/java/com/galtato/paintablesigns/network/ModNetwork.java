/*
 * Sets up the mod's network channel and eight packet types that sync painted sign sides and
 * painting entities between server and client and carry the edit round trip. Opening an editor
 * first records a per-player session in EDITING or ENTITY_EDITING and then sends an open packet. A
 * client save is accepted only if it matches that session, which it also consumes, and passes
 * distance, permission and shape checks; it is then stored in PaintingSavedData and passed to
 * PaintingStreamer. Snapshot packets carry batches with a reset flag, and update packets carry a
 * single change or removal. Both session maps are static, shared by every player and keyed by
 * player UUID.
 */
package com.galtato.paintablesigns.network;

import com.galtato.paintablesigns.common.PaintPermissions;
import com.galtato.paintablesigns.data.CanvasArt;
import com.galtato.paintablesigns.data.CanvasDesign;
import com.galtato.paintablesigns.data.PaintingKey;
import com.galtato.paintablesigns.data.PaintingSavedData;
import com.galtato.paintablesigns.entity.PaintablePaintingEntity;
import com.galtato.paintablesigns.init.ModDataComponents;
import com.galtato.paintablesigns.init.ModItems;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.decoration.painting.Painting;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraftforge.event.network.CustomPayloadEvent;
import net.minecraftforge.network.ChannelBuilder;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.SimpleChannel;

public final class ModNetwork {
    /**
     * Both sides announce this value when the channel is negotiated, so it has to change whenever
     * any packet layout below changes.
     */
    private static final int PROTOCOL_VERSION = 5;
    public static final SimpleChannel CHANNEL = ChannelBuilder.named(Identifier.fromNamespaceAndPath("paintablesigns", "main")).networkProtocolVersion(PROTOCOL_VERSION).simpleChannel();
    /**
     * Player UUID to the sign side last offered for editing. A save always removes the entry, so
     * each editor opening allows at most one save attempt, and opening another sign replaces it.
     */
    private static final Map<UUID,PaintingKey> EDITING = new HashMap<>();
    /**
     * Player UUID to the painting session last offered for editing, consumed by the first
     * SaveEntityPaintingPacket exactly like EDITING.
     */
    private static final Map<UUID,EntitySession> ENTITY_EDITING = new HashMap<>();

    // What the server expects back from a player's open painting editor
    private record EntitySession(UUID entityId, Identifier dimension, int width, int height, Identifier variantId, boolean locked, String lockedName) {}

    private ModNetwork() {}

    /**
     * Binds the message ids 0 to 7 and their directions, so it has to run before any send method
     * here is used. Each decoder must read fields in exactly the order its encoder writes them, or
     * every later field in the buffer is misread.
     */
    public static void register() {
        CHANNEL.messageBuilder(OpenEditorPacket.class, 0, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(OpenEditorPacket::encode)
                .decoder(OpenEditorPacket::new)
                .consumerMainThread(OpenEditorPacket::handle)
                .add();
        CHANNEL.messageBuilder(SnapshotPacket.class, 1, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(SnapshotPacket::encode)
                .decoder(SnapshotPacket::new)
                .consumerMainThread(SnapshotPacket::handle)
                .add();
        CHANNEL.messageBuilder(SavePaintingPacket.class, 2, NetworkDirection.PLAY_TO_SERVER)
                .encoder(SavePaintingPacket::encode)
                .decoder(SavePaintingPacket::new)
                .consumerMainThread(SavePaintingPacket::handle)
                .add();
        CHANNEL.messageBuilder(OpenEntityEditorPacket.class, 3, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(OpenEntityEditorPacket::encode)
                .decoder(OpenEntityEditorPacket::new)
                .consumerMainThread(OpenEntityEditorPacket::handle)
                .add();
        CHANNEL.messageBuilder(EntitySnapshotPacket.class, 4, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(EntitySnapshotPacket::encode)
                .decoder(EntitySnapshotPacket::new)
                .consumerMainThread(EntitySnapshotPacket::handle)
                .add();
        CHANNEL.messageBuilder(SaveEntityPaintingPacket.class, 5, NetworkDirection.PLAY_TO_SERVER)
                .encoder(SaveEntityPaintingPacket::encode)
                .decoder(SaveEntityPaintingPacket::new)
                .consumerMainThread(SaveEntityPaintingPacket::handle)
                .add();
        CHANNEL.messageBuilder(SignUpdatePacket.class, 6, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(SignUpdatePacket::encode)
                .decoder(SignUpdatePacket::new)
                .consumerMainThread(SignUpdatePacket::handle)
                .add();
        CHANNEL.messageBuilder(EntityUpdatePacket.class, 7, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(EntityUpdatePacket::encode)
                .decoder(EntityUpdatePacket::decode)
                .consumerMainThread(EntityUpdatePacket::handle)
                .add();
    }

    /**
     * The session is stored before the packet goes out, so the client's save reply can be matched
     * against it.
     */
    public static void sendEditor(ServerPlayer player, BlockPos pos, boolean front, CanvasArt art) {
        EDITING.put(player.getUUID(), new PaintingKey(pos, front));
        CHANNEL.send(new OpenEditorPacket(player.level().dimension().identifier(), pos, front, art), PacketDistributor.PLAYER.with(player));
    }

    /**
     * Sends empty batches with reset set for both sign and entity paintings of the given
     * dimension, each as its own packet.
     */
    public static void sendReset(ServerPlayer player, Identifier dimension) {
        CHANNEL.send(new SnapshotPacket(dimension, Map.of(), true), PacketDistributor.PLAYER.with(player));
        CHANNEL.send(new EntitySnapshotPacket(dimension, Map.of(), true), PacketDistributor.PLAYER.with(player));
    }

    public static void sendSignBatch(ServerPlayer player, Identifier dimension, Map<PaintingKey,CanvasArt> batch) {
        CHANNEL.send(new SnapshotPacket(dimension, batch, false), PacketDistributor.PLAYER.with(player));
    }

    public static void sendEntityBatch(ServerPlayer player, Identifier dimension, Map<UUID,CanvasDesign> batch) {
        CHANNEL.send(new EntitySnapshotPacket(dimension, batch, false), PacketDistributor.PLAYER.with(player));
    }

    public static void sendSignUpdate(ServerPlayer player, Identifier dimension, PaintingKey key, CanvasArt art) {
        CHANNEL.send(new SignUpdatePacket(dimension, key.pos(), key.front(), art), PacketDistributor.PLAYER.with(player));
    }
    /**
     * Signs have no removal packet; removal is an ordinary update carrying empty art of the
     * standard PIXELS size.
     */
    public static void sendSignRemoval(ServerPlayer player, Identifier dimension, PaintingKey key) { sendSignUpdate(player, dimension, key, CanvasArt.empty(PaintingSavedData.PIXELS)); }
    public static void sendEntityUpdate(ServerPlayer player, Identifier dimension, UUID id, CanvasDesign design) {
        CHANNEL.send(new EntityUpdatePacket(dimension, id, true, design.width(), design.height(), design.name(), design.art(), design.backingVariant()), PacketDistributor.PLAYER.with(player));
    }
    /**
     * present=false makes encode skip every later field, so the zero sizes, empty name and empty
     * art are never written.
     */
    public static void sendEntityRemoval(ServerPlayer player, Identifier dimension, UUID id) { CHANNEL.send(new EntityUpdatePacket(dimension, id, false, 0, 0, "", CanvasArt.empty(0), Optional.empty()), PacketDistributor.PLAYER.with(player)); }

    /**
     * Canvas size is the variant size times 16. For example, a 4 by 2 variant gives a 64 by 32
     * pixel canvas, and the save is later checked against these same numbers. orElseThrow throws
     * if the variant holder has no registry key.
     */
    public static void sendEntityEditor(ServerPlayer player, Painting painting) {
        int width = painting.getVariant().value().width() * 16, height = painting.getVariant().value().height() * 16;
        CanvasDesign design = PaintingSavedData.get(player.level()).getEntity(painting.getUUID(), width, height);
        Identifier variantId = painting.getVariant().unwrapKey().orElseThrow().identifier();
        // Locked only for this mod's own painting entity that already has a saved design; the
        // session keeps the current name so a locked save cannot rename it.
        boolean locked = painting instanceof PaintablePaintingEntity && PaintingSavedData.get(player.level()).hasEntity(painting.getUUID());
        ENTITY_EDITING.put(player.getUUID(), new EntitySession(painting.getUUID(), player.level().dimension().identifier(), width, height, variantId, locked, design.name()));
        CHANNEL.send(new OpenEntityEditorPacket(player.level().dimension().identifier(), painting.getUUID(), width, height, design.name(), design.art(), variantId, locked), PacketDistributor.PLAYER.with(player));
    }

    /**
     * Broadcasts hand off to PaintingStreamer instead of sending on CHANNEL directly.
     */
    public static void broadcastSignUpdate(ServerLevel level, PaintingKey key, CanvasArt art) { PaintingStreamer.onSignChanged(level, key, art); }
    public static void broadcastEntityUpdate(ServerLevel level, UUID id, CanvasDesign design) { PaintingStreamer.onEntityChanged(level, id, design); }
    public static void broadcastEntityRemoval(ServerLevel level, UUID id) { PaintingStreamer.onEntityRemoved(level, id); }
    /**
     * Drops both kinds of pending session, so a later save from this player is rejected until an
     * editor is opened again.
     */
    public static void clearSession(ServerPlayer player) { EDITING.remove(player.getUUID()); ENTITY_EDITING.remove(player.getUUID()); }

    /**
     * Wire order is dimension, position, side flag, then art read against the fixed sign size
     * PIXELS.
     */
    public record OpenEditorPacket(Identifier dimension, BlockPos pos, boolean front, CanvasArt art) {
        OpenEditorPacket(FriendlyByteBuf buf) {
            this(buf.readIdentifier(), buf.readBlockPos(), buf.readBoolean(), CanvasArt.read(buf, PaintingSavedData.PIXELS));
        }
        void encode(FriendlyByteBuf buf) {
            buf.writeIdentifier(dimension); buf.writeBlockPos(pos); buf.writeBoolean(front); art.write(buf);
        }
        void handle(CustomPayloadEvent.Context context) {
            ClientPacketHandlers.openEditor(dimension, pos, front, art);
            context.setPacketHandled(true);
        }
    }

    /**
     * Names are limited to 192 characters on both write and read, and art may be as large as
     * CanvasArt.MAX_PIXELS. handle rebuilds a CanvasDesign and opens the editor only if it is
     * valid; an invalid one is dropped silently but still marked handled.
     */
    public record OpenEntityEditorPacket(Identifier dimension, UUID entityId, int width, int height, String name, CanvasArt art, Identifier variantId, boolean locked) {
        OpenEntityEditorPacket(FriendlyByteBuf buf) { this(buf.readIdentifier(), buf.readUUID(), buf.readVarInt(), buf.readVarInt(), buf.readUtf(192), CanvasArt.read(buf, CanvasArt.MAX_PIXELS), buf.readIdentifier(), buf.readBoolean()); }
        void encode(FriendlyByteBuf buf) { buf.writeIdentifier(dimension); buf.writeUUID(entityId); buf.writeVarInt(width); buf.writeVarInt(height); buf.writeUtf(name, 192); art.write(buf); buf.writeIdentifier(variantId); buf.writeBoolean(locked); }
        void handle(CustomPayloadEvent.Context context) { var d=new CanvasDesign(name,width,height,art); if(d.valid()) ClientPacketHandlers.openEntityEditor(dimension,entityId,width,height,d.name(),d.art(),variantId,locked); context.setPacketHandled(true); }
    }

    public record SnapshotPacket(Identifier dimension, Map<PaintingKey,CanvasArt> paintings, boolean reset) {
        SnapshotPacket(FriendlyByteBuf buf) {
            this(buf.readIdentifier(), readPaintings(buf), buf.readBoolean());
        }
        /**
         * A count outside 0 to 4096 throws and aborts decoding of the whole packet. An entry with
         * invalid art is skipped after its bytes have already been read, so the following entries
         * stay aligned.
         */
        private static Map<PaintingKey,CanvasArt> readPaintings(FriendlyByteBuf buf) {
            int size = buf.readVarInt(); if (size < 0 || size > 4096) throw new IllegalArgumentException("Invalid painting batch size");
            Map<PaintingKey,CanvasArt> result = new HashMap<>();
            for (int i = 0; i < size; i++) {
                PaintingKey key = new PaintingKey(buf.readBlockPos(), buf.readBoolean());
                CanvasArt art = CanvasArt.read(buf, PaintingSavedData.PIXELS);
                if (art.isValid(PaintingSavedData.PIXELS)) result.put(key, art);
            }
            return result;
        }
        /**
         * reset is written after the map because the decoding constructor reads it after
         * readPaintings.
         */
        void encode(FriendlyByteBuf buf) {
            buf.writeIdentifier(dimension);
            buf.writeVarInt(paintings.size());
            paintings.forEach((key,art) -> { buf.writeBlockPos(key.pos()); buf.writeBoolean(key.front()); art.write(buf); });
            buf.writeBoolean(reset);
        }
        void handle(CustomPayloadEvent.Context context) {
            ClientPacketHandlers.mergeSigns(dimension, paintings, reset);
            context.setPacketHandled(true);
        }
    }

    public record EntitySnapshotPacket(Identifier dimension, Map<UUID,CanvasDesign> paintings, boolean reset) {
        EntitySnapshotPacket(FriendlyByteBuf buf) { this(buf.readIdentifier(), read(buf), buf.readBoolean()); }
        /**
         * Uses the same 0 to 4096 count limit as sign snapshots. Each entry is UUID, width,
         * height, name, art, then a boolean followed by an identifier only when a backing variant
         * exists. Invalid designs are skipped after being fully read.
         */
        private static Map<UUID,CanvasDesign> read(FriendlyByteBuf buf) { int n=buf.readVarInt(); if(n<0||n>4096) throw new IllegalArgumentException("Invalid entity painting snapshot size"); Map<UUID,CanvasDesign> m=new HashMap<>(); for(int i=0;i<n;i++){UUID id=buf.readUUID(); int w=buf.readVarInt(), h=buf.readVarInt(); String name=buf.readUtf(192); CanvasArt art=CanvasArt.read(buf,CanvasArt.MAX_PIXELS); Optional<Identifier> v=buf.readBoolean()?Optional.of(buf.readIdentifier()):Optional.empty(); var d=new CanvasDesign(name,w,h,art,v); if(d.valid()) m.put(id,d);} return m; }
        void encode(FriendlyByteBuf buf) { buf.writeIdentifier(dimension); buf.writeVarInt(paintings.size()); paintings.forEach((id,d)->{buf.writeUUID(id);buf.writeVarInt(d.width());buf.writeVarInt(d.height());buf.writeUtf(d.name(),192);d.art().write(buf);buf.writeBoolean(d.backingVariant().isPresent());d.backingVariant().ifPresent(buf::writeIdentifier);}); buf.writeBoolean(reset); }
        void handle(CustomPayloadEvent.Context context) { ClientPacketHandlers.mergeEntities(dimension,paintings,reset); context.setPacketHandled(true); }
    }

    public record SavePaintingPacket(BlockPos pos, boolean front, CanvasArt art) {
        SavePaintingPacket(FriendlyByteBuf buf) {
            this(buf.readBlockPos(), buf.readBoolean(), CanvasArt.read(buf, PaintingSavedData.PIXELS));
        }
        void encode(FriendlyByteBuf buf) {
            buf.writeBlockPos(pos); buf.writeBoolean(front); art.write(buf);
        }
        /**
         * The session is removed before any check, so a rejected save also ends it. The squared
         * distance to the block centre must be at most 64, which means within 8 blocks. Every
         * rejection returns silently with the packet marked handled.
         */
        void handle(CustomPayloadEvent.Context context) {
            ServerPlayer player = context.getSender();
            if (player == null) return;
            PaintingKey expected = EDITING.remove(player.getUUID());
            PaintingKey requested = new PaintingKey(pos, front);
            if (!requested.equals(expected) || !art.isValid(PaintingSavedData.PIXELS) || player.distanceToSqr(pos.getX()+0.5,pos.getY()+0.5,pos.getZ()+0.5) > 64.0
                    || !PaintPermissions.mayPaint(player,pos)
                    || !PaintingSavedData.isSupportedSign(player.level(),pos)
                    || !(player.level().getBlockEntity(pos) instanceof SignBlockEntity)) { context.setPacketHandled(true); return; }
            // Stores the art first and then broadcasts the same key and art.
            PaintingSavedData.get(player.level()).put(requested, art);
            broadcastSignUpdate(player.level(), requested, art);
            context.setPacketHandled(true);
        }
    }

    /**
     * copy asks for a painted canvas item holding the saved design, paid for with one blank
     * canvas.
     */
    public record SaveEntityPaintingPacket(UUID entityId,int width,int height,String name,CanvasArt art,boolean copy) {
        SaveEntityPaintingPacket(FriendlyByteBuf buf){this(buf.readUUID(),buf.readVarInt(),buf.readVarInt(),buf.readUtf(192),CanvasArt.read(buf,CanvasArt.MAX_PIXELS),buf.readBoolean());}
        void encode(FriendlyByteBuf buf){buf.writeUUID(entityId);buf.writeVarInt(width);buf.writeVarInt(height);buf.writeUtf(name,192);art.write(buf);buf.writeBoolean(copy);}
        /**
         * The session is consumed first. A locked session forces the stored name and ignores the
         * client's name, and the backing variant always comes from the session, never from the
         * client. The save needs the same entity and dimension, the same size as both the session
         * and the painting's current variant times 16 (so a variant change since opening rejects
         * it), a valid design, a living painting within 8 blocks and paint permission. The
         * painting is saved even when the copy fails for lack of a blank canvas. A copy that does
         * not fit the inventory is dropped.
         */
        void handle(CustomPayloadEvent.Context context) { ServerPlayer player=context.getSender(); if(player==null){context.setPacketHandled(true);return;} EntitySession expected=ENTITY_EDITING.remove(player.getUUID()); String acceptedName=expected!=null&&expected.locked?expected.lockedName:CanvasDesign.sanitizeName(name); CanvasDesign design=new CanvasDesign(acceptedName,width,height,art,expected==null?Optional.empty():Optional.of(expected.variantId)); Entity found=player.level().getEntity(entityId); if(expected==null||!expected.entityId.equals(entityId)||!expected.dimension.equals(player.level().dimension().identifier())||expected.width!=width||expected.height!=height||!design.valid()||!(found instanceof Painting painting)||!painting.isAlive()||player.distanceToSqr(painting)>64||!PaintPermissions.mayPaint(player,painting.blockPosition())||painting.getVariant().value().width()*16!=width||painting.getVariant().value().height()*16!=height){context.setPacketHandled(true);return;} PaintingSavedData.get(player.level()).putEntity(entityId,design); broadcastEntityUpdate(player.level(),entityId,design); if(copy) { if(consumeBlankCanvas(player)) { ItemStack stack=new ItemStack(ModItems.PAINTED_CANVAS.get()); stack.set(ModDataComponents.PAINTED_CANVAS.get(),design); if(!player.getInventory().add(stack)) player.drop(stack,false);} else player.sendOverlayMessage(Component.translatable("message.paintablesigns.copy_needs_blank")); } context.setPacketHandled(true); }
    }

    /**
     * Players with infinite materials pay nothing. Otherwise slots are scanned from index 0, and
     * the first blank canvas found loses one item.
     */
    private static boolean consumeBlankCanvas(ServerPlayer player){if(player.hasInfiniteMaterials())return true;Inventory inv=player.getInventory();for(int i=0;i<inv.getContainerSize();i++){ItemStack stack=inv.getItem(i);if(stack.is(ModItems.BLANK_CANVAS.get())){stack.shrink(1);return true;}}return false;}

    public record SignUpdatePacket(Identifier dimension, BlockPos pos, boolean front, CanvasArt art) {
        SignUpdatePacket(FriendlyByteBuf buf){this(buf.readIdentifier(),buf.readBlockPos(),buf.readBoolean(),CanvasArt.read(buf,PaintingSavedData.PIXELS));}
        void encode(FriendlyByteBuf buf){buf.writeIdentifier(dimension); buf.writeBlockPos(pos); buf.writeBoolean(front); art.write(buf);}
        /**
         * Art that is not valid for the sign size is ignored, but the packet is still marked
         * handled.
         */
        void handle(CustomPayloadEvent.Context context){ if(art.isValid(PaintingSavedData.PIXELS)) ClientPacketHandlers.putSign(dimension,new PaintingKey(pos,front),art); context.setPacketHandled(true); }
    }

    public record EntityUpdatePacket(Identifier dimension, UUID entityId, boolean present, int width, int height, String name, CanvasArt art, Optional<Identifier> backingVariant) {
        /**
         * When present is false nothing else follows on the wire, so the placeholder fields are
         * filled locally to mirror what sendEntityRemoval builds. This is why the packet needs a
         * static decode rather than a constructor.
         */
        static EntityUpdatePacket decode(FriendlyByteBuf buf) { Identifier d=buf.readIdentifier(); UUID id=buf.readUUID(); boolean p=buf.readBoolean(); if(!p) return new EntityUpdatePacket(d,id,false,0,0,"",CanvasArt.empty(0),Optional.empty()); int w=buf.readVarInt(),h=buf.readVarInt(); String n=buf.readUtf(192); CanvasArt a=CanvasArt.read(buf,CanvasArt.MAX_PIXELS); Optional<Identifier> v=buf.readBoolean()?Optional.of(buf.readIdentifier()):Optional.empty(); return new EntityUpdatePacket(d,id,true,w,h,n,a,v); }
        void encode(FriendlyByteBuf buf) { buf.writeIdentifier(dimension); buf.writeUUID(entityId); buf.writeBoolean(present); if(present){buf.writeVarInt(width);buf.writeVarInt(height);buf.writeUtf(name,192);art.write(buf);buf.writeBoolean(backingVariant.isPresent());backingVariant.ifPresent(buf::writeIdentifier);} }
        /**
         * A present update is applied only if its rebuilt design is valid, while an absent one
         * always removes the entity's entry.
         */
        void handle(CustomPayloadEvent.Context context) { if(present){var d=new CanvasDesign(name,width,height,art,backingVariant); if(d.valid()) ClientPacketHandlers.putEntity(dimension,entityId,d);} else ClientPacketHandlers.removeEntity(dimension,entityId); context.setPacketHandled(true); }
    }
}
