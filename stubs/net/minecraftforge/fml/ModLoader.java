// Stand-in for the host (Forge): finds the mod by scanning its classes, constructs it, fills the registries and registers its subscribers.
package net.minecraftforge.fml;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.listener.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

public final class ModLoader {
	private static final List<String> HOST_PACKAGES = List.of("net.minecraft.", "net.minecraftforge.", "com.mojang.");
	private static final List<Object> MODS = new ArrayList<>();
	private static boolean loaded;

	private ModLoader() {
	}

	/** The constructed @Mod instances. */
	public static List<Object> mods() {
		return Collections.unmodifiableList(MODS);
	}

	public static synchronized void load() {
		if (loaded) {
			return;
		}
		loaded = true;
		Blocks.AIR.getClass();
		try {
			List<Class<?>> classes = modClasses();
			for (Class<?> type : classes) {
				if (type.isAnnotationPresent(Mod.class)) {
					FMLJavaModLoadingContext context = new FMLJavaModLoadingContext();
					MODS.add(type.getConstructor(FMLJavaModLoadingContext.class).newInstance(context));
					// Forge fires registration only after every mod is constructed; here each
					// mod's registers run right after its constructor.
					context.getModBusGroup().fireRegister();
				}
			}
			for (Class<?> type : classes) {
				if (type.isAnnotationPresent(Mod.EventBusSubscriber.class)) {
					for (Method method : type.getDeclaredMethods()) {
						// Forge also honours the subscriber's side setting; here every static
						// listener joins the one bus.
						if (method.isAnnotationPresent(SubscribeEvent.class) && Modifier.isStatic(method.getModifiers())) {
							MinecraftForge.EVENT_BUS.register(method);
						}
					}
				}
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("Mod loading failed", e);
		}
	}

	/** Every class under the classpath roots that hold a META-INF/mods.toml, but the host's own. */
	private static List<Class<?>> modClasses() throws ReflectiveOperationException {
		List<Class<?>> classes = new ArrayList<>();
		ClassLoader loader = ModLoader.class.getClassLoader();
		try {
			// Forge scans annotations without loading classes; here each class under a mods.toml
			// root is loaded.
			for (URL url : Collections.list(loader.getResources("META-INF/mods.toml"))) {
				Path root = Path.of(url.toURI()).getParent().getParent();
				try (Stream<Path> files = Files.walk(root)) {
					for (Path file : files.filter(f -> f.toString().endsWith(".class")).sorted().toList()) {
						String name = root.relativize(file).toString().replace(file.getFileSystem().getSeparator(), ".");
						name = name.substring(0, name.length() - ".class".length());
						String className = name;
						if (HOST_PACKAGES.stream().noneMatch(className::startsWith)) {
							classes.add(Class.forName(className, false, loader));
						}
					}
				}
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		} catch (URISyntaxException e) {
			throw new IllegalStateException(e);
		}
		return classes;
	}
}
