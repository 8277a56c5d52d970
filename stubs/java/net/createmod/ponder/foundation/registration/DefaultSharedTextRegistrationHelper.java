// Stand-in for Ponder's DefaultSharedTextRegistrationHelper: registers shared texts under the plugin's namespace.
package net.createmod.ponder.foundation.registration;

import net.createmod.ponder.api.registration.SharedTextRegistrationHelper;
import net.minecraft.resources.ResourceLocation;

public class DefaultSharedTextRegistrationHelper implements SharedTextRegistrationHelper {
    private final String namespace;
    private final PonderLocalization localization;

    public DefaultSharedTextRegistrationHelper(String namespace, PonderLocalization localization) {
        this.namespace = namespace;
        this.localization = localization;
    }

    @Override
    public void registerSharedText(String key, String en_us) {
        ResourceLocation id = key.contains(":") ? ResourceLocation.parse(key)
                : ResourceLocation.fromNamespaceAndPath(namespace, key);
        localization.registerShared(id, en_us);
    }
}
