// Stand-in for Ponder's PonderTag: a tag grouping components in the Ponder index, with title, description and icon.
package net.createmod.ponder.foundation;

import javax.annotation.Nullable;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/**
 * Title and description come from the shared language registry by id. render draws only the item
 * icon here, while Ponder draws the texture icon when one is set.
 */
public class PonderTag {
    private final ResourceLocation id;
    @Nullable
    private final ResourceLocation textureIconLocation;
    private final ItemStack itemIcon;
    private final ItemStack mainItem;

    public PonderTag(ResourceLocation id, @Nullable ResourceLocation textureIconLocation, ItemStack itemIcon,
            ItemStack mainItem) {
        this.id = id;
        this.textureIconLocation = textureIconLocation;
        this.itemIcon = itemIcon;
        this.mainItem = mainItem;
    }

    public ResourceLocation getId() {
        return id;
    }

    public ItemStack getMainItem() {
        return mainItem;
    }

    public String getTitle() {
        return PonderIndex.getLangAccess().getTagName(id);
    }

    public String getDescription() {
        return PonderIndex.getLangAccess().getTagDescription(id);
    }

    public void render(GuiGraphics graphics, int x, int y) {
        if (!itemIcon.isEmpty())
            graphics.renderItem(itemIcon, x, y);
    }

    @Override
    public String toString() {
        return "PonderTag{" + id + "}";
    }
}
