// Stand-in for the host (Minecraft): rotations about an axis, as JOML quaternions.
package com.mojang.math;

import org.joml.Quaternionf;

public interface Axis {
	Axis YP = degrees -> new Quaternionf().rotationY((float) Math.toRadians(degrees));

	Quaternionf rotationDegrees(float degrees);
}
