/*
 * Builds the detail page for one recipe by appending blocks to a single container in a fixed
 * order: a header with title and preview, ingredient rows, an optional native ad, numbered steps,
 * a share button, an optional cross-promotion block and up to three similar recipes. The recipe
 * arrives serialized in the arguments and is read in onCreate, so the fragment must be made
 * through newInstance. Taps go out to ShareTask, the store, or MainActivity's list callback for
 * similar recipes. Detaching shows an interstitial when the application has an ad helper.
 */
package com.dornetec.multicookerRecipes;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.appodeal.ads.Appodeal;
import com.appodeal.ads.NativeAd;
import com.appodeal.ads.native_ad.views.NativeAdViewContentStream;
import com.dornetec.multicookerRecipes.utils.DataHelper;
import com.dornetec.multicookerRecipes.utils.FragmentLoaderAnimations;
import com.dornetec.multicookerRecipes.utils.PromoAppEntity;
import com.dornetec.multicookerRecipes.utils.ShareTask;
import com.yandex.metrica.YandexMetrica;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 */

public class SingleItemFragment extends Fragment implements FragmentLoaderAnimations {
    public static final String TAG = SingleItemFragment.class.getSimpleName();
    private static final String ARG_RECIPE_ENTITY = "recipeEntity";

    /**
     * Set in onCreate from the arguments; every block built in onCreateView reads it.
     */
    private RecipeEntity recipeEntity;
    /**
     * Host callback, set in onAttach and cleared in onDetach.
     */
    private OnFavoritesListener mListener;
    private boolean isLandscape = false;
    View currentView;

    public SingleItemFragment() {
        // Required empty public constructor
    }

