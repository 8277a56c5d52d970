/*
 * Gates each product Mixin by its simple class name on the product feature it belongs to. It
 * relies on ProductFeatures.enabled, which throws if the startup policy has not been resolved yet.
 */
package com.cytadex.ponderer.bootstrap.launch;

import com.cytadex.ponderer.runtime.api.RuntimeFeatures;
import com.cytadex.ponderer.runtime.launch.RuntimeMixinPlugin;

/** Applies product Mixins only when their product feature is enabled. */
public abstract class ProductMixinPlugin extends RuntimeMixinPlugin {
    @Override
    public boolean shouldApplyMixin(String targetClassName, String mixinClassName) {
        // Strips the package, so a.b.PonderEditorMixin is matched as PonderEditorMixin.
        String mixin = mixinClassName.substring(mixinClassName.lastIndexOf('.') + 1);
        return switch (mixin) {
            case "PonderSceneRegistryMixin", "PonderSceneRegistryMixinFabric", "PonderLocalizationMixin",
                 "MultiLineEditBoxAccessor", "MultilineTextFieldAccessor", "PonderKeybindsAccessor" ->
                ProductFeatures.enabled(ProductFeature.APPLICATION);
            case "GuiFeedbackAccessor" -> ProductFeatures.enabled(ProductFeature.FEEDBACK);
            // Pure editor controls.
            case "PonderEditorMixin", "MinecraftCoordPickScrollMixin", "MinecraftNbtPickMixin" ->
                ProductFeatures.enabled(ProductFeature.EDITOR);
            // Capture Mixins also need the runtime's interface support, besides the editor.
            case "InterfaceCaptureMixin", "InterfaceBlockCaptureMixin", "InterfaceItemCaptureMixin",
                 "InterfaceMenuCaptureMixin", "InterfaceLevelCaptureMixin", "InterfaceExtendedCaptureMixin" ->
                ProductFeatures.enabled(ProductFeature.EDITOR) && RuntimeFeatures.interfacesEnabled();
            // An unlisted Mixin fails loudly instead of being silently applied or skipped, so
            // every new Mixin needs a rule here.
            default -> throw new IllegalArgumentException(
                "Missing product feature rule for Mixin " + mixinClassName);
        };
    }
}
