// Stand-in for Ponder's PonderUI: the Ponder screen; holds the scenes of one component, plays the active one each tick and draws its texts.
package net.createmod.ponder.foundation.ui;

import java.util.List;

import net.createmod.catnip.animation.AnimationTickHolder;
import net.createmod.catnip.data.Couple;
import net.createmod.catnip.gui.widget.AbstractSimiWidget;
import net.createmod.catnip.math.Pointing;
import net.createmod.catnip.render.SuperRenderTypeBuffer;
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

public class PonderUI extends AbstractPonderScreen {
    public static final Color BACKGROUND_FLAT = new Color(0xff_000000, true);
    public static final Couple<Color> COLOR_IDLE = PonderButton.COLOR_IDLE;
    public static final Couple<Color> COLOR_HOVER = PonderButton.COLOR_HOVER;
    public static final Couple<Color> COLOR_HIGHLIGHT = Couple.create(new Color(0xf0_ffeedd, true), new Color(0x40_ffeedd, true));

    public static float ponderPartialTicksPaused;
    public static int ponderTicks;

    private final List<PonderScene> scenes;
    private int index;
    private boolean identifyMode;
    private int skipCooling;
    private int extendedTickLength;
    private int extendedTickTimer;
    private int finishingFlashWarmup;
    private int nextUpWarmup;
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
        progressBar = addRenderableWidget(new PonderProgressBar(this, width / 2 - 100, bottom + 24, 200, 4));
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
        if (finishingFlashWarmup > 0)
            finishingFlashWarmup--;
        if (nextUpWarmup > 0)
            nextUpWarmup--;
        // The scene holds while the skip cooldown runs (a skip, or an interface the viewer is using).
        if (!identifyMode && skipCooling == 0) {
            // Comfy reading stretches each scene tick over extendedTickLength + 1 screen ticks.
            if (extendedTickTimer > 0) {
                extendedTickTimer--;
            } else {
                extendedTickLength = 0;
                if (isComfyReadingEnabled())
                    extendedTickLength = 2;
                PonderScene scene = getActiveScene();
                boolean wasFinished = scene.getCurrentTime() >= scene.getTotalTime();
                scene.tick();
                ponderTicks++;
                extendedTickTimer = extendedTickLength;
                if (!wasFinished && scene.getCurrentTime() >= scene.getTotalTime()) {
                    finishingFlashWarmup = 30;
                    nextUpWarmup = 50;
                }
            }
        }
        for (GuiEventListener child : children())
            if (child instanceof AbstractSimiWidget widget)
                widget.tick();
    }

    @Override
    protected void renderWindow(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
        PonderScene scene = getActiveScene();
        renderScene(graphics, partialTicks);
        renderOverlay(graphics, mouseX, mouseY, partialTicks);
        renderWidgets(graphics, mouseX, mouseY, partialTicks);
        if (nextUpWarmup > 0 && index + 1 < scenes.size())
            renderNextUp(graphics, partialTicks, scenes.get(index + 1));
        renderHoverTooltips(graphics, 0xFFFFFFFF);
    }

    protected void renderScene(GuiGraphics graphics, float partialTicks) {
        PonderScene scene = getActiveScene();
        graphics.pose().pushPose();
        graphics.pose().translate(0, 0, -800);
        scene.getTransform().updateScreenParams(width, height, 0);
        scene.renderScene(SuperRenderTypeBuffer.getInstance(), graphics, partialTicks);
        graphics.pose().popPose();
    }

    protected void renderOverlay(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
        PonderScene scene = getActiveScene();
        graphics.drawString(font, scene.getTitle(), 10, 10, 0xFFFFFFFF);
        graphics.drawString(font, (index + 1) + "/" + scenes.size(), 10, 22, 0xFFA0A0A0);
        // Identify mode hides the scene's texts.
        if (identifyMode)
            return;
        scene.renderOverlay(this, graphics, partialTicks);
    }

    protected void renderWidgets(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
        for (var renderable : renderables)
            renderable.render(graphics, mouseX, mouseY, partialTicks);
    }

    protected void renderNextUp(GuiGraphics graphics, float partialTicks, PonderScene nextScene) {
        renderSpeechBox(graphics, width / 2 + 70, height - 60, 100, 20, false, Pointing.DOWN, true);
        graphics.drawString(font, nextScene.getTitle(), width / 2 + 75, height - 54, 0xFFFFFFFF);
    }

    public static void renderSpeechBox(GuiGraphics graphics, int x, int y, int w, int h, boolean highlighted,
                                       Pointing pointing, boolean returnWithLocalTransform) {
        // Draws only a plain filled rectangle and ignores pointing and returnWithLocalTransform;
        // Ponder draws a bordered speech box with an arrow in the pointing direction.
        graphics.fill(x, y, x + w, y + h, highlighted ? 0xFF_ffeedd : 0xFF_100010);
    }

    protected void renderHoverTooltips(GuiGraphics graphics, int tooltipColor) {
    }

    protected boolean isComfyReadingEnabled() {
        return slowTextMode;
    }

    public void updateIdentifiedItem(PonderScene scene) {
        // Only clears the selection; Ponder also finds the block under the cursor and shows it as
        // the identified item.
        scene.deselect();
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // In Ponder's editing mode a click picks the block under the cursor instead of pressing widgets.
        if (PonderIndex.editingModeActive() && identifyMode)
            return true;
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY) || scrollY != 0 && scroll(scrollY < 0);
    }

    @Override
    public void removed() {
        super.removed();
        identifyMode = false;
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
        PonderScene scene = getActiveScene();
        if (time < scene.getCurrentTime())
            replay();
        scene.seekToTime(time);
    }

    protected void replay() {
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
