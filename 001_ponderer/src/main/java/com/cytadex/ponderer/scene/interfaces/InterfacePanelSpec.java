/*
 * Checks an interface_panel step before it is used. The panel must start with a single
 * show_interface step and may contain only the listed child step types. An optional transform must
 * hold an X offset, a Y offset and a positive scale, and an optional crop must be a sub-rectangle
 * of the unit square. cropRect then turns such a normalized crop into a pixel rectangle inside a
 * given full rectangle.
 */
package com.cytadex.ponderer.scene.interfaces;

import com.cytadex.ponderer.scene.DslScene;

import java.util.List;
import java.util.Locale;
import java.util.Set;

/** Validation rules for interface_panel steps. */
public final class InterfacePanelSpec {
    public static final String TYPE = "interface_panel";
    /** Default X/Y offset and scale of the panel. */
    public static final List<Double> DEFAULT_TRANSFORM = List.of(0d, 0d, 0.5d);
    /**
     * Every entry here also appears in ALLOWED.
     */
    public static final List<String> EDITABLE_STEPS = List.of(
            "idle", "text", "show_controls", "change_interface_slot", "click_interface", "play_sound");
    private static final Set<String> ALLOWED = Set.of("show_interface", "idle", "text", "shared_text",
            "show_controls", "change_interface_slot", "click_interface", "play_sound",
            "set_interface_slots", "set_interface_data", "set_interface_context", "interface_action",
            "await_interface");

    private InterfacePanelSpec() {}

    public static void validate(DslScene.DslStep panel) {
        // The first child is compared without regard to case. A null first child fails the same
        // way as a missing one.
        if (panel.steps == null || panel.steps.isEmpty() || panel.steps.getFirst() == null
                || !"show_interface".equalsIgnoreCase(panel.steps.getFirst().type))
            throw new IllegalArgumentException("interface_panel must start with show_interface");
        if (panel.panelTransform != null
                && (panel.panelTransform.size() != 3
                || panel.panelTransform.stream().anyMatch(v -> v == null || !Double.isFinite(v))
                || panel.panelTransform.get(2) <= 0))
            throw new IllegalArgumentException("interface_panel panelTransform must contain finite X/Y offsets and a positive scale");
        validateCrop(panel.panelCrop);
        for (int i = 0; i < panel.steps.size(); i++) {
            DslScene.DslStep child = panel.steps.get(i);
            // A null child or a null type becomes "", which is not allowed, so it is reported with
            // an empty type name.
            String type = child == null || child.type == null ? "" : child.type.toLowerCase(Locale.ROOT);
            // show_interface is allowed only at index 0. A second one anywhere later is rejected.
            if (!ALLOWED.contains(type) || (i > 0 && type.equals("show_interface")))
                throw new IllegalArgumentException("interface_panel unsupported child at " + i + ": " + type);
        }
    }

    public static void validateCrop(List<Double> crop) {
        if (crop == null) return;
        if (crop.size() != 4 || crop.stream().anyMatch(v -> v == null || !Double.isFinite(v)))
            throw new IllegalArgumentException("interface_panel panelCrop must contain four finite numbers");
        double x = crop.get(0), y = crop.get(1), width = crop.get(2), height = crop.get(3);
        // x and y lie in [0, 1), width and height in (0, 1]. The small tolerance on the right and
        // bottom edges lets floating-point sums land slightly above 1.
        if (x < 0 || x >= 1 || y < 0 || y >= 1 || width <= 0 || width > 1
                || height <= 0 || height > 1 || x + width > 1.000000001 || y + height > 1.000000001)
            throw new IllegalArgumentException("interface_panel panelCrop must stay within the normalized GUI bounds");
    }

    /**
     * full is {left, top, width, height} in pixels, and its width and height must be at least 1,
     * since Math.clamp throws when its minimum exceeds its maximum. With a null crop, the same
     * array is returned.
     */
    public static int[] cropRect(int[] full, List<Double> crop) {
        if (crop == null) return full;
        int x = Math.clamp(Math.round(full[2] * crop.get(0)), 0, full[2] - 1);
        int y = Math.clamp(Math.round(full[3] * crop.get(1)), 0, full[3] - 1);
        // Clamping right to at least x + 1 (and bottom to at least y + 1) keeps the result at
        // least one pixel wide and high.
        int right = Math.clamp(Math.round(full[2] * (crop.get(0) + crop.get(2))), x + 1, full[2]);
        int bottom = Math.clamp(Math.round(full[3] * (crop.get(1) + crop.get(3))), y + 1, full[3]);
        // Example: full {10, 20, 200, 100} with crop [0.25, 0.5, 0.5, 0.5] gives x 50, y 50, right
        // 150 and bottom 100, so the result is {60, 70, 100, 50}.
        return new int[] { full[0] + x, full[1] + y, right - x, bottom - y };
    }
}
