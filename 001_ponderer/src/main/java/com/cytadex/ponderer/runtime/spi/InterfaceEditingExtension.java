package com.cytadex.ponderer.runtime.spi;

import com.cytadex.ponderer.runtime.interfaces.sandbox.SandboxSession;
import com.cytadex.ponderer.scene.DslScene;

import java.util.Map;

import net.minecraft.class_332;
import net.minecraft.class_437;

/**
 * The Interface plug-in seam: preview, slot ghosts, render hints and the
 * dragged-item overlay. An extension can also consume pointer events before
 * ordinary cursor routing.
 *
 * <p>When no extension is present ({@link #NONE}), behaviour is unchanged.
 */
public interface InterfaceEditingExtension {

    /** True when the extension's preview is active. */
    default boolean isActive() {
        return false;
    }

    /** True when @p session is the one this extension's preview is bound to. */
    default boolean ownsSession(SandboxSession session) {
        // By default any non-null session counts as owned while the preview is active. An
        // extension that serves several sessions must override this.
        return session != null && isActive();
    }

    /** Propagate the live preview into the interface's runtime state. */
    default void applyPreview(SandboxSession session) {
    }

    /** Capture an ordinary cursor press. Consumed means the extension owns its drag lifecycle. */
    default boolean pressed(SandboxSession session, double guiX, double guiY, int button) {
        // False by default, so the press goes on to ordinary cursor routing.
        return false;
    }

    /** Commit or cancel an ordinary cursor release. Consumed means it was this extension's drag. */
    default boolean released(SandboxSession session, double guiX, double guiY, int button) {
        // A release is only claimed when the matching press was claimed. Otherwise ordinary
        // routing must see it.
        return false;
    }

    /** Forget any extension-owned cursor drag without committing it. */
    default void cancelDrag() {
    }

    /** Clear the extension's transient UI-input state. */
    default void resetInput() {
    }

    /** Render the cursor-attached copy for an extension-owned press. */
    default void renderDragged(class_332 g, int mouseX, int mouseY) {
    }

    /** Render edit-mode hints. */
    default void renderHint(class_332 g, class_437 screen, int mouseX, int mouseY) {
    }

    /**
     * Ghost interface-doc bindings keyed by abstract slot index, or empty.
     */
    default Map<Integer, DslScene.InterfaceSlotBinding> ghostBindings() {
        // Map.of() is immutable, so callers must copy before changing the result.
        return Map.of();
    }

    /**
     * Every default holds: inactive, no events consumed, no ghosts and nothing rendered.
     */
    InterfaceEditingExtension NONE = new InterfaceEditingExtension() {
    };
}
