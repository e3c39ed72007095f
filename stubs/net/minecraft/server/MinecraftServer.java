// Stand-in for the host (Minecraft): the integrated server, its levels and the host actions of its life.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.fml.ModLoader;

public class MinecraftServer {
	private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
	private final PlayerList playerList = new PlayerList();
	private final GameRules gameRules = new GameRules();

	/** Starts a server on the world folder, loading the mod first. */
	public MinecraftServer(Path worldFolder) {
		ModLoader.load();
		levels.put(Level.OVERWORLD, new ServerLevel(this, Level.OVERWORLD, worldFolder));
		levels.put(Level.NETHER, new ServerLevel(this, Level.NETHER, worldFolder));
	}

	public Iterable<ServerLevel> getAllLevels() {
		return levels.values();
	}

	public ServerLevel getLevel(ResourceKey<Level> dimension) {
		return levels.get(dimension);
	}

	public ServerLevel overworld() {
		return levels.get(Level.OVERWORLD);
	}

	public PlayerList getPlayerList() {
		return playerList;
	}

	public GameRules getGameRules() {
		return gameRules;
	}

	/** Host action: one server tick. */
	public void tick() {
		MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent.Post(this));
	}

	/** Host action: writes the dirty saved data of every level. */
	public void saveAll() {
		levels.values().forEach(level -> level.getDataStorage().save());
	}

	/** Host action: the server stops, and saves. */
	public void stop() {
		MinecraftForge.EVENT_BUS.post(new ServerStoppingEvent(this));
		saveAll();
	}

	/** Host action: a player joins in the level at a position. */
	public ServerPlayer join(ServerLevel level, double x, double y, double z) {
		ServerPlayer player = new ServerPlayer(level);
		player.setPos(x, y, z);
		level.addFreshEntity(player);
		MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
		return player;
	}

	/** Host action: a player leaves. */
	public void leave(ServerPlayer player) {
		MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
		player.remove(Entity.RemovalReason.DISCARDED);
	}

	/** Host action: a player goes to another dimension. */
	public void changeDimension(ServerPlayer player, ServerLevel to) {
		ServerLevel from = player.level();
		from.removeEntity(player);
		player.setLevel(to);
		to.addFreshEntity(player);
		MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(player, from.dimension(), to.dimension()));
	}
}
