// Stand-in for the host (Minecraft): a one-line text field; typing adds at the end.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
	private final Font font;
	private String value = "";
	private int maxLength = 32;
	private Consumer<String> responder;
	private Component hint;
	private boolean editable = true;

	public EditBox(Font font, int x, int y, int width, int height, Component message) {
		super(x, y, width, height, message);
		this.font = font;
	}

	public void setMaxLength(int maxLength) {
		this.maxLength = maxLength;
		if (value.length() > maxLength) {
			setValue(value);
		}
	}

	public void setResponder(Consumer<String> responder) {
		this.responder = responder;
	}

	/** Sets the text, cut to the maximum length, and tells the responder. */
	public void setValue(String value) {
		this.value = value.length() > maxLength ? value.substring(0, maxLength) : value;
		if (responder != null) {
			responder.accept(this.value);
		}
	}

	public String getValue() {
		return value;
	}

	public void setHint(Component hint) {
		this.hint = hint;
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	/** Backspace (259) deletes the last character. */
	@Override
	public boolean keyPressed(KeyEvent event) {
		// Only Backspace is handled; the game's field also takes arrows, Home, End, Delete and
		// Ctrl+A, C, V and X, and deletes before its cursor.
		if (!isFocused() || event.key() != 259) {
			return false;
		}
		if (editable && !value.isEmpty()) {
			setValue(value.substring(0, value.offsetByCodePoints(value.length(), -1)));
		}
		return true;
	}

	/** A typed character is added at the end when it fits. */
	@Override
	public boolean charTyped(CharacterEvent event) {
		if (!isFocused() || !editable || Character.isISOControl(event.codepoint())) {
			return false;
		}
		String typed = Character.toString(event.codepoint());
		// With no cursor or selection here, text always goes at the end; the game's field inserts
		// at the cursor and replaces any selection.
		if (value.length() + typed.length() <= maxLength) {
			setValue(value + typed);
		}
		return true;
	}

	@Override
	public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
		int x = getX();
		int y = getY();
		graphics.fill(x, y, x + getWidth(), y + getHeight(), isFocused() ? 0xFFFFFFFF : 0xFFA0A0A0);
		graphics.fill(x + 1, y + 1, x + getWidth() - 1, y + getHeight() - 1, 0xFF000000);
		graphics.enableScissor(x + 1, y + 1, x + getWidth() - 1, y + getHeight() - 1);
		int textY = y + (getHeight() - font.lineHeight) / 2;
		if (value.isEmpty() && hint != null && !isFocused()) {
			graphics.text(font, hint.getString(), x + 4, textY, 0xFF707070);
		} else {
			graphics.text(font, value, x + 4, textY, editable ? 0xFFE0E0E0 : 0xFF707070);
			if (isFocused() && editable) {
				graphics.text(font, "_", x + 4 + font.width(value), textY, 0xFFD0D0D0);
			}
		}
		graphics.disableScissor();
	}
}
