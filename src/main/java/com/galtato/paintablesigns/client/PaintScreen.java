/*
 * Edits a grid of packed color cells for either one side of a sign (block position plus front
 * flag) or a painting entity (UUID, size, name and variant), then sends the result to the server.
 * Every edit writes straight into the cells array, and an undo snapshot is taken just before each
 * change. init derives all layout from the screen size, and recenterCanvas turns viewport, scale
 * and pan into canvasX/canvasY, which both drawing and the mouse hit tests read. The selected
 * color is shared by the palette, hex box, sliders and picker, and syncingColorWidgets stops their
 * updates from feeding back into one another. Saving packs the cells into a CanvasArt, sends one
 * packet and closes the screen.
 */
package com.galtato.paintablesigns.client;

import com.galtato.paintablesigns.data.CanvasArt;
import com.galtato.paintablesigns.data.CanvasDesign;
import com.galtato.paintablesigns.data.PaintingSavedData;
import com.galtato.paintablesigns.network.ModNetwork;
import com.mojang.blaze3d.platform.NativeImage;

import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.Locale;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.data.AtlasIds;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.util.ARGB;
import net.minecraftforge.network.PacketDistributor;

import org.lwjgl.glfw.GLFW;

public final class PaintScreen extends Screen {
    /**
     * Indexed 0 to 15 by the palette strip and the swatch keys, so the palette must hold at least
     * 16 entries.
     */
    private static final int[] COLORS = CanvasArt.LEGACY_PALETTE;
    /**
     * Caps the undo stack and the redo stack separately; past the cap the oldest snapshot is
     * dropped.
     */
    private static final int MAX_UNDO = 64;
    private static final int PALETTE_WIDTH = 300;
    private static final int PICKER_WIDTH = 84;
    /**
     * Three 64-pixel sliders with two 2-pixel gaps, 196 in all, matching the 66-pixel spacing used
     * in buildColorRow.
     */
    private static final int SLIDERS_WIDTH = 3 * 64 + 2 * 2;
    /**
     * Upper bound on scale; the lower bound of 2 is written out wherever scale is clamped.
     */
    private static final int MAX_ZOOM = 32;

    /**
     * BRUSH and ERASER act on press and on drag, while BUCKET and PICK act on press only.
     */
    private enum Mode { BRUSH, ERASER, BUCKET, PICK }

    private final BlockPos pos;
    private final boolean front;
    /**
     * Null selects sign mode: it decides which save packet is sent, whether a name box is built
     * and whether a backing sprite is looked up.
     */
    private final UUID entityId;
    private final int canvasWidth;
    private final int canvasHeight;
    /**
     * Row-major, cell (x, y) at y * canvasWidth + x; 0 means unpainted, which the eraser, bucket
     * fill and checkerboard drawing depend on.
     */
    private final int[] cells;
    private final String initialName;
    private final Identifier variantId;
    private final boolean locked;
    /**
     * Full-canvas copies with the newest at the end of each deque.
     */
    private final ArrayDeque<int[]> undoStack = new ArrayDeque<>();
    private final ArrayDeque<int[]> redoStack = new ArrayDeque<>();

    private EditBox nameBox;
    private EditBox hexBox;
    private Button glowButton;
    private final EnumMap<Mode, Button> toolButtons = new EnumMap<>(Mode.class);
    private final ChannelSlider[] sliders = new ChannelSlider[3];
    /**
     * Plain 24-bit RGB with no alpha; setSelectedRgb masks off the top byte.
     */
    private int selectedRgb = COLORS[15];
    private boolean glow;
    /**
     * Set while the color widgets are being updated from selectedRgb, so their callbacks return
     * early instead of writing the color back.
     */
    private boolean syncingColorWidgets;
    private Mode mode = Mode.BRUSH;
    private int canvasX;
    private int canvasY;
    /**
     * Screen pixels per cell side, kept between 2 and MAX_ZOOM.
     */
    private int scale = 2;
    private int paletteX;
    private int paletteY;
    private int colorRowX;
    private int colorRowY;
    private int sliderX;
    private int sliderY;
    private boolean showSliders;
    private int viewportX;
    private int viewportY;
    private int viewportWidth;
    private int viewportHeight;
    /**
     * Offset of the canvas from its centered position; recenterCanvas clamps it.
     */
    private int panX;
    private int panY;
    /**
     * Once a right-drag pan starts inside the viewport, it goes on even after the cursor leaves
     * the viewport, until the button is released.
     */
    private boolean rightDragging;
    /**
     * -1 means no stroke is in progress; paintAt sets these and mouseReleased resets them, so drag
     * samples can be joined by lines.
     */
    private int lastPixelX = -1;
    private int lastPixelY = -1;
    /**
     * Atlas sprite of the painting variant, drawn under the cells; null in sign mode or when the
     * variant can't be found.
     */
    private TextureAtlasSprite backingSprite;
    /** The variant's texture, sampled by the color picker. */
    private NativeImage backdrop;

    /**
     * Sign mode: the grid has the fixed PaintingSavedData size, no name or variant, and is never
     * locked.
     */
    public PaintScreen(BlockPos pos, boolean front, CanvasArt art) {
        super(Component.translatable("screen.paintablesigns.title"));
        this.pos = pos;
        this.front = front;
        this.entityId = null;
        this.canvasWidth = PaintingSavedData.WIDTH;
        this.canvasHeight = PaintingSavedData.HEIGHT;
        this.initialName = "";
        this.variantId = null;
        this.locked = false;
        this.cells = unpack(art, canvasWidth * canvasHeight);
    }

