// Stand-in for the host (Minecraft): a level's saved data, kept as JSON files in the world folder.
package net.minecraft.world.level.storage;

import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

public final class DimensionDataStorage {
	private final Path folder;
	private final Map<SavedDataType<?>, SavedData> loaded = new HashMap<>();

	public DimensionDataStorage(Path folder) {
		this.folder = folder;
	}

	/**
	 * Minecraft stores saved data as compressed NBT .dat files; this stub writes JSON through the
	 * codec, with no data fixing.
	 */
	public Path file(SavedDataType<?> type) {
		return folder.resolve(type.id().getNamespace()).resolve(type.id().getPath() + ".json");
	}

	@SuppressWarnings("unchecked")
	public <T extends SavedData> T computeIfAbsent(SavedDataType<T> type) {
		return (T) loaded.computeIfAbsent(type, t -> {
			Path file = file(type);
			if (!Files.exists(file)) {
				return type.constructor().get();
			}
			try {
				return type.codec().decodeJson(JsonParser.parseString(Files.readString(file))).getOrThrow();
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		});
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	public void save() {
		loaded.forEach((type, data) -> {
			if (!data.isDirty()) {
				return;
			}
			try {
				Files.createDirectories(file(type).getParent());
				Files.writeString(file(type), ((SavedDataType) type).codec().encodeJson(data).getOrThrow().toString());
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
			data.setDirty(false);
		});
	}
}
