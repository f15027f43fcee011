package com.dornetec.multicookerRecipes;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Холдер для списка рецептов
 */

public class MasonryView extends RecyclerView.ViewHolder { // Холдер. Содержит ImageView с указателем на картинку,
    // а так же TextView с указателем на текст
    ImageView imageView;
    TextView textView;

    /**
     * Looks up both child views once per holder, so binding a recycled row needs no further
     * findViewById calls.
     */
    public MasonryView(final View itemView) {
        super(itemView);

        imageView=itemView.findViewById(R.id.recipe_list_preview_img);
        textView=itemView.findViewById(R.id.recipe_list_preview_text);
    }
}
