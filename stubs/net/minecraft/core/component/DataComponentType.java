// Stand-in for the host (Minecraft): a typed data component of items and entities.
package net.minecraft.core.component;

import com.mojang.serialization.Codec;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;

public final class DataComponentType<T> {
	private DataComponentType() {
	}

	public static <T> Builder<T> builder() {
		return new Builder<>();
	}

	/**
	 * Every codec given here is ignored, so components are never saved or synced.
	 */
	public static final class Builder<T> {
		public Builder<T> persistent(Codec<T> codec) {
			return this;
		}

		public Builder<T> networkSynchronized(StreamCodec<ByteBuf, T> codec) {
			return this;
		}

		public Builder<T> cacheEncoding() {
			return this;
		}

		public DataComponentType<T> build() {
			return new DataComponentType<>();
		}
	}
}