    /**
     * Painting-entity mode: the grid size, name, variant and lock state all come from the caller.
     */
    public PaintScreen(UUID entityId, int w, int h, String name, CanvasArt art,
                       Identifier variantId, boolean locked) {
        super(Component.translatable("screen.paintablesigns.painting_title"));
        this.pos = null;
        this.front = true;
        this.entityId = entityId;
        this.canvasWidth = w;
        this.canvasHeight = h;
        this.initialName = name;
        this.variantId = variantId;
        this.locked = locked;
        this.cells = unpack(art, w * h);
    }

    /** Falls back to a blank canvas when the art doesn't match the grid size. */
    private static int[] unpack(CanvasArt art, int expected) {
        // For example, with a 16 by 16 grid the expected count is 256; art holding 128 pixels, or
        // null art, gives a fresh all-zero array, i.e. a fully unpainted canvas.
        return art != null && art.pixelCount() == expected ? art.cells() : new int[expected];
    }

    @Override
    protected void init() {
        // At 604 pixels wide the palette, picker and sliders share one row (300 + 84 + 196 + 12 =
        // 592 plus margin); at 402 only the palette and picker do (300 + 84 + 6 = 390).
        boolean oneRowTop = width >= 604;
        boolean pickerBesidePalette = width >= 402;
        // Sliders are hidden only when they would need their own row and the screen is under 300
        // pixels tall.
        showSliders = oneRowTop || height >= 300;

        int y = 26;
        int topWidth = oneRowTop ? PALETTE_WIDTH + PICKER_WIDTH + SLIDERS_WIDTH + 12
                : pickerBesidePalette ? PALETTE_WIDTH + PICKER_WIDTH + 6 : PALETTE_WIDTH;
        // Centers the top row, plus 6 because the palette panel is drawn from paletteX - 6.
        paletteX = (width - topWidth) / 2 + 6;
        paletteY = y;

        colorRowX = pickerBesidePalette ? paletteX + PALETTE_WIDTH + 6 : paletteX;
        // Beside the palette, the 20-pixel swatch starts one pixel higher to straddle the 18-pixel
        // palette; otherwise the picker row goes 22 pixels below it.
        colorRowY = pickerBesidePalette ? y - 1 : y + 22;
        // y moves past the top rows to where the sliders or viewport begin.
        y = pickerBesidePalette ? y + 23 : y + 42;

        if (oneRowTop) {
            sliderX = colorRowX + PICKER_WIDTH;
            sliderY = colorRowY;
        } else {
            // Without a single top row the sliders get their own centered row, and y only grows by
            // 24 when they are shown, so hidden sliders take no space.
            sliderX = (width - SLIDERS_WIDTH) / 2;
            sliderY = y + 2;
            if (showSliders) y += 24;
        }

        // Room for the hint line at height - 65 and the two button rows starting at height - 54.
        int bottomSpace = 68;
        scale = Math.max(2, scale);
        viewportX = 15;
        viewportY = y + 6;
        viewportWidth = width - 30;
        // The viewport never gets shorter than 30 pixels, even on very short screens.
        viewportHeight = Math.max(30, height - viewportY - bottomSpace);
        // Each init, including after a resize, refits the zoom and drops any pan.
        centerCanvas();
        buildColorRow();
        backingSprite = resolveBackingSprite();
        // The sprite is looked up on every init, but the backdrop image is loaded only once and
        // kept across resizes until removed closes it.
        if (backdrop == null) backdrop = loadBackdrop();

        int controlsY = height - 54;
        // Widths of the eight buttons in the tool row plus seven 2-pixel gaps.
        int toolRowWidth = 36 + 40 + 40 + 28 + 40 + 34 + 30 + 30 + 7 * 2;
        int bx = (width - toolRowWidth) / 2;
        // init runs again on resize, so the map is emptied before the new buttons are put into it.
        toolButtons.clear();
        toolButtons.put(Mode.BRUSH, toolButton(bx, controlsY, 36, "brush", "tip_brush", () -> selectMode(Mode.BRUSH)));
        bx += 36 + 2;
        toolButtons.put(Mode.BUCKET, toolButton(bx, controlsY, 40, "bucket", "tip_bucket", () -> selectMode(Mode.BUCKET)));
        bx += 40 + 2;
        toolButtons.put(Mode.ERASER, toolButton(bx, controlsY, 40, "eraser", "tip_eraser", () -> selectMode(Mode.ERASER)));
        bx += 40 + 2;
        toolButtons.put(Mode.PICK, toolButton(bx, controlsY, 28, "pick", "tip_pick", () -> selectMode(Mode.PICK)));
        bx += 28 + 2;
        glowButton = addRenderableWidget(Button.builder(glowLabel(), b -> setGlow(!glow))
                .tooltip(Tooltip.create(Component.translatable("screen.paintablesigns.glow_tooltip")))
                .bounds(bx, controlsY, 40, 20).build());
        bx += 40 + 2;
        addRenderableWidget(Button.builder(Component.translatable("screen.paintablesigns.clear"), b -> clearCanvas())
                .tooltip(Tooltip.create(Component.translatable("screen.paintablesigns.tip_clear")))
                .bounds(bx, controlsY, 34, 20).build());
        bx += 34 + 2;
        addRenderableWidget(Button.builder(Component.translatable("screen.paintablesigns.undo"), b -> undo())
                .tooltip(Tooltip.create(Component.translatable("screen.paintablesigns.tip_undo")))
                .bounds(bx, controlsY, 30, 20).build());
        bx += 30 + 2;
        addRenderableWidget(Button.builder(Component.translatable("screen.paintablesigns.redo"), b -> redo())
                .tooltip(Tooltip.create(Component.translatable("screen.paintablesigns.tip_redo")))
                .bounds(bx, controlsY, 30, 20).build());

        // The action row sits just below the tool row.
        int actionY = controlsY + 23;
        if (entityId == null) {
            int actionX = (width - (50 + 4 + 50)) / 2;
            addRenderableWidget(Button.builder(Component.translatable("screen.paintablesigns.save"), b -> save(false))
                    .tooltip(Tooltip.create(Component.translatable("screen.paintablesigns.tip_save")))
                    .bounds(actionX, actionY, 50, 20).build());
            addRenderableWidget(Button.builder(Component.translatable("screen.paintablesigns.cancel"), b -> onClose())
                    .bounds(actionX + 50 + 4, actionY, 50, 20).build());
        } else {
            int actionWidth = 100 + 2 + 42 + 2 + 116 + 2 + 42;
            int actionX = (width - actionWidth) / 2;
            String name = nameBox != null ? nameBox.getValue() : initialName;  // a resize keeps the typed name
            nameBox = new EditBox(font, actionX, actionY + 1, 100, 18, Component.translatable("screen.paintablesigns.design_name"));
            nameBox.setMaxLength(96);
            // setMaxLength counts UTF-16 units; the name is additionally capped at 48 code points.
            nameBox.setResponder(value -> {
                // offsetByCodePoints cuts on a code point boundary, so surrogate pairs are never
                // split; the setValue call fires this responder again with the shorter value,
                // which then passes the check.
                if (value.codePointCount(0, value.length()) > CanvasDesign.MAX_NAME_CODE_POINTS) {
                    nameBox.setValue(value.substring(0,
                            value.offsetByCodePoints(0, CanvasDesign.MAX_NAME_CODE_POINTS)));
                }
            });
            nameBox.setValue(name);
            nameBox.setHint(Component.translatable("screen.paintablesigns.design_name"));
            // Locking only blocks editing the name; painting and both save buttons stay available.
            nameBox.setEditable(!locked);
            addRenderableWidget(nameBox);
            actionX += 100 + 2;
            addRenderableWidget(Button.builder(Component.translatable("screen.paintablesigns.save"), b -> save(false))
                    .tooltip(Tooltip.create(Component.translatable("screen.paintablesigns.tip_save")))
                    .bounds(actionX, actionY, 42, 20).build());
            actionX += 42 + 2;
            addRenderableWidget(Button.builder(Component.translatable("screen.paintablesigns.save_copy"), b -> save(true))
                    .tooltip(Tooltip.create(Component.translatable("screen.paintablesigns.copy_cost")))
                    .bounds(actionX, actionY, 116, 20).build());
            actionX += 116 + 2;
            addRenderableWidget(Button.builder(Component.translatable("screen.paintablesigns.cancel"), b -> onClose())
                    .bounds(actionX, actionY, 42, 20).build());
        }
    }

