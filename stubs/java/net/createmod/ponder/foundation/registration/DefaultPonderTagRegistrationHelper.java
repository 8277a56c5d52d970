// Stand-in for Ponder's DefaultPonderTagRegistrationHelper: registers tags (listed in the index) and tag membership of components.
package net.createmod.ponder.foundation.registration;

import net.createmod.ponder.api.registration.PonderTagRegistrationHelper;
import net.createmod.ponder.api.registration.TagBuilder;
import net.createmod.ponder.foundation.PonderTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

public class DefaultPonderTagRegistrationHelper implements PonderTagRegistrationHelper<ResourceLocation> {
    private final String namespace;
    private final PonderTagRegistry registry;
    private final PonderLocalization localization;

    public DefaultPonderTagRegistrationHelper(String namespace, PonderTagRegistry registry,
            PonderLocalization localization) {
        this.namespace = namespace;
        this.registry = registry;
        this.localization = localization;
    }

    @Override
    public TagBuilder registerTag(ResourceLocation location) {
        return new Builder(location);
    }

    @Override
    public void addTagToComponent(ResourceLocation component, ResourceLocation tag) {
        registry.addTagToComponent(component, tag);
    }

    private class Builder implements TagBuilder {
        private final ResourceLocation id;
        private String title = "";
        private String description = "";
        private ItemStack item = ItemStack.EMPTY;

        Builder(ResourceLocation id) {
            this.id = id;
        }

        @Override
        public TagBuilder title(String title) {
            this.title = title;
            return this;
        }

        @Override
        public TagBuilder description(String description) {
            this.description = description;
            return this;
        }

        @Override
        public TagBuilder item(ItemLike item) {
            this.item = new ItemStack(item);
            return this;
        }

        /**
         * Every tag built here is also listed in the index; in Ponder that happens only when the
         * builder's addToIndex is called.
         */
        @Override
        public void register() {
            localization.registerTag(id, title, description);
            PonderTag tag = new PonderTag(id, null, item, item);
            registry.registerTag(tag);
            registry.listTag(tag);
        }
    }
}
