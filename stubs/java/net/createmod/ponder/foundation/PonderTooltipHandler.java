// Stand-in for Ponder's PonderTooltipHandler (Ponder is not served): follows the item stack the pointer hovers; a
// stack with scenes becomes the one the ponder key opens.
package net.createmod.ponder.foundation;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.ItemStack;

public class PonderTooltipHandler {
    private static ItemStack hoveredStack = ItemStack.EMPTY;

    public static void updateHovered(ItemStack stack) {
        hoveredStack = !stack.isEmpty()
                && PonderIndex.getSceneAccess().doScenesExistForId(BuiltInRegistries.ITEM.getKey(stack.getItem()))
                ? stack : ItemStack.EMPTY;
    }

    /** The hovered stack that has scenes, or the empty stack. */
    public static ItemStack hoveredStack() {
        return hoveredStack;
    }
}