    public static SingleItemFragment newInstance(RecipeEntity recipeEntity) {
        SingleItemFragment fragment = new SingleItemFragment();
        Bundle args = new Bundle();
        // Requires RecipeEntity to be Serializable.
        args.putSerializable(ARG_RECIPE_ENTITY, recipeEntity);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Stays null when no arguments were set, and onCreateView needs it.
            recipeEntity = (RecipeEntity) getArguments().getSerializable(ARG_RECIPE_ENTITY);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_single_item, container, false);
        System.out.println(System.currentTimeMillis());
        // Hides the Appodeal ad that RecipeFragment shows with the same value 8.
        Appodeal.hide(getActivity(), 8);
        // Each block is inflated without a parent and then added to single_container, so the order
        // of the addView calls is the order on the page.
        LinearLayout pageHeader = (LinearLayout) View.inflate(getContext(), R.layout.single_page_header, null);
        TextView titleText = pageHeader.findViewById(R.id.page_title);
        titleText.setText(recipeEntity.title);
        InputStream ims;
        AssetManager assetManager = getActivity().getAssets();
        try {
            ims = assetManager.open(recipeEntity.preview);
            Drawable d = Drawable.createFromStream(ims, null);
            ims.close();
            ImageView imageView = pageHeader.findViewById(R.id.page_main_view);
            imageView.setImageDrawable(d);
        } catch (IOException e) {
            e.printStackTrace();
        }
        ViewGroup rootLinear = view.findViewById(R.id.single_container);
        rootLinear.addView(pageHeader);
        LinearLayout ingredientsContainer = (LinearLayout) View.inflate(getContext(), R.layout.single_page_ingredients, null);
        ViewGroup wrapper = ingredientsContainer.findViewById(R.id.ingredient_wrapper);
        // One row per ingredient, in recipe order, each showing its title and amount text.
        for (RecipeEntity.RecipeIngredient ingredient : recipeEntity.content.ingredients) {
            LinearLayout ingredientItem = (LinearLayout) View.inflate(getContext(), R.layout.single_page_ingredient_item, null);
            TextView title = ingredientItem.findViewById(R.id.ingredient_title);
            title.setText(ingredient.title);
            TextView amount = ingredientItem.findViewById(R.id.ingredient_amount);
            amount.setText(ingredient.amount);
            wrapper.addView(ingredientItem);
        }
        rootLinear.addView(ingredientsContainer);
        // The ad block goes between the ingredients and the steps, and only when a native ad is
        // loaded and getNativeAdItem returns one.
        if (Appodeal.isLoaded(Appodeal.NATIVE)) {
            NativeAd nativeAdItem = getNativeAdItem();
            if (nativeAdItem != null) {
                NativeAdViewContentStream nativeAdView = new NativeAdViewContentStream(getActivity(), nativeAdItem);
                rootLinear.addView(nativeAdView);
            }
        }
        // The counter is raised before use, so steps are labelled from 1: the third step gets
        // step_title formatted with 3.
        int num = 0;
        for (RecipeEntity.RecipeStep step : recipeEntity.content.steps) {
            num++;
            LinearLayout stepContainer = (LinearLayout) View.inflate(getContext(), R.layout.single_page_step, null);
            TextView stepTitle = stepContainer.findViewById(R.id.step_title);
            stepTitle.setText(getString(R.string.step_title, num));
            TextView stepMsg = stepContainer.findViewById(R.id.step_paragraph);
            stepMsg.setText(step.text);
            try {
                ims = assetManager.open(step.photo);
                Drawable d = Drawable.createFromStream(ims, null);
                ims.close();
                ImageView si = stepContainer.findViewById(R.id.step_image);
                si.setImageDrawable(d);
            } catch (IOException e) {
                e.printStackTrace();
                stepContainer.removeView(stepContainer.findViewById(R.id.step_image));
            }
            rootLinear.addView(stepContainer);
        }
        LinearLayout shareContainer = (LinearLayout) View.inflate(getContext(), R.layout.single_page_share_button, null);
        View button = shareContainer.findViewById(R.id.single_share_button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new ShareTask is started on each tap, and the tap is then reported to metrics.
                new ShareTask(getContext(), recipeEntity).execute();
                YandexMetrica.reportEvent("share_recipe_click");
            }
        });
        rootLinear.addView(shareContainer);
        // May return null, and then no promo block is added.
        final PromoAppEntity promoAppEntity = DataHelper.getRandomPromoApp(getActivity());
        if (promoAppEntity != null) {
            LinearLayout promoContainer = (LinearLayout) View.inflate(getContext(), R.layout.single_page_cross_promo_block, null);
            TextView promo_text = promoContainer.findViewById(R.id.cross_promo_text);
            promo_text.setText(R.string.cross_promo_title);
            TextView promo_app_title = promoContainer.findViewById(R.id.cross_promo_app_title);
            promo_app_title.setText(promoAppEntity.getTitle());
            try {
                // The icon is read from the app's private files, named after the package plus
                // ".png"; if it can't be read, the block shows without it.
                FileInputStream fis = new FileInputStream(getActivity().getFileStreamPath(promoAppEntity.getPkg() + ".png"));
                Drawable d = Drawable.createFromStream(fis, null);
                fis.close();
                ImageView promoImage = promoContainer.findViewById(R.id.cross_promo_image);
                promoImage.setImageDrawable(d);
            } catch (IOException e) {
                e.printStackTrace();
            }
            promoContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tries the market: URI first and falls back to the web store page when no
                    // activity handles it.
                    try {
                        getActivity().startActivity(
                                new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + promoAppEntity.getPkg()))
                                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    } catch (ActivityNotFoundException anfe) {
                        getActivity().startActivity(
                                new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="
                                        + promoAppEntity.getPkg())).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    }
                    // The event payload is a JSON object that names the promoted package.
                    YandexMetrica.reportEvent("cross_promo_click", "{\"target_app\":\""+promoAppEntity.getPkg()+"\"}");
                }
            });
            rootLinear.addView(promoContainer);
        }
        LinearLayout similarContainer = (LinearLayout) View.inflate(getContext(), R.layout.single_page_similar_layout, null);
        // The container is added whenever the lookup returns a non-empty list, even if the filter
        // below drops every entry.
        ArrayList<RecipeEntity> similarRecipes = DataHelper.getSimilarRecipes(recipeEntity);
        if (similarRecipes != null && !similarRecipes.isEmpty()) {
            int num_sim = 0;
            for (final RecipeEntity similar : similarRecipes) {
                // Skips the current recipe and any recipe without main ingredients; num_sim counts
                // only the blocks actually added.
                if (!similar.id.equals(recipeEntity.id) && similar.main_ingredients != null) {
                    num_sim++;
                    LinearLayout singleSimilarBlock = (LinearLayout) View.inflate(getContext(), R.layout.single_page_similar_block, null);
                    TextView similar_recipe_title = singleSimilarBlock.findViewById(R.id.similar_recipe_title);
                    similar_recipe_title.setText(similar.title);
                    TextView similar_recipe_ings = singleSimilarBlock.findViewById(R.id.similar_recipe_ings);
                    StringBuilder builder = new StringBuilder();
                    // Each name is followed by ", ", so ["rice", "milk"] builds "rice, milk, ".
                    // Its last comma is at index 10, and the cut below leaves "rice, milk".
                    for (String ingredient : similar.main_ingredients) {
                        builder.append(ingredient).append(", ");
                    }
                    String result = builder.toString();
                    // Trims the trailing ", " by cutting at the last comma; an empty ingredient
                    // list gives an empty string with no comma and stays empty.
                    similar_recipe_ings.setText(result.substring(0, Math.max(0, result.lastIndexOf(","))));
                    try {
                        ims = assetManager.open(similar.preview);
                        Drawable d = Drawable.createFromStream(ims, null);
                        ims.close();
                        ImageView similarImg = singleSimilarBlock.findViewById(R.id.similar_recipe_image);
                        similarImg.setImageDrawable(d);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    singleSimilarBlock.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Assumes the host is MainActivity; the recipe is looked up again by
                            // id and passed with replace set to true, unlike grid taps.
                            MainActivity activity = (MainActivity) getActivity();
                            activity.onListFragmentInteraction(DataHelper.getRecipeById(getActivity(),
                                    similar.id), true);
                            YandexMetrica.reportEvent("similar_recipe_click");
                        }
                    });
                    similarContainer.addView(singleSimilarBlock);
                    // Stops after the third added block, so at most three similar recipes appear.
                    if (num_sim == 3) {
                        break;
                    }
                }
            }
            rootLinear.addView(similarContainer);
        }
        // Kept for the fade animations, which run on the whole page.
        currentView = view;
        return view;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            isLandscape = false;
        } else {
            isLandscape = true;
        }
    }

    /**
     * Forwards the shown recipe to the host's favorites callback and does nothing while detached.
     */
    public void onButtonPressed() {
        if (mListener != null) {
            mListener.onFavoritesInteraction(recipeEntity);
        }
    }

    /**
     * Requests a single native ad and returns null when none is available.
     */
    private NativeAd getNativeAdItem() {
        List<NativeAd> nativeAds = Appodeal.getNativeAds(1);
        if (!nativeAds.isEmpty()) {
            return nativeAds.get(0);
        } else
            return null;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws when the host lacks OnFavoritesListener, so a wrong host fails at attach time.
        if (context instanceof OnFavoritesListener) {
            mListener = (OnFavoritesListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
        // Every detach shows an interstitial, as long as the application's ad helper exists.
        if (MyApplication.getInstance().adHelper != null) {
            MyApplication.getInstance().adHelper.showInterstitial();
        }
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
                // Restores the touch input that setFadeOutLoading blocked.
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
        // Touches stay blocked until the fade-in animation ends and clears this flag, so this call
        // has to be followed by setFadeInLoading.
        getActivity().getWindow()
                .addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        Animation nextPageAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out);
        nextPageAnim.setFillAfter(true);
        currentView.startAnimation(nextPageAnim);
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFavoritesListener {
        /**
         * Called with the recipe shown on this page when onButtonPressed runs.
         */
        void onFavoritesInteraction(RecipeEntity recipeEntity);
    }
}
