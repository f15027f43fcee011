/*
 * Runs the app's single screen: a toolbar with a search field, a left navigation drawer, a
 * favorite FAB, and a container that swaps between the recipe list, the ingredient search and a
 * single recipe. Opening a recipe pushes a back stack entry, and the back stack listener calls
 * enableViews, which switches the toolbar, drawer lock, FAB and search item between list mode and
 * recipe mode. Fields such as currentRecipeId, searchText and the list flags hold the shared state
 * between the menu, drawer, FAB and fragment callbacks. A recipe id can arrive from the launch
 * intent or from deferred deeplink parameters, and it is only opened in onCreateOptionsMenu,
 * because the search item has to exist first. A launch counter and the rate dialog's state are
 * kept in the activity's preferences.
 */
package com.dornetec.multicookerRecipes;

import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.androidadvance.topsnackbar.TSnackbar;
import com.appodeal.ads.Appodeal;
import com.dornetec.multicookerRecipes.utils.AdHelper;
import com.dornetec.multicookerRecipes.utils.DataHelper;
import com.dornetec.multicookerRecipes.utils.PromoAppLoaderTask;
import com.dornetec.multicookerRecipes.utils.ShareTask;
import com.yandex.metrica.DeferredDeeplinkParametersListener;
import com.yandex.metrica.YandexMetrica;

import java.util.ArrayList;
import java.util.Map;

/**
 * Главное активити, исользующее NavigationView разметку для левого бокового меню
 */

public class MainActivity extends AppCompatActivity implements FragmentManager.OnBackStackChangedListener, NavigationView.OnNavigationItemSelectedListener, RecipeFragment.OnListFragmentInteractionListener, SingleItemFragment.OnFavoritesListener, IngredientSearchFragment.OnSearchFragmentInteractionListener {

    /**
     * Switches the toolbar icon between the drawer hamburger and a back arrow; enableViews flips
     * it whenever the back stack becomes empty or non-empty.
     */
    ActionBarDrawerToggle mDrawerToggle;
    DrawerLayout drawerLayout;

    FloatingActionButton fab;
    MenuItem searchItem;
    Toolbar toolbar;
    SharedPreferences sharedPref;
    /**
     * Keeps enableViews(true) from setting the toolbar navigation listener more than once;
     * enableViews(false) clears the listener and resets this flag.
     */
    private boolean mToolBarNavigationListenerIsRegistered = false;
    /**
     * Id of the recipe shown in SingleItemFragment, or -1 while a list is shown; the FAB, the
     * search reset and the list click guard all read it, and enableViews(false) sets it back to
     * -1.
     */
    int currentRecipeId = -1;
    /**
     * Recipe to open once the options menu exists, or -1 for none; onCreateOptionsMenu opens it
     * and sets it back to -1.
     */
    int deeplinkRecipeId = -1;
    boolean currentRecipeIsFavorite = false;
    /**
     * Tells which list the container holds, so the drawer only replaces the fragment when the
     * chosen list differs from the current one.
     */
    boolean isFavoriteCurrentList = false;
    boolean isSearchingFragment = false;
    /**
     * Set by the first back press on an empty back stack; a second press within about 1300 ms
     * closes the activity.
     */
    private boolean backIsPressed = false;
    /**
     * Last submitted query, kept so expanding the search item can show it again; an empty string
     * means the search was cleared.
     */
    String searchText = null;
    /**
     * Set while the expand listener puts searchText back into the SearchView, so the text change
     * this causes does not reset the list.
     */
    boolean restoreSeartchString = false;

    /**
     * Rate dialog state, loaded from preferences in onCreate and read by showRateDialog.
     */
    int launchCount = 0;
    boolean rateLater = false;
    boolean neverShowRateDialog = false;
    boolean rateDone = false;
    /**
     * Wall-clock milliseconds of the last rate dialog, or -1 if it was never shown.
     */
    long rateDialogLastShown = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        // Preferences private to this activity, holding the launch counter and the rate dialog
        // flags.
        sharedPref = getPreferences(Context.MODE_PRIVATE);
        // Incremented on every onCreate, including recreation after a configuration change, and
        // saved at once.
        launchCount = (sharedPref.getInt("launchCount", 0)) + 1;
        rateLater = sharedPref.getBoolean("rateLater", false);
        neverShowRateDialog = sharedPref.getBoolean("neverShowRateDialog", false);
        rateDone = sharedPref.getBoolean("rateDone", false);
        rateDialogLastShown = sharedPref.getLong("rateDialogLastShown", -1);
        sharedPref.edit().putInt("launchCount", launchCount).apply();

