// Stand-in for the game's GuiGraphics: nothing reaches a GPU; every string, box, tooltip and item drawn is recorded at its on-screen position so the start can show what a screen drew.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nullable;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

import org.joml.Vector3f;

/**
 * Records each draw call as a DrawnText or DrawnBox at its position after the current pose matrix,
 * rounded to whole pixels, where the game's GuiGraphics sends vertices to render buffers; flush
 * only ends the buffer batch.
 */
public class GuiGraphics {
    private final Minecraft minecraft;
    private final PoseStack pose;
    private final MultiBufferSource.BufferSource bufferSource;
    private final List<DrawnText> drawnText = new ArrayList<>();
    private final List<DrawnBox> drawnBoxes = new ArrayList<>();

    public GuiGraphics(Minecraft minecraft, PoseStack pose, MultiBufferSource.BufferSource bufferSource) {
        this.minecraft = minecraft;
        this.pose = pose;
        this.bufferSource = bufferSource;
    }

    public GuiGraphics(Minecraft minecraft, MultiBufferSource.BufferSource bufferSource) {
        this(minecraft, new PoseStack(), bufferSource);
    }

    public int guiWidth() {
        return minecraft.getWindow().getGuiScaledWidth();
    }

    public int guiHeight() {
        return minecraft.getWindow().getGuiScaledHeight();
    }

    public PoseStack pose() {
        return pose;
    }

    public MultiBufferSource.BufferSource bufferSource() {
        return bufferSource;
    }

    public void flush() {
        bufferSource.endBatch();
    }

    public void hLine(int minX, int maxX, int y, int color) {
        if (maxX < minX) {
            int swap = minX;
            minX = maxX;
            maxX = swap;
        }
        fill(minX, y, maxX + 1, y + 1, color);
    }

    public void vLine(int x, int minY, int maxY, int color) {
        if (maxY < minY) {
            int swap = minY;
            minY = maxY;
            maxY = swap;
        }
        fill(x, minY + 1, x + 1, maxY, color);
    }

    public void fill(int minX, int minY, int maxX, int maxY, int color) {
        fill(minX, minY, maxX, maxY, 0, color);
    }

    public void fill(int minX, int minY, int maxX, int maxY, int z, int color) {
        box("fill", minX, minY, maxX, maxY, z, color);
    }

    public void fillGradient(int x1, int y1, int x2, int y2, int colorFrom, int colorTo) {
        fillGradient(x1, y1, x2, y2, 0, colorFrom, colorTo);
    }

    public void fillGradient(int x1, int y1, int x2, int y2, int z, int colorFrom, int colorTo) {
        // Only colorFrom is kept, while the game's fillGradient blends from colorFrom down to
        // colorTo.
        box("gradient", x1, y1, x2, y2, z, colorFrom);
    }

    /** Clipping is a no-op here: everything drawn is recorded. */
    public void enableScissor(int minX, int minY, int maxX, int maxY) {
    }

    public void disableScissor() {
    }

    public void renderOutline(int x, int y, int width, int height, int color) {
        box("outline", x, y, x + width, y + height, 0, color);
    }

    public int drawString(Font font, @Nullable String text, int x, int y, int color) {
        return drawString(font, text, x, y, color, true);
    }

    public int drawString(Font font, @Nullable String text, int x, int y, int color, boolean dropShadow) {
        return drawString(font, text, (float) x, (float) y, color, dropShadow);
    }

    public int drawString(Font font, @Nullable String text, float x, float y, int color, boolean dropShadow) {
        if (text == null) {
            return 0;
        }
        text(text, x, y, color);
        return (int) x + font.width(text) + (dropShadow ? 1 : 0);
    }

    public int drawString(Font font, FormattedCharSequence text, int x, int y, int color) {
        return drawString(font, text, x, y, color, true);
    }

    public int drawString(Font font, FormattedCharSequence text, int x, int y, int color, boolean dropShadow) {
        return drawString(font, text, (float) x, (float) y, color, dropShadow);
    }

    public int drawString(Font font, FormattedCharSequence text, float x, float y, int color, boolean dropShadow) {
        return drawString(font, Font.plainText(text), x, y, color, dropShadow);
    }

    public int drawString(Font font, Component text, int x, int y, int color) {
        return drawString(font, text, x, y, color, true);
    }

    public int drawString(Font font, Component text, int x, int y, int color, boolean dropShadow) {
        return drawString(font, text.getString(), (float) x, (float) y, color, dropShadow);
    }

    public void drawCenteredString(Font font, String text, int x, int y, int color) {
        drawString(font, text, x - font.width(text) / 2, y, color);
    }

    public void drawCenteredString(Font font, Component text, int x, int y, int color) {
        drawCenteredString(font, text.getString(), x, y, color);
    }

    public void drawCenteredString(Font font, FormattedCharSequence text, int x, int y, int color) {
        drawCenteredString(font, Font.plainText(text), x, y, color);
    }

