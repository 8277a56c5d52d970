// Stand-in for Ponder's TagBuilder: collects a tag's title, description and icon, then registers it.
package net.createmod.ponder.api.registration;

import net.minecraft.world.level.ItemLike;

public interface TagBuilder {
    TagBuilder title(String title);

    TagBuilder description(String description);

    TagBuilder item(ItemLike item);

    void register();
}
