/*
 * Runs the mod end to end in a temporary world: a server starts, the mod's registrations are
 * printed, and a player beside a standing oak sign right-clicks it with the paintbrush. The editor
 * that opens is driven only through input events, with the canvas located from rendered pixels.
 * The stored art is then read back from the level's saved data, and stopping the server writes the
 * JSON file printed last.
 */
package example;

import com.galtato.paintablesigns.data.CanvasArt;
import com.galtato.paintablesigns.data.PaintingKey;
import com.galtato.paintablesigns.data.PaintingSavedData;
import com.galtato.paintablesigns.init.ModItems;
import com.galtato.paintablesigns.network.ModNetwork;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.imageio.ImageIO;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SignBlock;
import net.minecraftforge.common.MinecraftForge;

/** Does the host's part: loads the mod, then paints one sign as a player would. */
public final class PaintOneSign {
	/**
	 * Opaque ARGB grey that canvasArea looks for around the canvas; it has to match the colour the
	 * editor fills its viewport with, or the scans never stop.
	 */
	private static final int VIEWPORT = 0xFF303030;

	private PaintOneSign() {
	}

	public static void main(String[] args) throws Exception {
		Path world = Files.createTempDirectory("paintablesigns-world");
		MinecraftServer server = new MinecraftServer(world);
		printRegistered();

		ServerLevel level = server.overworld();
		BlockPos sign = new BlockPos(0, 64, 0);
		level.setBlock(sign, Blocks.OAK_SIGN.defaultBlockState().setValue(SignBlock.ROTATION, 0));
		ServerPlayer player = server.join(level, 0.5, 64, 2.5);
		Minecraft client = Minecraft.getInstance();
		client.connect(player);
		player.getInventory().setItem(0, new ItemStack(ModItems.PAINTBRUSH.get()));
		System.out.println("\nRight-click on the sign's south face: " + player.useItemOn(sign, Direction.SOUTH));
		// The editor has to open during useItemOn itself; if no screen opened, editor is null and
		// the next line throws.
		Screen editor = client.screen;
		System.out.println("Open screen: " + editor.getClass().getSimpleName());

		int[] canvas = canvasArea(editor, 32);
		click(editor, canvas, 0, 0);
		click(editor, canvas, 31, 15);
		editor.keyPressed(new KeyEvent(50, 0, 0));
		click(editor, canvas, 15, 7);
		editor.keyPressed(new KeyEvent(71, 0, 0));
		click(editor, canvas, 16, 8);
		File png = new File("target/sign-editor.png");
		png.getParentFile().mkdirs();
		ImageIO.write(draw(editor), "png", png);
		System.out.println("Editor drawn to " + png.getPath());
		// KeyEvent takes key, scancode and modifiers; key 83 with modifier 2 is the Ctrl+S the
		// next print reports, and client.screen then shows whether the editor closed.
		editor.keyPressed(new KeyEvent(83, 0, 2));
		System.out.println("Screen after Ctrl+S: " + client.screen);

		// Reads the art from the server level's saved data rather than from the screen, so the
		// listing shows what the server holds for this sign.
		CanvasArt art = PaintingSavedData.get(level).get(new PaintingKey(sign, true));
		System.out.println("\nStored art of the sign's front:");
		for (int i = 0; i < art.pixelCount(); i++) {
			int cell = art.cell(i);
			if (CanvasArt.isPainted(cell)) {
				// Cells are row-major with 32 columns, matching the 32 passed to canvasArea: cell
				// 33 is pixel (1, 1).
				System.out.printf("  pixel (%d, %d) #%06X%s%n", i % 32, i / 32, CanvasArt.rgb(cell), CanvasArt.isGlowing(cell) ? " glowing" : "");
			}
		}
		client.disconnect();
		// The server has to stop before the file is read, because paintings.json is only expected
		// to be written on stop.
		server.stop();
		Path file = world.resolve("overworld/data/paintablesigns/paintings.json");
		System.out.println("\nWritten on stop, " + file + ":\n" + Files.readString(file));
	}

	private static void printRegistered() {
		System.out.println("Registered by paintablesigns:");
		for (Registry<?> registry : List.of(BuiltInRegistries.ITEM, BuiltInRegistries.ENTITY_TYPE,
				BuiltInRegistries.DATA_COMPONENT_TYPE, BuiltInRegistries.PAINTING_VARIANT)) {
			registry.keySet().stream().filter(id -> id.getNamespace().equals("paintablesigns"))
					.forEach(id -> System.out.println("  " + registry.key().identifier().getPath() + " " + id));
		}
		ModNetwork.CHANNEL.messageTypes().forEach((type, direction) -> System.out.println("  message " + type.getSimpleName() + " " + direction));
		MinecraftForge.EVENT_BUS.listeners().forEach(method -> System.out.println("  listener " + method.getDeclaringClass().getSimpleName() + "." + method.getName()));
	}

	/** The screen as the player sees it. */
	public static BufferedImage draw(Screen screen) {
		BufferedImage image = new BufferedImage(screen.width, screen.height, BufferedImage.TYPE_INT_ARGB);
		// A mouse at (-1, -1) is outside every widget, so nothing is drawn as hovered and no
		// tooltip appears.
		screen.extractRenderState(new GuiGraphicsExtractor(image), -1, -1, 0);
		return image;
	}

	/** Finds the canvas as a player would, by looking from the middle of the screen to the viewport's grey: {x, y, pixel size}. */
	public static int[] canvasArea(Screen screen, int columns) {
		BufferedImage image = draw(screen);
		int x = screen.width / 2;
		int y = screen.height / 2;
		int left = x;
		int right = x;
		int top = y;
		// Each walk stops at the first grey pixel, so the screen's middle has to lie inside the
		// canvas with grey to its left, right and top; otherwise the walk runs off the image and
		// getRGB throws.
		while (image.getRGB(left - 1, y) != VIEWPORT) {
			left--;
		}
		while (image.getRGB(right, y) != VIEWPORT) {
			right++;
		}
		while (image.getRGB(x, top - 1) != VIEWPORT) {
			top--;
		}
		// The bottom edge is never measured, and the pixel size comes from the width alone: left
		// 192 and right 448 with 32 columns give (448 - 192) / 32 = 8, any remainder dropped.
		return new int[] {left, top, (right - left) / columns};
	}

	/** Left-clicks the middle of one canvas pixel. */
	public static void click(Screen screen, int[] canvas, int x, int y) {
		// Aims at the pixel's centre: with canvas {192, 52, 8}, pixel (31, 15) is clicked at (192
		// + 31.5 * 8, 52 + 15.5 * 8) = (444, 176).
		MouseButtonEvent event = new MouseButtonEvent(canvas[0] + (x + 0.5) * canvas[2], canvas[1] + (y + 0.5) * canvas[2], 0);
		screen.mouseClicked(event, false);
		screen.mouseReleased(event);
	}
}
