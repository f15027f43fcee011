/*
 * Runs DataHelper against the bundled book of six recipes and compares results by title, in result
 * order.
 */
package com.dornetec.multicookerRecipes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dornetec.multicookerRecipes.utils.DataHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * The rules of the recipe book that the lists, the search and the recipe page rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class DataHelperTest {
    Context context = RuntimeEnvironment.getApplication();

    /**
     * Shared with MainActivityTest for comparing lists by title.
     */
    static List<String> titles(List<RecipeEntity> recipes) {
        List<String> titles = new ArrayList<>();
        for (RecipeEntity recipe : recipes) titles.add(recipe.title);
        return titles;
    }

    @Test
    public void textSearchKeepsTitlesHoldingTheQueryIgnoringCase() {
        assertEquals(List.of("Buckwheat with chicken", "Chicken pilaf", "Chicken soup"),
                titles(DataHelper.getRecipes(context, "cHiCkEn", null)));
        // An empty query filters nothing.
        assertEquals(6, DataHelper.getRecipes(context, "", null).size());
        assertEquals(List.of(), DataHelper.getRecipes(context, "cake", null));
    }

    @Test
    public void ingredientSearchCountsMatchesBestFirstAndAPlainListClearsThem() {
        List<RecipeEntity> found = DataHelper.getRecipes(context, null, new ArrayList<>(List.of("potato", "chicken", "egg")));
        // Chicken soup holds potato and chicken and leads with 2. The other four hold one each and
        // keep book order among themselves.
        assertEquals(List.of("Chicken soup", "Buckwheat with chicken", "Chicken pilaf", "Beef and potato stew", "Steamed omelette"),
                titles(found));
        assertEquals(2, found.get(0).includes_search_ingredients);
        assertEquals(1, found.get(4).includes_search_ingredients);
        assertEquals(3, found.get(4).all_search_ingredients);
        // assertSame shows the filter returned the cached instance and set its counts in place.
        assertSame(DataHelper.getRecipeById(context, 5), found.get(0));

        // A plain listing resets the counts on that same shared object.
        DataHelper.getRecipes(context, null, null);
        assertEquals(0, DataHelper.getRecipeById(context, 5).includes_search_ingredients);
    }

    @Test
    public void similarRecipesShareMainIngredientsMostSharedFirst() {
        RecipeEntity porridge = DataHelper.getRecipeById(context, 3);
        // The porridge itself comes first, since no recipe shares more with it.
        assertEquals(List.of("Rice milk porridge", "Chicken pilaf", "Steamed omelette"),
                titles(DataHelper.getSimilarRecipes(porridge)));
    }

    @Test
    public void favoritesAreKeptAcrossANewReadOfTheRecipeBook() throws Exception {
        DataHelper.toggleFavorite(6, context);
        DataHelper.toggleFavorite(4, context);
        DataHelper.toggleFavorite(2, context);
        // Toggling 4 twice removes it again, leaving 2 and 6.
        DataHelper.toggleFavorite(4, context);
        // Clearing the private cache forces a fresh read of the asset, so the favorite flags below
        // can only come from the preferences.
        Field cache = DataHelper.class.getDeclaredField("recipes");
        cache.setAccessible(true);
        cache.set(null, null);
        // The ids come back sorted, whatever order they were toggled in.
        assertEquals(List.of(2, 6), DataHelper.getFavoriteList(context));
        assertEquals(List.of("Chicken pilaf", "Steamed omelette"), titles(DataHelper.getFavoriteRecipes(context, null, null)));
        // The text search applies within the favorites.
        assertEquals(List.of("Steamed omelette"), titles(DataHelper.getFavoriteRecipes(context, "omelette", null)));
        assertTrue(DataHelper.getRecipeById(context, 6).favorite);
    }
}
