// Stand-in for the host (Minecraft): the entries of a tag.
package net.minecraft.core;

import java.util.List;
import java.util.stream.Stream;

public final class HolderSet {
	private HolderSet() {
	}

	public record Named<T>(List<Holder<T>> contents) {
		public Stream<Holder<T>> stream() {
			return contents.stream();
		}
	}
}
