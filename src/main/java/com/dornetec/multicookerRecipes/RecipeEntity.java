package com.dornetec.multicookerRecipes;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A recipe of the recipe book (assets/recipes.json); SingleItemFragment gets it in its arguments.
 */
public class RecipeEntity implements Serializable {
    public Integer id;
    public String title;
    public String preview; // An asset path
    public RecipeContent content;
    public ArrayList<String> main_ingredients;
    public boolean favorite;
    // How many of the searched ingredients the recipe holds, and how many were searched ("N of M")
    public int includes_search_ingredients;
    public int all_search_ingredients;

    public Integer getId() {
        return id;
    }

    public static class RecipeContent implements Serializable {
        public ArrayList<RecipeIngredient> ingredients;
        public ArrayList<RecipeStep> steps;
    }

    public static class RecipeIngredient implements Serializable {
        public String title;
        public String amount;
    }

    public static class RecipeStep implements Serializable {
        public String text;
        public String photo; // An asset path
    }
}
