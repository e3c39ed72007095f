// Stand-in for the host (Minecraft): vertex consumers per render type, recording what they are given.
package net.minecraft.client.renderer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.rendertype.RenderType;

public interface MultiBufferSource {
	VertexConsumer getBuffer(RenderType type);

	class BufferSource implements MultiBufferSource {
		private final Map<RenderType, List<VertexConsumer.Vertex>> vertices = new LinkedHashMap<>();

		@Override
		public VertexConsumer getBuffer(RenderType type) {
			return new VertexConsumer(vertices.computeIfAbsent(type, t -> new ArrayList<>()));
		}

		/** Nothing is drawn for real: the recorded vertices stay until {@link #clear}. */
		public void endBatch(RenderType type) {
		}

		/** Host: the vertices recorded for a render type, in the order given. */
		public List<VertexConsumer.Vertex> vertices(RenderType type) {
			return List.copyOf(vertices.getOrDefault(type, List.of()));
		}

		/** Host: the render types that were given vertices. */
		public Set<RenderType> renderTypes() {
			return Set.copyOf(vertices.keySet());
		}

		/** Host: forgets the recorded vertices. */
		public void clear() {
			vertices.clear();
		}
	}
}
