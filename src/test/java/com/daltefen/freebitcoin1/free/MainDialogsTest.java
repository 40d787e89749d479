/*
 * Drives MainActivity under Robolectric to check the dialogs it shows on start and the carousel's
 * controls. Tests seed the FAUCET table through AppTestSupport.sql and preferences through
 * prefs(), start the activity, and call idle() after each tap so that posted work and dialogs
 * settle before the asserts run. Which start dialog appears depends on preferences:
 * last_app_version chooses between the welcome and the change log, and install_date in the
 * RateThisApp file, together with repeated launches, decides the rate prompt. Asserts read
 * ShadowDialog.getLatestDialog right after an action, so they assume the newest dialog is the one
 * that action opened.
 */
package com.daltefen.freebitcoin1.free;

import static com.daltefen.freebitcoin1.free.AppTestSupport.idle;
import static com.daltefen.freebitcoin1.free.AppTestSupport.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.daltefen.freebitcoin1.free.utils.PreferencesHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

/** The main screen: start dialogs (welcome, change log on a new version, rate), filters, links. */
@RunWith(RobolectricTestRunner.class)
public class MainDialogsTest {

    /**
     * Milliseconds in one day, used to backdate install_date; for example 6 * DAY is 518400000.
     * The 24L keeps the whole product in long.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Runs AsyncTask background work inline on the calling thread, so database loads started
        // by the activity are done when the later idle() runs their main-thread callbacks.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /**
     * Collects, depth first, the text of every TextView under v into out, so the change-log dialog
     * can be checked by the strings it shows anywhere in its window.
     */
    private static void texts(View v, List<String> out) {
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
        }
    }

    @Test
    public void carouselFiltersReachTheRotatorAndLinksOpen() {
        // Three coin-2 faucets that differ in payout type, redirect flag and MIN_GAIN (30, 20,
        // 10), so the filters can be seen to keep Hub and Away and drop Direct.
        AppTestSupport.sql("INSERT INTO FAUCET (FAUCET_ID, FAUCET_NAME, FAUCET_URL, FAUCET_TYPE_ID, PAYOUT_TYPE, "
                + "REDIR_ALLOW, MIN_GAIN) VALUES (1,'Hub','http://hub.example/',2,'FaucetHub','0',30), "
                + "(2,'Direct','http://direct.example/',2,'Direct','0',20), (3,'Away','http://away.example/',2,'FaucetHub','1',10);");
        // Coin 2 needs a stored wallet; otherwise its carousel button shows a no-wallet dialog
        // instead of opening the rotator, as RotatorTest checks for coin 4.
        prefs().edit().putString("ltc_preference", "LTCwallet").commit();
        MainActivity main = AppTestSupport.startMain();
        // c is the carousel fragment's view in R.id.container once the activity has started.
        View c = main.getSupportFragmentManager().findFragmentById(R.id.container).getView();

        // Ticking "redirect" shows its notice; the payout spinner keeps the shown text
        c.findViewById(R.id.checkRedirect).performClick();
        // Lets the redirect notice dialog show before it is read as the latest dialog.
        idle();
        assertEquals(app.getString(R.string.faucet_redir_message),
                ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString());
        ((android.widget.Spinner) c.findViewById(R.id.payout_spinner)).setSelection(1);
        // Payout spinner position 1 is the second payout text; the save below must store that
        // text.
        idle();

        // The LiteCoin page's button saves the filters, and the rotator offers the FaucetHub ones
        MainActivity.pager.setCurrentItem(MainActivity.FIRST_PAGE + 2, false);
        idle();
        // Page FIRST_PAGE + 2 is the coin-2 page, and its fragment is found by the pager adapter's
        // "android:switcher:<pager id>:<position>" tag.
        main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.myviewpager + ":"
                + (MainActivity.FIRST_PAGE + 2)).getView().findViewById(R.id.content).performClick();
        idle();
        // The payout filter is stored as the spinner's shown text rather than its index, and the
        // ticked box as true; with both filters, the rotator opens on Hub, the one with the larger
        // MIN_GAIN.
        assertEquals("FaucetHub", PreferencesHelper.getPayoutType(main));
        assertTrue(PreferencesHelper.isIncludeRedirect(main));
        assertEquals("Hub", main.getSupportActionBar().getTitle().toString());
        main.getSupportFragmentManager().findFragmentById(R.id.container).getView()
                .findViewById(R.id.rotator_next).performClick();
        idle();
        // Next moves to Away, so Direct was filtered out by payout type and the redirect faucet
        // was kept.
        assertEquals("Away", main.getSupportActionBar().getTitle().toString());

        // Share, Twitter and Facebook
        main.onNavigationDrawerItemSelected(null);
        // A null drawer item brings the carousel back, and its view is looked up again because the
        // old c belongs to the replaced fragment.
        idle();
        c = main.getSupportFragmentManager().findFragmentById(R.id.container).getView();
        c.findViewById(R.id.share).performClick();
        // Each getNextStartedActivity call takes one intent off the queue, so each assert must
        // follow its own click in this order.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(main).getNextStartedActivity().getAction());
        c.findViewById(R.id.tw).performClick();
        assertEquals(app.getString(R.string.twitter_link), shadowOf(main).getNextStartedActivity().getDataString());
        c.findViewById(R.id.fb).performClick();
        assertEquals(app.getString(R.string.fb_link), shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void firstStartWelcomeOkOpensFaucetHub() {
        // No last_app_version is stored, so this start counts as the first and the welcome dialog
        // shows.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        MaterialDialog welcome = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(welcome.isShowing());
        assertEquals(app.getString(R.string.first_time_title), welcome.getTitleView().getText().toString());
        welcome.getActionButton(DialogAction.POSITIVE).performClick();
        idle();
        Intent link = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        // The positive button opened a browser view intent on the faucethub_link string.
        assertEquals(app.getString(R.string.faucethub_link), link.getDataString());
    }

    @Test
    public void newVersionShowsChangeLogAndUnhidesFaucetsOnce() {
        // Version 0 differs from the manifest's version code 1, so this launch is treated as a new
        // version.
        prefs().edit().putInt("last_app_version", 0).commit();
        // Faucet "7" is hidden first so the launch can be seen to clear the hidden set.
        PreferencesHelper.saveHideFaucet(app, "7");
        assertTrue(PreferencesHelper.isFaucetHidden(app, "7"));

        Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        Dialog log = ShadowDialog.getLatestDialog();
        // The change log is a support AlertDialog, not the MaterialDialog used for the welcome, so
        // its text is gathered by walking its window.
        assertTrue(log instanceof android.support.v7.app.AlertDialog);
        assertTrue(log.isShowing());
        List<String> shown = new ArrayList<String>();
        texts(log.getWindow().getDecorView(), shown);
        assertTrue(shown.contains(app.getString(R.string.change_log_title)));
        assertTrue(shown.contains("Version 1.0"));
        assertTrue(shown.contains("Scan a wallet address from a QR code"));
        assertFalse(PreferencesHelper.isFaucetHidden(app, "7"));

        // The same version again: no dialog.
        PreferencesHelper.saveHideFaucet(app, "7");
        Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        // The latest dialog is still the same object, so the second launch created no dialog.
        assertTrue(ShadowDialog.getLatestDialog() == log);
        assertTrue(PreferencesHelper.isFaucetHidden(app, "7"));
    }

    @Test
    public void rateDialogAfterFiveLaunchesOverSevenDaysAndNotBefore() {
        // The rate prompt keeps its own preferences file, separate from prefs(), and its
        // install_date sets how old the install looks.
        SharedPreferences rate = app.getSharedPreferences("RateThisApp", Context.MODE_PRIVATE);
        long now = System.currentTimeMillis();
        // Six days since install: five launches ask nothing.
        rate.edit().putLong("install_date", now - 6 * DAY).commit();
        ActivityController<MainActivity> c = null;
        for (int launch = 1; launch <= 5; launch++) {
            c = relaunch(c);
            // No alert dialog of any kind may appear; relaunch stores version 1, which also keeps
            // the change log away.
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
        }
        // Ends the first activity before the second phase builds a new one.
        c.pause().stop().destroy();

        // Eight days since install: the fifth launch asks, the fourth does not.
        rate.edit().clear().putLong("install_date", now - 8 * DAY).commit();
        c = null;
        for (int launch = 1; launch <= 4; launch++) {
            c = relaunch(c);
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
        }
        // The fifth launch, with the age limit passed, shows the prompt.
        relaunch(c);
        ShadowAlertDialog asked = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Rate this app", asked.getTitle().toString());
    }

    /** A user launch: the first creates the main screen, later ones bring it back (restart runs onStart). */
    private static ActivityController<MainActivity> relaunch(ActivityController<MainActivity> c) {
        // First launch stores version 1 so neither the welcome nor the change log becomes the
        // latest alert dialog, then builds and resumes the activity.
        if (c == null) {
            prefs().edit().putInt("last_app_version", 1).commit();
            c = Robolectric.buildActivity(MainActivity.class).setup();
        } else {
            // Later launches reuse the same activity through stop and restart, so onStart and
            // onResume run again as when the user returns.
            c.pause().stop().restart().resume();
        }
        idle();
        return c;
    }
}