    private void buildColorRow() {
        // Placed just right of the 20-pixel current-color swatch.
        hexBox = new EditBox(font, colorRowX + 18, colorRowY + 2, 60, 16, Component.translatable("screen.paintablesigns.hex"));
        // Seven characters fits a leading # plus six hex digits.
        hexBox.setMaxLength(7);
        hexBox.setResponder(this::onHexTyped);
        // Setting the value fires onHexTyped, which parses back to the same color, so nothing
        // changes.
        hexBox.setValue(hex(selectedRgb));
        addRenderableWidget(hexBox);

        // Drops the sliders from any earlier init so that, when they are hidden, syncColorWidgets
        // skips them.
        Arrays.fill(sliders, null);
        if (!showSliders) return;
        for (int channel = 0; channel < 3; channel++) {
            sliders[channel] = addRenderableWidget(
                    new ChannelSlider(sliderX + channel * 66, sliderY, 64, 20, channel));
        }
    }

    private void recenterCanvas() {
        // The pan limit is half the overflow; for example 64 cells at scale 8 is 512 pixels in a
        // 400-pixel viewport, so the pan can go 56 either way and bring each edge to the viewport
        // edge. A canvas that fits gets a limit of 0 and stays centered.
        int maxPanX = Math.max(0, (canvasWidth * scale - viewportWidth) / 2);
        int maxPanY = Math.max(0, (canvasHeight * scale - viewportHeight) / 2);
        panX = Math.max(-maxPanX, Math.min(maxPanX, panX));
        panY = Math.max(-maxPanY, Math.min(maxPanY, panY));
        // The centered offset turns negative when the canvas is larger than the viewport; the pan
        // is then added to it.
        canvasX = viewportX + (viewportWidth - canvasWidth * scale) / 2 + panX;
        canvasY = viewportY + (viewportHeight - canvasHeight * scale) / 2 + panY;
    }

