// Stand-in for the game's RecipeBook: the ids of the recipes a player knows and of those still highlighted as new.
package net.minecraft.stats;

import java.util.LinkedHashSet;
import java.util.Set;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.crafting.RecipeHolder;

public class RecipeBook {
    protected final Set<ResourceLocation> known = new LinkedHashSet<>();
    protected final Set<ResourceLocation> highlight = new LinkedHashSet<>();

    /**
     * Copies only the two id sets; the game's class also copies the book's open and filter
     * settings.
     */
    public void copyOverData(RecipeBook other) {
        known.clear();
        highlight.clear();
        known.addAll(other.known);
        highlight.addAll(other.highlight);
    }

    public void add(RecipeHolder<?> recipe) {
        add(recipe.id());
    }

    protected void add(ResourceLocation id) {
        known.add(id);
    }

    public boolean contains(RecipeHolder<?> recipe) {
        return contains(recipe.id());
    }

    public boolean contains(ResourceLocation id) {
        return known.contains(id);
    }

    public void remove(RecipeHolder<?> recipe) {
        known.remove(recipe.id());
        highlight.remove(recipe.id());
    }

    public boolean willHighlight(RecipeHolder<?> recipe) {
        return highlight.contains(recipe.id());
    }

    public void removeHighlight(RecipeHolder<?> recipe) {
        highlight.remove(recipe.id());
    }

    public void addHighlight(RecipeHolder<?> recipe) {
        highlight.add(recipe.id());
    }
}
