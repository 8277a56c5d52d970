/*
 * Adapts the editor's ingredient presentation contract to JEI, passing id-and-kind lookups and the
 * ingredient list visibility hint straight through to JeiCompat.
 */
package com.cytadex.ponderer.compat.jei;

import com.cytadex.ponderer.editor.api.IngredientPresentation;

import net.createmod.catnip.gui.element.ScreenElement;

public final class EditorJeiIngredients implements IngredientPresentation {
    @Override
    public ScreenElement resolve(String id, String kind) {
        return JeiCompat.resolveIngredientById(id, kind);
    }

    @Override
    public String visibilityHint() {
        return JeiCompat.getIngredientListVisibilityHint();
    }
}
