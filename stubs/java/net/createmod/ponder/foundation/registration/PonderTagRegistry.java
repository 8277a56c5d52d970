// Stand-in for Ponder's PonderTagRegistry: registered tags, the listed ones in order, and which components each tag holds.
package net.createmod.ponder.foundation.registration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.createmod.ponder.api.registration.TagRegistryAccess;
import net.createmod.ponder.foundation.PonderTag;
import net.minecraft.resources.ResourceLocation;

public class PonderTagRegistry implements TagRegistryAccess {
    private final PonderLocalization localization;
    private final Map<ResourceLocation, PonderTag> registeredTags = new LinkedHashMap<>();
    private final List<PonderTag> listedTags = new ArrayList<>();
    private final Map<ResourceLocation, Set<ResourceLocation>> componentsByTag = new HashMap<>();

    public PonderTagRegistry(PonderLocalization localization) {
        this.localization = localization;
    }

    public void clearRegistry() {
        registeredTags.clear();
        listedTags.clear();
        componentsByTag.clear();
    }

    public void registerTag(PonderTag tag) {
        registeredTags.put(tag.getId(), tag);
    }

    public void listTag(PonderTag tag) {
        listedTags.removeIf(listed -> listed.getId().equals(tag.getId()));
        listedTags.add(tag);
    }

    public void addTagToComponent(ResourceLocation component, ResourceLocation tag) {
        componentsByTag.computeIfAbsent(tag, id -> new LinkedHashSet<>()).add(component);
    }

    @Override
    public PonderTag getRegisteredTag(ResourceLocation tagLocation) {
        PonderTag tag = registeredTags.get(tagLocation);
        if (tag == null)
            throw new IllegalArgumentException("Unknown ponder tag " + tagLocation);
        return tag;
    }

    @Override
    public List<PonderTag> getListedTags() {
        return listedTags;
    }

    @Override
    public Set<PonderTag> getTags(ResourceLocation item) {
        Set<PonderTag> tags = new LinkedHashSet<>();
        componentsByTag.forEach((tag, components) -> {
            if (components.contains(item) && registeredTags.containsKey(tag))
                tags.add(registeredTags.get(tag));
        });
        return tags;
    }

    @Override
    public Set<ResourceLocation> getItems(ResourceLocation tag) {
        return componentsByTag.getOrDefault(tag, Set.of());
    }
}
