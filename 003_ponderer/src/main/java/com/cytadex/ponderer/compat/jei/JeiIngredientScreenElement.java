/*
 * Wraps one JEI typed ingredient as a screen element that draws its icon and tooltip through
 * whichever JEI runtime is currently installed in JeiRuntimeAccess. The icon drawable and a
 * render-only recipe slot are built lazily and cached together with the runtime that produced
 * them, so both are rebuilt when a different runtime instance appears. Tooltips go through the
 * slot's drawTooltip method when the class-load lookup found it, else through the slot's tooltip
 * lines drawn with the ingredient renderer's font. Each public entry point quietly does nothing
 * when no runtime is installed.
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
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class JeiIngredientScreenElement implements ScreenElement {

    /**
     * Resolved once at class load; null when IRecipeSlotDrawable offers no public
     * drawTooltip(GuiGraphics, int, int), which routes every tooltip to renderLegacyTooltip.
     */
    @Nullable
    private static final MethodHandle DRAW_TOOLTIP = findNativeTooltip();

    private final ITypedIngredient<?> typedIngredient;
    @Nullable
    private IngredientView ingredientView;

    /**
     * Keeps the runtime next to what it built, so getIngredientView can detect a runtime swap by
     * identity.
     */
    private record IngredientView(IJeiRuntime runtime, IDrawable drawable, IRecipeSlotDrawable slot) {}

    private JeiIngredientScreenElement(ITypedIngredient<?> typedIngredient) {
        this.typedIngredient = typedIngredient;
    }

    /**
     * Returns null rather than an element when no runtime is installed, so callers must check; the
     * element does not keep that runtime and looks it up again on every call.
     */
    @Nullable
    public static JeiIngredientScreenElement of(ITypedIngredient<?> typedIngredient) {
        if (JeiRuntimeAccess.getRuntime() == null) {
            return null;
        }
        return new JeiIngredientScreenElement(typedIngredient);
    }

    @Override
    public void render(GuiGraphics graphics, int x, int y) {
        IJeiRuntime rt = JeiRuntimeAccess.getRuntime();
        if (rt == null) {
            return;
        }
        getIngredientView(rt).drawable().draw(graphics, x, y);
    }

    // Returns true when a tooltip was drawn.
    public boolean renderTooltip(GuiGraphics graphics, int mouseX, int mouseY) {
        IJeiRuntime rt = JeiRuntimeAccess.getRuntime();
        if (rt == null) {
            return false;
        }
        IRecipeSlotDrawable slot = getIngredientView(rt).slot();
        // Nothing displayed means no tooltip, and false lets the caller fall back to its own.
        if (slot.getDisplayedIngredient().isEmpty()) {
            return false;
        }
        if (DRAW_TOOLTIP == null) {
            return renderLegacyTooltip(graphics, rt.getIngredientManager(), slot, mouseX, mouseY);
        }
        try {
            // invokeExact needs the call site types to match the handle exactly
            // (IRecipeSlotDrawable, GuiGraphics, int, int, returning void); changing any
            // argument's static type throws WrongMethodTypeException.
            DRAW_TOOLTIP.invokeExact(slot, graphics, mouseX, mouseY);
            return true;
        } catch (RuntimeException | Error e) {
            throw e;
        } catch (Throwable e) {
            throw new IllegalStateException("Failed to draw JEI ingredient tooltip", e);
        }
    }

    private IngredientView getIngredientView(IJeiRuntime runtime) {
        // Identity check: a different runtime instance discards both cached objects, since they
        // belong to the old runtime.
        if (ingredientView == null || ingredientView.runtime() != runtime) {
            // A render-only slot holding just this ingredient supplies the tooltip, while the
            // drawable built below supplies the icon.
            IRecipeSlotDrawable slot = runtime.getRecipeManager().createRecipeSlotDrawable(
                    RecipeIngredientRole.RENDER_ONLY,
                    List.of(Optional.of(typedIngredient)),
                    Set.of(0),
                    0);
            IDrawable drawable = runtime.getJeiHelpers().getGuiHelper().createDrawableIngredient(typedIngredient);
            ingredientView = new IngredientView(runtime, drawable, slot);
        }
        return ingredientView;
    }

    /**
     * publicLookup sees only public members; a missing method yields null, but an access failure
     * throws and therefore aborts class initialisation.
     */
    @Nullable
    private static MethodHandle findNativeTooltip() {
        try {
            return MethodHandles.publicLookup().findVirtual(
                    IRecipeSlotDrawable.class,
                    "drawTooltip",
                    MethodType.methodType(void.class, GuiGraphics.class, int.class, int.class));
        } catch (NoSuchMethodException e) {
            return null;
        } catch (IllegalAccessException e) {
            throw new IllegalStateException("Cannot access JEI's public tooltip API", e);
        }
    }

    private boolean renderLegacyTooltip(GuiGraphics graphics, IIngredientManager mgr,
                                        IRecipeSlotDrawable slot, int mouseX, int mouseY) {
        List<Component> lines = slot.getTooltip();
        // An empty line list draws nothing and reports false.
        if (lines.isEmpty()) {
            return false;
        }
        graphics.renderComponentTooltip(getFont(mgr, typedIngredient), lines, mouseX, mouseY);
        return true;
    }

    /**
     * The type parameter ties the renderer to the ingredient's own type, so getFontRenderer
     * accepts the ingredient without a cast; the wildcard argument from the caller is captured
     * here.
     */
    private static <T> Font getFont(IIngredientManager mgr, ITypedIngredient<T> typed) {
        return mgr.getIngredientRenderer(typed.getType())
                .getFontRenderer(Minecraft.getInstance(), typed.getIngredient());
    }
}
