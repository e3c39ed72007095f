// Stand-in for the host (Minecraft): a piece of text, literal or translated, with a style.
package net.minecraft.network.chat;

import java.util.IllegalFormatException;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

public final class Component {
	private final String text;
	private final String key;
	private final Object[] args;
	private final Style style;

	private Component(String text, String key, Object[] args, Style style) {
		this.text = text;
		this.key = key;
		this.args = args;
		this.style = style;
	}

	public static Component translatable(String key, Object... args) {
		return new Component(null, key, args, Style.EMPTY);
	}

	public static Component literal(String text) {
		return new Component(text, null, new Object[0], Style.EMPTY);
	}

	public static Component empty() {
		return literal("");
	}

	public Component withStyle(ChatFormatting format) {
		return new Component(text, key, args, new Style(format));
	}

	/** The translation key, or null for literal text. */
	public String getKey() {
		return key;
	}

	public Object[] getArgs() {
		return args.clone();
	}

	public Style getStyle() {
		return style;
	}

	/** The shown text: a translation is looked up in the language file and its arguments filled in. */
	public String getString() {
		if (key == null) {
			return text;
		}
		String pattern = Language.getInstance().getOrDefault(key);
		Object[] shown = new Object[args.length];
		for (int i = 0; i < args.length; i++) {
			shown[i] = args[i] instanceof Component c ? c.getString() : args[i];
		}
		try {
			return String.format(Locale.ROOT, pattern, shown);
		} catch (IllegalFormatException e) {
			return pattern;
		}
	}

	@Override
	public String toString() {
		return getString();
	}
}