    private void centerCanvas() {
        // Largest whole scale at which the canvas fits; for example a 610 by 200 viewport and a 32
        // by 16 canvas gives min(19, 12) = 12. Clamping to at least 2 can still leave a large
        // canvas overflowing.
        int fit = Math.min(viewportWidth / canvasWidth, viewportHeight / canvasHeight);
        scale = Math.max(2, Math.min(MAX_ZOOM, fit));
        panX = 0;
        panY = 0;
        recenterCanvas();
    }

    private void applyZoom(int delta) {
        int old = scale;
        scale = Math.max(2, Math.min(MAX_ZOOM, scale + delta));
        // Returns when the scale is unchanged, at a limit or with delta 0, so nothing is
        // recomputed.
        if (scale == old) return;
        // Scales the pan by the zoom ratio to keep the same canvas point at the viewport center;
        // for example pan 10 going from scale 4 to 5 becomes 12, with integer division truncating.
        panX = panX * scale / old;
        panY = panY * scale / old;
        recenterCanvas();
    }

    private void save(boolean copy) {
        // Packs the current cells for sending.
        CanvasArt art = CanvasArt.fromCells(cells);
        if (entityId == null) {
            ModNetwork.CHANNEL.send(new ModNetwork.SavePaintingPacket(pos, front, art), PacketDistributor.SERVER.noArg());
        } else {
            ModNetwork.CHANNEL.send(
                    new ModNetwork.SaveEntityPaintingPacket(entityId, canvasWidth, canvasHeight,
                            CanvasDesign.sanitizeName(nameBox.getValue()), art, copy),
                    PacketDistributor.SERVER.noArg());
        }
        // Closes right after sending, without waiting for any reply from the server.
        onClose();
    }

    private TextureAtlasSprite resolveBackingSprite() {
        // Only painting entities with a variant and a loaded level get a sprite; otherwise the
        // checkerboard alone sits under the cells.
        if (entityId == null || variantId == null || minecraft == null || minecraft.level == null) return null;
        // An unknown variant id gives an empty lookup and so null, while a missing paintings atlas
        // throws from getAtlasOrThrow.
        return minecraft.level.registryAccess().lookupOrThrow(Registries.PAINTING_VARIANT)
                .get(ResourceKey.create(Registries.PAINTING_VARIANT, variantId))
                .map(holder -> minecraft.getAtlasManager().getAtlasOrThrow(AtlasIds.PAINTINGS)
                        .getSprite(holder.value().assetId()))
                .orElse(null);
    }

    /** Loads the variant's texture so the color picker can sample the artwork. */
    private NativeImage loadBackdrop() {
        if (backingSprite == null || minecraft == null) return null;
        // The texture may sit under textures/painting/ or directly under textures/.
        Identifier sprite = backingSprite.contents().name();
        // Tries the textures/painting/ path first and falls back to textures/ only when that read
        // returns null.
        NativeImage image = readTexture(sprite.getNamespace(), "textures/painting/" + sprite.getPath() + ".png");
        return image != null ? image : readTexture(sprite.getNamespace(), "textures/" + sprite.getPath() + ".png");
    }

    /**
     * Returns null when the resource is absent or can't be read, which is what lets loadBackdrop
     * try its second path.
     */
    private NativeImage readTexture(String namespace, String path) {
        Optional<Resource> resource = minecraft.getResourceManager().getResource(Identifier.fromNamespaceAndPath(namespace, path));
        if (resource.isEmpty()) return null;
        try (InputStream stream = resource.get().open()) {
            return NativeImage.read(stream);
        } catch (Exception ignored) {
            return null;
        }
    }

    /** The artwork's sampled color under a cell, or -1 where the art leaves it transparent. */
    private int backdropRgb(int x, int y) {
        if (backdrop == null) return -1;
        // Maps the cell to a source pixel by proportional scaling; for example 16 cells across a
        // 64-pixel texture sends x = 3 to pixel 12, and an 8-pixel texture sends it to pixel 1.
        int sx = x * backdrop.getWidth() / canvasWidth;
        int sy = y * backdrop.getHeight() / canvasHeight;
        // Keeps the sample inside the image for any input coordinates.
        if (sx < 0 || sy < 0 || sx >= backdrop.getWidth() || sy >= backdrop.getHeight()) return -1;
        int argb = backdrop.getPixel(sx, sy);
        // Near-transparent source pixels count as having no color.
        return ARGB.alpha(argb) < 8 ? -1 : argb & 0xFFFFFF;
    }

    @Override
    public void removed() {
        // Frees the image's native memory when the screen goes away, and clears the field so a
        // later init loads it again.
        if (backdrop != null) {
            backdrop.close();
            backdrop = null;
        }
        super.removed();
    }

