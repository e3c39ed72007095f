// Stand-in for the host (Minecraft): the one local client, its level, screen and resources.
package net.minecraft.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.resources.model.AtlasManager;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.common.MinecraftForge;

public final class Minecraft {
	private static Minecraft instance;

	public ClientLevel level;
	public Screen screen;
	public final Font font = new Font();
	private final ResourceManager resourceManager = new ResourceManager();
	private final AtlasManager atlasManager = new AtlasManager(resourceManager);
	private final RenderBuffers renderBuffers = new RenderBuffers();
	public final LevelRenderer levelRenderer = new LevelRenderer(this);
	private int guiWidth = 640;
	private int guiHeight = 360;
	private ServerPlayer connectedPlayer;

	public static Minecraft getInstance() {
		if (instance == null) {
			instance = new Minecraft();
		}
		return instance;
	}

	/** Host action: the client joins the integrated server as this player. */
	public void connect(ServerPlayer player) {
		connectedPlayer = player;
		level = new ClientLevel(player);
	}

	/** Host action: the client disconnects. */
	public void disconnect() {
		MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
		setScreen(null);
		connectedPlayer = null;
		level = null;
	}

	/** The server player the client plays as, or null. */
	public ServerPlayer connectedPlayer() {
		return connectedPlayer;
	}

	public void setScreen(Screen next) {
		if (screen != null) {
			screen.removed();
		}
		screen = next;
		if (next != null) {
			next.init(this, guiWidth, guiHeight);
		}
	}

	/** Host action: the window is resized; the open screen is laid out again. */
	public void resize(int width, int height) {
		guiWidth = width;
		guiHeight = height;
		if (screen != null) {
			screen.resize(width, height);
		}
	}

	public ResourceManager getResourceManager() {
		return resourceManager;
	}

	public AtlasManager getAtlasManager() {
		return atlasManager;
	}

	public RenderBuffers renderBuffers() {
		return renderBuffers;
	}
}
