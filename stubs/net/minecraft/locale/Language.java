// Stand-in for the host (Minecraft): the strings of every assets/*/lang/en_us.json on the classpath.
package net.minecraft.locale;

import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.DirectoryStream;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class Language {
	private static Language instance;

	private final Map<String, String> strings = new HashMap<>();

	private Language() {
	}

	public static synchronized Language getInstance() {
		if (instance == null) {
			instance = new Language();
			instance.load();
		}
		return instance;
	}

	/** The string for the key, or the key itself when no language file has it. */
	public String getOrDefault(String key) {
		return strings.getOrDefault(key, key);
	}

	/** Reads each classpath root's assets folder, in a directory or a jar. */
	private void load() {
		try {
			for (URL root : Collections.list(Language.class.getClassLoader().getResources("assets"))) {
				URI uri = root.toURI();
				if (uri.getScheme().equals("jar")) {
					try (FileSystem jar = FileSystems.newFileSystem(uri, Map.of())) {
						loadAssets(jar.getPath("/assets"));
					}
				} else {
					loadAssets(Path.of(uri));
				}
			}
		} catch (IOException | URISyntaxException e) {
			throw new IllegalStateException("Cannot read the language files", e);
		}
	}

	private void loadAssets(Path assets) throws IOException {
		try (DirectoryStream<Path> namespaces = Files.newDirectoryStream(assets)) {
			for (Path namespace : namespaces) {
				// Only en_us is read here, not the chosen language; a later file's key overwrites
				// an earlier one.
				Path file = namespace.resolve("lang/en_us.json");
				if (Files.isRegularFile(file)) {
					try (Reader reader = Files.newBufferedReader(file)) {
						JsonParser.parseReader(reader).getAsJsonObject().entrySet()
								.forEach(e -> strings.put(e.getKey(), e.getValue().getAsString()));
					}
				}
			}
		}
	}
}