        new PromoAppLoaderTask().execute(this);

        // The views and listeners are set up on every creation; the deeplink and first fragment
        // only on a fresh start, as on recreation the fragment manager restores its fragments.
        {
            toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);


            fab = findViewById(R.id.fab);
            // Toggles the open recipe's favorite state in storage and updates the heart icon and
            // the snackbar text to match.
            fab.setOnClickListener(new View.OnClickListener() { // Логика, вызываемая из FAB, добавляющая в избранное и отображающая результат
                @Override
                public void onClick(View view) {
                    String msg =  getString(R.string.added_to_favorite);
                    if (currentRecipeId>-1) {
                        DataHelper.toggleFavorite(currentRecipeId, MainActivity.this); // Записали новое значение в базу
                        Log.e("SAVED", DataHelper.getFavoriteList(MainActivity.this).toString());

                        // Reads the stored value back after the toggle, so the icon follows what
                        // was actually saved.
                        currentRecipeIsFavorite = DataHelper.isFavorite(currentRecipeId, MainActivity.this); // Перечитали значение
                        // Flips the in-memory favorite flag on the entity DataHelper returns for
                        // this id, so code reading that object sees the change.
                        DataHelper.getRecipeById(MainActivity.this, currentRecipeId).favorite ^= true; // Применили его таки к объекту
                        if (currentRecipeIsFavorite) { // Меняем отображаемую картинку сердца
                            // Hiding and showing the FAB around the image change animates the icon
                            // swap.
                            fab.hide();
                            fab.setImageResource(R.drawable.ic_favorite_white);
                            fab.show();
                            YandexMetrica.reportEvent("Put in favorites"); // Метрика
                        } else {
                            fab.hide();
                            fab.setImageResource(R.drawable.ic_favorite_border_white);
                            fab.show();
                            msg = getString(R.string.remove_from_favorite);
                        }
                    }
                    Snackbar.make(view, msg, Snackbar.LENGTH_SHORT).setAction("Action", null).show();
                }
            });

            // The list is shown first, so the FAB stays hidden until enableViews finds a
            // SingleItemFragment.
            fab.hide(); // Пока просматривается только список, кнопку избранного не показываем

