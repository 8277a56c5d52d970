// Stand-in for Ponder's PonderTagRegistrationHelper: registers tags and which components they list.
package net.createmod.ponder.api.registration;

import net.minecraft.resources.ResourceLocation;

public interface PonderTagRegistrationHelper<T> {
    TagBuilder registerTag(ResourceLocation location);

    void addTagToComponent(T component, ResourceLocation tag);
}
