/*
 * Drives WebViewTurboFragment, the faucet rotator, through the taps a user makes and checks which
 * faucet it shows, what it loads and what it writes back. setUp stores LTC, DOGE and BTC wallets
 * and seeds five faucets plus a three-entry rotator map, so every test starts from the same rows.
 * openCoin and fromCarousel reach the rotator through the carousel, rotation collects titles by
 * pressing Next until the none-left line shows, and query reads single values back from the
 * database. Page callbacks are tested by calling the WebView's client directly with a
 * RecordingWebView that captures the scripts the client loads.
 */
package com.daltefen.freebitcoin1.free;

import static org.junit.Assert.*;
import static com.daltefen.freebitcoin1.free.AppTestSupport.idle;
import static com.daltefen.freebitcoin1.free.AppTestSupport.sql;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.support.v4.app.Fragment;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.daltefen.freebitcoin1.free.dto.LeftMenu;
import com.daltefen.freebitcoin1.free.utils.Constant;
import com.daltefen.freebitcoin1.free.utils.PreferencesHelper;
import com.daltefen.freebitcoin1.free.utils.config.ConfigDatabase;

import java.util.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The rotator (WebViewTurboFragment) opened from the carousel, the drawer and the TOP rotator.
 * Coin 2 faucets: Alpha (best payout, oldest, submit button, custom JS), Beta (hard, newest),
 * Gamma, and Delta (claimed just now, so never ready). Rotator 1 maps Gamma, DogeOne, Alpha.
 */
@RunWith(RobolectricTestRunner.class)
public class RotatorTest {

    /**
     * Column list shared by the seed inserts; every value tuple must follow this order, ending
     * with PAYOUT_TYPE.
     */
    private static final String COLS = "INSERT INTO FAUCET (FAUCET_ID, FAUCET_NAME, FAUCET_URL, "
            + "FAUCET_DESCRIPTION, FAUCET_TYPE_ID, MIN_GAIN, CREATION_DATE, TIMER, LAST_CLAIM, HARD, "
            + "CUSTOM, CUSTOM_JS, SUBMIT_BUTTON, PAYOUT_TYPE) VALUES ";

