// Stand-in for the host (Minecraft): a slider holding a value from 0 to 1, set by clicking or dragging.
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/**
 * keyPressed is not overridden, so arrow keys leave the value alone; the game's slider steps its
 * value with the left and right arrows while focused.
 */
public abstract class AbstractSliderButton extends AbstractWidget {
	protected double value;

	public AbstractSliderButton(int x, int y, int width, int height, Component message, double value) {
		super(x, y, width, height, message);
		this.value = value;
	}

	protected abstract void updateMessage();

	protected abstract void applyValue();

	@Override
	protected void onClick(MouseButtonEvent event, boolean doubleClick) {
		setValueFromMouse(event.x());
	}

	@Override
	public boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) {
		setValueFromMouse(event.x());
		return true;
	}

	/** The handle, 8 wide, is centred on the mouse where it can be. */
	private void setValueFromMouse(double mouseX) {
		double next = Math.max(0, Math.min(1, (mouseX - (getX() + 4)) / (getWidth() - 8)));
		if (next != value) {
			value = next;
			applyValue();
		}
		updateMessage();
	}

	@Override
	public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
		Font font = Minecraft.getInstance().font;
		int handle = getX() + (int) (value * (getWidth() - 8));
		graphics.fill(getX(), getY(), getX() + getWidth(), getY() + getHeight(), 0xFF303030);
		graphics.outline(getX(), getY(), getWidth(), getHeight(), isFocused() ? 0xFFFFFFFF : 0xFF000000);
		graphics.fill(handle, getY(), handle + 8, getY() + getHeight(), isMouseOver(mouseX, mouseY) ? 0xFFA0A0A0 : 0xFF808080);
		graphics.centeredText(font, getMessage(), getX() + getWidth() / 2, getY() + (getHeight() - font.lineHeight) / 2, 0xFFFFFFFF);
	}
}
