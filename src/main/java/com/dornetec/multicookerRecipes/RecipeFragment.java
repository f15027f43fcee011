/*
 * Shows recipes in a staggered grid: all recipes or only favorites, optionally narrowed by a text
 * query or by a list of ingredients. The filters arrive in the arguments bundle. The override of
 * setArguments may load recipes right away, but onCreate loads again from the stored fields, and
 * that list is what the grid shows first. onCreateView passes the list and the attached host,
 * which must implement the nested listener, to RecipeViewAdapter. The fade methods need the view
 * to exist and block touches from fade-out until fade-in ends.
 */
package com.dornetec.multicookerRecipes;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.appodeal.ads.Appodeal;
import com.dornetec.multicookerRecipes.utils.DataHelper;
import com.dornetec.multicookerRecipes.utils.FragmentLoaderAnimations;

import java.util.ArrayList;
import java.util.Collections;

/**
 * A fragment representing a list of Items.
 * <p/>
 * Activities containing this fragment MUST implement the {@link OnListFragmentInteractionListener}
 * interface.
 */
public class RecipeFragment extends Fragment implements FragmentLoaderAnimations {
    public static final String TAG = RecipeFragment.class.getSimpleName();
    private static final String ARG_SEARCH = "search";
    private static final String ARG_SEARCH_INGREDIENTS = "search_ingredients";
    private static final String ARG_FAVORITE = "favorite";

    /**
     * Text query, set only from the arguments bundle; null means no text filter.
     */
    private String search = null;
    /**
     * setArguments appends to this list rather than replacing it, so repeated calls keep earlier
     * entries, duplicates included.
     */
    private ArrayList<String> ingredients_for_search = new ArrayList<>();
    private int mColumnCount = 2;
    private OnListFragmentInteractionListener mListener;
    /**
     * Read from the arguments only in onCreate, so it is still false while setArguments runs from
     * a factory method.
     */
    private boolean mFavorite = false;

    StaggeredGridLayoutManager manager;
    ArrayList<RecipeEntity> recipes;
    RecipeViewAdapter adapter;
    View currentView;

    /**
     * setArguments finds no query or ingredient key in this bundle and loads nothing; the flag
     * takes effect in onCreate.
     */
    public static RecipeFragment newInstance(boolean isFavorite) {
        RecipeFragment fragment = new RecipeFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_FAVORITE, isFavorite);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * A null or empty list leaves out the ingredient key, giving the unfiltered list. Otherwise
     * setArguments copies the names into ingredients_for_search but skips loading, since
     * getActivity() is null on a new fragment, and onCreate then loads with them.
     */
    public static RecipeFragment newInstance(ArrayList<String> ingredients) {
        RecipeFragment fragment = new RecipeFragment();
        Bundle args = new Bundle();
        if (ingredients != null && !ingredients.isEmpty())
            args.putStringArray(ARG_SEARCH_INGREDIENTS, ingredients.toArray(new String[ingredients.size()]));
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public RecipeFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mFavorite = getArguments().getBoolean(ARG_FAVORITE);
        }
        // Runs after setArguments, so this load replaces any list built there and uses both the
        // stored query and the stored ingredients.
        if (mFavorite) {
            recipes = DataHelper.getFavoriteRecipes(getActivity(), search, ingredients_for_search);
        } else {
            recipes = DataHelper.getRecipes(getActivity(), search, ingredients_for_search);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recipe_list, container, false);
        // The titles are set in the order app name, favorites, search results, so the last one
        // that applies is the one shown.
        getActivity().setTitle(R.string.app_name);
        if (mFavorite) {
            getActivity().setTitle(R.string.menu_favorite);
        }
        // Shows an Appodeal ad for the value 8; SingleItemFragment hides it with the same value.
        Appodeal.show(getActivity(), 8);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            mColumnCount = 2;
        } else {
            mColumnCount = 3;
        }
        if (search != null) {
            getActivity().setTitle(getString(R.string.search_results, search));
        }
        currentView = view;
        // Set the adapter
        if (view instanceof RecyclerView) {
            Context context = view.getContext();
            RecyclerView recyclerView = (RecyclerView) view;

            manager = new StaggeredGridLayoutManager(mColumnCount, StaggeredGridLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(manager);

            // mListener is already set here because onAttach runs before onCreateView.
            adapter = new RecipeViewAdapter(recipes, mListener, context);
            recyclerView.setAdapter(adapter);

            recyclerView.addItemDecoration(new SpacesItemDecoration(16));
            return recyclerView;
        }
        return view;
    }

    @Override
    public void setFadeInLoading() {
        Animation nextPageAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
        nextPageAnim.setFillAfter(true);
        nextPageAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                getActivity().getWindow().clearFlags(
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        currentView.startAnimation(nextPageAnim);
    }

    @Override
    public void setFadeOutLoading() {
        // Blocks touch input on the whole window until the fade-in animation ends, so taps can't
        // reach a page that is fading out.
        getActivity().getWindow()
                .addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        Animation nextPageAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out);
        nextPageAnim.setFillAfter(true);
        currentView.startAnimation(nextPageAnim);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws when the host doesn't implement the listener, so a wrong host fails at attach
        // time rather than on the first tap.
        if (context instanceof OnListFragmentInteractionListener) {
            mListener = (OnListFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The adapter keeps its own reference to the listener, so clearing this field does not
        // change what the adapter calls.
        mListener = null;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Changes the span count on the existing manager, so the grid lays out again without a new
        // adapter. This callback only fires when the activity handles configuration changes
        // itself.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            mColumnCount = 2;
        } else {
            mColumnCount = 3;
        }
        manager.setSpanCount(mColumnCount);
    }

    @Override
    public void setArguments(@Nullable Bundle args) {
        if (args != null) {
            // Captured before search is overwritten: it records that a non-empty query is being
            // cleared, which still triggers a reload.
            boolean was_query = search != null && !search.isEmpty();
            search = args.getString(ARG_SEARCH);
            String[] ingredients = args.getStringArray(ARG_SEARCH_INGREDIENTS);
            if (ingredients != null && ingredients.length > 0) {
                Collections.addAll(ingredients_for_search, ingredients);
            }
            // Text search passes no ingredients. When a query is being cleared, search is null at
            // this point, so the else branch asks for the list without a text filter.
            if (search != null) {
                if (mFavorite) {
                    recipes = DataHelper.getFavoriteRecipes(getActivity(), search, null);
                } else {
                    recipes = DataHelper.getRecipes(getActivity(), search, null);
                }
            } else if (was_query) {
                if (mFavorite) {
                    recipes = DataHelper.getFavoriteRecipes(getActivity(), search, null);
                } else {
                    recipes = DataHelper.getRecipes(getActivity(), search, null);
                }
            }
            // Runs last, so an ingredient search overwrites a text-search result loaded above. It
            // is skipped while no activity is attached, which leaves the load to onCreate.
            if (!ingredients_for_search.isEmpty() && getActivity() != null) {
                if (mFavorite) {
                    recipes = DataHelper.getFavoriteRecipes(getActivity(),
                            null, ingredients_for_search);
                } else {
                    recipes = DataHelper.getRecipes(getActivity(),
                            null, ingredients_for_search);
                }
            }
        }
        super.setArguments(args);
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnListFragmentInteractionListener {
        /**
         * replace is false for taps in the grid and true when the recipe page opens a similar
         * recipe.
         */
        void onListFragmentInteraction(RecipeEntity recipeEntity, boolean replace);
    }
}
