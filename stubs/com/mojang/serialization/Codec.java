// Stand-in for the host (Mojang DataFixerUpper): a two-way converter between values and Gson JSON.
package com.mojang.serialization;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.IntStream;

public final class Codec<A> {
	public static final Codec<String> STRING = new Codec<>(value -> DataResult.success(new JsonPrimitive(value)),
			json -> json.isJsonPrimitive() && json.getAsJsonPrimitive().isString()
					? DataResult.success(json.getAsString())
					: DataResult.error(() -> "Not a string: " + json));
	public static final Codec<Integer> INT = new Codec<>(value -> DataResult.success(new JsonPrimitive(value)),
			json -> isNumber(json) ? DataResult.success(json.getAsInt()) : DataResult.error(() -> "Not a number: " + json));
	public static final Codec<Boolean> BOOL = new Codec<>(value -> DataResult.success(new JsonPrimitive(value)),
			json -> json.isJsonPrimitive() && json.getAsJsonPrimitive().isBoolean()
					? DataResult.success(json.getAsBoolean())
					: DataResult.error(() -> "Not a boolean: " + json));
	public static final Codec<ByteBuffer> BYTE_BUFFER = new Codec<>(buffer -> {
		ByteBuffer copy = buffer.duplicate();
		JsonArray array = new JsonArray();
		while (copy.hasRemaining()) {
			array.add(copy.get());
		}
		return DataResult.success(array);
	}, json -> ints(json).map(ints -> {
		byte[] bytes = new byte[ints.length];
		for (int i = 0; i < ints.length; i++) {
			bytes[i] = (byte) ints[i];
		}
		return ByteBuffer.wrap(bytes);
	}));
	public static final Codec<IntStream> INT_STREAM = new Codec<>(stream -> {
		JsonArray array = new JsonArray();
		stream.forEach(array::add);
		return DataResult.success(array);
	}, json -> ints(json).map(IntStream::of));

	private final Function<A, DataResult<JsonElement>> encoder;
	private final Function<JsonElement, DataResult<A>> decoder;

	Codec(Function<A, DataResult<JsonElement>> encoder, Function<JsonElement, DataResult<A>> decoder) {
		this.encoder = encoder;
		this.decoder = decoder;
	}

	public DataResult<JsonElement> encodeJson(A value) {
		return encoder.apply(value);
	}

	public DataResult<A> decodeJson(JsonElement json) {
		return decoder.apply(json);
	}

	public <B> Codec<B> xmap(Function<? super A, ? extends B> to, Function<? super B, ? extends A> from) {
		return flatXmap(a -> DataResult.success(to.apply(a)), b -> DataResult.success(from.apply(b)));
	}

	/** Either direction may refuse a value; a function that throws counts as a refusal. */
	public <B> Codec<B> flatXmap(Function<? super A, DataResult<B>> to, Function<? super B, DataResult<A>> from) {
		return new Codec<>(b -> guard(from, b).flatMap(this::encodeJson), json -> decodeJson(json).flatMap(a -> guard(to, a)));
	}

	/** Decoding keeps the elements that decode and drops the others. */
	public Codec<List<A>> listOf() {
		return new Codec<>(list -> {
			JsonArray array = new JsonArray();
			for (A value : list) {
				DataResult<JsonElement> element = encodeJson(value);
				if (element.isError()) {
					return element;
				}
				array.add(element.getOrThrow());
			}
			return DataResult.success(array);
		}, json -> {
			if (!json.isJsonArray()) {
				return DataResult.error(() -> "Not a list: " + json);
			}
			List<A> list = new ArrayList<>();
			for (JsonElement element : json.getAsJsonArray()) {
				// Elements that fail are dropped and the list still succeeds; DataFixerUpper's
				// list codec instead returns an error, with the decoded elements only as a partial
				// result.
				decodeJson(element).result().ifPresent(list::add);
			}
			return DataResult.success(list);
		});
	}

	public MapCodec<A> fieldOf(String name) {
		return new MapCodec<>(object -> object.has(name)
				? decodeJson(object.get(name))
				: DataResult.error(() -> "No key " + name + " in " + object),
				(value, object) -> encodeJson(value).map(json -> {
					object.add(name, json);
					return object;
				}));
	}

	/** A missing field decodes to empty; an empty value writes no field. */
	public MapCodec<Optional<A>> optionalFieldOf(String name) {
		MapCodec<A> field = fieldOf(name);
		return new MapCodec<>(object -> object.has(name) && !object.get(name).isJsonNull()
				? field.decode(object).map(Optional::of)
				: DataResult.success(Optional.empty()),
				(value, object) -> value.isPresent() ? field.encode(value.get(), object) : DataResult.success(object));
	}

	/** A missing field decodes to the default; the default value writes no field. */
	public MapCodec<A> optionalFieldOf(String name, A defaultValue) {
		MapCodec<Optional<A>> field = optionalFieldOf(name);
		return new MapCodec<>(object -> field.decode(object).map(value -> value.orElse(defaultValue)),
				(value, object) -> field.encode(Objects.equals(value, defaultValue) ? Optional.empty() : Optional.ofNullable(value), object));
	}

	/**
	 * Catching runtime exceptions is this stub's own behaviour; in DataFixerUpper an exception
	 * thrown by an xmap or flatXmap function propagates to the caller.
	 */
	private static <T, R> DataResult<R> guard(Function<? super T, DataResult<R>> function, T value) {
		try {
			return function.apply(value);
		} catch (RuntimeException e) {
			return DataResult.error(e::toString);
		}
	}

	private static boolean isNumber(JsonElement json) {
		return json.isJsonPrimitive() && json.getAsJsonPrimitive().isNumber();
	}

	private static DataResult<int[]> ints(JsonElement json) {
		if (!json.isJsonArray()) {
			return DataResult.error(() -> "Not a list: " + json);
		}
		JsonArray array = json.getAsJsonArray();
		int[] ints = new int[array.size()];
		for (int i = 0; i < ints.length; i++) {
			JsonElement element = array.get(i);
			if (!isNumber(element)) {
				return DataResult.error(() -> "Not a number: " + element);
			}
			ints[i] = element.getAsInt();
		}
		return DataResult.success(ints);
	}
}