    @Override
    public boolean isPauseScreen() {
        // The game keeps running while this screen is open.
        return false;
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        graphics.fill(0, 0, width, height, 0xFF101419);
        graphics.centeredText(font, title, width / 2, 8, 0xFFFFFFFF);
        Component hint = Component.translatable("screen.paintablesigns.key_hint");
        // Falls back to the short hint when the full one is wider than the screen minus a 4-pixel
        // margin on each side.
        if (font.width(hint) > width - 8) hint = Component.translatable("screen.paintablesigns.key_hint_short");
        graphics.centeredText(font, hint, width / 2, height - 65, 0xFFB8C0C8);

        // Dark panel behind the 16 swatches, each 18 pixels wide.
        graphics.fill(paletteX - 6, paletteY - 5, paletteX + 16 * 18 + 6, paletteY + 23, 0xFF171717);
        for (int i = 0; i < 16; i++) {
            int x = paletteX + i * 18;
            // A swatch gets a white frame only when it matches the selected color in BRUSH or
            // BUCKET mode; while erasing or picking, every swatch has the grey frame.
            graphics.fill(x, paletteY, x + 18, paletteY + 18,
                    mode == Mode.ERASER || mode == Mode.PICK || selectedRgb != COLORS[i]
                            ? 0xFF4A4A4A
                            : 0xFFFFFFFF);
            graphics.fill(x + 2, paletteY + 2, x + 16, paletteY + 16, 0xFF000000 | COLORS[i]);
        }

        // Large swatch showing the current color, outlined in yellow while glow is on.
        graphics.fill(colorRowX - 6, colorRowY, colorRowX + 14, colorRowY + 20, 0xFF080808);
        graphics.fill(colorRowX - 5, colorRowY + 1, colorRowX + 13, colorRowY + 19, 0xFF000000 | selectedRgb);
        if (glow) graphics.outline(colorRowX - 6, colorRowY, 20, 20, 0xFFFFF080);

        graphics.fill(viewportX - 2, viewportY - 2, viewportX + viewportWidth + 2, viewportY + viewportHeight + 2, 0xFF303030);
        // Clips all canvas drawing to the viewport so a zoomed or panned canvas can't spill over
        // the other widgets.
        graphics.enableScissor(viewportX, viewportY, viewportX + viewportWidth, viewportY + viewportHeight);
        for (int y = 0; y < canvasHeight; y++) {
            for (int x = 0; x < canvasWidth; x++) {
                // Checkerboard in 4 by 4 cell blocks by the parity of x / 4 + y / 4; for example
                // cell (5, 2) gives 1 + 0 = 1, the darker tone.
                int checker = ((x / 4 + y / 4) & 1) == 0 ? 0xFFB68A5A : 0xFF9D744C;
                graphics.fill(canvasX + x * scale, canvasY + y * scale,
                        canvasX + (x + 1) * scale, canvasY + (y + 1) * scale, checker);
            }
        }
        if (backingSprite != null) {
            // The sprite is stretched over the whole canvas, above the checkerboard and below the
            // painted cells.
            graphics.blitSprite(RenderPipelines.GUI_TEXTURED, backingSprite, canvasX, canvasY,
                    canvasWidth * scale, canvasHeight * scale);
        }
        for (int y = 0; y < canvasHeight; y++) {
            for (int x = 0; x < canvasWidth; x++) {
                int cell = cells[y * canvasWidth + x];
                // Unpainted cells leave the checkerboard or sprite underneath visible.
                if (!CanvasArt.isPainted(cell)) continue;
                int px = canvasX + x * scale;
                int py = canvasY + y * scale;
                graphics.fill(px, py, px + scale, py + scale, 0xFF000000 | CanvasArt.rgb(cell));
                // Glowing cells get a corner dot: 1 pixel at scale 3 to 5, 2 pixels from scale 6,
                // and none at scale 2.
                if (CanvasArt.isGlowing(cell) && scale >= 3) {
                    int dot = scale >= 6 ? 2 : 1;
                    graphics.fill(px, py, px + dot, py + dot, 0xFFFFF080);
                }
            }
        }
        // Gridlines are drawn only at 4x zoom and above.
        if (scale >= 4) {
            // canvasWidth + 1 lines so both outer edges are drawn.
            for (int x = 0; x <= canvasWidth; x++) {
                graphics.verticalLine(canvasX + x * scale, canvasY, canvasY + canvasHeight * scale, 0x55303030);
            }
            for (int y = 0; y <= canvasHeight; y++) {
                graphics.horizontalLine(canvasX, canvasX + canvasWidth * scale, canvasY + y * scale, 0x55303030);
            }
        }
        graphics.disableScissor();
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // Widgets are drawn first so the outlines below sit on top of them.
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        Button active = toolButtons.get(mode);
        if (active != null) outlineWidget(graphics, active, 0xFFFFE066);
        if (glow && glowButton != null) outlineWidget(graphics, glowButton, 0xFFFFF080);
    }

    /**
     * Two nested one-pixel outlines give a 2-pixel border.
     */
    private static void outlineWidget(GuiGraphicsExtractor graphics, Button button, int color) {
        graphics.outline(button.getX(), button.getY(), button.getWidth(), button.getHeight(), color);
        graphics.outline(button.getX() + 1, button.getY() + 1,
                button.getWidth() - 2, button.getHeight() - 2, color);
    }

