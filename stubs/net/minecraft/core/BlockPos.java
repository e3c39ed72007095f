// Stand-in for the host (Minecraft): a block position.
package net.minecraft.core;

import com.mojang.serialization.Codec;

import java.util.stream.IntStream;

public final class BlockPos {
	public static final Codec<BlockPos> CODEC = Codec.INT_STREAM.xmap(stream -> {
		// Extra ints are ignored here, and fewer than three throw an index exception, where the
		// game's codec returns an error for any count but three.
		int[] xyz = stream.toArray();
		return new BlockPos(xyz[0], xyz[1], xyz[2]);
	}, pos -> IntStream.of(pos.x, pos.y, pos.z));

	private final int x;
	private final int y;
	private final int z;

	public BlockPos(int x, int y, int z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public static BlockPos containing(double x, double y, double z) {
		return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public int getZ() {
		return z;
	}

	public BlockPos offset(int dx, int dy, int dz) {
		return new BlockPos(x + dx, y + dy, z + dz);
	}

	public BlockPos relative(Direction direction) {
		return offset(direction.getStepX(), direction.getStepY(), direction.getStepZ());
	}

	public double distToCenterSqr(double px, double py, double pz) {
		double dx = x + 0.5 - px;
		double dy = y + 0.5 - py;
		double dz = z + 0.5 - pz;
		return dx * dx + dy * dy + dz * dz;
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof BlockPos pos && pos.x == x && pos.y == y && pos.z == z;
	}

	@Override
	public int hashCode() {
		return (x * 31 + y) * 31 + z;
	}

	@Override
	public String toString() {
		return "BlockPos{" + x + ", " + y + ", " + z + "}";
	}
}
