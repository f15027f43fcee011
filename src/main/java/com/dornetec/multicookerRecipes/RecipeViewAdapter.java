/*
 * Binds recipe entities to grid cells. Each cell shows the title, a matched-ingredients line when
 * a search counted any, a favorite marker and a preview image from the app assets. A tap passes
 * the bound entity to the listener given at construction. The list is kept by reference, so
 * changes to it appear only after the adapter is notified.
 */
package com.dornetec.multicookerRecipes;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dornetec.multicookerRecipes.utils.DataHelper;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class RecipeViewAdapter extends RecyclerView.Adapter<RecipeViewAdapter.MasonryView> {
    /**
     * The same list object the fragment passed in; it is not copied.
     */
    private final List<RecipeEntity> mValues;
    private final RecipeFragment.OnListFragmentInteractionListener mListener;
    private AssetManager assetManager;
    private Context context;

    public RecipeViewAdapter(ArrayList<RecipeEntity> items, RecipeFragment.OnListFragmentInteractionListener listener,
                             Context context) {
        mValues = items;
        mListener = listener;
        this.context = context;
        assetManager = context.getResources().getAssets();
    }

    @NonNull
    @Override
    public MasonryView onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_recipe, parent, false);
        return new MasonryView(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final MasonryView holder, int position) {
        // Stored on the holder so the click listener reports whichever entity is bound when the
        // tap happens, even after the holder is recycled.
        holder.item = mValues.get(position);
        holder.textView.setText(mValues.get(position).title);
        // With 2 of 5 search ingredients found, the line is formatted from 2 and 5; a count of 0
        // hides it.
        if (mValues.get(position).includes_search_ingredients > 0) {
            holder.entries.setVisibility(View.VISIBLE);
            holder.entries.setText(context.getString(R.string.entries_title,
                    mValues.get(position).includes_search_ingredients,
                    mValues.get(position).all_search_ingredients));
        } else {
            holder.entries.setVisibility(View.GONE);
        }
        // Favorite state is looked up on every bind and written back into the entity, so a rebound
        // cell reflects changes made elsewhere.
        if (DataHelper.isFavorite(mValues.get(position).getId(), context)) {
            holder.favorite.setVisibility(View.VISIBLE);
            mValues.get(position).favorite = true;
        } else {
            holder.favorite.setVisibility(View.GONE);
            mValues.get(position).favorite = false;
        }
        InputStream ims;
        // If the preview asset can't open, the cell shows no image; the click listener is set
        // either way.
        try {
            // The image is opened and decoded synchronously on each bind, on the main thread.
            ims = assetManager.open(mValues.get(position).preview);
            Drawable d = Drawable.createFromStream(ims, null);
            ims.close();
            holder.imageView.setImageDrawable(d);
        } catch (IOException e) {
            holder.imageView.setImageDrawable(null);
        }
        holder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener passed at construction may be null, and then taps do nothing.
                if (null != mListener) {
                    // Notify the active callbacks interface (the activity, if the
                    // fragment is attached to one) that an item has been selected.
                    mListener.onListFragmentInteraction(holder.item, false);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    /**
     * Looks up the child views once, when the holder is created, so every bind reuses them.
     */
    public class MasonryView extends RecyclerView.ViewHolder {
        View view;
        ImageView imageView;
        TextView textView;
        TextView entries;
        ImageView favorite;
        RecipeEntity item;

        public MasonryView(View view) {
            super(view);
            this.view = view;
            imageView = view.findViewById(R.id.recipe_list_preview_img);
            favorite = view.findViewById(R.id.favorite_item);
            textView = view.findViewById(R.id.recipe_list_preview_text);
            entries = view.findViewById(R.id.recipe_list_preview_text_entries);
        }
    }
}
