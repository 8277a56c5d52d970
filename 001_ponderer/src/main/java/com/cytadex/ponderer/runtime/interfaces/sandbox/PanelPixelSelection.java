/*
 * Finds, in GUI coordinates, the bounding box of the non-transparent region of a panel render
 * target that contains a given GUI point. The source rectangle, given as {x, y, width, height} in
 * GUI units, is scaled into framebuffer pixels with the y axis flipped, and that block is read
 * back as RGBA. Each pixel with non-zero alpha marks the GUI pixel under its centre in a BitSet. A
 * breadth-first fill from the seed then grows the bounds. It must run on the render thread, and
 * the read framebuffer, pack buffer binding and four pack parameters it changes are put back in
 * the finally block.
 */
package com.cytadex.ponderer.runtime.interfaces.sandbox;

import static org.lwjgl.opengl.GL11.GL_PACK_ALIGNMENT;
import static org.lwjgl.opengl.GL11.GL_PACK_ROW_LENGTH;
import static org.lwjgl.opengl.GL11.GL_PACK_SKIP_PIXELS;
import static org.lwjgl.opengl.GL11.GL_PACK_SKIP_ROWS;
import static org.lwjgl.opengl.GL11.GL_RGBA;
import static org.lwjgl.opengl.GL11.GL_UNSIGNED_BYTE;
import static org.lwjgl.opengl.GL11.glGetInteger;
import static org.lwjgl.opengl.GL11.glPixelStorei;
import static org.lwjgl.opengl.GL11.glReadPixels;
import static org.lwjgl.opengl.GL15.glBindBuffer;
import static org.lwjgl.opengl.GL21.GL_PIXEL_PACK_BUFFER;
import static org.lwjgl.opengl.GL21.GL_PIXEL_PACK_BUFFER_BINDING;
import static org.lwjgl.opengl.GL30.GL_READ_FRAMEBUFFER;
import static org.lwjgl.opengl.GL30.GL_READ_FRAMEBUFFER_BINDING;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;

import java.nio.ByteBuffer;
import java.util.BitSet;

import javax.annotation.Nullable;

import net.minecraft.class_6367;

import org.lwjgl.system.MemoryUtil;

final class PanelPixelSelection {
    private PanelPixelSelection() {
    }

