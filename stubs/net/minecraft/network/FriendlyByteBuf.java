// Stand-in for the host (Minecraft): reads and writes the game's wire types on a netty buffer.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.handler.codec.DecoderException;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;

public class FriendlyByteBuf {
	private final ByteBuf source;

	public FriendlyByteBuf(ByteBuf source) {
		this.source = source;
	}

	public void writeVarInt(int value) {
		while ((value & ~0x7F) != 0) {
			source.writeByte((value & 0x7F) | 0x80);
			value >>>= 7;
		}
		source.writeByte(value);
	}

	public int readVarInt() {
		int value = 0;
		for (int shift = 0; shift < 35; shift += 7) {
			byte next = source.readByte();
			value |= (next & 0x7F) << shift;
			if ((next & 0x80) == 0) {
				return value;
			}
		}
		throw new DecoderException("VarInt too big");
	}

	public void writeInt(int value) {
		source.writeInt(value);
	}

	public int readInt() {
		return source.readInt();
	}

	public void writeBoolean(boolean value) {
		source.writeBoolean(value);
	}

	public boolean readBoolean() {
		return source.readBoolean();
	}

	public void writeByteArray(byte[] bytes) {
		writeVarInt(bytes.length);
		source.writeBytes(bytes);
	}

	public byte[] readByteArray(int maxLength) {
		int length = readVarInt();
		if (length < 0 || length > maxLength) {
			throw new DecoderException("ByteArray with size " + length + " is bigger than allowed " + maxLength);
		}
		byte[] bytes = new byte[length];
		source.readBytes(bytes);
		return bytes;
	}

	public void writeUtf(String value, int maxLength) {
		// Only the char count is checked here, and it throws IllegalArgumentException. The game
		// throws EncoderException and also caps the encoded bytes at three per char.
		if (value.length() > maxLength) {
			throw new IllegalArgumentException("String too big: " + value.length() + " > " + maxLength);
		}
		writeByteArray(value.getBytes(StandardCharsets.UTF_8));
	}

	public String readUtf(int maxLength) {
		// Up to four encoded bytes per char are accepted here, where the game allows three.
		String value = new String(readByteArray(maxLength * 4), StandardCharsets.UTF_8);
		if (value.length() > maxLength) {
			throw new DecoderException("String too big: " + value.length() + " > " + maxLength);
		}
		return value;
	}

	public void writeIdentifier(Identifier id) {
		writeUtf(id.toString(), 32767);
	}

	public Identifier readIdentifier() {
		return Identifier.parse(readUtf(32767));
	}

	public void writeBlockPos(BlockPos pos) {
		source.writeInt(pos.getX());
		source.writeInt(pos.getY());
		source.writeInt(pos.getZ());
	}

	public BlockPos readBlockPos() {
		return new BlockPos(source.readInt(), source.readInt(), source.readInt());
	}

	public void writeUUID(UUID id) {
		source.writeLong(id.getMostSignificantBits());
		source.writeLong(id.getLeastSignificantBits());
	}

	public UUID readUUID() {
		return new UUID(source.readLong(), source.readLong());
	}
}
