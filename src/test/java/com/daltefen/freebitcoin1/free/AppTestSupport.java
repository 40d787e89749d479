package com.daltefen.freebitcoin1.free;

import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.daltefen.freebitcoin1.free.utils.config.ConfigDatabase;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.File;
import java.io.StringReader;
import java.lang.reflect.Field;

import webservice.FaucetWebService;

/** Shared steps of the tests: the app's preferences and database, the main screen, the server. */
final class AppTestSupport {

    private AppTestSupport() {
    }

    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** Runs SQL statements, one a line, through the app's own script runner. */
    static void sql(String... lines) {
        new FaucetDatabase(RuntimeEnvironment.getApplication())
                .executeQueriesWithTransaction(new BufferedReader(new StringReader(String.join("\n", lines))));
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the main screen as on a later start of the same version: no first-start dialog. */
    static MainActivity startMain() {
        prefs().edit().putInt("last_app_version", 1).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return main;
    }

    /** The web-service stand-in on the port that the ws_* strings name. */
    static FaucetWebService startServer() {
        FaucetWebService server = new FaucetWebService(8089, new File("stubs/server/data"));
        server.start();
        return server;
    }

    /** Config.db's helper is a singleton: drop the one bound to an earlier test's application. */
    static void resetConfigDatabase() throws Exception {
        Field instance = ConfigDatabase.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }
}
