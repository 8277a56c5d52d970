/*
 * Draws one JEI ingredient and its tooltip, fetching the current JEI runtime from
 * PondererJeiPlugin on each call and doing nothing when it is null. The drawable and a render-only
 * recipe slot are cached with the runtime they came from and rebuilt when a different runtime
 * instance appears. Tooltips use the slot's drawTooltip when JEI provides it; otherwise the slot's
 * tooltip lines are drawn with the ingredient renderer's font.
 */
package com.cytadex.ponderer.compat.jei;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import javax.annotation.Nullable;

import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.ingredient.IRecipeSlotDrawable;
import mezz.jei.api.ingredients.ITypedIngredient;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.runtime.IIngredientManager;
import mezz.jei.api.runtime.IJeiRuntime;

import net.createmod.catnip.gui.element.ScreenElement;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;

/**
 * ScreenElement that draws a JEI ingredient and shows its JEI tooltip through a
 * render-only JEI recipe slot.
 */
public class JeiIngredientScreenElement implements ScreenElement {
    /**
     * Resolved once at class load; null means the running JEI has no drawTooltip(class_332, int,
     * int) on recipe slots.
     */
    @Nullable private static final MethodHandle DRAW_TOOLTIP = findNativeTooltip();

    private final ITypedIngredient<?> typedIngredient;
    /**
     * Built lazily by getIngredientView.
     */
    @Nullable private IngredientView ingredientView;

    private record IngredientView(IJeiRuntime runtime, IDrawable drawable, IRecipeSlotDrawable slot) {}

    private JeiIngredientScreenElement(ITypedIngredient<?> typed) {
        this.typedIngredient = typed;
    }

    /**
     * Creates a JEI ingredient element, or null if JEI is not available.
     */
    @Nullable
    public static JeiIngredientScreenElement of(ITypedIngredient<?> typed) {
        // Only creation is refused here; render and renderTooltip check the runtime again each
        // time.
        if (PondererJeiPlugin.getRuntime() == null) return null;
        return new JeiIngredientScreenElement(typed);
    }

    @Override
    public void render(class_332 graphics, int x, int y) {
        IJeiRuntime rt = PondererJeiPlugin.getRuntime();
        if (rt == null) return;

        getIngredientView(rt).drawable().draw(graphics, x, y);
    }

    public boolean renderTooltip(class_332 graphics, int mouseX, int mouseY) {
        IJeiRuntime rt = PondererJeiPlugin.getRuntime();
        if (rt == null) return false;
        IRecipeSlotDrawable slot = getIngredientView(rt).slot();
        // Returns false when nothing is displayed, so the caller can treat the tooltip as not
        // shown.
        if (slot.getDisplayedIngredient().isEmpty()) return false;

        if (DRAW_TOOLTIP == null) {
            return renderLegacyTooltip(graphics, rt.getIngredientManager(), slot, mouseX, mouseY);
        }
        // invokeExact needs the call's static types to match the handle's type
        // (IRecipeSlotDrawable, class_332, int, int)void exactly. Unchecked throwables pass
        // through unchanged, and checked ones are wrapped.
        try { DRAW_TOOLTIP.invokeExact(slot, graphics, mouseX, mouseY); return true; }
        catch (RuntimeException | Error e) { throw e; }
        catch (Throwable e) { throw new IllegalStateException("Failed to draw JEI ingredient tooltip", e); }
    }

    private IngredientView getIngredientView(IJeiRuntime runtime) {
        // The runtime is compared by identity, so a new runtime instance rebuilds both the slot
        // and the drawable.
        if (ingredientView == null || ingredientView.runtime() != runtime) {
            // Create a display-only slot that shows the ingredient but holds no recipe binding.
            IRecipeSlotDrawable slot = runtime.getRecipeManager()
                    .createRecipeSlotDrawable(RecipeIngredientRole.RENDER_ONLY, List.of(Optional.of(typedIngredient)), Set.of(0), 0);
            IDrawable drawable = runtime.getJeiHelpers().getGuiHelper().createDrawableIngredient(typedIngredient);
            ingredientView = new IngredientView(runtime, drawable, slot);
        }
        return ingredientView;
    }

    @Nullable
    private static MethodHandle findNativeTooltip() {
        try {
            return MethodHandles.publicLookup().findVirtual(IRecipeSlotDrawable.class, "drawTooltip",
                    MethodType.methodType(void.class, class_332.class, int.class, int.class));
        } catch (NoSuchMethodException error) {
            // Absence is expected and selects the fallback tooltip path.
            return null;
        } catch (IllegalAccessException error) {
            // An inaccessible public method is treated as fatal and fails class initialization.
            throw new IllegalStateException("Cannot access JEI's public tooltip API", error);
        }
    }

    /**
     * Returns false when the slot gives no tooltip lines, drawing nothing.
     */
    private boolean renderLegacyTooltip(class_332 graphics, IIngredientManager ingredientManager,
                                        IRecipeSlotDrawable recipeSlot, int mouseX, int mouseY) {
        List<class_2561> tooltip = recipeSlot.getTooltip();
        if (tooltip.isEmpty()) return false;
        var fontRenderer = getFont(ingredientManager, typedIngredient);
        graphics.method_51434(fontRenderer, tooltip, mouseX, mouseY);
        return true;
    }

    /**
     * The type parameter ties the ingredient's type to its value, so the renderer lookup and
     * getFontRenderer agree.
     */
    private static <T> class_327 getFont(IIngredientManager ingredientManager,
                                         ITypedIngredient<T> typedIngredient) {
        return ingredientManager.getIngredientRenderer(typedIngredient.getType())
                .getFontRenderer(class_310.method_1551(), typedIngredient.getIngredient());
    }
}
