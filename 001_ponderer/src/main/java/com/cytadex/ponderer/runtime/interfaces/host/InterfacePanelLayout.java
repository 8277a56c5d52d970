/*
 * Works out where a cropped rectangle of a session screen is drawn beside a scene point projected
 * onto the screen, and maps coordinates between the two spaces. update stores the source
 * rectangle, the display rectangle and the projected anchor, and every other method reads those
 * fields. Until update runs they hold 176x166 defaults at the origin. The panel is placed on the
 * side given by direction, shifted by the offsets, scaled to fit the area, clamped inside margins
 * and slid by the fade progress. renderFrame then draws the optional box and an arrow that points
 * at the anchor.
 */
package com.cytadex.ponderer.runtime.interfaces.host;

import com.cytadex.ponderer.runtime.interfaces.sandbox.SandboxSession;
import com.cytadex.ponderer.scene.interfaces.InterfacePanelSpec;

import java.util.List;

import net.createmod.catnip.gui.element.BoxElement;
import net.createmod.catnip.math.Pointing;
import net.createmod.catnip.theme.Color;
import net.createmod.ponder.enums.PonderGuiTextures;
import net.createmod.ponder.foundation.PonderScene;
import net.createmod.ponder.foundation.ui.PonderUI;
import net.minecraft.class_1041;
import net.minecraft.class_241;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_7833;

/** Scaling and placement of a panel showing a screen source rectangle beside a scene anchor. */
final class InterfacePanelLayout {
    private final class_243 anchor;
    private final Pointing direction;
    private final double offsetX;
    private final double offsetY;
    private final double scale;
    private final List<Double> crop;
    private final boolean background;
    private int[] source = {0, 0, 176, 166};
    private int[] display = {0, 0, 176, 166};
    private int projectedX;
    private int projectedY;

    InterfacePanelLayout(
            class_243 anchor,
            Pointing direction,
            List<Double> transform,
            List<Double> crop,
            boolean background) {
        this.anchor = anchor;
        this.direction = direction;
        // The transform list is read as offset x, offset y and scale, so it needs at least three
        // entries.
        this.offsetX = transform.get(0);
        this.offsetY = transform.get(1);
        this.scale = transform.get(2);
        this.crop = crop == null ? null : List.copyOf(crop);
        this.background = background;
    }

    int[] sourceRect(SandboxSession session) {
        return InterfacePanelSpec.cropRect(session.panelBounds(), crop);
    }

    boolean containsNativeRect(int x, int y, int width, int height) {
        // Edges are inclusive: a rectangle that exactly fills the source still counts as
        // contained.
        return x >= source[0] && y >= source[1]
                && x + width <= source[0] + source[2]
                && y + height <= source[1] + source[3];
    }

    boolean containsDisplay(double x, double y) {
        return x >= display[0] && y >= display[1]
                && x < display[0] + display[2]
                && y < display[1] + display[3];
    }

    void update(PonderScene scene, int[] rect, float partialTicks, float progress) {
        // A null source keeps the previous layout unchanged.
        if (rect == null) {
            return;
        }
        source = rect;
        class_1041 window = class_310.method_1551().method_22683();
        var preview = InterfaceHost.previewViewport(scene);
        // The area is the preview's bounds when there is one, and otherwise the whole scaled
        // window starting at 0,0.
        int areaX = preview == null ? 0 : preview.bounds().method_3321();
        int areaY = preview == null ? 0 : preview.bounds().method_3322();
        int areaWidth = preview == null ? window.method_4486()
                : preview.bounds().method_3319();
        int areaHeight = preview == null ? window.method_4502()
                : preview.bounds().method_3320();
        // The requested scale can exceed 1, but it is capped to fit the area with 32 px horizontal
        // and 80 px vertical margin. For example, scale 2 in a 480x270 window with a 176x166
        // source gives min(2, 448/176, 190/166) = 1.145, which makes a 201x190 panel.
        double maxScale = Math.min(scale, Math.min(
                (double) Math.max(1, areaWidth - 32) / rect[2],
                (double) Math.max(1, areaHeight - 80) / rect[3]));
        int width = Math.max(1, (int) Math.round(rect[2] * maxScale));
        int height = Math.max(1, (int) Math.round(rect[3] * maxScale));
        class_241 scenePosition = scene.getTransform().sceneToScreen(anchor, partialTicks);
        projectedX = Math.round(scenePosition.field_1343);
        projectedY = Math.round(scenePosition.field_1342);
        double x = scenePosition.field_1343;
        double y = scenePosition.field_1342;
        // Direction is the way the arrow points: DOWN puts the panel above the anchor, UP below
        // it, LEFT to its right and RIGHT to its left, each with a 10 px gap.
        switch (direction) {
            case DOWN -> {
                x -= width / 2;
                y -= height + 10d;
            }
            case UP -> {
                x -= width / 2;
                y += 10d;
            }
            case LEFT -> {
                x += 10d;
                y -= height / 2;
            }
            case RIGHT -> {
                x -= width + 10d;
                y -= height / 2;
            }
            default -> {
                // The fixed direction enum has no other values.
            }
        }
        x += offsetX;
        y += offsetY;
        // The panel is kept 4 px inside the sides, 20 px below the top and 40 px above the bottom.
        // The Math.max keeps the upper bound from falling below the lower one, so a panel too
        // large for the area is pinned to the top-left margin.
        x = class_3532.method_15350(
                x, areaX + 4, areaX + Math.max(4, areaWidth - width - 4));
        y = class_3532.method_15350(
                y, areaY + 20, areaY + Math.max(20, areaHeight - height - 40));
        // At progress 0 the panel sits 10 px further from the anchor, at 0.5 it sits 5 px further,
        // and at 1 it is in place.
        double slide = 10f * (1f - class_3532.method_15363(progress, 0f, 1f));
        switch (direction) {
            case DOWN -> y -= slide;
            case UP -> y += slide;
            case LEFT -> x += slide;
            case RIGHT -> x -= slide;
            default -> {
                // The fixed direction enum has no other values.
            }
        }
        display = new int[]{(int) Math.round(x), (int) Math.round(y), width, height};
    }

