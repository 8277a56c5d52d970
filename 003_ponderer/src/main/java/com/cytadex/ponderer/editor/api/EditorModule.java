/*
 * Hooks the editor into playback and interface handling for as long as an instance stays open. The
 * constructor demands the EDITOR product feature, counts the installation, and registers slot
 * dragging with the given ingredient presentation, preview invalidation when slots change, an
 * editor input extension, and an input lock held while a pick or slot edit is active, storing each
 * registration's closer. close runs only once: it resets all editor session state, then closes the
 * registrations in reverse, raising one combined exception at the end.
 */
package com.cytadex.ponderer.editor.api;

import com.cytadex.ponderer.bootstrap.launch.ProductFeature;
import com.cytadex.ponderer.bootstrap.launch.ProductFeatures;
import com.cytadex.ponderer.editor.capture.CoordPickState;
import com.cytadex.ponderer.editor.capture.EditorInputExtension;
import com.cytadex.ponderer.editor.capture.InterfaceCapture;
import com.cytadex.ponderer.editor.capture.InterfaceSlotEditState;
import com.cytadex.ponderer.editor.capture.NbtExpandedPickState;
import com.cytadex.ponderer.editor.capture.NbtPickState;
import com.cytadex.ponderer.editor.capture.PickState;
import com.cytadex.ponderer.editor.capture.SlotDragController;
import com.cytadex.ponderer.runtime.api.InterfaceSessionEvents;
import com.cytadex.ponderer.runtime.api.PlaybackInputLocks;
import com.cytadex.ponderer.runtime.api.PlaybackUiExtensions;
import com.cytadex.ponderer.runtime.interfaces.InterfaceExtensions;
import com.cytadex.ponderer.runtime.support.lifecycle.Cleanup;

import java.util.ArrayList;
import java.util.List;

public final class EditorModule implements AutoCloseable {
    /**
     * Number of open modules; each constructor that passes the feature check adds one and the
     * first close of each instance subtracts one.
     */
    private static int installations;

    public static boolean isInstalled() {
        return installations > 0;
    }
    private final List<AutoCloseable> bindings = new ArrayList<>();
    private boolean closed;

    public EditorModule() {
        this(IngredientPresentation.NONE);
    }

    public EditorModule(IngredientPresentation ingredients) {
        ProductFeatures.require(ProductFeature.EDITOR, "EditorModule");
        installations++;
        bindings.add(InterfaceExtensions.installEditing(new SlotDragController(ingredients)));
        bindings.add(InterfaceSessionEvents.onSlotsChanged(InterfaceSlotEditState::invalidatePreview));
        bindings.add(PlaybackUiExtensions.install(new EditorInputExtension()));
        bindings.add(PlaybackInputLocks.register(() -> PickState.isActive() || NbtExpandedPickState.isActive()
                || InterfaceSlotEditState.isActive()));
    }

    public static void resetSession() {
        // Static so a session can be reset without closing the module; it clears every pick,
        // slot-edit and capture state and closes tracked previews.
        Cleanup.all(new Runnable[]{
                PickState::reset,
                NbtPickState::reset,
                CoordPickState::reset,
                NbtExpandedPickState::reset,
                InterfaceSlotEditState::reset,
                InterfaceCapture::reset,
                EditorResources::closePreviews
        });
    }

    @Override
    public void close() {
        if (closed) return;
        closed = true;
        // Decremented before cleanup, so isInstalled drops even if the reset or a binding fails.
        installations--;
        RuntimeException failure = null;
        try {
            // A reset failure is kept and the bindings are still closed.
            resetSession();
        } catch (RuntimeException error) {
            failure = error;
        }
        // Reverse order undoes registrations last-first: the input lock goes first and slot
        // dragging last.
        for (int i = bindings.size() - 1; i >= 0; i--) {
            try {
                bindings.get(i).close();
            } catch (Exception error) {
                // A reset failure stays the primary exception with binding errors suppressed onto
                // it; otherwise a fresh IllegalStateException carries them.
                if (failure == null) failure = new IllegalStateException("Failed to close editor binding");
                failure.addSuppressed(error);
            }
        }
        bindings.clear();
        if (failure != null) throw failure;
    }
}
