// Stand-in for the host (Mojang DataFixerUpper): a codec for some fields of a JSON object.
package com.mojang.serialization;

import com.google.gson.JsonObject;

import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.function.BiFunction;
import java.util.function.Function;

/**
 * Works only on Gson JSON objects, unlike DataFixerUpper, which works through any DynamicOps.
 */
public final class MapCodec<A> {
	private final Function<JsonObject, DataResult<A>> decoder;
	private final BiFunction<A, JsonObject, DataResult<JsonObject>> encoder;

	public MapCodec(Function<JsonObject, DataResult<A>> decoder, BiFunction<A, JsonObject, DataResult<JsonObject>> encoder) {
		this.decoder = decoder;
		this.encoder = encoder;
	}

	/** Reads this codec's fields from the object. */
	public DataResult<A> decode(JsonObject object) {
		return decoder.apply(object);
	}

	/** Writes this codec's fields into the object and returns it. */
	public DataResult<JsonObject> encode(A value, JsonObject object) {
		return encoder.apply(value, object);
	}

	/** The fields as a JSON object of their own. */
	public Codec<A> codec() {
		return new Codec<>(value -> encode(value, new JsonObject()).map(object -> object),
				json -> json.isJsonObject() ? decode(json.getAsJsonObject()) : DataResult.error(() -> "Not an object: " + json));
	}

	public <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
		return new RecordCodecBuilder<>(getter, this);
	}
}