    public void drawWordWrap(Font font, FormattedText text, int x, int y, int lineWidth, int color) {
        for (FormattedCharSequence line : font.split(text, lineWidth)) {
            drawString(font, line, x, y, color, false);
            y += font.lineHeight;
        }
    }

    /** Texture blits draw nothing (there is no GPU); they are recorded as boxes of their kind. */
    public void blit(ResourceLocation texture, int x, int y, float u, float v, int width, int height, int textureWidth, int textureHeight) {
        box("blit " + texture, x, y, x + width, y + height, 0, 0);
    }

    public void blit(ResourceLocation texture, int x, int y, int u, int v, int width, int height, int textureWidth, int textureHeight) {
        box("blit " + texture, x, y, x + width, y + height, 0, 0);
    }

    public void blitSprite(ResourceLocation sprite, int x, int y, int width, int height) {
        box("sprite " + sprite, x, y, x + width, y + height, 0, 0);
    }

    /** The shader colour; drawing is recorded without it. */
    public void setColor(float red, float green, float blue, float alpha) {
    }

    public void renderTooltip(Font font, ItemStack stack, int mouseX, int mouseY) {
        // Only the hover name is shown, while the game's item tooltip lists every line the item
        // gives.
        renderComponentTooltip(font, List.of(stack.getHoverName()), mouseX, mouseY);
    }

    public void renderTooltip(Font font, Component text, int mouseX, int mouseY) {
        renderComponentTooltip(font, List.of(text), mouseX, mouseY);
    }

    public void renderTooltip(Font font, List<? extends FormattedCharSequence> lines, int mouseX, int mouseY) {
        // Lines sit at fixed offsets from the mouse, with no background box and no shift to stay
        // on screen, unlike the game's tooltip, which its positioner places and which is drawn on
        // a background.
        int y = mouseY - 12;
        for (FormattedCharSequence line : lines) {
            tooltipLine(Font.plainText(line), mouseX + 12, y);
            y += 10;
        }
    }

    public void renderComponentTooltip(Font font, List<? extends FormattedText> lines, int mouseX, int mouseY) {
        int y = mouseY - 12;
        for (FormattedText line : lines) {
            tooltipLine(line.getString(), mouseX + 12, y);
            y += 10;
        }
    }

    public void renderItem(ItemStack stack, int x, int y) {
        if (!stack.isEmpty()) {
            // Recorded as a 16-pixel box, with no item model rendered as in the game.
            box("item " + stack, x, y, x + 16, y + 16, 0, 0xFFFFFFFF);
        }
    }

    public void renderFakeItem(ItemStack stack, int x, int y) {
        renderItem(stack, x, y);
    }

    /** Draws the stack's count in the slot's lower right corner when it is not 1; no durability bar. */
    public void renderItemDecorations(Font font, ItemStack stack, int x, int y) {
        if (!stack.isEmpty() && stack.getCount() != 1) {
            String count = String.valueOf(stack.getCount());
            drawString(font, count, x + 17 - font.width(count), y + 9, 0xFFFFFF, true);
        }
    }

    /** The strings drawn so far, in drawing order, at their on-screen positions. */
    public List<DrawnText> drawnText() {
        return Collections.unmodifiableList(drawnText);
    }

    /** The boxes (fills, gradients, outlines, items) drawn so far, in drawing order. */
    public List<DrawnBox> drawnBoxes() {
        return Collections.unmodifiableList(drawnBoxes);
    }

    private void text(String text, float x, float y, int color) {
        Vector3f at = pose.last().pose().transformPosition(x, y, 0.0F, new Vector3f());
        drawnText.add(new DrawnText(text, Math.round(at.x()), Math.round(at.y()), color, false));
    }

    private void tooltipLine(String text, int x, int y) {
        Vector3f at = pose.last().pose().transformPosition(x, y, 0.0F, new Vector3f());
        drawnText.add(new DrawnText(text, Math.round(at.x()), Math.round(at.y()), 0xFFFFFFFF, true));
    }

    private void box(String kind, int x1, int y1, int x2, int y2, int z, int color) {
        Vector3f from = pose.last().pose().transformPosition(Math.min(x1, x2), Math.min(y1, y2), z, new Vector3f());
        Vector3f to = pose.last().pose().transformPosition(Math.max(x1, x2), Math.max(y1, y2), z, new Vector3f());
        drawnBoxes.add(new DrawnBox(kind, Math.round(Math.min(from.x(), to.x())), Math.round(Math.min(from.y(), to.y())),
                Math.round(Math.max(from.x(), to.x())), Math.round(Math.max(from.y(), to.y())), color));
    }

    /** A string drawn at on-screen GUI coordinates; tooltip lines are marked. */
    public record DrawnText(String text, int x, int y, int color, boolean tooltip) {
    }

    /** A box drawn at on-screen GUI coordinates: kind is fill, gradient, outline or "item ...". */
    public record DrawnBox(String kind, int x1, int y1, int x2, int y2, int color) {
    }
}
