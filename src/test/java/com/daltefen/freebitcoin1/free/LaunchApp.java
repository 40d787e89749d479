package com.daltefen.freebitcoin1.free;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;

import webservice.FaucetWebService;

/**
 * Starts the app as a user does, under Robolectric (its host here), with the web-service stand-in
 * running, and prints what the main screen shows. Run it with the README's start command; it is
 * not one of the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    @Test
    public void launch() {
        FaucetWebService server = new FaucetWebService(8089, new File("stubs/server/data"));
        server.start();
        try {
            ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
            Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            SplashscreenActivity splash = Robolectric.buildActivity(SplashscreenActivity.class, launcher)
                    .setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(splash).getNextStartedActivity();
            if (next == null) {
                // The first start stays on the splash for the tour; Back leaves it for the main screen.
                System.out.println("Splash screen: tour offered");
                splash.onBackPressed();
                next = shadowOf(splash).getNextStartedActivity();
            }
            MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("Activity: " + main.getClass().getSimpleName());
            System.out.println("Title: " + main.getSupportActionBar().getTitle());
            ViewPager pager = MainActivity.pager;
            for (int i = 0; i < MainActivity.PAGES; i++) {
                pager.setCurrentItem(MainActivity.FIRST_PAGE + i, false);
                shadowOf(Looper.getMainLooper()).idle();
                MyPage page = new MyPage(main, MainActivity.FIRST_PAGE + i);
                System.out.println("Carousel page " + i + ": " + page.name + " " + page.count);
            }
        } finally {
            server.stop();
        }
    }

    /** The texts of one carousel page. */
    private static class MyPage {
        final String name;
        final String count;

        MyPage(MainActivity main, int position) {
            android.support.v4.app.Fragment f = main.getSupportFragmentManager()
                    .findFragmentByTag("android:switcher:" + R.id.myviewpager + ":" + position);
            name = ((TextView) f.getView().findViewById(R.id.text)).getText().toString();
            count = ((TextView) f.getView().findViewById(R.id.textc)).getText().toString();
        }
    }
}
