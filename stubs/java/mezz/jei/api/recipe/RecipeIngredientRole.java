// Stand-in for JEI's RecipeIngredientRole (JEI is not served): what an ingredient is to a recipe (or a lookup).
package mezz.jei.api.recipe;

public enum RecipeIngredientRole {
    INPUT, OUTPUT, RENDER_ONLY
}
