// Stand-in for the host (Minecraft): an entity with a position, a UUID and data components.
package net.minecraft.world.entity;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
	private final EntityType<?> type;
	private Level level;
	private UUID uuid = UUID.randomUUID();
	private double x;
	private double y;
	private double z;
	private RemovalReason removalReason;
	private final Map<DataComponentType<?>, Object> components = new HashMap<>();

	protected Entity(EntityType<?> type, Level level) {
		this.type = type;
		this.level = level;
	}

	public EntityType<?> getType() {
		return type;
	}

	public Level level() {
		return level;
	}

	public void setLevel(Level level) {
		this.level = level;
	}

	public UUID getUUID() {
		return uuid;
	}

	public void setPos(double x, double y, double z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}

	public double getZ() {
		return z;
	}

	public Vec3 position() {
		return new Vec3(x, y, z);
	}

	public BlockPos blockPosition() {
		return BlockPos.containing(x, y, z);
	}

	public AABB getBoundingBox() {
		// Every entity gets the same 0.6 by 1.8 box here, where the game sizes it from the entity
		// type.
		return new AABB(x - 0.3, y, z - 0.3, x + 0.3, y + 1.8, z + 0.3);
	}

	public double distanceToSqr(double px, double py, double pz) {
		return position().distanceToSqr(px, py, pz);
	}

	public double distanceToSqr(Entity other) {
		return distanceToSqr(other.getX(), other.getY(), other.getZ());
	}

	public boolean isSpectator() {
		return false;
	}

	public boolean isAlive() {
		return removalReason == null;
	}

	public RemovalReason getRemovalReason() {
		return removalReason;
	}

	public void remove(RemovalReason reason) {
		removalReason = reason;
		level.removeEntity(this);
	}

	@SuppressWarnings("unchecked")
	public <T> T get(DataComponentType<T> component) {
		return (T) components.get(component);
	}

	protected <T> void setComponent(DataComponentType<T> component, T value) {
		components.put(component, value);
	}

	/**
	 * Plays nothing here, where the game plays the sound at the entity.
	 */
	public void playSound(SoundEvent sound, float volume, float pitch) {
	}

	public ItemEntity spawnAtLocation(ServerLevel level, ItemStack stack) {
		// An empty stack still spawns an item entity here, where the game spawns nothing and
		// returns null.
		ItemEntity item = new ItemEntity(level, getX(), getY(), getZ(), stack);
		level.addFreshEntity(item);
		return item;
	}

	/** The item a player picks from this entity; none by default. */
	public ItemStack getPickResult() {
		return null;
	}

	/** Host: this entity as the client sees it, in the client's level. */
	public Entity copyFor(Level clientLevel) {
		Entity copy = type.create(clientLevel);
		copy.uuid = uuid;
		copy.setPos(x, y, z);
		copy.components.putAll(components);
		return copy;
	}

	public enum RemovalReason {
		KILLED(true), DISCARDED(true), UNLOADED_TO_CHUNK(false), CHANGED_DIMENSION(false);

		private final boolean destroy;

		RemovalReason(boolean destroy) {
			this.destroy = destroy;
		}

		public boolean shouldDestroy() {
			return destroy;
		}
	}
}