            drawerLayout = findViewById(R.id.drawer_layout);
            // Links the drawer to the toolbar's hamburger; syncState draws the indicator to match
            // the drawer's current state.
            mDrawerToggle = new ActionBarDrawerToggle(MainActivity.this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
            drawerLayout.addDrawerListener(mDrawerToggle);
            mDrawerToggle.syncState();

            NavigationView navigationView = findViewById(R.id.nav_view);
            navigationView.setNavigationItemSelectedListener(this);

            getSupportFragmentManager().addOnBackStackChangedListener(this);
            // Runs once now so the toolbar matches any back stack that is already present, since
            // the listener only fires on later changes.
            shouldDisplayHomeUp();

            // A new AdHelper is stored on the application singleton on every creation, replacing
            // the previous one.
            MyApplication.getInstance().adHelper = new AdHelper(MainActivity.this); // Добавим рекламу
        }
        // Only on a fresh start; on recreation the fragment manager restores its fragments, and
        // adding another would stack a second list.
        if (savedInstanceState == null) {
            // The callback may come after the menu is built; deeplinkRecipeId is only read in
            // onCreateOptionsMenu, so a late value rebuilds the menu to open the recipe.
            YandexMetrica.requestDeferredDeeplinkParameters(new DeferredDeeplinkParametersListener() { // Определяем, есть ли наш диплинк, чтобы после загрузки главного меню перейти на рецепт с дипам, если он есть
                @Override
                public void onParametersLoaded(Map<String, String> parameters) {
                    // Only a non-empty recipeId parameter is used, and the menu is rebuilt so
                    // onCreateOptionsMenu opens that recipe.
                    if (parameters.containsKey("recipeId")) {
                        String extDeeplinkRecipeId = parameters.get("recipeId");
                        if (extDeeplinkRecipeId!=null && !extDeeplinkRecipeId.isEmpty()) {
                            deeplinkRecipeId = Integer.parseInt(extDeeplinkRecipeId);
                            invalidateOptionsMenu();
                        }
                    }
                }

                @Override
                public void onError(DeferredDeeplinkParametersListener.Error error, String errorDescription) {
                    Log.e("Deeplink Error!", error.getDescription());
                }
            });
            Bundle extras = getIntent().getExtras(); // Рецепт из интента
            if (extras!=null) {
                // getInt gives 0 when the key is absent, so the > 0 check ignores intents without
                // a recipe.
                int extDeeplinkRecipeId = extras.getInt("recipeId");
                if (extDeeplinkRecipeId > 0) {
                    deeplinkRecipeId = extDeeplinkRecipeId;
                }
            }
            try { // Запускаем первый фрагмент
                // The list is tagged RecipeFragment.TAG so the search code can find it later. If
                // the commit throws IllegalStateException, the exception is ignored and no
                // fragment is added.
                getSupportFragmentManager().beginTransaction().add(R.id.container, RecipeFragment.newInstance(false), RecipeFragment.TAG).commit();
            } catch (IllegalStateException e) {
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onBackPressed() {
        // Order of checks: an open drawer is closed first; on an empty back stack the first press
        // only warns and a second press exits; otherwise the top entry is popped.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else if (backIsPressed && getSupportFragmentManager().getBackStackEntryCount() == 0) {
            super.onBackPressed();
        } else if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            backIsPressed = true;
            TSnackbar snackbar = TSnackbar.make(findViewById(R.id.container), getString(R.string.confirm_exit), TSnackbar.LENGTH_SHORT);
            snackbar.setActionTextColor(Color.WHITE);
            View snackbarView = snackbar.getView();
            snackbarView.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
            TextView textView = snackbarView.findViewById(com.androidadvance.topsnackbar.R.id.snackbar_text);
            textView.setTextColor(Color.WHITE);
            snackbar.show();

            snackbar.show();
            // A background thread disarms the double-press window after 1300 ms, which is close to
            // the short snackbar duration.
            new Thread(new Runnable() {
                public void run() {
                    try {
                        Thread.sleep(1300);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    backIsPressed = false;
                }
            }).start();
        } else if (getSupportFragmentManager().getBackStackEntryCount() != 0) {
            super.onBackPressed();
        }

    }

    /**
     * Reloads the list fragment with a new query: params[0] is the query string, or null to clear
     * it, and params[1] is the fragment. onPreExecute fades the list out, doInBackground stores
     * the query and detaches and reattaches the fragment so it rebuilds with the new arguments,
     * and onPostExecute fades it back in.
     */
    class SearchTask extends AsyncTask {
        RecipeFragment currentFr;
        @Override
        protected Object doInBackground(Object[] params) {
            // The query is only stored when the fragment already has an arguments bundle; with
            // none, the list is left unchanged and only the fade runs.
            Bundle args = ((Fragment)params[1]).getArguments();
            if (args!=null) {
                args.putString("search", (String)params[0]);
                ((Fragment)params[1]).setArguments(args);
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.detach((Fragment) params[1]).attach((Fragment) params[1]).commit();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            // Looks up the fragment by tag rather than using params[1]; the callers pass the
            // fragment found under the same tag.
            currentFr = (RecipeFragment)getSupportFragmentManager().findFragmentByTag(RecipeFragment.TAG);
            currentFr.setFadeOutLoading();
        }

        @Override
        protected void onPostExecute(Object o) {
            currentFr.setFadeInLoading();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) { // Создали меню


        getMenuInflater().inflate(R.menu.main, menu);


        searchItem = menu.findItem(R.id.action_search); // Ищем пункт Search в меню

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        // The SearchView is the search menu item's action view; its searchable info comes from
        // this activity's component.
        final SearchView searchView = (SearchView) searchItem.getActionView(); // Найти в пункте меню сам элемент Search

        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));

        // Логика, что происходит по нажатии на поиск
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            // Belongs to this listener instance, so each rebuild of the menu starts with false.
            boolean wasSearched = false;

            @Override
            public boolean onQueryTextSubmit(String query) { // Когда ввели поисковой запрос
                // Submitting stores the query and reruns the list with it. Returning false lets
                // the SearchView also run its default submit handling.
                wasSearched=true;
                searchText = query; // Запомнили строку запроса
                Fragment frag = getSupportFragmentManager().findFragmentByTag(RecipeFragment.TAG);
                if (frag!=null) {
                    new SearchTask().execute(query, frag); // Дернули лоадер с переданным поиском в аргументы.
                }
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) { // По изменению строки ввода
                // Resets the list only when the text was cleared after a search, this change is
                // not the one caused by restoring the query, and a list is showing. Example:
                // submit "soup", then clear the field, and SearchTask runs with null to show the
                // full list.
                if (query.isEmpty() && (wasSearched || searchText!=null) && !restoreSeartchString && currentRecipeId==-1) { // Когда строку сбросили, что бы не вводило на neshowView
                    wasSearched=false;
                    searchText = query; // Запомнили строку запроса

                    Fragment frag = getSupportFragmentManager().findFragmentByTag(RecipeFragment.TAG);
                    if (frag!=null) {
                        new SearchTask().execute(null, frag); // Дернули лоадер с NULL значением, что бы сбросить поиск.
                    }
                    return false;
                } else if (restoreSeartchString) {
                    restoreSeartchString = false;
                    searchText = null;
                    return false;
                }
                return false;
            }
        });
        // По клику на значек открыть search
        searchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                // Expanding the search item shows the last query again; restoreSeartchString stops
                // the resulting text change from resetting the list.
                if (searchText!=null) { // Восстановили, если была введена строка, для удобства.
                    restoreSeartchString = true;
                    searchView.onActionViewExpanded();
                    searchView.setQuery(searchText, false);
                }
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                return true;
            }
        });


        // The deeplink is handled here because openDeeplinkRecipe uses searchItem, which exists
        // only after inflation. The id is reset so later menu rebuilds do not open the recipe
        // again.
        if (deeplinkRecipeId>-1) {
            //Логика для диплинка
            openDeeplinkRecipe(DataHelper.getRecipeById(this, deeplinkRecipeId));
            deeplinkRecipeId = -1;
        }
        return super.onCreateOptionsMenu(menu);
    }





    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.

        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed without any action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();


        Context context = this.getApplicationContext();
        String packageName = context.getPackageName();

        switch (id) {
            case R.id.nav_gallery: // Смотрим все рецепты
                try {
                    // All recipes: the fragment is replaced only when favorites or ingredient
                    // search is showing; otherwise the full list is already there.
                    if (isFavoriteCurrentList || isSearchingFragment) {
                        searchItem.setVisible(true);
                        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                        ft.setCustomAnimations(R.animator.slide_in_right, R.animator.slide_out_left, R.animator.slide_in_left, R.animator.slide_out_right);
                        ft.replace(R.id.container, RecipeFragment.newInstance(false), RecipeFragment.TAG);
                        ft.commit();
                    }

                    isFavoriteCurrentList = false;
                    isSearchingFragment = false;
                    break;
                } catch (IllegalStateException e) {
                    break;
                }
            case R.id.nav_favorite: // Смотрим избранное
                try {
                    // Favorites: the fragment is replaced only when the full list or ingredient
                    // search is showing.
                    if (!isFavoriteCurrentList || isSearchingFragment) {
                        searchItem.setVisible(true);
                        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                        ft.setCustomAnimations(R.animator.slide_in_right, R.animator.slide_out_left, R.animator.slide_in_left, R.animator.slide_out_right);
                        ft.replace(R.id.container, RecipeFragment.newInstance(true), RecipeFragment.TAG);
                        ft.commit();
                    }

                    isFavoriteCurrentList = true;
                    isSearchingFragment = false;
                    break;
                } catch (IllegalStateException e ) {
                    break;
                }
            case R.id.nav_search: // Включаем поиск
                try {
                    // The ingredient search replaces the list without a back stack entry, so back
                    // from it goes to the exit confirmation. The toolbar search is hidden while it
                    // shows.
                    searchItem.collapseActionView();
                    searchItem.setVisible(false);
                    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                    ft.setCustomAnimations(R.animator.slide_in_right, R.animator.slide_out_left, R.animator.slide_in_left, R.animator.slide_out_right);
                    ft.replace(R.id.container, IngredientSearchFragment.newInstance(), IngredientSearchFragment.TAG);
                    ft.commit();

                    isSearchingFragment = true;
                    break;
                } catch (IllegalStateException e) {
                    break;
                }
            case R.id.nav_send: // Написать разрабам
                // Feedback dialog: Send reads the typed message into an ACTION_SEND intent of type
                // message/rfc822, so the chooser offers mail apps.
                AlertDialog.Builder alert = new AlertDialog.Builder(this, R.style.Theme_AppCompat);
                alert.setTitle(R.string.feedback_title).setView(R.layout.alert_contact_developer);
                alert.setPositiveButton(getString(R.string.feedback_send), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        EditText emailBox = ((AlertDialog) dialog).findViewById(R.id.txtMessage);
                        String txtMessageString = emailBox.getText().toString();
                        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"support@app.example"});
                        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, txtMessageString);
                        emailIntent.setType("message/rfc822");
                        startActivity(Intent.createChooser(emailIntent, getString(R.string.feedback_via)));
                    }
                });
                AlertDialog dialog = alert.create();
                dialog.show();
                break;
            case R.id.nav_share: // Поделиться
                new ShareTask(MainActivity.this, null).execute(); // Так красивее, просто вынесено в хелпер
                break;
            case R.id.nav_rate_us: // Поставить 5 звезд
                try {
                    // Tries the store app's market scheme first; if no activity handles it, opens
                    // the store's web page instead.
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                } catch (ActivityNotFoundException anfe) {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
                break;
        }

        // The drawer closes after every item, including the dialog and share items.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }


    /**
     * Opens a recipe from a deeplink: it replaces the container with SingleItemFragment on the
     * back stack, without animation, and records the id and favorite state. The back stack
     * listener then calls enableViews, which shows the FAB. It must run after searchItem is set.
     */
    public void openDeeplinkRecipe(RecipeEntity item) {
        try {
            searchItem.collapseActionView();
            searchItem.setVisible(false);
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.container, SingleItemFragment.newInstance(item), SingleItemFragment.TAG);
            ft.addToBackStack(null);
            ft.commit();
            setTitle(item.title);
            currentRecipeId =  item.id;
            currentRecipeIsFavorite = DataHelper.isFavorite(item.id, MainActivity.this);
            if (currentRecipeIsFavorite) { // Меняем отображаемую картинку сердца
                fab.setImageResource(R.drawable.ic_favorite_white);
            } else {
                fab.setImageResource(R.drawable.ic_favorite_border_white);
            }
        } catch (IllegalStateException e) {
        }
    }

    @Override
    public void onListFragmentInteraction(RecipeEntity item, boolean isLeftLayout) {
        try {
            // When a recipe is already open or the menu is not built yet, only calls with
            // isLeftLayout set go through; list taps behind an open recipe are ignored.
            if (currentRecipeId > -1 || searchItem == null) { // Если находится уже не в списке рецептов
                if (!isLeftLayout) return;
            }

            currentRecipeId = item.id;
            if (searchItem!=null) {
                searchItem.collapseActionView();
                searchItem.setVisible(false);
            }


            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();

            if (isLeftLayout) {
                // Pops the current recipe entry so the new recipe replaces it instead of stacking
                // a second entry.
                fm.popBackStack();
            }
            ft.setCustomAnimations(R.animator.slide_in_right, R.animator.slide_out_left, R.animator.slide_in_left, R.animator.slide_out_right);
            ft.replace(R.id.container, SingleItemFragment.newInstance(item), SingleItemFragment.TAG);
            ft.addToBackStack(null);
            ft.commit();
            // Runs the pop and the replace now, so enableViews(true) has already shown the FAB
            // before the icon is set below.
            fm.executePendingTransactions();

            setTitle(item.title);
            currentRecipeIsFavorite = DataHelper.isFavorite(item.id, MainActivity.this);
            if (currentRecipeIsFavorite) { // Меняем отображаемую картинку сердца
                fab.hide();
                fab.setImageResource(R.drawable.ic_favorite_white);
                fab.show();
            } else { // Меняем отображаемую картинку сердца
                fab.hide();
                fab.setImageResource(R.drawable.ic_favorite_border_white);
                fab.show();
            }
            // The rate dialog is checked each time a recipe is opened from the list.
            showRateDialog();
        } catch (IllegalStateException e) {
        }
    }


    @Override
    public void onBackStackChanged() {
        shouldDisplayHomeUp();
    }

    /**
     * A non-empty back stack means a recipe is open, which puts the screen in recipe mode; an
     * empty one returns it to list mode.
     */
    public void shouldDisplayHomeUp() {
        //Enable Up button only  if there are entries in the back stack
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            enableViews(true);
        } else {
            enableViews(false);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        //This method is called when the up button is pressed. Just the pop back stack.
        getSupportFragmentManager().popBackStack();
        return true;
    }


    /**
     * Recipe mode locks the drawer shut and turns the hamburger into a back arrow that calls
     * onBackPressed. Since the back stack is not empty then, that pops the recipe. The FAB is
     * shown only if a SingleItemFragment is present.
     */
    private void enableViews(boolean enable) { // Логика переключения между списком рецептов и просмотром одного рецепта
        if (enable) { // Переключение на просмотр одного рецепта
            //Remove hamburger
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            // show back button
            mDrawerToggle.setDrawerIndicatorEnabled(false);

            if (getSupportFragmentManager().findFragmentByTag(SingleItemFragment.TAG) != null) {
                fab.show();
                if (searchItem!=null)
                searchItem.setVisible(false);
            }

            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            if (!mToolBarNavigationListenerIsRegistered) {
                mDrawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                });

                mToolBarNavigationListenerIsRegistered = true;
            }

        } else { // Переключение на список рецптов
            //Remove back button
            if (searchItem!=null && !isSearchingFragment)
                searchItem.setVisible(true);
            fab.hide();
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            mDrawerToggle.setDrawerIndicatorEnabled(true);
            mDrawerToggle.setToolbarNavigationClickListener(null);
            mToolBarNavigationListenerIsRegistered = false;
            currentRecipeId = -1;
            currentRecipeIsFavorite = false;
            fab.setImageResource(R.drawable.ic_favorite_border_white);
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        // Resumes the banner ad each time the activity comes to the foreground.
        Appodeal.onResume(this, Appodeal.BANNER);
    }


    /**
     * Favorite changes from the recipe fragment need no action here.
     */
    @Override
    public void onFavoritesInteraction(RecipeEntity item) {
    }

    /**
     * Shows the recipes for the chosen ingredients in place of the search fragment, under
     * RecipeFragment.TAG and without a back stack entry. isSearchingFragment stays true, so the
     * drawer's list items still replace this result.
     */
    @Override
    public void onSearchListener(ArrayList<String> selectedItem) {
        System.out.println("Search in action");
        searchItem.collapseActionView();
        searchItem.setVisible(false);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.animator.slide_in_right, R.animator.slide_out_left, R.animator.slide_in_left, R.animator.slide_out_right);
        ft.replace(R.id.container, RecipeFragment.newInstance(selectedItem), RecipeFragment.TAG);
        ft.commit();
    }

    private void showRateDialog() {
        // Example: on launchCount 3 nothing is shown; from the 4th launch on it can be shown
        // unless the user rated or chose never.
        if (neverShowRateDialog || launchCount<4 || rateDone) { // Показываем, если было не меньше 4 запусков, не отказался и еще не поставил 5 звезд
            return;
        }
        // After a later choice, the dialog waits 48 hours: 1000*60*60*48 = 172,800,000 ms, which
        // fits in an int. Shown at time T, it appears again only once the clock passes T +
        // 172,800,000.
        if (rateLater && (rateDialogLastShown+1000*60*60*48)>System.currentTimeMillis()) { // Если по времени не надо
            return;
        }


        // The time is saved before the dialog shows, so the 48-hour wait counts from this showing.
        rateDialogLastShown = System.currentTimeMillis();
        sharedPref.edit().putLong("rateDialogLastShown", rateDialogLastShown).apply();

        final AlertDialog.Builder alert = new AlertDialog.Builder(MainActivity.this);
        LayoutInflater inflater = getLayoutInflater();
        View rateDialog = inflater.inflate(R.layout.rate_dialog, null);

        View btnRate = rateDialog.findViewById(R.id.rate_dialog_button_rate);
        View btnLater = rateDialog.findViewById(R.id.rate_dialog_button_later);
        View btnNever = rateDialog.findViewById(R.id.rate_dialog_button_never);

        alert.setView(rateDialog);
        final AlertDialog dialog = alert.create();
        dialog.show();
        // Setting rateLater here applies the 48-hour gap in this process even if the dialog is
        // dismissed without a button. Only the Later button saves it to preferences.
        rateLater = true;
        btnRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = getApplicationContext();
                String packageName = context.getPackageName();
                try {
                    // The same store fallback as the drawer's rate item; rateDone is then saved,
                    // so the dialog never shows again.
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                } catch (ActivityNotFoundException anfe) {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
                rateDone = true;
                sharedPref.edit().putBoolean("rateDone", rateDone).apply();
                dialog.dismiss();
                YandexMetrica.reportEvent("Rate Dialog Done");
            }
        });
        btnLater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rateLater = true;
                sharedPref.edit().putBoolean("rateLater", rateLater).apply();
                dialog.dismiss();
                YandexMetrica.reportEvent("Rate Dialog Later");
            }
        });
        btnNever.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                neverShowRateDialog = true;
                sharedPref.edit().putBoolean("neverShowRateDialog", neverShowRateDialog).apply();
                dialog.dismiss();
                YandexMetrica.reportEvent("Rate Dialog NEVER SHOW");
            }
        });
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // True only when there is an active network and it reports itself connected.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

}
