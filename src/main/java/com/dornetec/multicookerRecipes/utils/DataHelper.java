/*
 * Reads the recipe book from the assets once and serves filtered views of it. Favorite ids are
 * kept as strings in a SharedPreferences string set, and a random entry is picked from the promo
 * list that PromoAppLoaderTask writes. Every list method hands out the same cached RecipeEntity
 * objects. filter writes the favorite flags and match counts onto those objects, so the latest
 * filter call decides these fields for all callers.
 */
package com.dornetec.multicookerRecipes.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.dornetec.multicookerRecipes.RecipeEntity;
import com.google.gson.Gson;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

/**
 * The recipe book (assets/recipes.json, read once and kept in memory), the favorites (kept in the
 * app's SharedPreferences) and the kept cross-promo list.
 */
public class DataHelper {
    public static final String RECIPES_ASSET = "recipes.json";
    public static final String PROMO_FILE = "promo_apps.json";
    private static final String FAVORITES_PREFS = "favorites";
    private static final String FAVORITES_KEY = "ids";

    /**
     * Null until the first getAll; after that, the single shared copy of the book.
     */
    private static ArrayList<RecipeEntity> recipes;

    /**
     * Synchronized so two threads cannot both parse the asset. An unreadable asset throws
     * IllegalStateException and leaves the cache null, so the next call tries again.
     */
    private static synchronized ArrayList<RecipeEntity> getAll(Context context) {
        if (recipes == null) {
            try (Reader reader = new InputStreamReader(context.getAssets().open(RECIPES_ASSET), "UTF-8")) {
                recipes = new ArrayList<>(Arrays.asList(new Gson().fromJson(reader, RecipeEntity[].class)));
            } catch (IOException e) {
                throw new IllegalStateException("The recipe book can't be read", e);
            }
        }
        return recipes;
    }

    public static ArrayList<RecipeEntity> getRecipes(Context context, String search, ArrayList<String> ingredients) {
        return filter(context, getAll(context), false, search, ingredients);
    }

    public static ArrayList<RecipeEntity> getFavoriteRecipes(Context context, String search, ArrayList<String> ingredients) {
        return filter(context, getAll(context), true, search, ingredients);
    }

    /**
     * A non-empty search keeps the titles that hold it, ignoring case; a non-empty ingredient list
     * keeps the recipes holding any of them, best match first, and sets their "N of M" counts.
     */
    private static ArrayList<RecipeEntity> filter(Context context, List<RecipeEntity> all, boolean favoritesOnly,
                                                  String search, ArrayList<String> ingredients) {
        // A null or empty ingredient list means no ingredient filter, so an empty selection
        // returns every recipe.
        boolean byIngredients = ingredients != null && !ingredients.isEmpty();
        Set<String> favoriteIds = favoriteIds(context);
        ArrayList<RecipeEntity> result = new ArrayList<>();
        for (RecipeEntity recipe : all) {
            // Flags and counts are reset on every recipe, including those filtered out, so a plain
            // listing clears the counts left by an earlier ingredient search.
            recipe.favorite = favoriteIds.contains(String.valueOf(recipe.id));
            recipe.includes_search_ingredients = 0;
            recipe.all_search_ingredients = 0;
            if (favoritesOnly && !recipe.favorite) continue;
            if (search != null && !search.isEmpty()
                    && !recipe.title.toLowerCase().contains(search.toLowerCase())) continue;
            if (byIngredients) {
                int found = countIn(ingredients, recipe.main_ingredients);
                // Recipes holding none of the picked ingredients are dropped. For example, picking
                // potato, chicken and egg keeps a recipe holding chicken and potato, with counts 2
                // of 3.
                if (found == 0) continue;
                recipe.includes_search_ingredients = found;
                recipe.all_search_ingredients = ingredients.size();
            }
            result.add(recipe);
        }
        if (byIngredients) {
            // The comparator orders by descending count. Collections.sort is stable, so recipes
            // with equal counts keep book order.
            Collections.sort(result, new Comparator<RecipeEntity>() {
                @Override
                public int compare(RecipeEntity a, RecipeEntity b) {
                    return b.includes_search_ingredients - a.includes_search_ingredients;
                }
            });
        }
        return result;
    }

