/*
 * Computes the screen rectangle to treat as an opened interface's footprint, returned as {x, y,
 * width, height}. Per screen class, a reflective scan of its superclass chain is cached in a
 * ClassValue, so the lookups happen once per class. resolve starts from the native rectangle,
 * widens it for a package-port header, then folds in extra areas and visible widgets. Each
 * addition goes through union, which drops rectangles of zero or negative size.
 */
package com.cytadex.ponderer.runtime.interfaces.sandbox;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import net.minecraft.class_339;
import net.minecraft.class_364;
import net.minecraft.class_437;
import net.minecraft.class_768;

/** Resolves the screen-coordinate footprint of an opened interface. The native
    rectangle is the baseline; Create screens, found by class name through
    reflection, may add attached auxiliary areas, and visible widgets are
    included as well. */
final class PanelRenderBounds {
    /**
     * Matching by name needs no compile-time reference, and the lookups are simply skipped when no
     * such class is in a screen's superclass chain.
     */
    private static final String CREATE_CONTAINER =
            "com.simibubi.create.foundation.gui.menu.AbstractSimiContainerScreen";
    private static final String PACKAGE_PORT =
            "com.simibubi.create.content.logistics.packagePort.PackagePortScreen";

    private static final ClassValue<CreateLayout> CREATE_LAYOUTS =
            new ClassValue<>() {
                @Override
                protected CreateLayout computeValue(Class<?> type) {
                    Method extraAreas = null;
                    Field frogMode = null;
                    // Fallback header heights, kept when the texture lookup below fails.
                    int postboxHeader = 24;
                    int frogportHeader = 17;
                    boolean packagePort = false;
                    // Every superclass is checked against both names, so subclasses of either
                    // class are covered.
                    for (Class<?> base = type; base != null; base = base.getSuperclass()) {
                        if (base.getName().equals(CREATE_CONTAINER)) {
                            try {
                                extraAreas = base.getMethod("getExtraAreas");
                            } catch (ReflectiveOperationException | SecurityException ignored) {
                            }
                        }
                        if (base.getName().equals(PACKAGE_PORT)) {
                            packagePort = true;
                            try {
                                frogMode = base.getDeclaredField("frogMode");
                                // When access is refused the field is dropped, and resolve always
                                // uses the postbox header.
                                if (!frogMode.trySetAccessible()) {
                                    frogMode = null;
                                }
                            } catch (ReflectiveOperationException | SecurityException ignored) {
                            }
                            try {
                                // Loaded through the screen's own class loader without running
                                // static initializers; any failure keeps the fallback heights.
                                Class<?> textures = Class.forName(
                                        "com.simibubi.create.foundation.gui.AllGuiTextures", false,
                                        base.getClassLoader());
                                Method height = textures.getMethod("getHeight");
                                postboxHeader = ((Number) height.invoke(
                                        textures.getField("POSTBOX_HEADER").get(null))).intValue();
                                frogportHeader = ((Number) height.invoke(
                                        textures.getField("FROGPORT_HEADER").get(null))).intValue();
                            } catch (ReflectiveOperationException | LinkageError
                                    | SecurityException ignored) {
                            }
                        }
                    }
                    return new CreateLayout(extraAreas, packagePort, frogMode,
                            postboxHeader, frogportHeader);
                }
            };

    private PanelRenderBounds() {
    }

    /**
     * nativeRect is {x, y, width, height}, and the result uses the same layout.
     */
    static int[] resolve(class_437 screen, int[] nativeRect) {
        class_768 bounds = new class_768(
                nativeRect[0], nativeRect[1], nativeRect[2], nativeRect[3]);
        CreateLayout create = CREATE_LAYOUTS.get(screen.getClass());
        if (create.packagePort) {
            int header = create.postboxHeader;
            try {
                if (create.frogMode != null && create.frogMode.getBoolean(screen)) {
                    header = create.frogportHeader;
                }
            } catch (ReflectiveOperationException ignored) {
            }
            // The top moves up by the header and the bottom moves down by 8. Example: {100, 50,
            // 176, 166} with header 24 gives {100, 26, 176, 198}.
            bounds = union(bounds, new class_768(
                    nativeRect[0], nativeRect[1] - header,
                    nativeRect[2], nativeRect[3] + header + 8));
        }
        if (create.extraAreas != null) {
            try {
                // A non-Iterable result and any element that is not a class_768 are ignored; a
                // failed call leaves the bounds unchanged.
                if (create.extraAreas.invoke(screen) instanceof Iterable<?> areas) {
                    for (Object area : areas) {
                        if (area instanceof class_768 rect) {
                            bounds = union(bounds, rect);
                        }
                    }
                }
            } catch (ReflectiveOperationException ignored) {
            }
        }
        // Visible, non-excluded widgets may extend past the panel, so they join the bounds.
        for (class_364 child : screen.method_25396()) {
            if (child instanceof class_339 widget) {
                // Widgets whose field_22764 is false, or which InterfaceExclusions rejects, are
                // skipped.
                if (!widget.field_22764 || InterfaceExclusions.isExcluded(widget, screen)) {
                    continue;
                }
                bounds = union(bounds, new class_768(
                        widget.method_46426(), widget.method_46427(), widget.method_25368(), widget.method_25364()));
            }
        }
        return new int[] { bounds.method_3321(), bounds.method_3322(), bounds.method_3319(), bounds.method_3320() };
    }

    /**
     * Only b is checked for emptiness, so the starting native rectangle always counts. Example:
     * {0, 0, 10, 10} with {5, -4, 10, 6} gives {0, -4, 15, 14}.
     */
    private static class_768 union(class_768 a, class_768 b) {
        if (b.method_3319() <= 0 || b.method_3320() <= 0) {
            return a;
        }
        int left = Math.min(a.method_3321(), b.method_3321());
        int top = Math.min(a.method_3322(), b.method_3322());
        int right = Math.max(a.method_3321() + a.method_3319(), b.method_3321() + b.method_3319());
        int bottom = Math.max(a.method_3322() + a.method_3320(), b.method_3322() + b.method_3320());
        return new class_768(left, top, right - left, bottom - top);
    }

    /**
     * A null method or field marks a lookup that was not found or not accessible; the heights hold
     * the found values or the fallbacks.
     */
    private record CreateLayout(Method extraAreas, boolean packagePort,
            Field frogMode, int postboxHeader, int frogportHeader) {
    }
}
