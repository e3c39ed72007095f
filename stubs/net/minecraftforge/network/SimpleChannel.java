// Stand-in for the host (Forge): a channel that carries each message as bytes between the server and the local client.
package net.minecraftforge.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.network.CustomPayloadEvent;

public final class SimpleChannel {
	private final Identifier name;
	private final Map<Class<?>, Message<?>> messages = new LinkedHashMap<>();

	SimpleChannel(Identifier name) {
		this.name = name;
	}

	public Identifier getName() {
		return name;
	}

	/** The message classes this channel carries, in registration order. */
	public Map<Class<?>, NetworkDirection> messageTypes() {
		Map<Class<?>, NetworkDirection> types = new LinkedHashMap<>();
		messages.forEach((type, message) -> types.put(type, message.direction));
		return types;
	}

	/**
	 * id is ignored here; Forge writes it before each message so the receiver can tell the classes
	 * apart.
	 */
	public <M> MessageBuilder<M> messageBuilder(Class<M> type, int id, NetworkDirection direction) {
		return new MessageBuilder<>(type, direction);
	}

	/** Encodes the message, decodes the bytes and hands the copy to its handler where it arrives. */
	@SuppressWarnings("unchecked")
	public <M> void send(M message, PacketDistributor.PacketTarget target) {
		Message<M> type = (Message<M>) messages.get(message.getClass());
		ByteBuf bytes = Unpooled.buffer();
		type.encoder.accept(message, new FriendlyByteBuf(bytes));
		M decoded = type.decoder.apply(new FriendlyByteBuf(bytes));
		// The handler runs at once on the calling thread here; Forge sends the bytes over the
		// connection and runs the handler later on the receiving side's main thread.
		Minecraft client = Minecraft.getInstance();
		if (target.distributor() == PacketDistributor.SERVER) {
			type.handler.accept(decoded, new CustomPayloadEvent.Context(client.connectedPlayer()));
			return;
		}
		ServerPlayer player = (ServerPlayer) target.target();
		player.received().add(decoded);
		if (client.connectedPlayer() == player) {
			type.handler.accept(decoded, new CustomPayloadEvent.Context(null));
		}
	}

	private record Message<M>(NetworkDirection direction, BiConsumer<M, FriendlyByteBuf> encoder,
			Function<FriendlyByteBuf, M> decoder, BiConsumer<M, CustomPayloadEvent.Context> handler) {
	}

	public final class MessageBuilder<M> {
		private final Class<M> type;
		private final NetworkDirection direction;
		private BiConsumer<M, FriendlyByteBuf> encoder;
		private Function<FriendlyByteBuf, M> decoder;
		private BiConsumer<M, CustomPayloadEvent.Context> handler;

		private MessageBuilder(Class<M> type, NetworkDirection direction) {
			this.type = type;
			this.direction = direction;
		}

		public MessageBuilder<M> encoder(BiConsumer<M, FriendlyByteBuf> encoder) {
			this.encoder = encoder;
			return this;
		}

		public MessageBuilder<M> decoder(Function<FriendlyByteBuf, M> decoder) {
			this.decoder = decoder;
			return this;
		}

		public MessageBuilder<M> consumerMainThread(BiConsumer<M, CustomPayloadEvent.Context> handler) {
			this.handler = handler;
			return this;
		}

		public void add() {
			messages.put(type, new Message<>(direction, encoder, decoder, handler));
		}
	}
}
