package com.daltefen.freebitcoin1.free;

import static com.daltefen.freebitcoin1.free.AppTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltefen.freebitcoin1.free.utils.BalloonBar;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;

import webservice.FaucetWebService;

/** The tour in the splash's sliding panel: on the first start and from About. */
@RunWith(RobolectricTestRunner.class)
public class TourTest {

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

    /** Moves the panel to a state and lets its slide run. */
    private static void slide(SlidingUpPanelLayout panel, PanelState state) {
        panel.setPanelState(state);
        frames(panel);
    }

    /** Lets the panel's slide run, as the screen's frames would. */
    private static void frames(SlidingUpPanelLayout panel) {
        for (int i = 0; i < 60; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            panel.computeScroll();
        }
    }

    /** The balloon bar's markers: 1 for the one marked, 0 for the others. */
    private static String marks(BalloonBar bar) {
        String marks = "";
        for (int i = 0; i < bar.getChildCount(); i++) {
            ImageView balloon = (ImageView) ((LinearLayout) bar.getChildAt(i)).getChildAt(0);
            marks += shadowOf(balloon.getDrawable()).getCreatedFromResId() == R.drawable.circle ? "1" : "0";
        }
        return marks;
    }

    @Test
    public void firstStartTourShowsPagesAndCollapsingAfterALookOpensMain() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        SplashscreenActivity splash = Robolectric.buildActivity(SplashscreenActivity.class, launcher).setup().get();
        idle();
        assertNull(shadowOf(splash).getNextStartedActivity());

        ViewPager pager = (ViewPager) splash.findViewById(R.id.pager);
        BalloonBar bar = (BalloonBar) splash.findViewById(R.id.balloon_bar);
        String[] titles = app.getResources().getStringArray(R.array.tour_title);
        String[] texts = app.getResources().getStringArray(R.array.tour_txt);
        assertEquals(texts.length, pager.getAdapter().getCount());
        for (int i = 0; i < texts.length; i++) {
            pager.setCurrentItem(i, false);
            idle();
            View page = ((android.support.v4.app.Fragment) ((FragmentStatePagerAdapter) pager.getAdapter())
                    .instantiateItem(pager, i)).getView();
            assertEquals(titles[i], ((TextView) page.findViewById(R.id.title)).getText().toString());
            assertEquals(texts[i], ((TextView) page.findViewById(R.id.text)).getText().toString());
            String marks = marks(bar);
            assertEquals(texts.length, marks.length());
            assertEquals(i, marks.indexOf('1'));
            assertEquals(i, marks.lastIndexOf('1'));
        }

        SlidingUpPanelLayout panel = (SlidingUpPanelLayout) splash.findViewById(R.id.sliding_layout);
        slide(panel, PanelState.EXPANDED);
        assertEquals(app.getString(R.string.end_tour),
                ((TextView) splash.findViewById(R.id.tour_text)).getText().toString());
        assertNull(shadowOf(splash).getNextStartedActivity());

        // Closing the panel after a look leads on to the main screen.
        slide(panel, PanelState.COLLAPSED);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void aboutTourOpensAtOnceWithoutSyncAndBackReturnsToAbout() {
        server = AppTestSupport.startServer();
        // About's tour row opens the splash so.
        Intent intent = new Intent(app, SplashscreenActivity.class).putExtra("FROM_INFO", true);
        SplashscreenActivity splash = Robolectric.buildActivity(SplashscreenActivity.class, intent).setup().get();
        idle();
        assertEquals(0, new FaucetDatabase(app).getNewsCount());
        assertEquals(0, AppTestSupport.prefs().getLong("ws_update_time_long", 0));

        SlidingUpPanelLayout panel = (SlidingUpPanelLayout) splash.findViewById(R.id.sliding_layout);
        frames(panel);
        assertEquals(PanelState.EXPANDED, panel.getPanelState());
        ViewPager pager = (ViewPager) splash.findViewById(R.id.pager);
        assertEquals(0, pager.getCurrentItem());
        assertEquals(app.getResources().getStringArray(R.array.tour_title)[0], ((TextView) pager.getChildAt(0)
                .findViewById(R.id.title)).getText().toString());
        assertEquals(app.getString(R.string.end_tour),
                ((TextView) splash.findViewById(R.id.tour_text)).getText().toString());

        // One Back closes the tour, the next returns to About with no main screen started.
        splash.onBackPressed();
        frames(panel);
        assertEquals(PanelState.COLLAPSED, panel.getPanelState());
        assertEquals(app.getString(R.string.start_tour),
                ((TextView) splash.findViewById(R.id.tour_text)).getText().toString());
        assertFalse(splash.isFinishing());
        splash.onBackPressed();
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertTrue(splash.isFinishing());
    }
}
