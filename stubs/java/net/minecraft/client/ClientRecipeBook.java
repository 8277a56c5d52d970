// Stand-in for the game's ClientRecipeBook: the client's recipe book, plus the recipes it lays out in its collections.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.RegistryAccess;
import net.minecraft.stats.RecipeBook;
import net.minecraft.world.item.crafting.RecipeHolder;

public class ClientRecipeBook extends RecipeBook {
    private final List<RecipeHolder<?>> allRecipes = new ArrayList<>();

    public void setupCollections(Iterable<RecipeHolder<?>> recipes, RegistryAccess registries) {
        allRecipes.clear();
        for (RecipeHolder<?> recipe : recipes) {
            allRecipes.add(recipe);
        }
    }

    public List<RecipeHolder<?>> getCollection() {
        return List.copyOf(allRecipes);
    }
}
