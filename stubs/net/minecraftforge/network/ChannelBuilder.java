// Stand-in for the host (Forge): builds a named channel.
package net.minecraftforge.network;

import net.minecraft.resources.Identifier;

public final class ChannelBuilder {
	private final Identifier name;

	private ChannelBuilder(Identifier name) {
		this.name = name;
	}

	public static ChannelBuilder named(Identifier name) {
		return new ChannelBuilder(name);
	}

	/**
	 * The version is dropped here; Forge's builder keeps it.
	 */
	public ChannelBuilder networkProtocolVersion(int version) {
		return this;
	}

	public SimpleChannel simpleChannel() {
		return new SimpleChannel(name);
	}
}
