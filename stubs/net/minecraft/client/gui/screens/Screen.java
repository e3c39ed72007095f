// Stand-in for the host (Minecraft): a GUI screen that holds widgets and hands them input.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public abstract class Screen {
	protected Minecraft minecraft;
	protected Font font;
	public int width;
	public int height;
	protected final Component title;
	private final List<AbstractWidget> widgets = new ArrayList<>();
	private AbstractWidget focused;
	private boolean dragging;

	protected Screen(Component title) {
		this.title = title;
	}

	/** Host-facing: lays the screen out anew for the given size. */
	public final void init(Minecraft minecraft, int width, int height) {
		this.minecraft = minecraft;
		this.font = minecraft.font;
		this.width = width;
		this.height = height;
		widgets.clear();
		focused = null;
		dragging = false;
		init();
	}

	/** Host-facing: the window changed size. */
	public void resize(int width, int height) {
		init(minecraft, width, height);
	}

	protected void init() {
	}

	protected <T extends AbstractWidget> T addRenderableWidget(T widget) {
		widgets.add(widget);
		return widget;
	}

	public AbstractWidget getFocused() {
		return focused;
	}

	public void setFocused(AbstractWidget widget) {
		if (focused != null) {
			focused.setFocused(false);
		}
		focused = widget;
		if (widget != null) {
			widget.setFocused(true);
		}
	}

	public void onClose() {
		minecraft.setScreen(null);
	}

	public void removed() {
	}

	public boolean isPauseScreen() {
		return true;
	}

	public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
	}

	/** Draws the background, then each widget, then the tooltip of the widget under the mouse. */
	public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
		extractBackground(graphics, mouseX, mouseY, partialTick);
		for (AbstractWidget widget : widgets) {
			widget.extractRenderState(graphics, mouseX, mouseY, partialTick);
		}
		for (AbstractWidget widget : widgets) {
			if (widget.getTooltip() != null && widget.isMouseOver(mouseX, mouseY)) {
				String text = widget.getTooltip().message().getString();
				int w = font.width(text);
				int x = Math.min(mouseX + 12, width - w - 4);
				int y = Math.max(4, mouseY - 12);
				graphics.fill(x - 3, y - 3, x + w + 3, y + font.lineHeight + 3, 0xF0100010);
				graphics.outline(x - 3, y - 3, w + 6, font.lineHeight + 6, 0xFF5000FF);
				graphics.text(font, text, x, y, 0xFFFFFFFF);
				return;
			}
		}
	}

	/** The widget under the mouse takes the click and the focus; a click on no widget clears the focus. */
	public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
		for (AbstractWidget widget : widgets) {
			if (widget.mouseClicked(event, doubleClick)) {
				setFocused(widget);
				dragging = event.button() == 0;
				return true;
			}
		}
		setFocused(null);
		return false;
	}

	public boolean mouseReleased(MouseButtonEvent event) {
		dragging = false;
		return false;
	}

	/** A drag with the left button goes to the widget it started on. */
	public boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) {
		return dragging && event.button() == 0 && focused != null && focused.mouseDragged(event, dragX, dragY);
	}

	public boolean mouseScrolled(double mouseX, double mouseY, double horizontal, double vertical) {
		return false;
	}

	/** Escape (256) closes the screen; other keys go to the focused widget. */
	public boolean keyPressed(KeyEvent event) {
		if (event.key() == 256) {
			onClose();
			return true;
		}
		return focused != null && focused.keyPressed(event);
	}

	public boolean charTyped(CharacterEvent event) {
		return focused != null && focused.charTyped(event);
	}
}
