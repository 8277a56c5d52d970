package com.cytadex.ponderer.compat.jei;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import mezz.jei.api.constants.VanillaTypes;
import mezz.jei.api.helpers.IPlatformFluidHelper;
import mezz.jei.api.ingredients.IIngredientHelper;
import mezz.jei.api.ingredients.IIngredientType;
import mezz.jei.api.ingredients.ITypedIngredient;
import mezz.jei.api.runtime.IIngredientManager;
import mezz.jei.api.runtime.IJeiRuntime;

import net.createmod.catnip.gui.element.ScreenElement;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.material.Fluid;

/**
 * Static bridge to JEI's ingredients through the runtime JEI hands the plugin (JeiRuntimeAccess). Without a runtime
 * JEI counts as absent: nothing resolves and every lookup gives null or nothing.
 */
public final class JeiCompat {
    private JeiCompat() {
    }

    /** An ingredient's id and its kind: "item", "fluid", or the JEI type's uid for any other type. */
    public record IngredientDescriptor(String id, String kind) {
    }

    public static boolean isAvailable() {
        return JeiRuntimeAccess.getRuntime() != null;
    }

    /** The fluid as JEI's platform fluid stack of that many millibuckets. */
    public static @Nullable ScreenElement createFluidIngredientElement(Fluid fluid, int amount) {
        IJeiRuntime runtime = JeiRuntimeAccess.getRuntime();
        return runtime == null ? null : fluidElement(runtime, runtime.getJeiHelpers().getPlatformFluidHelper(), fluid, amount);
    }

    private static <T> @Nullable ScreenElement fluidElement(IJeiRuntime runtime, IPlatformFluidHelper<T> helper, Fluid fluid, int amount) {
        T stack = helper.create(BuiltInRegistries.FLUID.wrapAsHolder(fluid), amount);
        return runtime.getIngredientManager().createTypedIngredient(helper.getFluidIngredientType(), stack)
                .map(JeiIngredientScreenElement::of).orElse(null);
    }

    public static @Nullable ScreenElement resolveIngredientById(String id) {
        return resolveIngredientById(id, null);
    }

    /**
     * The first ingredient JEI lists under this id, of any type or only of the given kind; null when JEI is absent or
     * does not know the id, so that callers fall back to their own rendering.
     */
    public static @Nullable ScreenElement resolveIngredientById(String id, @Nullable String kind) {
        IJeiRuntime runtime = JeiRuntimeAccess.getRuntime();
        if (runtime == null || id == null) {
            return null;
        }
        for (IIngredientType<?> type : runtime.getIngredientManager().getRegisteredIngredientTypes()) {
            if (kind != null && !kind.isBlank() && !kind.trim().equalsIgnoreCase(kindOf(runtime, type))) {
                continue;
            }
            ITypedIngredient<?> found = find(runtime.getIngredientManager(), type, id.trim());
            if (found != null) {
                return JeiIngredientScreenElement.of(found);
            }
        }
        return null;
    }

    private static <V> @Nullable ITypedIngredient<V> find(IIngredientManager manager, IIngredientType<V> type, String id) {
        IIngredientHelper<V> helper = manager.getIngredientHelper(type);
        for (V ingredient : manager.getAllIngredients(type)) {
            if (id.equals(helper.getResourceLocation(ingredient).toString())) {
                return manager.createTypedIngredient(type, ingredient).orElse(null);
            }
        }
        return null;
    }

    /** How to show JEI's hidden ingredient list; null while JEI is absent or its list is shown. */
    public static @Nullable String getIngredientListVisibilityHint() {
        return JeiRuntimeAccess.isIngredientListNotDisplayed()
                ? Component.translatable("ponderer.ui.jei.list_hidden").getString() : null;
    }

    /** Draws the tooltip of an element JEI resolved; false (nothing drawn) for any other element or none. */
    public static boolean renderIngredientTooltip(@Nullable ScreenElement element, GuiGraphics graphics, int mouseX, int mouseY) {
        return element instanceof JeiIngredientScreenElement ingredient && ingredient.renderTooltip(graphics, mouseX, mouseY);
    }

    /** Every ingredient JEI lists beyond items, as {id, display name, JEI type uid, kind}. */
    public static List<String[]> getAllExtraIngredientEntries() {
        IJeiRuntime runtime = JeiRuntimeAccess.getRuntime();
        List<String[]> entries = new ArrayList<>();
        if (runtime != null) {
            for (IIngredientType<?> type : runtime.getIngredientManager().getRegisteredIngredientTypes()) {
                if (type != VanillaTypes.ITEM_STACK) {
                    addEntries(runtime, type, entries);
                }
            }
        }
        return entries;
    }

    private static <V> void addEntries(IJeiRuntime runtime, IIngredientType<V> type, List<String[]> entries) {
        IIngredientHelper<V> helper = runtime.getIngredientManager().getIngredientHelper(type);
        for (V ingredient : runtime.getIngredientManager().getAllIngredients(type)) {
            entries.add(new String[] {helper.getResourceLocation(ingredient).toString(), helper.getDisplayName(ingredient),
                    type.getUid(), kindOf(runtime, type)});
        }
    }

    public static @Nullable IngredientDescriptor resolveIngredientDescriptor(ITypedIngredient<?> ingredient) {
        IJeiRuntime runtime = JeiRuntimeAccess.getRuntime();
        return runtime == null ? null : describe(runtime, ingredient);
    }

    private static <V> IngredientDescriptor describe(IJeiRuntime runtime, ITypedIngredient<V> ingredient) {
        IIngredientHelper<V> helper = runtime.getIngredientManager().getIngredientHelper(ingredient.getType());
        return new IngredientDescriptor(helper.getResourceLocation(ingredient.getIngredient()).toString(),
                kindOf(runtime, ingredient.getType()));
    }

    public static @Nullable String resolveIngredientId(ITypedIngredient<?> ingredient) {
        IngredientDescriptor descriptor = resolveIngredientDescriptor(ingredient);
        return descriptor == null ? null : descriptor.id();
    }

    private static String kindOf(IJeiRuntime runtime, IIngredientType<?> type) {
        if (type == VanillaTypes.ITEM_STACK) {
            return "item";
        }
        return type == runtime.getJeiHelpers().getPlatformFluidHelper().getFluidIngredientType() ? "fluid" : type.getUid();
    }
}
