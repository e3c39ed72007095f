// Stand-in for the host (Forge): posted each frame to collect the mods' frame passes.
package net.minecraftforge.client.event;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;
import net.minecraftforge.client.FramePassManager;

public class AddFramePassEvent {
	private final Map<Identifier, FramePassManager.PassDefinition> passes = new LinkedHashMap<>();

	public void addPass(Identifier name, FramePassManager.PassDefinition pass) {
		passes.put(name, pass);
	}

	/** Host: the passes added, in order. */
	public Map<Identifier, FramePassManager.PassDefinition> passes() {
		return passes;
	}
}