    /**
     * The GUI-space bounds of the connected region of non-transparent panel
     * pixels containing the seed, or {@code null} when the seed is outside the
     * source rectangle or on a transparent pixel.
     */
    @Nullable
    static int[] bounds(class_6367 panel, double scale, int[] source, int seedX, int seedY) {
        RenderSystem.assertOnRenderThread();
        int width = source[2];
        int height = source[3];
        // The seed becomes an offset inside the source rectangle, so the bit indexes below run
        // from 0 to width*height-1.
        int x = seedX - source[0];
        int y = seedY - source[1];
        if (width <= 0 || height <= 0 || x < 0 || y < 0 || x >= width || y >= height) {
            return null;
        }
        // Example: scale 2, source x 10 and width 50 give framebuffer columns 20 to 120, clamped
        // to field_1482.
        int x0 = Math.clamp((int) Math.floor(source[0] * scale), 0, panel.field_1482);
        int x1 = Math.clamp((int) Math.ceil((source[0] + width) * scale), 0, panel.field_1482);
        // Framebuffer rows count from the bottom. Example: field_1481 200, scale 2, source y 10
        // and height 30 give y0 = 200-80 = 120 and y1 = 200-20 = 180.
        int y0 = Math.clamp((int) Math.floor(panel.field_1481 - (source[1] + height) * scale), 0, panel.field_1481);
        int y1 = Math.clamp((int) Math.ceil(panel.field_1481 - source[1] * scale), 0, panel.field_1481);
        int readWidth = x1 - x0;
        int readHeight = y1 - y0;
        if (readWidth <= 0 || readHeight <= 0) {
            return null;
        }

        // multiplyExact throws ArithmeticException on overflow instead of sizing the set, queue or
        // buffer wrongly.
        int pixelCount = Math.multiplyExact(width, height);
        BitSet visible = new BitSet(pixelCount);
        // Four bytes per RGBA pixel, off-heap, freed in the finally block even when the read
        // throws.
        ByteBuffer pixels = MemoryUtil.memAlloc(Math.multiplyExact(
                Math.multiplyExact(readWidth, readHeight), 4));
        int oldFramebuffer = glGetInteger(GL_READ_FRAMEBUFFER_BINDING);
        int oldPixelBuffer = glGetInteger(GL_PIXEL_PACK_BUFFER_BINDING);
        int oldAlignment = glGetInteger(GL_PACK_ALIGNMENT);
        int oldRowLength = glGetInteger(GL_PACK_ROW_LENGTH);
        int oldSkipRows = glGetInteger(GL_PACK_SKIP_ROWS);
        int oldSkipPixels = glGetInteger(GL_PACK_SKIP_PIXELS);
        try {
            GlStateManager._glBindFramebuffer(GL_READ_FRAMEBUFFER, panel.field_1476);
            // With no pack buffer bound, glReadPixels writes into the client buffer. Alignment 1
            // and zero row length and skips keep rows tightly packed, which the
            // (row*readWidth+column)*4 indexing relies on.
            glBindBuffer(GL_PIXEL_PACK_BUFFER, 0);
            glPixelStorei(GL_PACK_ALIGNMENT, 1);
            glPixelStorei(GL_PACK_ROW_LENGTH, 0);
            glPixelStorei(GL_PACK_SKIP_ROWS, 0);
            glPixelStorei(GL_PACK_SKIP_PIXELS, 0);
            glReadPixels(x0, y0, readWidth, readHeight, GL_RGBA,
                    GL_UNSIGNED_BYTE, pixels);
            // Mark every GUI pixel covered by a non-transparent framebuffer pixel.
            for (int row = 0; row < readHeight; row++) {
                // Samples the pixel centre, undoes the flip and scale, then shifts into source
                // space. Example: field_1481 200, y0 120, row 0 gives floor(79.5/2) = 39, minus 10
                // = 29, the last GUI row.
                int guiY = (int) Math.floor((panel.field_1481 - y0 - row - 0.5) / scale) - source[1];
                if (guiY < 0 || guiY >= height) {
                    continue;
                }
                for (int column = 0; column < readWidth; column++) {
                    // Offset 3 is alpha; only exactly zero counts as transparent.
                    if (pixels.get((row * readWidth + column) * 4 + 3) == 0) {
                        continue;
                    }
                    // Example: x0 20, column 0 gives floor(20.5/2) = 10, minus 10 = 0.
                    int guiX = (int) Math.floor((x0 + column + 0.5) / scale) - source[0];
                    if (guiX >= 0 && guiX < width) {
                        visible.set(guiY * width + guiX);
                    }
                }
            }
        } finally {
            GlStateManager._glBindFramebuffer(GL_READ_FRAMEBUFFER, oldFramebuffer);
            glBindBuffer(GL_PIXEL_PACK_BUFFER, oldPixelBuffer);
            glPixelStorei(GL_PACK_ALIGNMENT, oldAlignment);
            glPixelStorei(GL_PACK_ROW_LENGTH, oldRowLength);
            glPixelStorei(GL_PACK_SKIP_ROWS, oldSkipRows);
            glPixelStorei(GL_PACK_SKIP_PIXELS, oldSkipPixels);
            MemoryUtil.memFree(pixels);
        }

        int seed = y * width + x;
        if (!visible.get(seed)) {
            return null;
        }
        // Breadth-first flood fill from the seed over 4-connected visible pixels.
        int[] queue = new int[pixelCount];
        queue[0] = seed;
        // A bit is cleared when its pixel is queued, so each pixel enters the queue at most once
        // and a queue of pixelCount entries never overflows.
        visible.clear(seed);
        int head = 0;
        int tail = 1;
        int minX = x;
        int maxX = x;
        int minY = y;
        int maxY = y;
        while (head < tail) {
            int pixel = queue[head++];
            int px = pixel % width;
            int py = pixel / width;
            minX = Math.min(minX, px);
            maxX = Math.max(maxX, px);
            minY = Math.min(minY, py);
            maxY = Math.max(maxY, py);
            // The edge checks keep horizontal steps from wrapping onto the neighbouring row.
            if (px > 0) {
                tail = enqueue(visible, queue, tail, pixel - 1);
            }
            if (px + 1 < width) {
                tail = enqueue(visible, queue, tail, pixel + 1);
            }
            if (py > 0) {
                tail = enqueue(visible, queue, tail, pixel - width);
            }
            if (py + 1 < height) {
                tail = enqueue(visible, queue, tail, pixel + width);
            }
        }
        // Converts back to GUI space; a lone visible seed pixel yields width 1 and height 1.
        return new int[] { source[0] + minX, source[1] + minY,
                maxX - minX + 1, maxY - minY + 1 };
    }

    /**
     * Tests and clears in one step, returning the tail moved past the new entry or unchanged.
     */
    private static int enqueue(BitSet visible, int[] queue, int tail, int pixel) {
        if (visible.get(pixel)) {
            visible.clear(pixel);
            queue[tail++] = pixel;
        }
        return tail;
    }
}
