/*
 * Adds an invisible, zero-sized widget to an enhanced Ponder screen that shows the item tooltip of
 * the block under the cursor during a free preview. create builds it only for a PonderUI that has
 * a preview button, and the static render finds it among the screen's children and draws through
 * it. Picking casts a ray through the scene at the preview's frozen partial tick, tests each
 * visible world section, keeps the block hit nearest the ray's start and asks the platform hooks
 * for that block's clone item. Because it claims the mouse whenever the preview is active, code
 * that tests for widgets under the cursor has to skip it.
 */
package com.cytadex.ponderer.runtime.viewer;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.annotation.Nullable;

import net.createmod.catnip.data.Pair;
import net.createmod.catnip.platform.CatnipServices;
import net.createmod.ponder.api.element.WorldSectionElement;
import net.createmod.ponder.api.level.PonderLevel;
import net.createmod.ponder.foundation.PonderScene;
import net.createmod.ponder.foundation.ui.PonderUI;
import net.minecraft.class_1799;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_364;
import net.minecraft.class_3965;
import net.minecraft.class_437;
import net.minecraft.class_6382;

/**
 * An invisible child widget that, while the free preview is active, shows the
 * item tooltip of the block under the cursor above every scene element.
 */
public final class PonderPreviewTooltip extends class_339 {
    private final PonderUI ui;
    private final PonderFreePreview preview;

    private PonderPreviewTooltip(PonderUI ui, PonderFreePreview preview) {
        super(0, 0, 0, 0, class_2561.method_43473());
        this.ui = ui;
        this.preview = preview;
        // Disabled from construction, so it does not react to clicks.
        this.field_22763 = false;
    }

    /**
     * Returns null when the screen lacks the enhanced features, is not a PonderUI or has no
     * preview button for find to locate.
     */
    @Nullable
    public static PonderPreviewTooltip create(class_437 screen) {
        if (!PonderUiFeaturesAccess.enhanced(screen))
            return null;
        if (screen instanceof PonderUI ui) {
            PonderFreePreview preview = PonderFreePreview.find(screen);
            return preview == null ? null : new PonderPreviewTooltip(ui, preview);
        }
        return null;
    }

    /**
     * Claims the cursor anywhere while the preview is active; PonderFreePreview.isOverWidget and
     * renderTooltip both exclude this widget for that reason.
     */
    @Override
    public boolean method_25405(double mouseX, double mouseY) {
        return preview.isActive();
    }

    @Override
    public boolean method_25370() {
        return false;
    }

    /**
     * Draws nothing itself; the tooltip comes only from the static render call.
     */
    @Override
    protected void method_48579(class_332 graphics, int mouseX, int mouseY, float partialTicks) {
    }

    @Override
    protected void method_47399(class_6382 output) {
    }

    /**
     * Draws through the first tooltip widget among the children and stops; screens without one
     * draw nothing.
     */
    public static void render(class_437 screen, class_332 graphics, int mouseX, int mouseY) {
        for (class_364 child : screen.method_25396()) {
            if (child instanceof PonderPreviewTooltip tooltip) {
                tooltip.renderTooltip(graphics, mouseX, mouseY);
                return;
            }
        }
    }

    public void renderTooltip(class_332 graphics, int mouseX, int mouseY) {
        // Skips the bottom 80 px and any spot over another child, which is the same area where
        // PonderFreePreview ignores clicks.
        if (!preview.isActive() || mouseY >= ui.field_22790 - 80
                || ui.method_25396().stream().anyMatch(child -> child != this && child.method_25405(mouseX, mouseY)))
            return;

        PonderScene scene = ui.getActiveScene();
        class_1799 item = pick(scene, mouseX, mouseY);
        if (item.method_7960())
            return;

        class_310 minecraft = class_310.method_1551();
        // Pending draws are flushed before and after the tooltip at z 7700, and the finally block
        // pops the pose even if drawing throws.
        graphics.method_51452();
        graphics.method_51448().method_22903();
        try {
            graphics.method_51448().method_46416(0.0F, 0.0F, 7700.0F);
            graphics.method_51446(minecraft.field_1772, item, mouseX, mouseY);
            graphics.method_51452();
        } finally {
            graphics.method_51448().method_22909();
        }
    }

    private class_1799 pick(PonderScene scene, int mouseX, int mouseY) {
        PonderScene.SceneTransform transform = scene.getTransform();
        // The ray runs between screen depths 1000 and -100 under the cursor, at the preview's
        // frozen partial tick so it matches the frozen frame.
        class_243 from = transform.screenToScene(mouseX, mouseY, 1000, preview.partialTicks());
        class_243 to = transform.screenToScene(mouseX, mouseY, -100, preview.partialTicks());
        List<SectionHit> hits = new ArrayList<>();

        scene.forEach(WorldSectionElement.class, section -> {
            if (!section.isVisible())
                return;
            Pair<class_243, class_3965> sectionHit = section.rayTrace(scene.getWorld(), from, to);
            // Only block hits count; sections the ray misses add nothing.
            if (sectionHit != null && sectionHit.getSecond().method_17783() == class_239.class_240.field_1332) {
                // Squared distance from the ray start, which ranks hits the same as true distance.
                hits.add(new SectionHit(sectionHit.getSecond(), from.method_1025(sectionHit.getFirst())));
            }
        });

        // When several sections are hit, the nearest to the ray start wins; no hit yields an empty
        // stack.
        SectionHit nearest = hits.stream().min(Comparator.comparingDouble(SectionHit::distance)).orElse(null);
        if (nearest == null)
            return class_1799.field_8037;

        class_3965 hit = nearest.hit();
        PonderLevel world = scene.getWorld();
        class_2680 state = world.method_8320(hit.method_17777());
        // An air block at the hit position also yields an empty stack, so nothing is drawn.
        if (state.method_26215())
            return class_1799.field_8037;

        return CatnipServices.HOOKS.getCloneItemFromBlockstate(state, hit, world, hit.method_17777(),
                class_310.method_1551().field_1724);
    }

    private record SectionHit(class_3965 hit, double distance) {
    }
}