    private Context ctx;
    private MainActivity activity;

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
        // Version 1 keeps the start dialogs away; the wallets let coins 2 and 3 open the rotator,
        // and coin 4 is left without one.
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putInt("last_app_version", 1)
                .putString("ltc_preference", "LTCwallet1").putString("doge_preference", "DOGEwallet1")
                .putString("btc_preference", "BTCwallet1").commit();
        // Alpha has MIN_GAIN 50, CREATION_DATE 1, CUSTOM_JS and SUBMIT_BUTTON '1'; Beta is HARD
        // with creation 3; Gamma has creation 2. Delta has the top MIN_GAIN of 60 but never shows,
        // since LAST_CLAIM is now and TIMER is 60. DogeOne is coin 3, and the map lists 103, 105,
        // 101.
        sql(COLS + "(101,'Alpha','http://alpha.example/','Alpha tip',2,50,1,60,'0','false','true','customAlpha();','1','Direct');",
                COLS + "(102,'Beta','http://beta.example/','',2,40,3,60,'0','true','false',null,'0','Direct');",
                COLS + "(103,'Gamma','http://gamma.example/',null,2,30,2,60,'0','false','false',null,'0','Direct');",
                COLS + "(104,'Delta','http://delta.example/','',2,60,4,60,'" + System.currentTimeMillis() + "','false','false',null,'0','Direct');",
                COLS + "(105,'DogeOne','http://doge.example/','',3,10,1,60,'0','false','false',null,'0','Direct');",
                "INSERT INTO FAUCET_ROTATOR_MAP (FAUCET_ROTATOR_ID, FAUCET_ID) VALUES (1,103), (1,105), (1,101);");
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
    }

    /** Taps the coin's button on its carousel page, as the user does. */
    private Fragment openCoin(int coin) {
        // Carousel pages are offset by FIRST_PAGE, so coin n is page FIRST_PAGE + n. The method
        // returns whatever is in the container after the tap: the rotator, or still the carousel
        // when the coin has no wallet.
        int page = MainActivity.FIRST_PAGE + coin;
        MainActivity.pager.setCurrentItem(page, false);
        idle();
        activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.myviewpager
                + ":" + page).getView().findViewById(R.id.content).performClick();
        idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private String title() {
        return activity.getSupportActionBar().getTitle().toString();
    }

    private WebView webView(WebViewTurboFragment f) {
        return (WebView) f.getView().findViewById(R.id.rotator_webview);
    }

    private void click(WebViewTurboFragment f, int id) {
        f.getView().findViewById(id).performClick();
        idle();
    }

    /** Titles shown by pressing Next until the "none left" line; timers are then reset. */
    private List<String> rotation(WebViewTurboFragment f) {
        List<String> names = new ArrayList<String>();
        // Each Next records a claim for the shown faucet, so one pass times out every ready faucet
        // and the none-left line appears, ending the loop.
        while (f.getView().findViewById(R.id.rotator_no_faucet).getVisibility() != View.VISIBLE) {
            names.add(title());
            click(f, R.id.rotator_next);
        }
        // Clears the claims this pass wrote so the next rotation starts from the same ready set;
        // 104 keeps its current claim so Delta stays out.
        sql("UPDATE FAUCET SET LAST_CLAIM='0' WHERE FAUCET_ID<>104;");
        return names;
    }

    /** Back to the carousel, order spinner at pos (0 payout, 1 new), hard box unticked if asked, coin 2. */
    private WebViewTurboFragment fromCarousel(int pos, boolean noHard) {
        // A null drawer item returns to the carousel, whose view is then looked up again.
        activity.onNavigationDrawerItemSelected(null);
        idle();
        View c = activity.getSupportFragmentManager().findFragmentById(R.id.container).getView();
        ((Spinner) c.findViewById(R.id.order_spinner)).setSelection(pos);
        CheckBox hard = (CheckBox) c.findViewById(R.id.check);
        // Taps only when the box state equals noHard, so afterwards the box is ticked exactly when
        // noHard is false; for example, ticked with noHard true becomes unticked.
        if (noHard == hard.isChecked()) hard.performClick();
        idle();
        return (WebViewTurboFragment) openCoin(2);
    }

    private String lastClaim(int id) {
        return query("SELECT LAST_CLAIM FROM FAUCET WHERE FAUCET_ID=" + id);
    }

    /**
     * Opens its own FaucetDatabase and returns column 0 of the first row, so the query must return
     * at least one row.
     */
    private String query(String q) {
        FaucetDatabase db = new FaucetDatabase(ctx);
        Cursor c = db.getReadableDatabase().rawQuery(q, null);
        c.moveToFirst();
        String s = c.getString(0);
        c.close();
        db.close();
        return s;
    }

    /** Records every script a page-finished call loads. */
    private static class RecordingWebView extends WebView {
        /**
         * loadUrl only records, so nothing is loaded and urls holds the exact javascript: URLs in
         * call order.
         */
        final List<String> urls = new ArrayList<String>();
        RecordingWebView(Context c) { super(c); }
        @Override public void loadUrl(String url) { urls.add(url); }
    }

    @Test
    public void j4_carouselCoinOpensRotatorOrNoWalletDialog() {
        // Coin 4 has no wallet: the dialog, and its OK opens Settings
        assertTrue(openCoin(4) instanceof MainActivity.CarouselFragment);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        idle();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), started.getComponent().getClassName());

        // Coin 2 has a wallet: the rotator on its first ready faucet
        WebViewTurboFragment f = (WebViewTurboFragment) openCoin(2);
        // Alpha leads as the ready coin-2 faucet with the highest MIN_GAIN, and its URL is loaded
        // into the rotator's WebView.
        assertEquals("Alpha", title());
        assertEquals("http://alpha.example/", shadowOf(webView(f)).getLastLoadedUrl());
    }

    @Test
    public void j5_pageFinishedRunsWalletScriptsAndControls() {
        WebViewTurboFragment f = (WebViewTurboFragment) openCoin(2);
        WebView web = webView(f);
        // The client is taken from the shadow so its callbacks can be called with the recording
        // view instead of the real one.
        WebViewClient client = shadowOf(web).getWebViewClient();
        RecordingWebView rec = new RecordingWebView(activity);
        View progress = f.getView().findViewById(R.id.rotator_progress);
        client.onPageStarted(rec, "http://alpha.example/", null);
        // The progress bar stays GONE until the progress preference is turned on; the same
        // callback then shows it.
        assertEquals(View.GONE, progress.getVisibility());
        PreferencesHelper.setProgressWebview(ctx, true);
        client.onPageStarted(rec, "http://alpha.example/", null);
        assertEquals(View.VISIBLE, progress.getVisibility());
        client.onPageFinished(rec, "http://alpha.example/");
        // On finish the client loads three scripts in this order: the form filler with the coin-2
        // wallet, the ad removal script, then Alpha's CUSTOM_JS.
        assertEquals(Arrays.asList("javascript:" + Constant.getEditPage("LTCwallet1"),
                "javascript:" + Constant.adremoval, "javascript:customAlpha();"), rec.urls);

        // Enter is shown for a SUBMIT_BUTTON faucet and submits its form
        assertEquals(View.VISIBLE, f.getView().findViewById(R.id.rotator_enter).getVisibility());
        click(f, R.id.rotator_enter);
        // Enter loads Constant.submit into the rotator's real WebView, not the recording one.
        assertEquals("javascript:" + Constant.submit, shadowOf(web).getLastLoadedUrl());

        // The tip item shows the description
        shadowOf(activity).clickMenuItem(R.id.tip_menu);
        idle();
        MaterialDialog tip = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Alpha tip", tip.getContentView().getText().toString());

        // Banned resources get an empty answer, others load
        ConfigDatabase.getInstance(ctx).addBannedRes("ads.example");
        assertNotNull(client.shouldInterceptRequest(web, "http://ads.example/a.js"));
        assertNull(client.shouldInterceptRequest(web, "http://alpha.example/a.js"));

        // Beta: no custom JS, no Enter
        click(f, R.id.rotator_next);
        rec.urls.clear();
        client.onPageFinished(rec, "http://beta.example/");
        // Only the wallet and ad removal scripts run, with no custom script.
        assertEquals(2, rec.urls.size());
        assertEquals(View.GONE, f.getView().findViewById(R.id.rotator_enter).getVisibility());
    }

    @Test
    public void nextRecordsClaimAndHideSkips() {
        WebViewTurboFragment f = (WebViewTurboFragment) openCoin(2);
        // Alpha's claim starts at '0'; Next writes a non-zero time before moving on.
        assertEquals("0", lastClaim(101));
        click(f, R.id.rotator_next);
        assertNotEquals("0", lastClaim(101));
        assertEquals("Beta", title());
        assertEquals("http://beta.example/", shadowOf(webView(f)).getLastLoadedUrl());

        // Hide Beta: it keeps its timer, but a recreated rotator skips both
        click(f, R.id.rotator_hide);
        assertEquals("Gamma", title());
        assertEquals("0", lastClaim(102));
        // Reopening builds a new rotator: Alpha was claimed and Beta is hidden, so only Gamma is
        // left.
        f = (WebViewTurboFragment) openCoin(2);
        assertEquals(Arrays.asList("Gamma"), rotation(f));
        TextView none = (TextView) f.getView().findViewById(R.id.rotator_no_faucet);
        assertEquals(activity.getString(R.string.rotator_no_faucet), none.getText().toString());
    }

    @Test
    public void orderAndFiltersChangeRotation() {
        // By payout the order follows MIN_GAIN 50, 40, 30; by newest it follows CREATION_DATE 3,
        // 2, 1; unticking hard drops Beta.
        assertEquals(Arrays.asList("Alpha", "Beta", "Gamma"), rotation(fromCarousel(0, false)));
        assertEquals(Arrays.asList("Beta", "Gamma", "Alpha"), rotation(fromCarousel(1, false)));
        assertEquals(Arrays.asList("Alpha", "Gamma"), rotation(fromCarousel(0, true)));

        // From the drawer no filter applies: the hard faucet is back
        ListView list = (ListView) activity.findViewById(R.id.left_menu_list);
        // Clicks every row titled Litecoin rotator; the drawer opens coin 2 without the carousel
        // filters.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if ("Litecoin rotator".equals(((LeftMenu) list.getItemAtPosition(i)).getTitle())) {
                list.performItemClick(null, i, list.getItemIdAtPosition(i));
            }
        }
        idle();
        WebViewTurboFragment f = (WebViewTurboFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.container);
        assertTrue(rotation(f).contains("Beta"));
    }

    @Test
    public void customRotatorFollowsMapAndRemoveDropsCurrent() {
        // Carousel page 0 opens rotator 1, which follows the map order Gamma, DogeOne, Alpha
        // instead of sorting by payout.
        WebViewTurboFragment f = (WebViewTurboFragment) openCoin(0);
        assertEquals("Gamma", title());
        click(f, R.id.rotator_next);
        assertEquals("DogeOne", title());

        // DogeOne is a coin 3 faucet: the DOGE wallet is filled in
        RecordingWebView rec = new RecordingWebView(activity);
        // DogeOne is coin 3, so the first script carries the DOGE wallet, not the LTC one.
        shadowOf(webView(f)).getWebViewClient().onPageFinished(rec, "http://doge.example/");
        assertTrue(rec.urls.get(0).contains("DOGEwallet1"));
        assertFalse(rec.urls.get(0).contains("LTCwallet1"));

        // Remove drops the current faucet, DogeOne, from the map and shows the next entry.
        shadowOf(activity).clickMenuItem(R.id.remove_faucet_rotator);
        idle();
        assertEquals("Alpha", title());
        // group_concat over the map ordered by SEQUENCE gives "103;101;": DogeOne's row is gone
        // and the other two keep their order.
        assertEquals("103;101;", query("SELECT group_concat(FAUCET_ID || ';', '') FROM "
                + "(SELECT FAUCET_ID FROM FAUCET_ROTATOR_MAP WHERE FAUCET_ROTATOR_ID=1 ORDER BY SEQUENCE)"));

        // Add opens AddFaucet for rotator 1 and the current faucet's coin
        shadowOf(activity).clickMenuItem(R.id.add_faucet_rotator);
        Intent add = shadowOf(activity).getNextStartedActivity();
        assertEquals(AddFaucet.class.getName(), add.getComponent().getClassName());
        assertEquals(1, add.getIntExtra("ROTATOR_ID", -1));
        // FAUCET_TYPE is the coin of the current faucet, Alpha's 2, not the 3 of the removed
        // DogeOne.
        assertEquals(2, add.getIntExtra("FAUCET_TYPE", -1));
    }
}