    private Button toolButton(int x, int y, int width, String labelKey, String tipKey, Runnable action) {
        // The label and tooltip keys share the screen's translation prefix.
        return addRenderableWidget(Button.builder(Component.translatable("screen.paintablesigns." + labelKey), b -> action.run())
                .tooltip(Tooltip.create(Component.translatable("screen.paintablesigns." + tipKey)))
                .bounds(x, y, width, 20)
                .build());
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        double mouseX = event.x();
        double mouseY = event.y();
        // Swatch index is the offset divided by 18; for example 40 pixels right of paletteX gives
        // index 2.
        if (event.button() == 0 && mouseY >= paletteY && mouseY < paletteY + 18 && mouseX >= paletteX && mouseX < paletteX + 16 * 18) {
            setSelectedRgb(COLORS[(int) ((mouseX - paletteX) / 18)]);
            // Choosing a color while erasing or picking switches back to the brush.
            if (mode == Mode.ERASER || mode == Mode.PICK) mode = Mode.BRUSH;
            return true;
        }
        // A left press on the canvas starts a stroke; anything else falls through to the widgets.
        if (event.button() == 0 && paintAt(mouseX, mouseY, true)) return true;
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // Save must win even while typing a design name.
        if (event.hasControlDown() && event.key() == GLFW.GLFW_KEY_S) {
            save(false);
            return true;
        }
        // Plain-key shortcuts are skipped while a text box has focus, so typing letters or digits
        // into the name or hex box isn't taken as a command.
        if (!textFieldFocused()) {
            if (event.hasControlDown() && event.key() == GLFW.GLFW_KEY_Z) {
                // Ctrl+Shift+Z redoes, plain Ctrl+Z undoes.
                if (event.hasShiftDown()) redo(); else undo();
                return true;
            }
            if (event.hasControlDown() && event.key() == GLFW.GLFW_KEY_Y) {
                redo();
                return true;
            }
            // Single-key shortcuts apply only without Ctrl.
            if (!event.hasControlDown() && handleShortcut(event)) return true;
        }
        return super.keyPressed(event);
    }

    private boolean handleShortcut(KeyEvent event) {
        switch (event.key()) {
            case GLFW.GLFW_KEY_B -> selectMode(Mode.BRUSH);
            case GLFW.GLFW_KEY_E -> selectMode(Mode.ERASER);
            case GLFW.GLFW_KEY_F -> selectMode(Mode.BUCKET);
            case GLFW.GLFW_KEY_P -> selectMode(Mode.PICK);
            case GLFW.GLFW_KEY_G -> setGlow(!glow);
            case GLFW.GLFW_KEY_U -> undo();
            case GLFW.GLFW_KEY_R -> redo();
            case GLFW.GLFW_KEY_C -> {
                // Clearing needs Shift+C; plain C returns false and goes on to the default key
                // handling.
                if (!event.hasShiftDown()) return false;
                clearCanvas();
            }
            case GLFW.GLFW_KEY_HOME -> centerCanvas();
            case GLFW.GLFW_KEY_EQUAL, GLFW.GLFW_KEY_KP_ADD -> applyZoom(1);
            case GLFW.GLFW_KEY_MINUS, GLFW.GLFW_KEY_KP_SUBTRACT -> applyZoom(-1);
            default -> {
                // Any other key is tried as a swatch digit; unmatched keys return false.
                return selectSwatchKey(event.key());
            }
        }
        return true;
    }

    private boolean selectSwatchKey(int keyCode) {
        // Keys 1 to 9 pick swatches 0 to 8 and 0 picks swatch 9, on the main row or keypad;
        // swatches 10 to 15 can only be clicked or picked.
        int index = switch (keyCode) {
            case GLFW.GLFW_KEY_1, GLFW.GLFW_KEY_KP_1 -> 0;
            case GLFW.GLFW_KEY_2, GLFW.GLFW_KEY_KP_2 -> 1;
            case GLFW.GLFW_KEY_3, GLFW.GLFW_KEY_KP_3 -> 2;
            case GLFW.GLFW_KEY_4, GLFW.GLFW_KEY_KP_4 -> 3;
            case GLFW.GLFW_KEY_5, GLFW.GLFW_KEY_KP_5 -> 4;
            case GLFW.GLFW_KEY_6, GLFW.GLFW_KEY_KP_6 -> 5;
            case GLFW.GLFW_KEY_7, GLFW.GLFW_KEY_KP_7 -> 6;
            case GLFW.GLFW_KEY_8, GLFW.GLFW_KEY_KP_8 -> 7;
            case GLFW.GLFW_KEY_9, GLFW.GLFW_KEY_KP_9 -> 8;
            case GLFW.GLFW_KEY_0, GLFW.GLFW_KEY_KP_0 -> 9;
            default -> -1;
        };
        if (index < 0) return false;
        setSelectedRgb(COLORS[index]);
        if (mode == Mode.ERASER || mode == Mode.PICK) selectMode(Mode.BRUSH);
        return true;
    }

    private void selectMode(Mode value) {
        mode = value;
    }

    private void clearCanvas() {
        // Snapshots first so a clear can be undone; setting every cell to 0 removes glow too.
        pushUndo();
        Arrays.fill(cells, 0);
    }

