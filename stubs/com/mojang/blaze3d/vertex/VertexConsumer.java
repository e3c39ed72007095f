// Stand-in for the host (Minecraft): takes vertices and records them, position and normal transformed by the pose.
package com.mojang.blaze3d.vertex;

import java.util.List;

import org.joml.Vector3f;

/**
 * Minecraft's VertexConsumer is an interface that buffers implement. This stub is a class that
 * records each vertex into the given list instead.
 */
public class VertexConsumer {
	private final List<Vertex> vertices;
	private Vertex last;

	public VertexConsumer(List<Vertex> vertices) {
		this.vertices = vertices;
	}

	public VertexConsumer addVertex(PoseStack.Pose pose, float x, float y, float z) {
		last = new Vertex(pose.pose().transformPosition(x, y, z, new Vector3f()));
		vertices.add(last);
		return this;
	}

	public VertexConsumer setColor(int r, int g, int b, int a) {
		last.red = r;
		last.green = g;
		last.blue = b;
		last.alpha = a;
		return this;
	}

	public VertexConsumer setUv(float u, float v) {
		last.u = u;
		last.v = v;
		return this;
	}

	public VertexConsumer setOverlay(int overlay) {
		last.overlay = overlay;
		return this;
	}

	public VertexConsumer setLight(int light) {
		last.light = light;
		return this;
	}

	public VertexConsumer setNormal(PoseStack.Pose pose, float x, float y, float z) {
		last.normal = pose.normal().transform(new Vector3f(x, y, z)).normalize();
		return this;
	}

	/** Host: one recorded vertex. */
	public static final class Vertex {
		public final Vector3f position;
		public int red;
		public int green;
		public int blue;
		public int alpha;
		public float u;
		public float v;
		public int overlay;
		public int light;
		public Vector3f normal;

		Vertex(Vector3f position) {
			this.position = position;
		}
	}
}
