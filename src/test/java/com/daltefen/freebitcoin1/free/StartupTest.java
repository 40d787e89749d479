package com.daltefen.freebitcoin1.free;

import static com.daltefen.freebitcoin1.free.AppTestSupport.idle;
import static com.daltefen.freebitcoin1.free.AppTestSupport.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.daltefen.freebitcoin1.free.utils.config.ConfigDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import webservice.FaucetWebService;

/** Start-up sync from the launcher intent against the web-service stand-in, and its rules. */
@RunWith(RobolectricTestRunner.class)
public class StartupTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private FaucetWebService server;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.resetConfigDatabase();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void tearDown() {
        if (server != null) server.stop();
    }

    private SplashscreenActivity launch() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        SplashscreenActivity splash = Robolectric.buildActivity(SplashscreenActivity.class, launcher).setup().get();
        idle();
        return splash;
    }

    private static void assertWentToMain(SplashscreenActivity splash) {
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void firstLaunchSyncsWithServerStaysForTourThenShowsCarouselCounts() {
        server = AppTestSupport.startServer();
        SplashscreenActivity splash = launch();

        // The first start stays on the splash for the tour.
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(splash.isFinishing());

        FaucetDatabase db = new FaucetDatabase(app);
        assertEquals(5, db.getFaucetCountById(1));
        assertEquals(4, db.getFaucetCountById(12));
        assertEquals(4, db.getNewsCount());
        assertEquals(6, db.getFaucetRotatorById(1).getCount());
        assertEquals("4", prefs().getString("potCount", null));
        ConfigDatabase config = ConfigDatabase.getInstance(app);
        assertEquals("5", config.getConfig("LOAD_AD_EVERY"));
        assertEquals(Arrays.asList("adserver.example.test/", "popads.example.test", "/banner/popup.js"),
                config.getBannedRes());

        // Back leaves the tour for the main screen: TOP and the 12 coins with their counts.
        splash.onBackPressed();
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                shadowOf(splash).getNextStartedActivity()).setup().get();
        idle();
        List<String> pages = new ArrayList<String>();
        for (int i = 0; i < MainActivity.PAGES; i++) {
            int position = MainActivity.FIRST_PAGE + i;
            MainActivity.pager.setCurrentItem(position, false);
            idle();
            android.support.v4.app.Fragment f = main.getSupportFragmentManager()
                    .findFragmentByTag("android:switcher:" + R.id.myviewpager + ":" + position);
            pages.add(((TextView) f.getView().findViewById(R.id.text)).getText() + " "
                    + ((TextView) f.getView().findViewById(R.id.textc)).getText());
        }
        assertEquals(Arrays.asList("TOP Rotator ", "BitCoin 5", "LiteCoin 4", "DogeCoin 4", "PeerCoin 3",
                "DashCoin 3", "PrimeCoin 3", "Ethereum 3", "Blackcoin 0", "BitcoinCash 0", "B3Coin 0",
                "BitCore 0", "POTCoin 4"), pages);
    }

    @Test
    public void launchWithinThreeHoursSkipsUpdateAndGoesStraightOn() {
        server = AppTestSupport.startServer();
        long now = System.currentTimeMillis();
        prefs().edit().putBoolean("tour_viewed", true)
                .putLong("ws_update_time_long", now - 179 * 60000L).commit();
        FaucetDatabase db = new FaucetDatabase(app);

        assertWentToMain(launch());
        assertEquals(0, db.getFaucetCountById(1));
        assertEquals(0, db.getNewsCount());

        // Three hours after the last update the next launch updates again.
        prefs().edit().putLong("ws_update_time_long", now - 181 * 60000L).commit();
        assertWentToMain(launch());
        assertEquals(5, db.getFaucetCountById(1));
        assertEquals(4, db.getNewsCount());
        assertTrue(prefs().getLong("ws_update_time_long", 0) >= now);

        // A claim made in the rotator (its Next) outlives the next sync.
        db.updateFaucetTime(1);
        Integer claimed = db.getFaucetById(1).getLastClaim();
        assertNotEquals(Integer.valueOf(0), claimed);
        prefs().edit().putLong("ws_update_time_long", now - 181 * 60000L).commit();
        assertWentToMain(launch());
        assertTrue(prefs().getLong("ws_update_time_long", 0) >= now);
        assertEquals(claimed, db.getFaucetById(1).getLastClaim());
    }

    @Test
    public void aFailedSyncStillReachesMain() {
        // With the server down, start-up gives up quietly and the next launch tries again.
        prefs().edit().putBoolean("tour_viewed", true).commit();
        assertWentToMain(launch());
        FaucetDatabase db = new FaucetDatabase(app);
        assertEquals(0, db.getFaucetCountById(1));
        assertEquals(0, prefs().getLong("ws_update_time_long", 0));
        assertEquals("", ConfigDatabase.getInstance(app).getConfig("LOAD_AD_EVERY"));
    }
}