    int[] rect() {
        return display;
    }

    double[] toNative(double x, double y) {
        return new double[]{
                source[0] + (x - display[0]) * source[2] / (double) display[2],
                source[1] + (y - display[1]) * source[3] / (double) display[3]};
    }

    double[] toDisplay(double x, double y) {
        return new double[]{
                display[0] + (x - source[0]) * display[2] / (double) source[2],
                display[1] + (y - source[1]) * display[3] / (double) source[3]};
    }

    void renderFrame(class_332 graphics) {
        if (!background) {
            return;
        }
        int width = display[2];
        int height = display[3];
        int x = display[0];
        int y = display[1];
        new BoxElement()
                .withBackground(PonderUI.BACKGROUND_FLAT)
                .gradientBorder(PonderUI.COLOR_IDLE)
                .withBorderOffset(0)
                .at(x, y, 100)
                .withBounds(width, height)
                .render(graphics);
        boolean horizontal = direction == Pointing.DOWN || direction == Pointing.UP;
        int pointer = horizontal ? projectedX : projectedY;
        int edgeStart = horizontal ? x : y;
        int edgeLength = horizontal ? width : height;
        // The arrow is drawn only when the anchor lies at least 4 px inside the facing edge's
        // extent, so its 8 px texture fits on the edge.
        if (pointer - 4 < edgeStart || pointer + 4 > edgeStart + edgeLength) {
            return;
        }
        // The arrow is also skipped when clamping has pushed the panel over or past the anchor.
        boolean pointsTowardsAnchor = switch (direction) {
            case DOWN -> projectedY >= y + height;
            case UP -> projectedY <= y;
            case LEFT -> projectedX <= x;
            case RIGHT -> projectedX >= x + width;
        };
        if (!pointsTowardsAnchor) {
            return;
        }
        int pointerX;
        int pointerY;
        int angle;
        Color color;
        switch (direction) {
            case DOWN -> {
                pointerX = projectedX - 4;
                pointerY = y + height - 1;
                angle = 0;
                color = PonderUI.COLOR_IDLE.getSecond();
            }
            case UP -> {
                pointerX = projectedX - 4;
                pointerY = y - 7;
                angle = 180;
                color = PonderUI.COLOR_IDLE.getFirst();
            }
            case LEFT -> {
                pointerX = x - 7;
                pointerY = projectedY - 4;
                angle = 90;
                // Side arrows take the border gradient's colour at the anchor's height; an anchor
                // a quarter of the way down mixes at 0.25.
                color = Color.mixColors(PonderUI.COLOR_IDLE,
                        (projectedY - y) / (float) height);
            }
            case RIGHT -> {
                pointerX = x + width - 1;
                pointerY = projectedY - 4;
                angle = 270;
                color = Color.mixColors(PonderUI.COLOR_IDLE,
                        (projectedY - y) / (float) height);
            }
            default -> throw new IllegalStateException(
                    "Unsupported panel direction: " + direction);
        }
        class_4587 pose = graphics.method_51448();
        pose.method_22903();
        try {
            // The 8x8 texture is rotated about its centre by the direction's angle, and z 110 puts
            // it above the box drawn at z 100.
            pose.method_46416(pointerX + 4, pointerY + 4, 110);
            pose.method_22907(class_7833.field_40718.rotationDegrees(angle));
            pose.method_46416(-4f, -4f, 0f);
            PonderGuiTextures.SPEECH_TOOLTIP_BACKGROUND.render(graphics, 0, 0);
            PonderGuiTextures.SPEECH_TOOLTIP_COLOR.render(graphics, 0, 0, color);
        } finally {
            pose.method_22909();
        }
    }
}
