// Stand-in for the host (Mojang DataFixerUpper): builds an object codec from fields and a constructor.
package com.mojang.serialization.codecs;

import com.google.gson.JsonObject;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;

import java.util.List;
import java.util.function.BiFunction;
import java.util.function.Function;

/** One field of a record: how to read it from the record and how to store it. */
public final class RecordCodecBuilder<O, F> {
	private final Function<O, F> getter;
	private final MapCodec<F> codec;

	public RecordCodecBuilder(Function<O, F> getter, MapCodec<F> codec) {
		this.getter = getter;
		this.codec = codec;
	}

	public static <O> Codec<O> create(Function<Instance<O>, RecordCodecBuilder<O, O>> builder) {
		return mapCodec(builder).codec();
	}

	public static <O> MapCodec<O> mapCodec(Function<Instance<O>, RecordCodecBuilder<O, O>> builder) {
		return builder.apply(new Instance<>()).codec;
	}

	private DataResult<JsonObject> encodeFrom(O value, JsonObject object) {
		return codec.encode(getter.apply(value), object);
	}

	private static <O> RecordCodecBuilder<O, O> build(List<RecordCodecBuilder<O, ?>> fields, Function<Object[], O> make) {
		return new RecordCodecBuilder<>(value -> value, new MapCodec<>(object -> {
			Object[] parts = new Object[fields.size()];
			for (int i = 0; i < parts.length; i++) {
				DataResult<?> part = fields.get(i).codec.decode(object);
				if (part.isError()) {
					// Decoding stops at the first failing field and reports only its message;
					// DataFixerUpper's record codec reports the messages of every failing field
					// together.
					return DataResult.error(part::message);
				}
				parts[i] = part.result().orElse(null);
			}
			return DataResult.success(make.apply(parts));
		}, (value, object) -> {
			for (RecordCodecBuilder<O, ?> field : fields) {
				DataResult<JsonObject> written = field.encodeFrom(value, object);
				if (written.isError()) {
					return written;
				}
			}
			return DataResult.success(object);
		}));
	}

	public static final class Instance<O> {
		public <T1, T2> P2<O, T1, T2> group(RecordCodecBuilder<O, T1> f1, RecordCodecBuilder<O, T2> f2) {
			return new P2<>(f1, f2);
		}

		public <T1, T2, T3> P3<O, T1, T2, T3> group(RecordCodecBuilder<O, T1> f1, RecordCodecBuilder<O, T2> f2,
				RecordCodecBuilder<O, T3> f3) {
			return new P3<>(f1, f2, f3);
		}

		public <T1, T2, T3, T4, T5> P5<O, T1, T2, T3, T4, T5> group(RecordCodecBuilder<O, T1> f1, RecordCodecBuilder<O, T2> f2,
				RecordCodecBuilder<O, T3> f3, RecordCodecBuilder<O, T4> f4, RecordCodecBuilder<O, T5> f5) {
			return new P5<>(f1, f2, f3, f4, f5);
		}
	}

	public interface Function3<T1, T2, T3, R> {
		R apply(T1 t1, T2 t2, T3 t3);
	}

	public interface Function5<T1, T2, T3, T4, T5, R> {
		R apply(T1 t1, T2 t2, T3 t3, T4 t4, T5 t5);
	}

	public static final class P2<O, T1, T2> {
		private final List<RecordCodecBuilder<O, ?>> fields;

		private P2(RecordCodecBuilder<O, T1> f1, RecordCodecBuilder<O, T2> f2) {
			fields = List.of(f1, f2);
		}

		@SuppressWarnings("unchecked")
		public RecordCodecBuilder<O, O> apply(Instance<O> instance, BiFunction<T1, T2, O> make) {
			// The instance argument is not used here; in DataFixerUpper it is the applicative that
			// combines the field results.
			return build(fields, p -> make.apply((T1) p[0], (T2) p[1]));
		}
	}

	public static final class P3<O, T1, T2, T3> {
		private final List<RecordCodecBuilder<O, ?>> fields;

		private P3(RecordCodecBuilder<O, T1> f1, RecordCodecBuilder<O, T2> f2, RecordCodecBuilder<O, T3> f3) {
			fields = List.of(f1, f2, f3);
		}

		@SuppressWarnings("unchecked")
		public RecordCodecBuilder<O, O> apply(Instance<O> instance, Function3<T1, T2, T3, O> make) {
			return build(fields, p -> make.apply((T1) p[0], (T2) p[1], (T3) p[2]));
		}
	}

	public static final class P5<O, T1, T2, T3, T4, T5> {
		private final List<RecordCodecBuilder<O, ?>> fields;

		private P5(RecordCodecBuilder<O, T1> f1, RecordCodecBuilder<O, T2> f2, RecordCodecBuilder<O, T3> f3,
				RecordCodecBuilder<O, T4> f4, RecordCodecBuilder<O, T5> f5) {
			fields = List.of(f1, f2, f3, f4, f5);
		}

		@SuppressWarnings("unchecked")
		public RecordCodecBuilder<O, O> apply(Instance<O> instance, Function5<T1, T2, T3, T4, T5, O> make) {
			return build(fields, p -> make.apply((T1) p[0], (T2) p[1], (T3) p[2], (T4) p[3], (T5) p[4]));
		}
	}
}
