// Stand-in for the game's ServerboundPlaceRecipePacket: a recipe-book request to fill a menu's grid with a recipe.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.crafting.RecipeHolder;

/**
 * Carries only its fields, unlike the game's packet, which also has a stream codec and a handler.
 */
public class ServerboundPlaceRecipePacket implements Packet<ServerGamePacketListener> {
    private final int containerId;
    private final ResourceLocation recipe;
    private final boolean shiftDown;

    public ServerboundPlaceRecipePacket(int containerId, RecipeHolder<?> recipe, boolean shiftDown) {
        this.containerId = containerId;
        this.recipe = recipe.id();
        this.shiftDown = shiftDown;
    }

    public int getContainerId() {
        return containerId;
    }

    public ResourceLocation getRecipe() {
        return recipe;
    }

    public boolean isShiftDown() {
        return shiftDown;
    }
}
