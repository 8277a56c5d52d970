/*
 * Keeps a structure template, or a status key in its place, and draws one or the other inside its
 * bounds. When it draws the template, each non-air block is projected to a filled square:
 * positions are centred on the template, turned by the yaw, and flattened into screen space. The
 * squares are drawn from back to front so that nearer ones cover farther ones. The mouse methods
 * are meant to be called in press, drag, release order: a press inside the bounds starts a drag,
 * drags turn the yaw by horizontal motion, and a release ends it.
 */
package com.cytadex.ponderer.application.ui;

import com.cytadex.ponderer.support.ui.UIText;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Comparator;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.Vec3i;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;

/**
 * A turnable view of a structure template: its blocks drawn from above at an angle, turned by
 * dragging sideways, with its size below; or a status line (loading, unavailable...) instead.
 */
public final class StructurePreviewWidget {
    private int x;
    private int y;
    private int width;
    private int height;
    @Nullable
    private StructureTemplate template;
    @Nullable
    private String statusKey;
    /**
     * Starts a quarter turn of π, that is 45 degrees.
     */
    private float yaw = (float) (Math.PI / 4);
    private boolean dragging;
    /**
     * Only horizontal motion turns the view, so only x is kept between drag events.
     */
    private double lastMouseX;

    public StructurePreviewWidget(int x, int y, int width, int height) {
        setBounds(x, y, width, height);
    }

    public void setBounds(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    /** Shows the status (a translation key) in place of a structure. */
    public void setStatus(String key) {
        statusKey = key;
        template = null;
    }

    public void clear() {
        statusKey = null;
        template = null;
        dragging = false;
    }

    public void dispose() {
        clear();
    }

    /** Reads the template from the compressed NBT a structure file holds. */
    public void loadTemplate(byte[] bytes) throws IOException {
        StructureTemplate loaded = new StructureTemplate();
        loaded.load(BuiltInRegistries.BLOCK.asLookup(),
                NbtIo.readCompressed(new ByteArrayInputStream(bytes), NbtAccounter.create(bytes.length * 64L + 4096)));
        // Set only after a successful read, so a failing file leaves the previous template or
        // status in place.
        template = loaded;
        statusKey = null;
    }

    public boolean onMouseDown(double mouseX, double mouseY) {
        // A drag only starts over a shown template and inside the bounds.
        if (template == null || mouseX < x || mouseX >= x + width || mouseY < y || mouseY >= y + height) return false;
        dragging = true;
        lastMouseX = mouseX;
        return true;
    }

    public boolean onMouseDrag(double mouseX, double mouseY) {
        if (!dragging) return false;
        // 0.02 radians per pixel, so 50 pixels of motion turn the view by one radian.
        yaw += (float) ((mouseX - lastMouseX) * 0.02);
        lastMouseX = mouseX;
        return true;
    }

    public boolean onMouseUp() {
        // Returns whether a drag ended, so the caller can consume the release.
        boolean was = dragging;
        dragging = false;
        return was;
    }

    public void render(GuiGraphics graphics, float partialTick) {
        if (width <= 0 || height <= 0) return;
        var font = Minecraft.getInstance().font;
        graphics.fill(x, y, x + width, y + height, 0xC0101010);
        if (template == null) {
            if (statusKey != null) graphics.drawCenteredString(font, UIText.of(statusKey), x + width / 2, y + height / 2, 0xAAAAAA);
            return;
        }
        Vec3i size = template.getSize();
        List<StructureTemplate.StructureBlockInfo> blocks = template.blockInfos().stream()
                .filter(info -> !info.state().isAir()).toList();
        // Each block is a square seen from above at an angle: x/z turned by the yaw, y lifts it.
        double cos = Math.cos(yaw);
        double sin = Math.sin(yaw);
        // At least 1, so an empty template size never divides by zero.
        int largest = Math.max(1, Math.max(size.getX(), Math.max(size.getY(), size.getZ())));
        // The bottom 14 pixels are kept for the size line. For example, at 200 by 164 with a
        // largest side of 5, min(200, 150) / 10 gives 15-pixel squares.
        int cell = Math.max(1, Math.min(width, height - 14) / (largest * 2));
        int centreX = x + width / 2;
        int centreY = y + (height - 14) / 2;
        record Placed(int sx, int sy, double depth, int color) {}
        blocks.stream().map(info -> {
            double bx = info.pos().getX() - size.getX() / 2.0;
            double bz = info.pos().getZ() - size.getZ() / 2.0;
            // A plane rotation of the centred x/z by the yaw. pz then serves as the depth toward
            // the viewer.
            double px = bx * cos - bz * sin;
            double pz = bx * sin + bz * cos;
            int sx = centreX + (int) Math.round(px * cell);
            // Depth is squashed to half a cell, and height lifts a block up the screen by a full
            // cell per level.
            int sy = centreY + (int) Math.round(pz * cell * 0.5 - (info.pos().getY() - size.getY() / 2.0) * cell);
            // The colour comes from a hash of the block's registry id, so every block of one kind
            // shares a colour.
            int color = 0xFF000000 | (BuiltInRegistries.BLOCK.getKey(info.state().getBlock()).hashCode() & 0xFFFFFF);
            // Ascending depth draws the far blocks first. The small height term makes the higher
            // block draw later when pz is equal.
            return new Placed(sx, sy, pz + info.pos().getY() * 0.01, color);
        }).sorted(Comparator.comparingDouble(Placed::depth)).forEach(placed ->
                graphics.fill(placed.sx(), placed.sy(), placed.sx() + cell, placed.sy() + cell, placed.color()));
        // The block count excludes air, like the drawn squares.
        graphics.drawCenteredString(font, UIText.of("ponderer.ui.structure_list.preview.size",
                size.getX(), size.getY(), size.getZ(), blocks.size()), x + width / 2, y + height - 12, 0xFFFFFF);
    }
}
