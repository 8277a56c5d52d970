// Stand-in for Ponder's PonderUI: the Ponder screen; holds the scenes of one component, plays the active one each tick and draws its texts.
package net.createmod.ponder.foundation.ui;

import java.util.List;

import net.createmod.catnip.animation.AnimationTickHolder;
import net.createmod.catnip.data.Couple;
import net.createmod.catnip.gui.widget.AbstractSimiWidget;
import net.createmod.catnip.theme.Color;
import net.createmod.ponder.api.element.PonderOverlayElement;
import net.createmod.ponder.foundation.PonderIndex;
import net.createmod.ponder.foundation.PonderScene;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public class PonderUI extends net.minecraft.client.gui.screens.Screen {
    public static final Color BACKGROUND_FLAT = new Color(0xff_000000, true);
    public static final Couple<Color> COLOR_IDLE = PonderButton.COLOR_IDLE;
    public static final Couple<Color> COLOR_HOVER = PonderButton.COLOR_HOVER;
    public static final Couple<Color> COLOR_HIGHLIGHT = Couple.create(new Color(0xf0_ffeedd, true), new Color(0x40_ffeedd, true));

    public static float ponderPartialTicksPaused;

    private final List<PonderScene> scenes;
    private int index;
    private boolean identifyMode;
    private int skipCooling;
    private PonderButton left;
    private PonderButton right;
    private PonderButton close;
    private PonderButton replay;
    private PonderButton slowMode;
    private boolean slowTextMode;
    private PonderProgressBar progressBar;

    public PonderUI(List<PonderScene> scenes) {
        super(Component.translatable("ponder.ui.title"));
        if (scenes.isEmpty())
            throw new IllegalArgumentException("No scenes to show");
        this.scenes = scenes;
        scenes.get(0).begin();
    }

    /** Compiles every scene registered for the component and opens on the first. */
    public static PonderUI of(ResourceLocation component) {
        return new PonderUI(PonderIndex.getSceneAccess().compile(component));
    }

    public static PonderUI of(ItemStack stack) {
        return of(BuiltInRegistries.ITEM.getKey(stack.getItem()));
    }

    @Override
    protected void init() {
        int bottom = height - 40;
        progressBar = addRenderableWidget(new PonderProgressBar(this, width / 2 - 100, bottom - 16, 200, 4));
        left = addRenderableWidget(new PonderButton(width / 2 - 80, bottom));
        left.withCallback(() -> scroll(false));
        replay = addRenderableWidget(new PonderButton(width / 2 - 10, bottom));
        replay.withCallback(this::replay);
        right = addRenderableWidget(new PonderButton(width / 2 + 60, bottom));
        right.withCallback(() -> scroll(true));
        slowMode = addRenderableWidget(new PonderButton(width - 40, bottom - 30));
        slowMode.withCallback(() -> slowTextMode = !slowTextMode);
        close = addRenderableWidget(new PonderButton(width - 40, bottom));
        close.withCallback(this::onClose);
        updateButtons();
    }

    private void updateButtons() {
        if (left != null)
            left.active = index > 0;
        if (right != null)
            right.active = index < scenes.size() - 1;
    }

    @Override
    public void tick() {
        super.tick();
        if (skipCooling > 0)
            skipCooling--;
        if (!identifyMode)
            getActiveScene().tick();
        for (GuiEventListener child : children())
            if (child instanceof AbstractSimiWidget widget)
                widget.tick();
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
        PonderScene scene = getActiveScene();
        scene.getTransform().updateScreenParams(width, height, 0);
        graphics.drawString(font, scene.getTitle(), 10, 10, 0xFFFFFFFF);
        graphics.drawString(font, (index + 1) + "/" + scenes.size(), 10, 22, 0xFFA0A0A0);
        scene.forEach(PonderOverlayElement.class, element -> {
            if (element.isVisible())
                element.render(scene, this, graphics, partialTicks);
        });
        super.render(graphics, mouseX, mouseY, partialTicks);
    }

    public PonderScene getActiveScene() {
        return scenes.get(index);
    }

    public List<PonderScene> getScenes() {
        return scenes;
    }

    public int getIndex() {
        return index;
    }

    /** Moves to the next or previous scene and starts it; false when there is none. */
    public boolean scroll(boolean forward) {
        int next = index + (forward ? 1 : -1);
        if (next < 0 || next >= scenes.size())
            return false;
        index = next;
        getActiveScene().begin();
        updateButtons();
        return true;
    }

    public void seekToTime(int time) {
        getActiveScene().seekToTime(time);
    }

    public void replay() {
        getActiveScene().begin();
    }

    public void coolDownAfterSkip() {
        skipCooling = 15;
    }

    public boolean isSlowTextMode() {
        return slowTextMode;
    }

    public boolean isIdentifyMode() {
        return identifyMode;
    }

    public void setIdentifyMode(boolean identifyMode) {
        this.identifyMode = identifyMode;
    }

    public Font getFontRenderer() {
        return font;
    }

    /** Frozen while the open Ponder screen is in identify mode. */
    public static float getPartialTicks() {
        if (Minecraft.getInstance().screen instanceof PonderUI ui && ui.identifyMode)
            return ponderPartialTicksPaused;
        return AnimationTickHolder.getPartialTicksUI();
    }
}
