// Stand-in for the game's SpriteContents: a sprite's name, size and animation frames (no pixel data).
package net.minecraft.client.renderer.texture;

import java.util.stream.IntStream;

import net.minecraft.resources.ResourceLocation;

/**
 * Unlike the game's class, this holds no pixel image or animation metadata; the frame indices are
 * only the array passed in.
 */
public class SpriteContents {
    private final ResourceLocation name;
    private final int width;
    private final int height;
    private final int[] frames;

    public SpriteContents(ResourceLocation name, int width, int height, int[] frames) {
        this.name = name;
        this.width = width;
        this.height = height;
        this.frames = frames.clone();
    }

    public ResourceLocation name() {
        return name;
    }

    public int width() {
        return width;
    }

    public int height() {
        return height;
    }

    public IntStream getUniqueFrames() {
        return IntStream.of(frames).distinct();
    }
}
