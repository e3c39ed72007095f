// Stand-in for the host (Minecraft): a registry of entries by id, with tags.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

public final class Registry<T> {
	private final ResourceKey<? extends Registry<T>> key;
	private final Map<Identifier, Holder.Reference<T>> byId = new LinkedHashMap<>();
	private final Map<T, Identifier> ids = new HashMap<>();
	private final Map<TagKey<T>, List<Holder<T>>> tags = new HashMap<>();

	public Registry(ResourceKey<? extends Registry<T>> key) {
		this.key = key;
	}

	public ResourceKey<? extends Registry<T>> key() {
		return key;
	}

	public Holder.Reference<T> register(Identifier id, T value) {
		Holder.Reference<T> holder = new Holder.Reference<>(ResourceKey.create(key, id), value);
		// A repeated id or value silently replaces the earlier entry here, where the game's
		// registry rejects the duplicate.
		byId.put(id, holder);
		ids.put(value, id);
		return holder;
	}

	public void addToTag(TagKey<T> tag, Holder<T> holder) {
		tags.computeIfAbsent(tag, t -> new ArrayList<>()).add(holder);
	}

	public Optional<Holder.Reference<T>> get(ResourceKey<T> entry) {
		return Optional.ofNullable(byId.get(entry.identifier()));
	}

	public Optional<HolderSet.Named<T>> get(TagKey<T> tag) {
		return Optional.ofNullable(tags.get(tag)).map(list -> new HolderSet.Named<>(List.copyOf(list)));
	}

	public Identifier getKey(T value) {
		return ids.get(value);
	}

	public Set<Identifier> keySet() {
		return byId.keySet();
	}

	public T getValue(Identifier id) {
		Holder.Reference<T> holder = byId.get(id);
		return holder == null ? null : holder.value();
	}
}
