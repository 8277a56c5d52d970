// Stand-in for the game's GameRenderer: holds the core shaders by name and draws the in-game overlay and the open screen into a recording GuiGraphics (the world is not rendered).
package net.minecraft.client.renderer;

import net.fabricmc.fabric.impl.client.screen.FabricScreenHooks;
import javax.annotation.Nullable;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;

public class GameRenderer {
    private static final ShaderInstance POSITION_SHADER = new ShaderInstance("position");
    private static final ShaderInstance POSITION_COLOR_SHADER = new ShaderInstance("position_color");
    private static final ShaderInstance POSITION_TEX_SHADER = new ShaderInstance("position_tex");
    private static final ShaderInstance POSITION_TEX_COLOR_SHADER = new ShaderInstance("position_tex_color");

    private final Minecraft minecraft;
    @Nullable
    private GuiGraphics lastFrame;

    public GameRenderer(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public static ShaderInstance getPositionShader() {
        return POSITION_SHADER;
    }

    public static ShaderInstance getPositionColorShader() {
        return POSITION_COLOR_SHADER;
    }

    public static ShaderInstance getPositionTexShader() {
        return POSITION_TEX_SHADER;
    }

    public static ShaderInstance getPositionTexColorShader() {
        return POSITION_TEX_COLOR_SHADER;
    }

    /** Draws one frame: the in-game overlay while in a world, then the open screen at the pointer position, with the screen render events around it. */
    public void render(DeltaTracker deltaTracker, boolean renderLevel) {
        Screen screen = minecraft.screen;
        GuiGraphics graphics = new GuiGraphics(minecraft, minecraft.renderBuffers().bufferSource());
        if (minecraft.level != null) {
            minecraft.gui.render(graphics, deltaTracker);
        }
        if (screen != null) {
            var window = minecraft.getWindow();
            int mouseX = (int) (minecraft.mouseHandler.xpos() * window.getGuiScaledWidth() / window.getScreenWidth());
            int mouseY = (int) (minecraft.mouseHandler.ypos() * window.getGuiScaledHeight() / window.getScreenHeight());
            float partialTick = deltaTracker.getGameTimeDeltaPartialTick(false);
            if (!NeoForge.EVENT_BUS.post(new ScreenEvent.Render.Pre(screen, graphics, mouseX, mouseY)).isCanceled()) {
                FabricScreenHooks.beforeRender(screen, graphics, mouseX, mouseY, partialTick);
                screen.renderWithTooltip(graphics, mouseX, mouseY, partialTick);
                FabricScreenHooks.afterRender(screen, graphics, mouseX, mouseY, partialTick);
            }
            NeoForge.EVENT_BUS.post(new ScreenEvent.Render.Post(screen, graphics, mouseX, mouseY));
        }
        graphics.flush();
        lastFrame = graphics;
    }

    /** The recording of the last frame drawn by {@link #render}, or null before the first one. */
    @Nullable
    public GuiGraphics lastFrame() {
        return lastFrame;
    }
}