    public static RecipeEntity getRecipeById(Context context, int id) {
        for (RecipeEntity recipe : getAll(context)) {
            // Returns the cached instance, the same object the lists hold, or null when no recipe
            // has the id.
            if (recipe.id == id) return recipe;
        }
        return null;
    }

    /**
     * The recipes sharing main ingredients with the given one (itself included), most shared first.
     */
    public static ArrayList<RecipeEntity> getSimilarRecipes(final RecipeEntity recipe) {
        ArrayList<RecipeEntity> result = new ArrayList<>();
        // Reads the cache directly and has no context to load it, so it returns an empty list
        // until another call has read the book.
        if (recipes == null) return result;
        for (RecipeEntity other : recipes) {
            // The recipe itself qualifies whenever it has main ingredients, and no recipe can
            // share more with it than it does.
            if (countIn(other.main_ingredients, recipe.main_ingredients) > 0) result.add(other);
        }
        Collections.sort(result, new Comparator<RecipeEntity>() {
            @Override
            public int compare(RecipeEntity a, RecipeEntity b) {
                return countIn(b.main_ingredients, recipe.main_ingredients)
                        - countIn(a.main_ingredients, recipe.main_ingredients);
            }
        });
        return result;
    }

    /**
     * How many of the names stand in the main ingredients; none when either list is missing.
     */
    private static int countIn(List<String> names, List<String> mainIngredients) {
        int count = 0;
        if (names == null || mainIngredients == null) return 0;
        for (String name : names) {
            // Matching uses String.equals, so case and spelling must agree exactly. A name listed
            // twice in names counts twice.
            if (mainIngredients.contains(name)) count++;
        }
        return count;
    }

    private static SharedPreferences favorites(Context context) {
        return context.getSharedPreferences(FAVORITES_PREFS, Context.MODE_PRIVATE);
    }

    private static Set<String> favoriteIds(Context context) {
        // The returned set belongs to SharedPreferences and must not be changed in place.
        return favorites(context).getStringSet(FAVORITES_KEY, new HashSet<String>());
    }

    public static ArrayList<Integer> getFavoriteList(Context context) {
        ArrayList<Integer> ids = new ArrayList<>();
        for (String id : favoriteIds(context)) {
            ids.add(Integer.valueOf(id));
        }
        Collections.sort(ids);
        return ids;
    }

    public static boolean isFavorite(int id, Context context) {
        return favoriteIds(context).contains(String.valueOf(id));
    }

    public static void toggleFavorite(int id, Context context) {
        // Copied because the preferences' own set must not be edited, and writing a new set makes
        // the change stick.
        Set<String> ids = new HashSet<>(favoriteIds(context));
        // remove returns false when the id was absent, which turns the call into an add; two calls
        // restore the original state.
        if (!ids.remove(String.valueOf(id))) ids.add(String.valueOf(id));
        favorites(context).edit().putStringSet(FAVORITES_KEY, ids).commit();
    }

    /**
     * A random app of the list that PromoAppLoaderTask kept, or null when none is kept.
     */
    public static PromoAppEntity getRandomPromoApp(Context context) {
        try (InputStream in = new FileInputStream(context.getFileStreamPath(PROMO_FILE))) {
            PromoAppEntity[] apps = new Gson().fromJson(new InputStreamReader(in, "UTF-8"), PromoAppEntity[].class);
            // A kept list of two apps picks index 0 or 1 through nextInt(2). A null or empty array
            // gives null.
            return apps == null || apps.length == 0 ? null : apps[new Random().nextInt(apps.length)];
        } catch (IOException | RuntimeException e) {
            Log.i("Promo", "No promo app kept: " + e);
            return null;
        }
    }
}
