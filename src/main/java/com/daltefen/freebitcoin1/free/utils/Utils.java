/*
 * Collects static helpers for app-start detection, connectivity and orientation checks, URL
 * handling, dates, data folders, claim timing and ad frequency. checkAppStart compares the app's
 * version code with one stored in default preferences, then stores the current one. URL checks
 * strip a query to get a host and match URLs against the banned list from ConfigDatabase. The two
 * ad checks read a frequency from ConfigDatabase and a counter from PreferencesHelper, advancing
 * the counter on each call.
 */
package com.daltefen.freebitcoin1.free.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;

import com.daltefen.freebitcoin1.free.utils.config.ConfigDatabase;

import java.io.File;
import java.net.URI;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class Utils {

    /**
     * FIRST_TIME when no version was stored, FIRST_TIME_VERSION after an upgrade, NORMAL
     * otherwise.
     */
    public enum AppStart {
        FIRST_TIME, FIRST_TIME_VERSION, NORMAL;
    }

    private static final String TAG = "Utils";
    /**
     * Stored in the same default preferences file that PreferencesHelper uses.
     */
    private static final String LAST_APP_VERSION = "last_app_version";

    private Utils() {
    }


    /**
     * Reads the version stored on the previous start (-1 when none), classifies it, then stores
     * the current code. A second call with an unchanged version therefore returns NORMAL. If the
     * package lookup throws, nothing is stored and NORMAL is returned.
     */
    public static AppStart checkAppStart(Context ctx) {
        SharedPreferences sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(ctx);
        AppStart appStart = AppStart.NORMAL;
        try {
            PackageInfo pInfo = ctx.getPackageManager().getPackageInfo(
                    ctx.getPackageName(), 0);
            int lastVersionCode = sharedPreferences.getInt(
                    LAST_APP_VERSION, -1);
            int currentVersionCode = pInfo.versionCode;
            appStart = checkAppStart(currentVersionCode, lastVersionCode);
            // Must run after classification: overwriting first would make every start look NORMAL.
            sharedPreferences
                    .edit()
                    .putInt(LAST_APP_VERSION, currentVersionCode).commit();
        } catch (Exception e) {
            Utils.LOG("UTILS",
                    "Unable to determine current app version from pacakge manager. Defenisvely assuming normal app start.");
        }
        return appStart;
    }

    /**
     * -1 marks no stored version. Last 4 and current 5 gives FIRST_TIME_VERSION; last 5 and
     * current 4, a downgrade, is logged and stays NORMAL.
     */
    public static AppStart checkAppStart(int currentVersionCode,
                                         int lastVersionCode) {
        AppStart start = AppStart.NORMAL;
        if (lastVersionCode == -1) {
            start = AppStart.FIRST_TIME;
        } else if (lastVersionCode < currentVersionCode) {
            start = AppStart.FIRST_TIME_VERSION;
        } else if (lastVersionCode > currentVersionCode) {
            Utils.LOG("UTILS",
                    "Current version code (" + currentVersionCode
                            + ") is less then the one recognized on last"
                            + " startup ("
                            + lastVersionCode
                            + "). Defenisvely assuming normal app start.");
        } else {
            start = AppStart.NORMAL;
        }
        return start;
    }

    public static void LOG(String tag, String message) {
    }

    /**
     * Returns true as soon as any listed network reports connected; with no networks the loop is
     * skipped and the result is false.
     */
    public static boolean gotInternetConnection(Context cnx) {
        ConnectivityManager connectivity = (ConnectivityManager) cnx
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] networks;
        networks = connectivity.getAllNetworkInfo();
        for (NetworkInfo network : networks) {
            if (network.isConnected()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only portrait counts; landscape and undefined orientations return false.
     */
    public static boolean isPortrait(Context cnx) {
        return cnx.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    public final static String getDomainName(String url) {

        if (url.contains("?")) {
            String[] parts = url.split("\\?");
            url = parts[0];
        }
        // Returned unchanged when the URI has no host, for example a relative path, or when
        // parsing throws.
        String domain = "popupAD";
        try {
            URI uri = new URI(url);
            if (uri.getHost() != null)
                domain = uri.getHost();
            if (domain.startsWith("www."))
                domain = domain.substring(4);
        } catch (Exception e) {
        }
        return domain;
    }

    /**
     * Only "1" is true; null, "0", "true" and any other text are false.
     */
    public final static boolean parseBooleanOneZero(String bool) {
        return (bool != null && bool.equalsIgnoreCase("1"));
    }

    public final static String getCurrentDate() {
        Calendar c = Calendar.getInstance();
        // Uses the default time zone and a 24-hour clock, giving for example 05/03/2021 14:07:09.
        SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        String formattedDate = df.format(c.getTime());
        return formattedDate;
    }

    /**
     * Epoch milliseconds one hour ahead of now; Calendar carries the hour into the next day when
     * needed.
     */
    public final static long getTimestampPlus1Hours() {
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());
        cal.add(Calendar.HOUR_OF_DAY, 1);
        return cal.getTime().getTime();
    }

    /**
     * Current time in epoch milliseconds.
     */
    public final static long getCurrentTimestamp() {
        Timestamp time = new Timestamp(Calendar.getInstance().getTime().getTime());
        return time.getTime();
    }

    /**
     * A null or empty URL counts as banned. Otherwise any URL containing a listed entry as a
     * substring is banned.
     */
    public final static boolean isUrlABannedResource(String url, Context ctx) {
        if (url == null || url.isEmpty()) {
            return true;
        }
        List<String> list = ConfigDatabase
                .getInstance(ctx).getBannedRes();
        for (int i = 0; i < list.size(); i++) {
            if (url.contains(list.get(i))) {
                return true;
            }
        }
        return false;
    }

    public static File getDataDir(Context context) {
        String path = context.getFilesDir().getAbsolutePath() + "/SampleZip";
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    /**
     * Creates the folder under the app's internal files directory when it is missing.
     */
    public static File getDataDir(Context context, String folder) {
        String path = context.getFilesDir().getAbsolutePath() + "/" + folder;
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }


    /**
     * Returns whole minutes since lastClaim minus intervalClaim; zero or more means the interval
     * has passed. A claim 90 minutes ago with a 60-minute interval gives 30, and 59.9 minutes is
     * truncated to 59. An unparseable lastClaim counts as 0, the epoch, which gives a large
     * positive result.
     */
    public static long isFaucetClaimEnabled(String lastClaim, int intervalClaim) {
        long now = getCurrentTimestamp();
        long lastC = 0;
        try {
            lastC = Long.valueOf(lastClaim);
        } catch (Exception e) {
        }
        long diffMinutes = (now - lastC) / (60 * 1000);
        return diffMinutes - intervalClaim;
    }

    /**
     * Returns true when the stored counter is a multiple of LOAD_AD_EVERY. With every = 5 and the
     * counter starting at 3, calls see 3, 4, 5, so the third call returns true. If the config
     * value fails to parse, the counter is not advanced and the result is false. With a value of
     * 0, the counter advances, then the modulo throws and the result is false.
     */
    public static boolean shouldLoadAdInterstitial(Context context) {
        boolean ret = false;
        try {
            String temp = ConfigDatabase.getInstance(context).getConfig("LOAD_AD_EVERY");
            int every = Integer.valueOf(temp);
            int loaded = PreferencesHelper.getLoadAdTime(context);
            PreferencesHelper.increaseLoadAdTime(context);
            if (loaded % every == 0) {
                ret = true;
            }
        } catch (Exception e) {
        }
        return ret;
    }


    public static boolean shouldLoadAdEveryFaucet(Context context) {
        boolean ret = false;
        int every = 10;
        try {
            String temp = ConfigDatabase.getInstance(context).getConfig("LOAD_AD_EVERY_FAUCET");
            every = Integer.valueOf(temp);
        } catch (Exception e) {
        }
        // The counter advances on every call, including when the config value could not be parsed
        // and the default of 10 applies.
        int loaded = PreferencesHelper.getLoadAdFaucetTime(context);
        PreferencesHelper.increaseLoadAdFaucetTime(context);
        // With the default start of 3 and every = 10, the first true result comes on the eighth
        // call. An interval of 0 never loads.
        if (every != 0 && loaded % every == 0) {
            ret = true;
        }

        return ret;
    }

}
