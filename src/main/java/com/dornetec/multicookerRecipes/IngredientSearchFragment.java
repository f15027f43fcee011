/*
 * Lets the user tick main ingredients and passes the ticked names to the host activity.
 * onCreateView gathers every recipe's main ingredients into a set with no duplicates and shows
 * them as a multiple-choice list. The run button maps the checked positions back to names. The
 * host is stored in onAttach and cleared in onDetach, so a click after detach reaches nobody.
 */
package com.dornetec.multicookerRecipes;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dornetec.multicookerRecipes.utils.DataHelper;

import java.util.ArrayList;
import java.util.TreeSet;

/**
 * Search by ingredients: the main ingredients of the recipe book to pick from, and a button that
 * hands the picked ones to the activity.
 */
public class IngredientSearchFragment extends Fragment {
    /**
     * Fragment tag; tests look the fragment up by it.
     */
    public static final String TAG = IngredientSearchFragment.class.getSimpleName();

    private OnSearchFragmentInteractionListener mListener;

    public static IngredientSearchFragment newInstance() {
        return new IngredientSearchFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ingredient_search, container, false);
        getActivity().setTitle(R.string.menu_search);
        // A TreeSet drops names that several recipes share and keeps the rest in natural String
        // order, so each name appears once.
        TreeSet<String> names = new TreeSet<>();
        // A null search and null ingredients give the whole book, unfiltered.
        for (RecipeEntity recipe : DataHelper.getRecipes(getActivity(), null, null)) {
            if (recipe.main_ingredients != null) names.addAll(recipe.main_ingredients);
        }
        // Adapter positions index this list, which lets onClick turn checked positions back into
        // names.
        final ArrayList<String> ingredients = new ArrayList<>(names);
        final ListView list = view.findViewById(R.id.ingredient_list);
        list.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_multiple_choice, ingredients));
        view.findViewById(R.id.ingredient_search_run).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<String> selected = new ArrayList<>();
                SparseBooleanArray checked = list.getCheckedItemPositions();
                // Positions that were never checked read as false. Ticking nothing sends an empty
                // list.
                for (int i = 0; i < ingredients.size(); i++) {
                    if (checked.get(i)) selected.add(ingredients.get(i));
                }
                if (mListener != null) mListener.onSearchListener(selected);
            }
        });
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the listener fails when the fragment attaches, not at the
        // first click.
        if (context instanceof OnSearchFragmentInteractionListener) {
            mListener = (OnSearchFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnSearchFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public interface OnSearchFragmentInteractionListener {
        void onSearchListener(ArrayList<String> selectedItem);
    }
}
