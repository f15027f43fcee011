/*
 * Builds the text in doInBackground and starts the chooser from onPostExecute on the main thread;
 * the text travels as EXTRA_TEXT.
 */
package com.dornetec.multicookerRecipes.utils;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.dornetec.multicookerRecipes.R;
import com.dornetec.multicookerRecipes.RecipeEntity;

/**
 * Shares a recipe's text, or with no recipe the app's name and store page, through an ACTION_SEND
 * chooser.
 */
public class ShareTask extends AsyncTask<Void, Void, String> {
    private final Context context;
    private final RecipeEntity recipe;

    public ShareTask(Context context, RecipeEntity recipe) {
        this.context = context;
        this.recipe = recipe;
    }

    @Override
    protected String doInBackground(Void... params) {
        if (recipe == null) {
            return context.getString(R.string.share_app,
                    "https://play.google.com/store/apps/details?id=" + context.getPackageName());
        }
        // A recipe's text is its title, a blank line, an ingredients heading, one "title - amount"
        // line per ingredient, then each step under its numbered heading.
        StringBuilder text = new StringBuilder(recipe.title).append("\n\n");
        text.append(context.getString(R.string.ingredients_title)).append(":\n");
        // content and both of its lists must be non-null for a recipe to be shared.
        for (RecipeEntity.RecipeIngredient ingredient : recipe.content.ingredients) {
            text.append(ingredient.title).append(" - ").append(ingredient.amount).append('\n');
        }
        int num = 0;
        for (RecipeEntity.RecipeStep step : recipe.content.steps) {
            // ++num numbers the steps from 1, so the second step's heading is step_title formatted
            // with 2.
            text.append('\n').append(context.getString(R.string.step_title, ++num)).append('\n').append(step.text).append('\n');
        }
        return text.toString();
    }

    @Override
    protected void onPostExecute(String text) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_TEXT, text);
        // NEW_TASK is needed because the context need not be an activity, and Android refuses a
        // plain start from a non-activity context.
        context.startActivity(Intent.createChooser(share, context.getString(R.string.share_via))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