    private boolean textFieldFocused() {
        // Checks both the widget's own flag and the screen's focused child, treating either as
        // focus.
        return (nameBox != null && (nameBox.isFocused() || getFocused() == nameBox))
                || (hexBox != null && (hexBox.isFocused() || getFocused() == hexBox));
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) {
        double mouseX = event.x();
        double mouseY = event.y();
        // A right drag pans when it is inside the viewport or a pan is already under way.
        if (event.button() == 1 && (rightDragging || (mouseX >= viewportX && mouseX < viewportX + viewportWidth
                && mouseY >= viewportY && mouseY < viewportY + viewportHeight))) {
            // Drag deltas are truncated to whole pixels, so a 0.6-pixel move pans by nothing.
            panX += (int) dragX;
            panY += (int) dragY;
            recenterCanvas();
            rightDragging = true;
            return true;
        }
        // Left drags paint only with BRUSH and ERASER; BUCKET and PICK act once, on the press.
        return (event.button() == 0 && mode != Mode.BUCKET && mode != Mode.PICK && paintAt(mouseX, mouseY, false))
                || super.mouseDragged(event, dragX, dragY);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double horizontal, double vertical) {
        if (mouseX >= viewportX && mouseX < viewportX + viewportWidth
                && mouseY >= viewportY && mouseY < viewportY + viewportHeight) {
            // One zoom step per scroll event whatever its size; a zero vertical amount reaches
            // applyZoom(0), which returns at once.
            applyZoom(vertical > 0 ? 1 : vertical < 0 ? -1 : 0);
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, horizontal, vertical);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        // Ends the stroke so the next drag doesn't join to where this one ended.
        lastPixelX = -1;
        lastPixelY = -1;
        if (event.button() == 1) rightDragging = false;
        return super.mouseReleased(event);
    }

    private boolean paintAt(double mouseX, double mouseY, boolean start) {
        // The cast truncates toward zero, so a point just left of or above the canvas, say canvasX
        // - 1 at scale 4, gives cell 0 rather than -1; the explicit canvasX and canvasY checks
        // below reject those.
        int x = (int) ((mouseX - canvasX) / scale);
        int y = (int) ((mouseY - canvasY) / scale);
        // Points outside the viewport are rejected too, so cells clipped off by the scissor can't
        // be painted.
        if (mouseX < viewportX || mouseX >= viewportX + viewportWidth
                || mouseY < viewportY || mouseY >= viewportY + viewportHeight
                || mouseX < canvasX || mouseY < canvasY
                || x < 0 || y < 0 || x >= canvasWidth || y >= canvasHeight) return false;
        if (mode == Mode.PICK) {
            // Picking happens on press only, but a drag over the canvas is still reported as
            // handled.
            if (start) pickColor(x, y);
            return true;
        }
        if (mode == Mode.BUCKET) {
            // The bucket fills only from an unpainted cell, and pushes an undo snapshot only then;
            // a press on a painted cell changes nothing.
            if (start && cells[y * canvasWidth + x] == 0) {
                pushUndo();
                floodFill(x, y);
            }
            return true;
        }
        // One snapshot per stroke, taken on the press, so one undo reverts a whole drag.
        if (start) pushUndo();
        // Joining drag samples with a line keeps fast mouse moves from leaving gaps between cells.
        if (!start && lastPixelX >= 0) line(lastPixelX, lastPixelY, x, y);
        else setPixel(x, y);
        lastPixelX = x;
        lastPixelY = y;
        return true;
    }

    private void setPixel(int x, int y) {
        // Eraser writes 0; otherwise cellOf packs the selected color with the current glow flag.
        cells[y * canvasWidth + x] = mode == Mode.ERASER ? 0 : CanvasArt.cellOf(selectedRgb, glow);
    }

    private void pickColor(int x, int y) {
        // A painted cell gives both its color and its glow flag back to the brush.
        int cell = cells[y * canvasWidth + x];
        if (CanvasArt.isPainted(cell)) {
            setSelectedRgb(CanvasArt.rgb(cell));
            setGlow(CanvasArt.isGlowing(cell));
            mode = Mode.BRUSH;
            return;
        }
        // Unpainted cells sample the painting's own texture instead.
        int sampled = backdropRgb(x, y);
        // Where there is no backdrop or the art is transparent, nothing changes and the mode stays
        // PICK; a backdrop sample leaves glow as it was.
        if (sampled < 0) return;
        setSelectedRgb(sampled);
        mode = Mode.BRUSH;
    }

    /** Snapshots the canvas before a change, dropping the oldest snapshot past MAX_UNDO. */
    private void pushUndo() {
        // Keeps the stack within MAX_UNDO by dropping the oldest snapshot.
        if (undoStack.size() >= MAX_UNDO) undoStack.removeFirst();
        undoStack.addLast(cells.clone());
        // Any new edit discards the redo history.
        redoStack.clear();
    }

    private void undo() {
        if (undoStack.isEmpty()) return;
        if (redoStack.size() >= MAX_UNDO) redoStack.removeFirst();
        // The current canvas moves onto the redo stack before the snapshot is restored, within the
        // same cap.
        redoStack.addLast(cells.clone());
        int[] previous = undoStack.removeLast();
        // Copies into the existing array because cells is final and shared by every other method.
        System.arraycopy(previous, 0, cells, 0, cells.length);
    }

    private void redo() {
        if (redoStack.isEmpty()) return;
        if (undoStack.size() >= MAX_UNDO) undoStack.removeFirst();
        undoStack.addLast(cells.clone());
        int[] next = redoStack.removeLast();
        System.arraycopy(next, 0, cells, 0, cells.length);
    }

    /**
     * Breadth-first, four-connected fill of the unpainted region around the start cell; for
     * example on an empty 3 by 3 canvas a fill from the center colors all 9 cells.
     */
    private void floodFill(int startX, int startY) {
        int start = startY * canvasWidth + startX;
        if (cells[start] != 0) return;  // only empty regions are filled
        int color = CanvasArt.cellOf(selectedRgb, glow);
        ArrayDeque<Integer> queue = new ArrayDeque<>();
        queue.add(start);
        cells[start] = color;
        while (!queue.isEmpty()) {
            int index = queue.removeFirst();
            // The bounds checks below use x and y so a step left or right can't wrap onto the
            // neighboring row.
            int x = index % canvasWidth;
            int y = index / canvasWidth;
            if (x > 0) fillNeighbor(index - 1, color, queue);
            if (x + 1 < canvasWidth) fillNeighbor(index + 1, color, queue);
            if (y > 0) fillNeighbor(index - canvasWidth, color, queue);
            if (y + 1 < canvasHeight) fillNeighbor(index + canvasWidth, color, queue);
        }
    }

