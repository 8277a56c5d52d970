// Stand-in for JEI's IIngredientType (JEI is not served): a kind of ingredient JEI lists.
package mezz.jei.api.ingredients;

public interface IIngredientType<T> {
    String getUid();
}
