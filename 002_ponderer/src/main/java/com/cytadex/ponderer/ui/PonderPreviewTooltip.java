/*
 * Shows an item tooltip for the block under the pointer while a free-camera preview is active on a
 * Ponder screen. create attaches an instance only when the screen is a PonderUI with a
 * PonderFreePreview, and the static render later finds that child and calls renderTooltip.
 * renderTooltip gives up when the preview is off, the pointer is near the bottom, or another child
 * claims the pointer. Otherwise pick casts a ray through every visible world section and turns the
 * nearest block hit into the block's clone item. The widget itself has zero size and draws nothing
 * in its normal render path.
 */
package com.cytadex.ponderer.ui;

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
 * A block item tooltip for hovering the 3D scene while a free camera is active.
 */
public final class PonderPreviewTooltip extends class_339 {
    private final PonderUI ui;
    private final PonderFreePreview preview;

    /**
     * Zero position and size with an empty message; the widget exists only to be found among the
     * screen's children.
     */
    private PonderPreviewTooltip(PonderUI ui, PonderFreePreview preview) {
        super(0, 0, 0, 0, class_2561.method_43473());
        this.ui = ui;
        this.preview = preview;
        field_22763 = false;
    }

    /**
     * Returns null when the screen is not a PonderUI or when no free preview is found for it, so
     * callers must skip adding the widget in both cases.
     */
    @Nullable
    public static PonderPreviewTooltip create(class_437 screen) {
        if (!(screen instanceof PonderUI ui)) {
            return null;
        }
        PonderFreePreview preview = PonderFreePreview.find(screen);
        return preview == null ? null : new PonderPreviewTooltip(ui, preview);
    }

    /**
     * While the preview is active this answers true for any coordinates, so the zero-size widget
     * counts as under the pointer everywhere.
     */
    @Override
    public boolean method_25405(double x, double y) {
        return preview.isActive();
    }

    @Override
    public boolean method_25370() {
        return false;
    }

    @Override
    protected void method_48579(class_332 graphics, int mouseX, int mouseY, float partialTicks) {
    }

    @Override
    protected void method_47399(class_6382 narration) {
    }

    /**
     * Draws only the first tooltip widget found among the screen's children and then stops; if
     * there is none, nothing is drawn.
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
        // The child != this check is needed because this widget's own method_25405 is true
        // whenever the preview is active, which would otherwise always suppress the tooltip. Any
        // other child under the pointer, or a pointer within 80 of ui.field_22790, also suppresses
        // it.
        if (!preview.isActive() || mouseY >= ui.field_22790 - 80
                || ui.method_25396().stream().anyMatch(child -> child != this && child.method_25405(mouseX, mouseY))) {
            return;
        }
        PonderScene scene = ui.getActiveScene();
        class_1799 item = this.pick(scene, mouseX, mouseY);
        if (item.method_7960()) {
            return;
        }
        class_310 minecraft = class_310.method_1551();
        graphics.method_51452();
        graphics.method_51448().method_22903();
        try {
            // The large z offset lifts the tooltip above what was drawn earlier, and the finally
            // block pops the pose even if drawing throws, so the offset never leaks into later
            // rendering.
            graphics.method_51448().method_46416(0.0F, 0.0F, 7700.0F);
            graphics.method_51446(minecraft.field_1772, item, mouseX, mouseY);
            graphics.method_51452();
        } finally {
            graphics.method_51448().method_22909();
        }
    }

    private class_1799 pick(PonderScene scene, int mouseX, int mouseY) {
        PonderScene.SceneTransform transform = scene.getTransform();
        // The ray runs through the pointer position from depth 1000 toward depth -100, so each hit
        // is measured from the near end, from.
        class_243 from = transform.screenToScene(mouseX, mouseY, 1000, this.preview.partialTicks());
        class_243 to = transform.screenToScene(mouseX, mouseY, -100, this.preview.partialTicks());
        List<SectionHit> hits = new ArrayList<>();

        // Invisible sections are skipped, and only hits of kind field_1332 are kept, so a miss or
        // any other hit kind never yields an item.
        scene.forEach(WorldSectionElement.class, section -> {
            if (!section.isVisible()) {
                return;
            }
            Pair<class_243, class_3965> hit = section.rayTrace(scene.getWorld(), from, to);
            if (hit != null && hit.getSecond().method_17783() == class_239.class_240.field_1332) {
                // Squared distance is enough for picking the nearest hit
                hits.add(new SectionHit(hit.getSecond(), from.method_1025(hit.getFirst())));
            }
        });

        // For example, two sections hit at squared distances 25 and 9 give the one at 9. With no
        // hits, or with air at the hit position, the empty stack is returned.
        SectionHit nearest = hits.stream().min(Comparator.comparingDouble(SectionHit::distance)).orElse(null);
        if (nearest == null) {
            return class_1799.field_8037;
        }
        class_3965 hit = nearest.hit();
        PonderLevel world = scene.getWorld();
        class_2680 state = world.method_8320(hit.method_17777());
        if (state.method_26215()) {
            return class_1799.field_8037;
        }
        // The item comes from the platform hook for cloning a block, which is given the hit, the
        // scene world, the position and the client player.
        return CatnipServices.HOOKS.getCloneItemFromBlockstate(state, hit, world, hit.method_17777(),
                class_310.method_1551().field_1724);
    }

    private record SectionHit(class_3965 hit, double distance) {
    }
}