    private void fillNeighbor(int index, int color, ArrayDeque<Integer> queue) {
        // Cells are colored when they are queued, so each index enters the queue at most once and
        // the loop ends.
        if (cells[index] == 0) {
            cells[index] = color;
            queue.add(index);
        }
    }

    /**
     * Integer line across all directions with both endpoints included; for example (0,0) to (3,1)
     * starts with dx 3, dy -1, error 2 and sets (0,0), (1,0), (2,1), (3,1).
     */
    private void line(int x0, int y0, int x1, int y1) {
        int dx = Math.abs(x1 - x0);
        int sx = x0 < x1 ? 1 : -1;
        int dy = -Math.abs(y1 - y0);
        int sy = y0 < y1 ? 1 : -1;
        int error = dx + dy;
        while (true) {
            setPixel(x0, y0);
            if (x0 == x1 && y0 == y1) break;
            int twice = 2 * error;
            // A doubled error at or above dy steps along x, and one at or below dx steps along y;
            // both can happen in one pass, giving a diagonal step.
            if (twice >= dy) {
                error += dy;
                x0 += sx;
            }
            if (twice <= dx) {
                error += dx;
                y0 += sy;
            }
        }
    }

    private void setSelectedRgb(int rgb) {
        // Masks off any alpha, as from a backdrop sample, then updates the hex box and sliders.
        selectedRgb = rgb & 0xFFFFFF;
        syncColorWidgets();
    }

    private void setGlow(boolean value) {
        glow = value;
        // glowButton is null before the first init, so only the flag is set then.
        if (glowButton != null) glowButton.setMessage(glowLabel());
    }

    private Component glowLabel() {
        return Component.translatable(glow ? "screen.paintablesigns.glow_on" : "screen.paintablesigns.glow_off");
    }

    private void syncColorWidgets() {
        // Setting the hex text fires onHexTyped, which would otherwise call back into this method;
        // the flag makes that call return early.
        if (syncingColorWidgets) return;
        syncingColorWidgets = true;
        try {
            // The case-insensitive comparison keeps text the user typed, such as #ff0000, instead
            // of rewriting it to upper case.
            if (hexBox != null && !hexBox.getValue().equalsIgnoreCase(hex(selectedRgb))) {
                hexBox.setValue(hex(selectedRgb));
            }
            for (ChannelSlider slider : sliders) {
                if (slider != null) slider.pull();
            }
        } finally {
            syncingColorWidgets = false;
        }
    }

    private void onHexTyped(String value) {
        if (syncingColorWidgets) return;
        // An optional leading # is accepted, and only a complete six-digit value is applied;
        // partial input like #12AB leaves the color as it was.
        String cleaned = value.startsWith("#") ? value.substring(1) : value;
        if (!cleaned.matches("[0-9A-Fa-f]{6}")) return;
        try {
            // Six hex digits are at most 0xFFFFFF, which always fits an int.
            setSelectedRgb(Integer.parseInt(cleaned, 16));
        } catch (NumberFormatException ignored) {
        }
    }

    private static String hex(int rgb) {
        // Upper-case and zero-padded; for example 0x00FF08 gives #00FF08. Locale.ROOT keeps the
        // output the same in every locale.
        return String.format(Locale.ROOT, "#%06X", rgb & 0xFFFFFF);
    }

    /**
     * Channel 0 edits red, 1 green and 2 blue, each mapped to a slider value from 0 to 1.
     */
    private final class ChannelSlider extends AbstractSliderButton {
        private static final String[] KEYS = {
                "screen.paintablesigns.red", "screen.paintablesigns.green", "screen.paintablesigns.blue"
        };
        private final int channel;

        private ChannelSlider(int x, int y, int width, int height, int channel) {
            super(x, y, width, height, Component.empty(), 0.0);
            this.channel = channel;
            pull();
        }

        private void pull() {
            // Assigns the field directly, so applyValue isn't called and the color isn't written
            // back while syncing.
            this.value = component() / 255.0;
            updateMessage();
        }

        private int component() {
            // Shift is 16, 8 or 0; for example 0x3366CC on channel 1 gives 0x66, which is 102.
            return (selectedRgb >> (16 - channel * 8)) & 0xFF;
        }

        @Override
        protected void updateMessage() {
            // Shows the channel as a whole number from 0 to 255.
            setMessage(Component.translatable(KEYS[channel], (int) Math.round(value * 255)));
        }

        @Override
        protected void applyValue() {
            if (syncingColorWidgets) return;
            int level = (int) Math.round(value * 255);
            int shift = 16 - channel * 8;
            // Replaces only this channel's byte; for example value 0.5 rounds to 128, and on
            // channel 2 turns 0x3366CC into 0x336680.
            setSelectedRgb((selectedRgb & ~(0xFF << shift)) | (level << shift));
        }
    }
}
