/*
 * Drives the About screen under Robolectric: it opens InfoFragment from the main screen's drawer,
 * then taps its list entries by key and checks what each one opens. The executor override makes
 * the app's AsyncTask work finish on the calling thread, and idle() drains the main looper so the
 * change log's rows exist before they are counted. Each link tap is read back with
 * getNextStartedActivity, which removes that intent, so the loop checks exactly one intent per
 * tap, in order.
 */
package com.daltefen.freebitcoin1.free;

import static com.daltefen.freebitcoin1.free.AppTestSupport.idle;
import static com.daltefen.freebitcoin1.free.AppTestSupport.startMain;
import static com.daltefen.freebitcoin1.free.SettingsTest.drawer;
import static com.daltefen.freebitcoin1.free.SettingsTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import it.gmariotti.changelibs.library.view.ChangeLogRecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** About: InfoFragment from the drawer, its change log, links and tour. */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    @Test
    public void aboutFromDrawerOpensChangeLogLinksAndTour() {
        // Without this, AsyncTask work would stay queued and the dialog's list could be read
        // before it is filled.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        MainActivity main = startMain();
        drawer(main, main.getString(R.string.menu_about));
        // findFragmentByTag returns null while the drawer's transaction is still pending, so it is
        // committed first.
        main.getFragmentManager().executePendingTransactions();
        InfoFragment info = (InfoFragment) main.getFragmentManager().findFragmentByTag("InfoFragment");
        ListView list = (ListView) info.getView().findViewById(android.R.id.list);

        // The change log dialog lists the version header and its three entries
        tap(list, "changelog");
        ChangeLogRecyclerView log = (ChangeLogRecyclerView) ShadowDialog.getLatestDialog()
                .findViewById(R.id.change_log_view);
        // The recycler's adapter count is read only after the main looper has run the posted work.
        idle();
        assertEquals(4, log.getAdapter().getItemCount());

        String[][] links = {{"forum", main.getString(R.string.forum_link)},
                {"web", main.getString(R.string.web_link)}, {"market", main.getString(R.string.store_link)}};
        // Each pair is a list key and the string resource its VIEW intent must carry as data.
        for (String[] l : links) {
            tap(list, l[0]);
            Intent i = shadowOf(main).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, i.getAction());
            assertEquals(l[1], i.getDataString());
        }

        // The tour: the splash screen, told it comes from About
        tap(list, "tour");
        Intent tour = shadowOf(main).getNextStartedActivity();
        assertEquals(SplashscreenActivity.class.getName(), tour.getComponent().getClassName());
        // The false default makes the check fail when the extra is absent, not only when it is
        // false.
        assertTrue(tour.getBooleanExtra("FROM_INFO", false));
    }
}
