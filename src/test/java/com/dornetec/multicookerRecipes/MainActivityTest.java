/*
 * Launches MainActivity through Robolectric and drives it as a user would, through grid cells,
 * drawer items, the toolbar search, dialogs and back. setUp makes every AsyncTask run
 * synchronously on the calling thread. idle then advances the paused main looper by a second, so
 * posted work is done before the asserts. Helpers find the grid and the recipe page by their
 * fragment tags and read started intents from the shadow application. Favorites and rate-dialog
 * preferences are written before a launch, so the activity finds them as soon as it starts.
 */
package com.dornetec.multicookerRecipes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.appodeal.ads.native_ad.views.NativeAdViewContentStream;
import com.dornetec.multicookerRecipes.utils.DataHelper;

import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import promo.PromoServer;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * What the app does, each started as a user starts it: MainActivity launched from the manifest.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    Application app;
    /**
     * Kept so a test can change the configuration of, or recreate, the launched activity.
     */
    ActivityController<MainActivity> controller;
    MainActivity activity;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // AsyncTasks (SearchTask, ShareTask, PromoAppLoaderTask) run at once on the calling thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /**
     * Advances the main looper clock by one second and runs every message due within it, delayed
     * ones included.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * setup() takes the activity through create, start, resume and visible; idle then lets the
     * queued work run.
     */
    MainActivity launch(Intent intent) {
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        idle();
        return activity;
    }

    MainActivity launch() {
        // A bare ACTION_MAIN carries no recipeId extra, so the app opens on the full list.
        return launch(new Intent(Intent.ACTION_MAIN));
    }

    /**
     * Null when the recipe list fragment is not in the manager.
     */
    RecipeFragment list() {
        return (RecipeFragment) activity.getSupportFragmentManager().findFragmentByTag(RecipeFragment.TAG);
    }

    List<String> titles() {
        return DataHelperTest.titles(list().recipes);
    }

    View cell(int id) {
        RecyclerView grid = (RecyclerView) list().getView();
        // The search runs past the end and throws IndexOutOfBoundsException when the id is not in
        // the current list.
        int position = 0;
        while (list().recipes.get(position).id != id) position++;
        // RecyclerView binds holders only for laid-out positions, so the cell is scrolled into
        // view and laid out before its holder is looked up.
        grid.scrollToPosition(position);
        idle();
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Taps the cell and returns the page's container, or null if no page appeared.
     */
    ViewGroup openRecipe(int id) {
        cell(id).performClick();
        idle();
        return page();
    }

    ViewGroup page() {
        SingleItemFragment page = (SingleItemFragment) activity.getSupportFragmentManager().findFragmentByTag(SingleItemFragment.TAG);
        return page == null ? null : (ViewGroup) page.getView().findViewById(R.id.single_container);
    }

    /**
     * performIdentifierAction runs the item's selection as a tap would, without opening the
     * drawer.
     */
    void drawer(int item) {
        NavigationView nav = activity.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(item, 0);
        idle();
    }

    /**
     * Each call removes the next started intent from the shadow queue, so each started activity
     * can be checked only once.
     */
    Intent started() {
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Shares go through a chooser; this unwraps it and returns the EXTRA_TEXT of the inner
     * ACTION_SEND.
     */
    static String sharedText(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent inner = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, inner.getAction());
        return inner.getStringExtra(Intent.EXTRA_TEXT);
    }

    /**
     * Throws NullPointerException when no snackbar is showing.
     */
    String snackbarText() {
        return ((TextView) activity.findViewById(android.support.design.R.id.snackbar_text)).getText().toString();
    }

    /**
     * Climbs three levels from the first similar title to the container of all similar blocks,
     * then keeps the children that hold a title. It therefore depends on that nesting depth in the
     * layout.
     */
    static List<View> similarBlocks(ViewGroup page) {
        return children((ViewGroup) page.findViewById(R.id.similar_recipe_title).getParent().getParent().getParent(),
                R.id.similar_recipe_title);
    }

    /**
     * Returns only direct children, though each child is searched through its whole subtree.
     */
    static List<View> children(ViewGroup group, int id) {
        List<View> found = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i).findViewById(id) != null) found.add(group.getChildAt(i));
        }
        return found;
    }

    @Test
    public void launchShowsEveryRecipeInTwoColumnsAndThreeInLandscape() {
        // Recipe 2 is a favorite before launch, so its cell must show the heart.
        DataHelper.toggleFavorite(2, app);
        launch();
        assertEquals("Multicooker Recipes", activity.getTitle().toString());
        assertEquals(6, titles().size());
        assertEquals(2, list().manager.getSpanCount());
        View cell = cell(2);
        assertEquals("Chicken pilaf", ((TextView) cell.findViewById(R.id.recipe_list_preview_text)).getText().toString());
        assertNotNull(((android.widget.ImageView) cell.findViewById(R.id.recipe_list_preview_img)).getDrawable());
        assertEquals(View.VISIBLE, cell.findViewById(R.id.favorite_item).getVisibility());
        assertEquals(View.GONE, cell(1).findViewById(R.id.favorite_item).getVisibility());
        // Outside an ingredient search, the "N of M" label is hidden.
        assertEquals(View.GONE, cell(1).findViewById(R.id.recipe_list_preview_text_entries).getVisibility());

        // Switching to landscape within the same activity must rebuild the grid with three
        // columns.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        assertEquals(3, list().manager.getSpanCount());

        // After a full recreate, a page still opens and shows the favorite button.
        activity = controller.recreate().get();
        idle();
        openRecipe(4);
        assertEquals("Beef and potato stew", activity.getTitle().toString());
        assertTrue(activity.fab.isShown());
    }

    @Test
    public void tappingACellOpensTheRecipePageAndBackReturnsToTheList() {
        launch();
        ViewGroup page = openRecipe(4);
        assertEquals("Beef and potato stew", activity.getTitle().toString());
        assertEquals("Beef and potato stew", ((TextView) page.findViewById(R.id.page_title)).getText().toString());
        ViewGroup ingredients = page.findViewById(R.id.ingredient_wrapper);
        // One row per ingredient of recipe 4, the first showing its amount.
        assertEquals(5, ingredients.getChildCount());
        assertEquals("600 g", ((TextView) ingredients.getChildAt(0).findViewById(R.id.ingredient_amount)).getText().toString());
        List<View> steps = children(page, R.id.step_title);
        assertEquals(2, steps.size());
        assertEquals("Step 2", ((TextView) steps.get(1).findViewById(R.id.step_title)).getText().toString());
        assertNotNull(steps.get(0).findViewById(R.id.step_image));
        // A step without a photo has its image view removed, not just hidden.
        assertNull("the step without a photo loses its image", steps.get(1).findViewById(R.id.step_image));
        assertNotNull(page.findViewById(R.id.single_share_button));
        // No promo server runs here, so the fetch fails and the page leaves out the promo block.
        assertNull("the promo fetch failed (no server): no promo block", page.findViewById(R.id.cross_promo_text));
        List<View> similar = similarBlocks(page);
        // Three similar recipes: the one sharing the most comes first, with its ingredients joined
        // by commas.
        assertEquals(3, similar.size());
        assertEquals("Chicken soup", ((TextView) similar.get(0).findViewById(R.id.similar_recipe_title)).getText().toString());
        assertEquals("chicken, potato, carrot, onion", ((TextView) similar.get(0).findViewById(R.id.similar_recipe_ings)).getText().toString());
        for (int i = 0; i < page.getChildCount(); i++) {
            assertFalse("no native ad is loaded", page.getChildAt(i) instanceof NativeAdViewContentStream);
        }
        assertTrue(activity.fab.isShown());

        // Back pops the page, empties the back stack and restores the list title.
        activity.onBackPressed();
        idle();
        assertNull(page());
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
        assertEquals("Multicooker Recipes", activity.getTitle().toString());
    }

    @Test
    public void favoriteButtonStoresTheFavoriteAndTheGridShowsTheHeart() {
        launch();
        openRecipe(3);
        // The button toggles the stored favorite, shows a snackbar and swaps its icon between
        // filled and outline.
        activity.fab.performClick();
        idle();
        assertEquals("Added to favorites", snackbarText());
        assertTrue(DataHelper.isFavorite(3, app));
        assertEquals(R.drawable.ic_favorite_white, shadowOf(activity.fab.getDrawable()).getCreatedFromResId());
        activity.onBackPressed();
        idle();
        // Back on the grid, the cell shows the change without a relaunch.
        assertEquals(View.VISIBLE, cell(3).findViewById(R.id.favorite_item).getVisibility());

        // A second tap on the same recipe undoes the first.
        openRecipe(3);
        activity.fab.performClick();
        idle();
        assertEquals("Removed from favorites", snackbarText());
        assertFalse(DataHelper.isFavorite(3, app));
        assertEquals(R.drawable.ic_favorite_border_white, shadowOf(activity.fab.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void drawerSwitchesBetweenFavoritesAndAllRecipes() {
        DataHelper.toggleFavorite(5, app);
        DataHelper.toggleFavorite(1, app);
        launch();
        drawer(R.id.nav_favorite);
        assertEquals("Favorites", activity.getTitle().toString());
        // Recipes 1 and 5 appear in book order, whatever order they were favored in.
        assertEquals(List.of("Buckwheat with chicken", "Chicken soup"), titles());
        drawer(R.id.nav_gallery);
        assertEquals("Multicooker Recipes", activity.getTitle().toString());
        assertEquals(6, titles().size());
    }

    /**
     * setQuery with submit true submits the query; with false it only changes the text, which is
     * how clearing is done here.
     */
    void search(String query, boolean submit) {
        if (!activity.searchItem.isActionViewExpanded()) activity.searchItem.expandActionView();
        ((SearchView) activity.searchItem.getActionView()).setQuery(query, submit);
        idle();
    }

    @Test
    public void toolbarSearchFiltersTheListAndClearingRestoresIt() {
        DataHelper.toggleFavorite(2, app);
        DataHelper.toggleFavorite(3, app);
        launch();
        search("chicken", true);
        // A submitted query goes into the title and filters the titles, ignoring case.
        assertEquals("Search: chicken", activity.getTitle().toString());
        assertEquals(List.of("Buckwheat with chicken", "Chicken pilaf", "Chicken soup"), titles());
        search("", false);
        assertEquals(6, titles().size());

        // A search from the favorites view stays within the favorites, and clearing it returns to
        // the favorites rather than to the whole book.
        drawer(R.id.nav_favorite);
        search("PORRIDGE", true);
        assertEquals(List.of("Rice milk porridge"), titles());
        search("", false);
        assertEquals(List.of("Chicken pilaf", "Rice milk porridge"), titles());
    }

    @Test
    public void ingredientSearchListsMatchingRecipesWithCounts() {
        launch();
        drawer(R.id.nav_search);
        IngredientSearchFragment search = (IngredientSearchFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(IngredientSearchFragment.TAG);
        ListView ingredients = search.getView().findViewById(R.id.ingredient_list);
        // Ticked by name because positions follow the sorted ingredient names.
        for (int i = 0; i < ingredients.getCount(); i++) {
            String name = (String) ingredients.getItemAtPosition(i);
            if (name.equals("rice") || name.equals("milk")) ingredients.setItemChecked(i, true);
        }
        search.getView().findViewById(R.id.ingredient_search_run).performClick();
        idle();
        assertEquals(List.of("Rice milk porridge", "Chicken pilaf", "Steamed omelette"), titles());
        // Recipe 3 holds both picked ingredients, recipe 6 only one.
        assertEquals("2 of 2", ((TextView) cell(3).findViewById(R.id.recipe_list_preview_text_entries)).getText().toString());
        assertEquals("1 of 2", ((TextView) cell(6).findViewById(R.id.recipe_list_preview_text_entries)).getText().toString());

        // Running the search with nothing ticked sends an empty list, which filters nothing and
        // brings back all six.
        drawer(R.id.nav_search);
        ((IngredientSearchFragment) activity.getSupportFragmentManager().findFragmentByTag(IngredientSearchFragment.TAG))
                .getView().findViewById(R.id.ingredient_search_run).performClick();
        idle();
        assertEquals(6, titles().size());
    }

    @Test
    public void similarRecipeReplacesTheOpenOne() {
        launch();
        ViewGroup page = openRecipe(1);
        similarBlocks(page).get(0).performClick();
        idle();
        assertEquals("Chicken pilaf", activity.getTitle().toString());
        assertEquals("Chicken pilaf", ((TextView) page().findViewById(R.id.page_title)).getText().toString());
        // The new page replaces the open one instead of stacking on it, so a single back returns
        // to the list.
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
        assertTrue(activity.fab.isShown());
        activity.onBackPressed();
        idle();
        assertNull(page());
    }

    @Test
    public void shareSendsTheAppLinkFromTheDrawerAndTheRecipeFromItsPage() {
        launch();
        // The drawer item shares the app with no recipe, so the text carries the store link.
        drawer(R.id.nav_share);
        assertTrue(sharedText(started()).contains("https://play.google.com/store/apps/details?id=com.dornetec.multicookerRecipes"));
        openRecipe(6);
        page().findViewById(R.id.single_share_button).performClick();
        idle();
        String text = sharedText(started());
        // The recipe text starts with the title, lists ingredients as "title - amount" and heads
        // each step as "Step N".
        assertTrue(text, text.startsWith("Steamed omelette"));
        assertTrue(text, text.contains("Eggs - 4 pcs"));
        assertTrue(text, text.contains("Step 2\nPut the mould on the steaming rack"));
    }

    @Test
    public void writeToDevelopersSendsTheTypedMessage() {
        launch();
        drawer(R.id.nav_send);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.txtMessage)).setText("More soups, please");
        // The positive button sends the typed text as the body of a message/rfc822 chooser.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent chooser = started();
        assertEquals("More soups, please", sharedText(chooser));
        assertEquals("message/rfc822", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
    }

    @Test
    public void rateOpensTheStoreAppOrElseTheWebPage() {
        launch();
        drawer(R.id.nav_rate_us);
        // With activity checks off, any started intent counts, so the market URI is started first.
        assertEquals(Uri.parse("market://details?id=com.dornetec.multicookerRecipes"), started().getData());

        Uri web = Uri.parse("https://play.google.com/store/apps/details?id=com.dornetec.multicookerRecipes");
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, web), browser);
        // With activity checks on, an intent that no registered activity resolves cannot be
        // started. Only the web page has a resolver here, so the app must fall back to it.
        shadowOf(app).checkActivities(true);
        drawer(R.id.nav_rate_us);
        assertEquals(web, started().getData());
    }

    SharedPreferences prefs() {
        // The activity's own preferences file, which holds the launch count and the rate-dialog
        // flags.
        return app.getSharedPreferences("MainActivity", Context.MODE_PRIVATE);
    }

    /**
     * Presets the stored launch count, the Later flag and the last-shown value, committed so the
     * next launch reads them.
     */
    void setLaunches(int count, boolean later, long lastShown) {
        prefs().edit().putInt("launchCount", count)
                .putBoolean("rateLater", later).putLong("rateDialogLastShown", lastShown).commit();
    }

    Dialog rateDialogAfterOpeningARecipe() {
        // Compared by identity: a dialog counts only if it is new since the recipe was opened and
        // carries the rate button.
        Dialog before = ShadowDialog.getLatestDialog();
        openRecipe(2);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Back to the grid so the next call can open the recipe again.
        activity.onBackPressed();
        idle();
        return dialog != before && dialog.findViewById(R.id.rate_dialog_button_rate) != null ? dialog : null;
    }

    @Test
    public void rateDialogFromTheFourthLaunchUntilNeverOrRate() {
        // A stored count of 1 makes this the second launch, too early for the dialog.
        setLaunches(1, false, -1);
        launch();
        assertNull("second launch", rateDialogAfterOpeningARecipe());

        // A stored count of 3 makes this the fourth launch, which shows the dialog; Later sets
        // rateLater.
        setLaunches(3, false, -1);
        launch();
        rateDialogAfterOpeningARecipe().findViewById(R.id.rate_dialog_button_later).performClick();
        assertTrue(prefs().getBoolean("rateLater", false));
        // Later keeps the dialog hidden for the rest of this launch and for the next one.
        assertNull("Later waits", rateDialogAfterOpeningARecipe());
        launch();
        assertNull("Later waits across launches", rateDialogAfterOpeningARecipe());

        // With rateLater set and a last-shown value of 1, the dialog returns. Never sets its flag,
        // and a later launch with the same presets shows nothing.
        setLaunches(9, true, 1);
        launch();
        rateDialogAfterOpeningARecipe().findViewById(R.id.rate_dialog_button_never).performClick();
        assertTrue(prefs().getBoolean("neverShowRateDialog", false));
        setLaunches(10, true, 1);
        launch();
        assertNull("Never stops it", rateDialogAfterOpeningARecipe());

        // Clearing the Never flag lets the dialog show again. Rate opens the store, sets rateDone
        // and keeps the dialog away at the next launch.
        prefs().edit().putBoolean("neverShowRateDialog", false).commit();
        launch();
        rateDialogAfterOpeningARecipe().findViewById(R.id.rate_dialog_button_rate).performClick();
        assertEquals(Uri.parse("market://details?id=com.dornetec.multicookerRecipes"), started().getData());
        assertTrue(prefs().getBoolean("rateDone", false));
        setLaunches(12, true, 1);
        launch();
        assertNull("Rate stops it", rateDialogAfterOpeningARecipe());
    }

    @Test
    public void launchWithRecipeIdOpensThatRecipe() {
        // The recipeId extra opens that recipe's page at once, on top of the full list that back
        // returns to.
        launch(new Intent(Intent.ACTION_MAIN).putExtra("recipeId", 5));
        assertEquals("Chicken soup", ((TextView) page().findViewById(R.id.page_title)).getText().toString());
        assertEquals("Chicken soup", activity.getTitle().toString());
        activity.onBackPressed();
        idle();
        assertEquals(6, titles().size());
    }

    @Test
    public void backClosesTheDrawerThenAsksBeforeExiting() throws InterruptedException {
        launch();
        activity.drawerLayout.openDrawer(GravityCompat.START, false);
        // The first back only closes the open drawer and shows no exit prompt.
        activity.onBackPressed();
        for (int i = 0; i < 10; i++) { // The drawer slides as it is drawn.
            idle();
            activity.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
        }
        assertFalse(activity.drawerLayout.isDrawerOpen(GravityCompat.START));
        assertNull(activity.findViewById(android.support.design.R.id.snackbar_text));

        // The next back only asks; the activity keeps running.
        activity.onBackPressed();
        idle();
        assertEquals("Press back again to exit", snackbarText());
        assertFalse(activity.isFinishing());
        // 1.5 seconds of real time pass, so this press comes too late and only asks again; the
        // press after it finishes the activity.
        Thread.sleep(1500);
        activity.onBackPressed();
        assertFalse("the second press came too late", activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void promoAppFromTheServerShowsOnARecipePageAndOpensItsStorePage() throws Exception {
        // The stub server listens on the port of the configured promo URL, so the app reaches it
        // unchanged.
        int port = Uri.parse(app.getString(R.string.promo_server_url)).getPort();
        HttpServer server = PromoServer.start(port, new File("stubs/promo"));
        try {
            // The loader runs synchronously during launch, so the server can stop as soon as
            // launch returns.
            launch();
        } finally {
            server.stop(0);
        }
        // The icon was kept under its package name.
        assertTrue(app.getFileStreamPath("com.example.slowcookerSoups.png").length() > 0);
        ViewGroup page = openRecipe(1);
        String title = ((TextView) page.findViewById(R.id.cross_promo_app_title)).getText().toString();
        assertNotNull(((android.widget.ImageView) page.findViewById(R.id.cross_promo_image)).getDrawable());
        // The page shows one of the two kept apps at random, so the expected package follows from
        // the shown title.
        String pkg = title.equals("Bread maker recipes") ? "com.example.breadmakerRecipes" : "com.example.slowcookerSoups";
        children(page, R.id.cross_promo_app_title).get(0).performClick();
        // Tapping the promo opens the market page for that package.
        assertEquals(Uri.parse("market://details?id=" + pkg), started().getData());
    }
}
