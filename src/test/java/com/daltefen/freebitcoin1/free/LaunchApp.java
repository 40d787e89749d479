package com.daltefen.freebitcoin1.free;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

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
        FaucetWebService server = AppTestSupport.startServer();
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
            for (int i = 0; i < MainActivity.PAGES; i++) {
                int position = MainActivity.FIRST_PAGE + i;
                MainActivity.pager.setCurrentItem(position, false);
                shadowOf(Looper.getMainLooper()).idle();
                View page = main.getSupportFragmentManager()
                        .findFragmentByTag("android:switcher:" + R.id.myviewpager + ":" + position).getView();
                System.out.println("Carousel page " + i + ": "
                        + ((TextView) page.findViewById(R.id.text)).getText() + " "
                        + ((TextView) page.findViewById(R.id.textc)).getText());
            }
        } finally {
            server.stop();
        }
    }
}
