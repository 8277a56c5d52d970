// Stand-in for JEI's IIngredientListOverlay (JEI is not served): the ingredient list beside a screen.
package mezz.jei.api.runtime;

public interface IIngredientListOverlay {
    boolean isListDisplayed();
}
