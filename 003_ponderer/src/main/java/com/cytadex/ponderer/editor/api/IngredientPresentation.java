/*
 * Optional ingredient lookup for the editor; both defaults return null, so NONE, which
 * EditorModule's no-argument constructor uses, resolves nothing and gives no hint.
 */
package com.cytadex.ponderer.editor.api;

import javax.annotation.Nullable;

import net.createmod.catnip.gui.element.ScreenElement;

public interface IngredientPresentation {
    @Nullable
    default ScreenElement resolve(String id, @Nullable String kind) { return null; }

    @Nullable
    default String visibilityHint() { return null; }

    IngredientPresentation NONE = new IngredientPresentation() {};
}
