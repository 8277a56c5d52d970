// Stand-in for Ponder's LangRegistryAccess: read access to the registered Ponder texts.
package net.createmod.ponder.api.registration;

import net.minecraft.resources.ResourceLocation;

public interface LangRegistryAccess {
    String getShared(ResourceLocation key);

    String getTagName(ResourceLocation key);

    String getTagDescription(ResourceLocation key);

    String getSpecific(ResourceLocation sceneId, String key);
}
