/*
 * Hosts the main screen, where a navigation drawer swaps the shared container between a coin
 * carousel, a rotator web view and an info page, and starts the settings, news, rotator editor and
 * login screens. The carousel fragment writes its filter choices into static fields.
 * onStartRotator later copies those fields into PreferencesHelper and opens the web view, or asks
 * for a wallet address when none is stored for the chosen coin. The options menu is rebuilt from
 * the current fragment, the login state and flags reported by the web view. Two background tasks
 * send the stored addresses and custom rotators to a web service, or restore them from it, with
 * the saved session cookies.
 */
package com.daltefen.freebitcoin1.free;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.daltefen.freebitcoin1.free.carousel.MyFragment;
import com.daltefen.freebitcoin1.free.carousel.MyPagerAdapter;
import com.daltefen.freebitcoin1.free.dto.LeftMenu;
import com.daltefen.freebitcoin1.free.dto.Rotator;
import com.daltefen.freebitcoin1.free.utils.PreferencesHelper;
import com.daltefen.freebitcoin1.free.utils.SmartFaucetRotatorApplication;
import com.daltefen.freebitcoin1.free.utils.Utils;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.kobakei.ratethisapp.RateThisApp;

import io.fabric.sdk.android.Fabric;

import it.gmariotti.changelibs.library.view.ChangeLogRecyclerView;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Receives callbacks from the drawer, the web view fragment and the carousel pages. Each callback
 * below either replaces the fragment in R.id.container, starts another activity, or invalidates
 * the options menu so it is rebuilt.
 */
public class MainActivity extends ActionBarActivity implements NavigationDrawerFragment.NavigationDrawerCallbacks
        , WebViewTurboFragment.OnFragmentInteractionListener
        , WebViewTurboFragment.LoadFaucetCallbacks
        , MyFragment.OnCoinListener
{
    // Carousel
    public static MyPagerAdapter adapter;
    /**
     * Static because the nested CarouselFragment is a static class with no reference to the
     * activity. Each time the carousel view is created it assigns a new pager and adapter here,
     * replacing the previous ones.
     */
    public static ViewPager pager;
    /**
     * Assigned at the end of onCreate, then read by the static carousel code, the preference calls
     * and the menu code. It holds the most recently created instance, and it is null before the
     * first onCreate.
     */
    public static MainActivity context;

    /**
     * Filter choices are written by the carousel's checkboxes and spinners and read by
     * onStartRotator, which saves them to preferences. They are static so the nested fragment can
     * set them, and they outlive the activity. The three booleans are reassigned from the
     * checkboxes each time the carousel view is created.
     */
    private static boolean includeHard = true;
    private static boolean includeRegistration = false;
    private static boolean includeRedirect = false;
    /**
     * Index from the order spinner; it stays 0 until the spinner reports a selection.
     */
    private static int rotatorOrder = 0;
    /**
     * Display text of the payout spinner's selected entry; it stays "All" until the spinner
     * reports a selection.
     */
    private static String payoutType = "All";

    /**
     * With 13 pages and 10 loops, FIRST_PAGE is 13 * 10 / 2 = 65. The carousel pager starts at
     * that position.
     */
    public static final int PAGES = 13;
    public static final int LOOPS = 10;
    public static final int FIRST_PAGE = PAGES * LOOPS / 2;
    /**
     * The two scale bounds give DIFF_SCALE = 1.0 - 0.7 = 0.3.
     */
    public static final float BIG_SCALE = 1.0f;
    public static final float SMALL_SCALE = 0.7f;
    public static final float DIFF_SCALE = BIG_SCALE - SMALL_SCALE;

    /**
     * Shared by both sync tasks. onPreExecute creates a dialog only when this field is null or its
     * dialog is hidden, so a task started while another is running keeps the spinner already on
     * screen.
     */
    private ProgressDialog progressDialog;
    private ProgressDialog dialog;

    /**
     * Written by both background tasks and shown in their completion toasts. Because the field is
     * shared, the toast shows whatever the last task to write it stored.
     */
    public String errorMessage = "";
    private String TAG = "MAINVIEW";
    private String TAG_UPDATE = "TAG_UPDATE";
    /**
     * Cleared on every drawer selection and set only when an editable rotator is chosen.
     * onCreateOptionsMenu keeps the add and remove rotator items visible only while this is true.
     */
    private boolean customRotator = false;
    /**
     * Both flags are set by onEditMenu from the web view fragment. showTipButton decides whether
     * the tip item is visible on the next menu rebuild.
     */
    private boolean showEnterButton = false;
    private boolean showTipButton = false;

    private static void requestNewInterstitial() {
        AdRequest.Builder adRequest = new AdRequest.Builder();
        adRequest.build();
    }

    /**
     * Fragment managing the behaviors, interactions and presentation of the navigation drawer.
     */
    private NavigationDrawerFragment mNavigationDrawerFragment;

    /**
     * Used to store the last screen title. For use in {@link #restoreActionBar()}.
     */
    private CharSequence mTitle;

    /**
     * Holds the menu last passed to onCreateOptionsMenu.
     */
    private Menu mMenu;

    /**
     * Static so the redirect checkbox listener inside the static CarouselFragment can call it with
     * the view's context. Both buttons only dismiss, so the dialog just informs.
     */
    @SuppressLint("InflateParams")
    private static void openRedirectMessage(Context c) {
        new MaterialDialog.Builder(c)
                .title(R.string.nowallet_title)
                .content(R.string.faucet_redir_message)
                .positiveText(R.string.ok)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        dialog.dismiss();
                    }
                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The saved locale is applied before setContentView, so the inflated layout and the title
        // read from resources use it.
        SmartFaucetRotatorApplication.setLocale(this); //set locale
        setContentView(R.layout.activity_main);

        // Starts crash reporting through Fabric with the Crashlytics kit.
        Fabric.with(this, new Crashlytics());

        // The drawer fragment is declared in the layout, so it exists once setContentView has run.
        // setUp must then be given the DrawerLayout the fragment controls.
        mNavigationDrawerFragment = (NavigationDrawerFragment)
                getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        mTitle = getTitle();

        // Set up the drawer.
        mNavigationDrawerFragment.setUp(
                R.id.navigation_drawer,
                (DrawerLayout) findViewById(R.id.drawer_layout));

        // Utils.checkAppStart classifies this launch. The first launch after an update shows the
        // change log and clears every hidden-faucet flag. The very first launch shows the
        // introductory dialog. A normal launch shows nothing.
        switch (Utils.checkAppStart(getApplicationContext())) {
            case FIRST_TIME_VERSION:
                openChangeLogDialog();
                // reset faucet hidden
                PreferencesHelper.resetAllFaucetHidden(this);

                break;
            case FIRST_TIME:
                openFirstTimeOpenApp();
                break;
            case NORMAL:
                break;
        }
        // Assigned last, so anything reached from earlier in this method that reads
        // MainActivity.context sees the previous instance, or null.
        context = this;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Monitor launch times and interval from installation
        RateThisApp.Config config = new RateThisApp.Config(7, 5);

        RateThisApp.init(config);
        RateThisApp.onStart(this);
        RateThisApp.showRateDialogIfNeeded(this);
    }

    @Override
    public void onFaucetLoading(String faucetName) {
        // Called by the web view fragment while a faucet loads, so the action bar title follows
        // the faucet on screen.
        mTitle = faucetName;
        restoreActionBar();
    }

    public boolean isWebViewFragmentOpen() {
        // True when the rotator webview is the fragment currently shown
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.container);
        // Only the support manager's container is checked. InfoFragment is added through the
        // framework manager, so it is caught by the back-stack test in onBackPressed rather than
        // here.
        return currentFragment instanceof WebViewTurboFragment;
    }

    @Override
    public void onBackPressed() {
        // Leaving the web view or the info page does not pop the stack. The carousel is put back
        // in the container, then the activity finishes and relaunches itself with its own intent,
        // rebuilding the drawer, menu and carousel. Any other screen gets the default back
        // behaviour.
        if (getFragmentManager().getBackStackEntryCount() > 0 || isWebViewFragmentOpen()) { // This was stored to the backstack
            Utils.LOG(TAG, "Webview fragment on back pressed");
            onNavigationDrawerItemSelected(null);
            mTitle = getString(R.string.app_name);
            restoreActionBar();
            invalidateOptionsMenu();
            // finish comes before startActivity with the same intent. overridePendingTransition(0,
            // 0), together with FLAG_ACTIVITY_NO_ANIMATION, suppresses the transitions so the
            // restart does not appear as a new screen.
            final Intent intent = getIntent();
            finish();
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
            overridePendingTransition(0, 0);


        } else {
            Utils.LOG(TAG, "Other fragment on back pressed");
            super.onBackPressed();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilding the drawer list on every resume picks up rotators that other screens, such as
        // ConfigureRotator, changed while this activity was paused.
        mNavigationDrawerFragment.createLeftMenuList();
    }

    @Override
    public void onNavigationDrawerMenuSelected(MenuItem item) {
        // Login starts LoginActivity and finishes this one, so pressing back from the login screen
        // does not return here.
        if (item.getItemId() == R.id.action_login) {
            Intent loginIntent = new Intent(this, LoginActivity.class);

            startActivity(loginIntent);
            finish();
        }
        else if ((item.getItemId() == R.id.action_logout)) {
            // Logging out clears the login flag and both cookies that the sync tasks send in their
            // Cookie header. The menu is then invalidated, so the login item replaces the profile
            // items.
            PreferencesHelper.setUserLoggedIn(MainActivity.context, false);
            PreferencesHelper.saveCookieSession(MainActivity.context, "");
            PreferencesHelper.saveCookieToken(MainActivity.context, "");
            restoreActionBar();
            invalidateOptionsMenu();
        }
        else if ((item.getItemId() == R.id.action_upload)) {
            openUploadDialog();
        }
        else if ((item.getItemId() == R.id.action_download)) {
            openDownloadDialog();
        }
    }

    /**
     * The empty parameter is never read. UploadTask takes everything it sends from preferences and
     * the database.
     */
    private void openUploadDialog() {
        String params = "";
        UploadTask task = new UploadTask();
        task.execute(params);
    }

    /**
     * DownloadTask also ignores its parameter. It sends only the recover request and writes the
     * reply into preferences and the database.
     */
    private void openDownloadDialog() {
        String params = "";
        DownloadTask task = new DownloadTask();
        task.execute(params);
    }

    @Override
    public void onNavigationDrawerItemSelected(LeftMenu item) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Every selection first clears the reset-filter flag and customRotator. Only the
        // non-editable rotator branch sets the flag again, and only the editable branch sets
        // customRotator.
        PreferencesHelper.setResetFilter(this, false);
        customRotator = false;
        // A null item, as sent by onBackPressed, means the default carousel.
        if (item == null) {
            // Standard rotator
            fragmentManager.beginTransaction()
                    .replace(R.id.container, CarouselFragment.newInstance(1))
                    .commit();
        } else {
            // Menu entries and custom rotators
            if (item.getMenu() != null && item.getMenu() > 0) {
                switch (item.getMenu()) {
                    // Code 1 shows the carousel, 2 opens settings, 3 the info page, 4 the news
                    // list, and 5 the translation link in a browser.
                    case 1:   // Select Faucet Rotator
                        // update the main content by replacing fragments
                        fragmentManager.beginTransaction()
                                .replace(R.id.container, CarouselFragment.newInstance(1))
                                .commit();
                        return;
                    case 2:
                        Intent intent = new Intent(this, SettingsActivity.class);
                        startActivity(intent);
                        return;
                    case 3:
                        // update the main content by replacing fragments
                        InfoFragment fr = new InfoFragment();

                        // The info page goes through the framework fragment manager and its back
                        // stack, which is the count onBackPressed tests. The other screens use the
                        // support manager.
                        getFragmentManager().beginTransaction()
                                .replace(R.id.container, fr, "InfoFragment")
                                .addToBackStack(null)
                                .commit();
                        return;
                    case 4:
                        Intent newsIntent = new Intent(this, AllNews.class);
                        startActivity(newsIntent);
                        return;
                    case 5:
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(getString(R.string.translate_link)));
                        startActivity(i);
                        return;
                }
            }

            // The rotator kind decides the web view mode. A fixed rotator sets the reset-filter
            // flag, and an editable one sets customRotator so the menu offers add and remove. Both
            // load a fresh WebViewTurboFragment.
            if (item.isFaucetRotator() && !item.isFaucetRotatorEditable()) {
                fragmentManager.beginTransaction()
                        .replace(R.id.container, WebViewTurboFragment.newInstance())
                        .commit();
                PreferencesHelper.setResetFilter(this, true);
            } else if (item.isFaucetRotator() && item.isFaucetRotatorEditable()) {
                fragmentManager.beginTransaction()
                        .replace(R.id.container, WebViewTurboFragment.newInstance())
                        .commit();
                customRotator = true;
            } else if (item.getRotator() == NavigationDrawerFragment.CONFIGURE_ROTATOR) {

                // An item that is not a rotator but carries the CONFIGURE_ROTATOR value opens the
                // rotator editor instead of changing the container.
                Intent intent = new Intent(this, ConfigureRotator.class);
                startActivity(intent);
            }
        }
    }

    /**
     * Pushes mTitle to the support action bar in standard navigation mode. Callers change mTitle
     * first and then call this method.
     */
    public void restoreActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(mTitle);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        mMenu = menu;

        // The rotator menu is used only when the drawer is closed and the web view is showing.
        // Every other state gets the profile menu.
        if (!mNavigationDrawerFragment.isDrawerOpen() && isWebViewFragmentOpen()) {
            // Only show items in the action bar relevant to this screen
            // if the Faucet Rotator is open
            getMenuInflater().inflate(R.menu.main, menu);

            // For fixed rotators, the add and remove rotator items are hidden after inflation.
            if (!customRotator) {
                MenuItem item = menu.findItem(R.id.remove_faucet_rotator);
                if (item != null)
                    item.setVisible(false);

                item = menu.findItem(R.id.add_faucet_rotator);
                if (item != null)
                    item.setVisible(false);

                invalidateOptionsMenu();
                supportInvalidateOptionsMenu();
            }

            // The tip item follows the latest flag from onEditMenu, which is false until the web
            // view reports otherwise.
            MenuItem item = menu.findItem(R.id.tip_menu);
            if (item != null)
                item.setVisible(showTipButton);

            restoreActionBar();
        } else {
            getMenuInflater().inflate(R.menu.profile, menu);

            // When logged out, only the login item stays visible among these five. When logged in,
            // the login item is hidden and the user item is titled with the saved username.
            if (!PreferencesHelper.isUserLoggedIn(MainActivity.context)) {
                MenuItem item = menu.findItem(R.id.action_logout);
                if (item != null)
                    item.setVisible(false);

                item = menu.findItem(R.id.action_upload);
                if (item != null)
                    item.setVisible(false);

                item = menu.findItem(R.id.action_download);
                if (item != null)
                    item.setVisible(false);

                item = menu.findItem(R.id.action_user);
                if (item != null)
                    item.setVisible(false);
            }
            else {
                MenuItem item = menu.findItem(R.id.action_login);
                if (item != null)
                    item.setVisible(false);

                item = menu.findItem(R.id.action_user);
                if (item != null)
                    item.setTitle(PreferencesHelper.getUsername(this));
            }

            restoreActionBar();
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onFragmentInteraction(Uri uri) {
    }

    @SuppressLint("InflateParams")
    private void openConfigureWallet() {
        // Shown by onStartRotator when the chosen coin has no stored address. OK opens
        // SettingsActivity, where an address can be entered. The rotator is not opened from either
        // button.
        new MaterialDialog.Builder(this)
                .title(R.string.nowallet_title)
                .content(R.string.nowallet_message)
                .positiveText(R.string.ok)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        dialog.dismiss();
                        Intent intent = new Intent(MainActivity.this, SettingsActivity.class);
                        startActivity(intent);
                    }
                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    @SuppressLint("InflateParams")
    private void openWelcomeMessage() {
        // OK opens the translation link in a browser; No only dismisses.
        new MaterialDialog.Builder(this)
                .title(R.string.wellcome_title)
                .content(R.string.wellcome_message)
                .positiveText(R.string.ok)
                .negativeText(R.string.no)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        dialog.dismiss();
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(getString(R.string.translate_link)));
                        startActivity(i);
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    @SuppressLint("InflateParams")
    private void openFirstTimeOpenApp() {
        // Shown on the very first launch. OK dismisses the dialog and opens the link resource in a
        // browser. No negative text is set, so only the positive button appears.
        new MaterialDialog.Builder(this)
                .title(R.string.first_time_title)
                .content(R.string.first_time_message)
                .positiveText(R.string.ok)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        dialog.dismiss();
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(getString(R.string.faucethub_link)));
                        startActivity(i);
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    @SuppressLint("InflateParams")
    private void openChangeLogDialog() {

        // The change log list is inflated with no parent, which the lint suppression covers. It
        // becomes the dialog body, with a single OK button.
        LayoutInflater inflater = (LayoutInflater) getBaseContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        ChangeLogRecyclerView chgList = (ChangeLogRecyclerView) inflater.inflate(
                R.layout.change_log_view, null);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder
                .setTitle(R.string.change_log_title)
                .setView(chgList)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                });

        alertDialogBuilder.create();
        alertDialogBuilder.show();
    }


    @Override
    public void onEditMenu(boolean showTipButton, boolean showEnterButton) {
        // Called by the web view fragment. It stores both flags and invalidates the menu so
        // onCreateOptionsMenu reapplies the tip item's visibility.
        this.showEnterButton = showEnterButton;
        this.showTipButton = showTipButton;

        invalidateOptionsMenu();
    }

    @Override
    public void onStartRotator(int coin, Integer selectedRotator) {
        // save all settings
        Utils.LOG("CAROUSEL_LISTENER", "" + coin); // coin
        // Persists the coin, the rotator id and every static filter value before anything is
        // opened, so they are already in preferences when the web view fragment is created.
        Utils.LOG("CAROUSEL_LISTENER", "" + includeHard); // includeHard
        Utils.LOG("CAROUSEL_LISTENER", "" + rotatorOrder); // rotatorOrder
        Utils.LOG("CAROUSEL_LISTENER", "" + payoutType); // payoutType
        Utils.LOG("CAROUSEL_LISTENER", "" + includeRegistration); // includeRegistration
        Utils.LOG("CAROUSEL_LISTENER", "" + includeRedirect); // includeRedirect

        PreferencesHelper.setSelectedCoin(context, coin);
        PreferencesHelper.setSelectedRotator(context, selectedRotator);
        PreferencesHelper.setRotatorOrder(context, rotatorOrder);
        PreferencesHelper.setIncludeHard(context, includeHard);
        PreferencesHelper.savePayoutType(context, payoutType);
        PreferencesHelper.setIncludeRegistration(context, includeRegistration);
        PreferencesHelper.setIncludeRedirect(context, includeRedirect);

        // Coin 0, or any coin above 12, marks a custom rotator. For example, coin 13 sets true and
        // coin 5 sets false.
        if (coin > 12 || coin == 0) {
            PreferencesHelper.setCustomRotator(context, true);
        }
        else {
            PreferencesHelper.setCustomRotator(context, false);
        }

        // With an address stored, the back stack is popped and the container gets a fresh web
        // view. Without one, the wallet prompt appears and the container is left unchanged.
        if (isWalletConfigured(coin)) {
            getSupportFragmentManager().popBackStack();
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, WebViewTurboFragment.newInstance())
                    .commit();
        }
        else
            openConfigureWallet();
    }

    // Verifica che il wallet sia configurato per lo specifico coin
    public boolean isWalletConfigured(int coin) {
        // Maps coins 0 to 12 to their preference keys. Coins 0 and 1, and any value outside 0 to
        // 12, all read btc_preference, so coin 13 is checked against the BTC address.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String wallet;

        // Get the wallet for the coin
        switch (coin) {
            case 0:
                wallet = prefs.getString("btc_preference", ""); //BTC STUFF
                break;
            case 1:
                wallet = prefs.getString("btc_preference", ""); //BTC STUFF
                break;
            case 2:
                wallet = prefs.getString("ltc_preference", ""); //LTC
                break;
            case 3:
                wallet = prefs.getString("doge_preference", ""); //DOGE
                break;
            case 4:
                wallet = prefs.getString("peer_preference", ""); //PPC
                break;
            case 5:
                wallet = prefs.getString("dash_preference", ""); //DASH
                break;
            case 6:
                wallet = prefs.getString("prime_preference", ""); //XPM
                break;
            case 7:
                wallet = prefs.getString("eth_preference", ""); //ETH
                break;
            case 8:
                wallet = prefs.getString("blk_preference", ""); //BLK
                break;
            case 9:
                wallet = prefs.getString("bch_preference", ""); //BCH
                break;
            case 10:
                wallet = prefs.getString("b3c_preference", ""); //B3C
                break;
            case 11:
                wallet = prefs.getString("btx_preference", ""); //BTX
                break;
            case 12:
                wallet = prefs.getString("pot_preference", ""); //POT
                break;
            default:
                wallet = prefs.getString("btc_preference", ""); //BTC STUFF

        }

        // A missing key yields the empty default, so a coin counts as configured only when a
        // non-empty address is stored. A value of spaces still passes.
        boolean ret = true;
        if (wallet.isEmpty())
            ret = false;

        return ret;
    }

    /**
     * Restores addresses and custom rotators from the server. onPreExecute shows a spinner on the
     * UI thread, doInBackground does the request and the database writes off it, and onPostExecute
     * dismisses the dialog and reports with a toast.
     */
    private class DownloadTask extends AsyncTask<String, Void, Integer> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Only display the first time.
            if (progressDialog == null
                    || !progressDialog.isShowing()) {

                // show is called with cancelable true, then setCancelable(false) overrides it, so
                // the back key cannot close the dialog while the request runs.
                progressDialog = ProgressDialog
                        .show(MainActivity.this, "",
                                "Download in progress", true, true);

                progressDialog.setCancelable(false);
                progressDialog
                        .setProgressStyle(ProgressDialog.STYLE_SPINNER);

            }
        }

        @Override
        protected Integer doInBackground(String... params) {
            // Both tasks post to the same ws_recover resource URL. The f field in the body selects
            // recover or upload.
            String urlStr = getString(R.string.ws_recover);

            Utils.LOG(TAG, urlStr);
            String response = "";
            try {
                URL url = new URL(urlStr);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                // Fifteen seconds each for connect and read. A timeout throws into the catch below
                // and becomes result 1.
                conn.setReadTimeout(15000);
                conn.setConnectTimeout(15000);
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);

                // The session and token cookies are joined with a semicolon into one Cookie
                // header.
                String cookies = PreferencesHelper.getCookieSession(MainActivity.this) + ";" + PreferencesHelper.getCookieToken(MainActivity.this);
                conn.setRequestProperty("Cookie", cookies);

                // Create an object for our outgoing message to the servlet.
                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));

                // This is the whole request body; the cookies are the only other data sent.
                writer.write("f=recover");

                // flush the output,
                // close the streams
                writer.flush();
                writer.close();
                os.close();

                // getResponseCode sends the request and waits. Any status other than 200 ends the
                // task with result 1 before the body is read.
                int responseCode = conn.getResponseCode();
                Utils.LOG(TAG, "responseCode " + responseCode);

                if (responseCode != HttpURLConnection.HTTP_OK) {
                    //error
                    errorMessage = "Server Error";
                    return 1;
                }

                // if response code = 200 ok
                String line;

                // Reading response from input Stream
                BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));

                // Lines are concatenated without separators, which JSONObject still parses.
                while ((line=br.readLine()) != null) {
                    response+=line;
                }
                br.close();

                // Response
                JSONObject myJson = new JSONObject(response);
                // optString returns an empty string when "error" is absent. Integer.valueOf then
                // throws, and the catch turns that into result 1. Only error 0 applies the
                // payload; any other value skips straight to returning 0.
                int err = Integer.valueOf(myJson.optString("error"));
                if (err == 0) {
                    // Each address object is read key by key with getString, which throws on a
                    // missing key. Addresses committed before that point stay saved, even though
                    // the task then reports Server Error.
                    JSONArray jsonMainArr = myJson.getJSONArray("address");
                    if (jsonMainArr != null) {
                        for (int i = 0; i < jsonMainArr.length(); i++) {
                            JSONObject childJSONObject = jsonMainArr.getJSONObject(i);

                            // get the wallets
                            String wallet;
                            // Each non-empty server value replaces the stored address, and an
                            // empty one leaves the local address unchanged. Server keys map to
                            // local keys, for example XPM to prime_preference and PEER to
                            // peer_preference.
                            wallet = childJSONObject.getString("BTC");
                            if (wallet != null && !wallet.isEmpty()) {
                                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(MainActivity.this).edit();
                                editor.putString("btc_preference", wallet);
                                editor.commit();
                            }
                            wallet = childJSONObject.getString("LTC");
                            if (wallet != null && !wallet.isEmpty()) {
                                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(MainActivity.this).edit();
                                editor.putString("ltc_preference", wallet);
                                editor.commit();
                            }
                            wallet = childJSONObject.getString("DOGE");
                            if (wallet != null && !wallet.isEmpty()) {
                                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(MainActivity.this).edit();
                                editor.putString("doge_preference", wallet);
                                editor.commit();
                            }
                            wallet = childJSONObject.getString("XPM");
                            if (wallet != null && !wallet.isEmpty()) {
                                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(MainActivity.this).edit();
                                editor.putString("prime_preference", wallet);
                                editor.commit();
                            }
                            wallet = childJSONObject.getString("DASH");
                            if (wallet != null && !wallet.isEmpty()) {
                                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(MainActivity.this).edit();
                                editor.putString("dash_preference", wallet);
                                editor.commit();
                            }
                            wallet = childJSONObject.getString("PEER");
                            if (wallet != null && !wallet.isEmpty()) {
                                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(MainActivity.this).edit();
                                editor.putString("peer_preference", wallet);
                                editor.commit();
                            }
                            wallet = childJSONObject.getString("ETH");
                            if (wallet != null && !wallet.isEmpty()) {
                                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(MainActivity.this).edit();
                                editor.putString("eth_preference", wallet);
                                editor.commit();
                            }
                            wallet = childJSONObject.getString("BLK");
                            if (wallet != null && !wallet.isEmpty()) {
                                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(MainActivity.this).edit();
                                editor.putString("blk_preference", wallet);
                                editor.commit();
                            }
                            wallet = childJSONObject.getString("BCH");
                            if (wallet != null && !wallet.isEmpty()) {
                                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(MainActivity.this).edit();
                                editor.putString("bch_preference", wallet);
                                editor.commit();
                            }
                            wallet = childJSONObject.getString("B3C");
                            if (wallet != null && !wallet.isEmpty()) {
                                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(MainActivity.this).edit();
                                editor.putString("b3c_preference", wallet);
                                editor.commit();
                            }
                            wallet = childJSONObject.getString("BTX");
                            if (wallet != null && !wallet.isEmpty()) {
                                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(MainActivity.this).edit();
                                editor.putString("btx_preference", wallet);
                                editor.commit();
                            }
                            wallet = childJSONObject.getString("POT");
                            if (wallet != null && !wallet.isEmpty()) {
                                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(MainActivity.this).edit();
                                editor.putString("pot_preference", wallet);
                                editor.commit();
                            }
                        }
                    }

                    // get the rotators
                    jsonMainArr = myJson.getJSONArray("rotator");
                    if (jsonMainArr != null) {
                        for (int i = 0; i < jsonMainArr.length(); i++) {
                            JSONObject childJSONObject = jsonMainArr.getJSONObject(i);

                            childJSONObject.getString("id");
                            String name = childJSONObject.getString("name");
                            // fid holds faucet ids separated by semicolons, which the loop below
                            // splits.
                            String fid = childJSONObject.getString("fid");
                            // A database helper is opened for each rotator and closed at the end
                            // of that iteration.
                            FaucetDatabase db = new FaucetDatabase(MainActivity.this);

                            // Cancello i faucet esistenti per quel rotator
                            int rotatorId = 0;
                            // A rotator with the same name is replaced. Its faucet map rows are
                            // deleted first, then the rotator row, so a restore does not duplicate
                            // a name.
                            rotatorId = db.getFaucetRotatorByName(name);
                            if (rotatorId != 0) {
                                rotatorId = db.getFaucetRotatorIdByName(name);
                                db.deleteFaucetRotatorMapById(rotatorId);
                                db.deleteFaucetRotatorById(rotatorId);
                            }

                            // The new row's id is looked up by name after the insert.
                            db.addRotatorByName(name);

                            // Recupero id rotator appena inserito
                            rotatorId = db.getFaucetRotatorIdByName(name);

                            // Only ids above 1 receive faucets, the same rule UploadTask uses when
                            // choosing rotators to send. For example, "3;7;;9" splits into 3, 7,
                            // an empty entry that is skipped, and 9.
                            if (rotatorId > 1) {
                                // Ora inserisco i Faucet nel rotator
                                if (fid != null) {
                                    String[] fidarray = fid.split(";");
                                    for (int j =0; j < fidarray.length; j++) {
                                        fid = fidarray[j];
                                        if (fid != null && !fid.isEmpty()) {
                                            db.insertFaucetRotatorMap(rotatorId, fid);
                                        }
                                    }
                                }
                            }
                            db.close();
                        }
                    }
                }
            } catch (Exception e) {
                //error
                errorMessage = "Server Error";
                // Any exception, from the network, the JSON parsing or the database, maps to
                // result 1 with a generic message.
                return 1;
            }

            return 0;
        }

        @Override
        protected void onPostExecute(Integer result) {
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
            // doInBackground returns only 0 or 1. A result of 0 shows the success text, and
            // anything else shows the stored error message.
            if (result == 0 || result == 2)
                Toast.makeText(MainActivity.this, "Sync completed!", Toast.LENGTH_SHORT).show();
            else
            {
                Toast.makeText(MainActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Sends every stored address and each custom rotator's faucet list to the server, then shows
     * the server's message. The whole body is built after the output stream is opened and before
     * anything is written to it.
     */
    private class UploadTask extends AsyncTask<String, Void, Integer> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Only display the first time.
            if (progressDialog == null
                    || !progressDialog.isShowing()) {

                progressDialog = ProgressDialog
                        .show(MainActivity.this, "",
                                "Upload in progress", true, true);

                progressDialog.setCancelable(false);
                progressDialog
                        .setProgressStyle(ProgressDialog.STYLE_SPINNER);

            }
        }

        @Override
        protected Integer doInBackground(String... params) {
            String urlStr = getString(R.string.ws_recover);

            Utils.LOG(TAG, urlStr);

            try {
                String response = "";
                URL url = new URL(urlStr);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setReadTimeout(15000);
                conn.setConnectTimeout(15000);
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);

                String cookies = PreferencesHelper.getCookieSession(MainActivity.this) + ";" + PreferencesHelper.getCookieToken(MainActivity.this);
                conn.setRequestProperty("Cookie", cookies);


                // Create an object for our outgoing message to the servlet.
                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));

                // All twelve address keys are sent, each as an empty string when unset.
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);

                // The capacity of 2 is only the starting size; the list grows as pairs are added.
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);

                nameValuePairs.add(new BasicNameValuePair("f", "upload"));
                nameValuePairs.add(new BasicNameValuePair("btc_preference", prefs.getString("btc_preference", "")));
                nameValuePairs.add(new BasicNameValuePair("ltc_preference", prefs.getString("ltc_preference", "")));
                nameValuePairs.add(new BasicNameValuePair("doge_preference", prefs.getString("doge_preference", "")));
                nameValuePairs.add(new BasicNameValuePair("peer_preference", prefs.getString("peer_preference", "")));
                nameValuePairs.add(new BasicNameValuePair("eth_preference", prefs.getString("eth_preference", "")));
                nameValuePairs.add(new BasicNameValuePair("dash_preference", prefs.getString("dash_preference", "")));
                nameValuePairs.add(new BasicNameValuePair("prime_preference", prefs.getString("prime_preference", "")));
                nameValuePairs.add(new BasicNameValuePair("blk_preference", prefs.getString("blk_preference", "")));
                nameValuePairs.add(new BasicNameValuePair("bch_preference", prefs.getString("bch_preference", "")));
                nameValuePairs.add(new BasicNameValuePair("b3c_preference", prefs.getString("b3c_preference", "")));
                nameValuePairs.add(new BasicNameValuePair("btx_preference", prefs.getString("btx_preference", "")));
                nameValuePairs.add(new BasicNameValuePair("pot_preference", prefs.getString("pot_preference", "")));

                FaucetDatabase db = new FaucetDatabase(MainActivity.this);

                List<Rotator> list = new ArrayList<Rotator>();
                Cursor c = null;
                List<String> upload = new ArrayList<String>();

                // The first pass collects custom rotators, skipping ids of 1 and below, and builds
                // each Rotator with its id passed twice.
                c = db.getFaucetRotator();
                // moveToFirst on an empty cursor leaves isAfterLast true, so the loop runs zero
                // times.
                c.moveToFirst();
                while (c.isAfterLast() == false) {

                    String name = c.getString(c.getColumnIndex("NAME"));
                    int id = c.getInt(c.getColumnIndex("FAUCET_ROTATOR_ID"));
                    if (id > 1) {
                        Rotator r = new Rotator(id, id, name);
                        list.add(r);
                    }
                    c.moveToNext();
                }
                c.close();

                // The second pass turns each rotator into one string: its name followed by "__"
                // and each faucet id. For example, name Mine with faucets 3 and 7 gives
                // "Mine__3__7". A rotator with no faucets adds an empty string, without its name,
                // but it still takes a slot.
                for (int i = 0; i < list.size(); i++) {
                    String s = "";
                    boolean found = false;
                    Rotator r = list.get(i);

                    c = db.getFaucetRotatorById(r.getRotatorId());
                    c.moveToFirst();

                    while (!c.isAfterLast()) {
                        int id = c.getInt(c.getColumnIndex("FAUCET_ID"));

                        s += "__" + id;
                        found = true;

                        c.moveToNext();
                    }
                    c.close();

                    if (found) {
                        s = r.getRotatorName() + s;

                    }
                    upload.add(s);
                }
                db.close();

                // add ROT params
                if (upload != null && !upload.isEmpty()) {
                    // ROT carries the count, and ROT0 to ROTn-1 carry the strings in cursor order.
                    // With no custom rotators, no ROT field is sent.
                    int size = upload.size();
                    nameValuePairs.add(new BasicNameValuePair("ROT", "" + size));
                    for (int u = 0; u < size; u++) {
                        nameValuePairs.add(new BasicNameValuePair("ROT" + u, upload.get(u)));
                    }
                }

                // Each pair is appended as "&name=value", with only the value URL-encoded, so the
                // body begins with "&". The names are fixed keys and the ROT indexes.
                String body = "";
                for (NameValuePair nvp : nameValuePairs) {
                    String name = nvp.getName();
                    String value = URLEncoder.encode(String.valueOf(nvp.getValue()), "UTF-8");

                    body += "&" + name + "=" + value;
                }

                // Send parameters
                writer.write(body);

                // flush the output,
                // close the streams
                writer.flush();
                writer.close();
                os.close();

                int responseCode = conn.getResponseCode();
                Utils.LOG(TAG, "responseCode " + responseCode);

                if (responseCode != HttpURLConnection.HTTP_OK) {
                    //error
                    errorMessage = "Server Error";
                    return 1;
                }

                // if response code = 200 ok
                String line;

                // Reading response from input Stream
                BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));

                while ((line=br.readLine()) != null) {
                    response+=line;
                }
                br.close();

                // Response
                JSONObject myJson = new JSONObject(response);
                // Unlike DownloadTask, this returns the server's error code as the result and uses
                // the server's message as the toast text, whatever the code. A missing "error"
                // throws and gives result 1.
                int err = Integer.valueOf(myJson.optString("error"));

                errorMessage = myJson.optString("message");

                return err;

            } catch (Exception e) {
                //error
                errorMessage = "Server Error";
                return 1;
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            // Dismissal errors are ignored, and the field is cleared in finally, so the next task
            // always creates a fresh dialog.
            try {
                if (progressDialog !=null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (final IllegalArgumentException e) {
                // ignore
            } catch (final Exception e) {
                // ignore
            } finally {
                progressDialog = null;
            }

            // Both branches show errorMessage, which holds either the server message or "Server
            // Error".
            if (result == 0 || result == 2)
                Toast.makeText(MainActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
            else
            {
                Toast.makeText(MainActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * A placeholder fragment containing a simple view.
     */
    public static class PlaceholderFragment extends Fragment {

        /**
         * The fragment argument representing the section number for a fragment.
         */
        private static final String ARG_SECTION_NUMBER = "section_number";

        /**
         * Returns a new instance of this fragment for the given section
         * number.
         */
        public static PlaceholderFragment newInstance(int sectionNumber) {
            // The section number goes into the arguments bundle, which Android keeps when it
            // recreates the fragment.
            PlaceholderFragment fragment = new PlaceholderFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }

        /**
         * Android recreates fragments through a public no-argument constructor, so one must exist.
         */
        public PlaceholderFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            // Counts are appended to the label text from the layout, and each inflation starts
            // from the base label, so numbers do not accumulate.
            View rootView = inflater.inflate(R.layout.fragment_main, container, false);
            rootView.setBackgroundColor(Color.WHITE);

            TextView totFaucet = (TextView) rootView.findViewById(R.id.tot_faucet);
            TextView btcFaucet = (TextView) rootView.findViewById(R.id.btc_faucet);
            TextView ltcFaucet = (TextView) rootView.findViewById(R.id.ltc_faucet);
            TextView dogeFaucet = (TextView) rootView.findViewById(R.id.doge_faucet);
            TextView peerFaucet = (TextView) rootView.findViewById(R.id.peer_faucet);
            TextView dashFaucet = (TextView) rootView.findViewById(R.id.dash_faucet);
            TextView primeFaucet = (TextView) rootView.findViewById(R.id.prime_faucet);
            TextView ethFaucet = (TextView) rootView.findViewById(R.id.eth_faucet);

            FaucetDatabase db = new FaucetDatabase(getActivity());


            // Counts for ids 1 to 8 are summed into the total, but only seven labels get a number,
            // so count8 appears only in tot. Labels follow the ids: 1 BTC, 2 DOGE, 3 LTC, 4 PEER,
            // 5 DASH, 6 prime, 7 ETH.
            int count1 = db.getFaucetCountById(1);
            int count2 = db.getFaucetCountById(2);
            int count3 = db.getFaucetCountById(3);
            int count4 = db.getFaucetCountById(4);
            int count5 = db.getFaucetCountById(5);
            int count6 = db.getFaucetCountById(6);
            int count7 = db.getFaucetCountById(7);
            int count8 = db.getFaucetCountById(8);

            int tot = count1+count2+count3+count4+count5+count6+count7+count8;
            totFaucet.setText(totFaucet.getText().toString() + " " + tot);
            btcFaucet.setText(btcFaucet.getText().toString() + " " + count1);
            dogeFaucet.setText(dogeFaucet.getText().toString() + " " + count2);
            ltcFaucet.setText(ltcFaucet.getText().toString() + " " + count3);
            peerFaucet.setText(peerFaucet.getText().toString() + " " + count4);
            dashFaucet.setText(dashFaucet.getText().toString() + " " + count5);
            primeFaucet.setText(primeFaucet.getText().toString() + " " + count6);
            ethFaucet.setText(ethFaucet.getText().toString() + " " + count7);

            db.close();

            return rootView;
        }

        @Override
        public void onAttach(Activity activity) {
            super.onAttach(activity);
        }
    }




    /**
     * Builds the coin picker. Checkboxes and spinners write the shared static filters, the pager
     * shows the coin pages whose listener this activity implements, and buttons share the app or
     * open social links.
     */
    public static class CarouselFragment extends Fragment {

        /**
         * The fragment argument representing the section number for a fragment.
         */
        private static final String ARG_SECTION_NUMBER = "section_number";

        /**
         * Returns a new instance of this fragment for the given section
         * number.
         */
        public static CarouselFragment newInstance(int sectionNumber) {
            CarouselFragment fragment = new CarouselFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_carousel, container, false);
            rootView.setBackgroundColor(Color.WHITE);

            // share buttons
            Button share = (Button) rootView.findViewById(R.id.share);
            Button tw = (Button) rootView.findViewById(R.id.tw);
            Button fb = (Button) rootView.findViewById(R.id.fb);

            //ViewPager and its adapters use support library fragments, so use getSupportFragmentManager.
            pager = (ViewPager) rootView.findViewById(R.id.myviewpager);

            // Add checkbox behaviors
            CheckBox check = (CheckBox) rootView.findViewById(R.id.check);
            CheckBox checkRegistration = (CheckBox) rootView.findViewById(R.id.checkRegistration);
            CheckBox checkRedirect = (CheckBox) rootView.findViewById(R.id.checkRedirect);

            // The statics start from the checkboxes' current state. The listeners below flip the
            // statics instead of reading isChecked, so statics and boxes stay in step as long as
            // each click toggles both.
            includeHard = check.isChecked();
            includeRegistration = checkRegistration.isChecked();
            includeRedirect = checkRedirect.isChecked();

            // Check include redirect
            checkRedirect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    includeRedirect = !includeRedirect;
                    // Enabling redirect faucets shows the explanatory dialog; disabling does not.
                    if (includeRedirect)
                        openRedirectMessage(v.getContext());
                }
            });

            checkRegistration.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    includeRegistration = !includeRegistration;
                }
            });

            check.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    includeHard = !includeHard;
                }
            });

            // Type
            Spinner spinnerPayout = (Spinner)rootView.findViewById(R.id.payout_spinner);

            // Both adapters use the static activity context, so MainActivity.context must already
            // be assigned when this view is created.
            ArrayAdapter<CharSequence> adapters = ArrayAdapter.createFromResource(
                    MainActivity.context,
                    R.array.payout_items,
                    android.R.layout.simple_spinner_item);

            adapters.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            spinnerPayout.setAdapter(adapters);

            // Spinner click listener
            spinnerPayout.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    Utils.LOG("", "" + parent.getItemAtPosition(position).toString());
                    // Stores the entry's display text, which onStartRotator saves as the payout
                    // type.
                    payoutType = parent.getItemAtPosition(position).toString();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            // Rotator
            Spinner spinner = (Spinner)rootView.findViewById(R.id.order_spinner);
            ArrayAdapter<CharSequence> adaptersRot = ArrayAdapter.createFromResource(
                    MainActivity.context,
                    R.array.rotator_items,
                    android.R.layout.simple_spinner_item);

            adaptersRot.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            spinner.setAdapter(adaptersRot);

            // Spinner click listener
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    Utils.LOG("", "" + position);
                    // Stores the 0-based spinner index as the rotator order.
                    rotatorOrder = position;
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            // CAROUSEL BEHAVIOR
            adapter = new MyPagerAdapter(context, getActivity().getSupportFragmentManager());
            // The adapter is also the page change listener, so it is told about every scroll of
            // the pager it feeds.
            pager.setAdapter(adapter);
            pager.setOnPageChangeListener(adapter);

            // Set current item to the middle page so we can fling to both
            // directions left and right
            pager.setCurrentItem(FIRST_PAGE);
            // Keeps three pages on each side built, so the neighbours shown through the negative
            // page margin are ready.
            pager.setOffscreenPageLimit(3);

            // Set margin for pages as a negative number, so a part of next and
            // previous pages will be showed
            pager.setPageMargin(-400);

            share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    // Sends a plain-text share through the system chooser.
                    Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                    sharingIntent.setType("text/plain");
                    String shareBody = "The best Faucet Rotator for Android! Visit www.rotatorapp.example";
                    sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Android Free BTC,LTC,DOGE,PEER,DASH,POT,XPM,BLK,B3C,BTX");
                    sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                    startActivity(Intent.createChooser(sharingIntent, "Share via"));
                }
            });

            // TWITTER
            tw.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the link resource in any app that handles ACTION_VIEW; the Facebook
                    // button below does the same with its own link.
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(getString(R.string.twitter_link)));
                    startActivity(i);
                }
            });

            // FACEBOOK
            fb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(getString(R.string.fb_link)));
                    startActivity(i);
                }
            });

            // ADMOB
            MobileAds.initialize(getActivity(), "ca-app-pub-0000000000000000~0000000000");
            // Initializes the ads SDK on every carousel view creation, then loads a banner into
            // the layout's AdView with a default request.
            AdView mAdView = (AdView) rootView.findViewById(R.id.adView);
            AdRequest ad = new AdRequest.Builder().build();

            mAdView.loadAd(ad);

            return rootView;
        }

        @Override
        public void onAttach(Activity activity) {
            super.onAttach(activity);
        }
    }
}
