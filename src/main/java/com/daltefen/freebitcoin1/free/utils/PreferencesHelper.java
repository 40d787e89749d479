/*
 * Stores and reads the app's settings as static accessors over the default SharedPreferences file,
 * each getter supplying its own fallback when a key is absent. Setters write with commit(), so the
 * value is on disk before they return. Two ad counters start at 3 and are advanced by
 * read-then-store-plus-one methods that Utils calls on each ad decision. Hiding a faucet writes a
 * pair of keys, a flag and an expiry time, built from a prefix plus the faucet identifier;
 * isFaucetHidden needs both, and resetAllFaucetHidden clears every such pair at once.
 */
package com.daltefen.freebitcoin1.free.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;

import java.util.Map;

public class PreferencesHelper {

    private static final String TAG = "PreferencesHelper";

    /**
     * Key strings under which values live in the default preferences file; renaming one makes
     * values saved under the old name unreachable, and its getter falls back to its default.
     */
    private static final String SELECTED_ROTATOR = "selected_rotator";
    private static final String SELECTED_COIN = "selected_coin";
    private static final String ROTATOR_ORDER = "rotator_order";
    private static final String WS_UPDATE_TIME = "ws_update_time_long";
    private static final String LAST_RUNNING = "last_running_time_long";
    private static final String CUSTOM_ROTATOR = "custom_rotator";
    private static final String RESET_FILTER = "reset_filter";
    private static final String INCLUDE_HARD = "include_hard";
    private static final String INCLUDE_REG = "include_reg";
    private static final String INCLUDE_RED = "include_red";
    private static final String TOUR_VIEWED = "tour_viewed";
    private static final String SHOW_PROGRESS_WEBVIEW = "show_progress_webview";
    private static final String LOGGED_IN = "user_logged_in";
    private static final String SESSION = "cookie_session";
    private static final String TOKEN = "cookie_token";
    private static final String USERNAME = "username_login";
    /**
     * These two are prefixes, not full keys: each is joined to a faucet identifier, so one faucet
     * owns a pair such as hide_faucet_X and hide_exp_X.
     */
    private static final String HIDE_FAUCET = "hide_faucet_";
    private static final String HIDE_EXP = "hide_exp_";
    private static final String LANGUAGE = "language";
    private static final String PAYOUT_TYPE = "payout_type";

    /**
     * Counters read by the ad-frequency checks in Utils; both read as 3 until first stored.
     */
    private static final String LOAD_AD_TIME = "load_ad_time";
    private static final String LOAD_AD_FAUCET_TIME = "load_ad_faucet_time";

    /**
     * Only static members, so the class is never instantiated.
     */
    private PreferencesHelper() {
    }


    public static void saveLanguage(Context cnx, String value) {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(cnx);
        Editor editor = prefs.edit();
        editor.putString(LANGUAGE, value);
        // commit() writes synchronously and blocks the caller; every setter in this class does the
        // same, while the removals in resetAllFaucetHidden use apply() instead.
        editor.commit();
    }

    /**
     * Falls back to "en" when no language has been saved.
     */
    public static String getLanguage(Context cnx) {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(cnx);
        return prefs.getString(LANGUAGE, "en");
    }


    public static void savePayoutType(Context cnx, String value) {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(cnx);
        Editor editor = prefs.edit();
        editor.putString(PAYOUT_TYPE, value);
        editor.commit();
    }

    /**
     * Returns "" when unset, so an explicitly saved empty string reads the same as never saved.
     */
    public static String getPayoutType(Context cnx) {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(cnx);
        return prefs.getString(PAYOUT_TYPE, "");
    }

    public static int getLoadAdFaucetTime(Context cnx) {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(cnx);
        return prefs.getInt(LOAD_AD_FAUCET_TIME, 3);
    }

    /**
     * Reads the current value, using 3 when absent, and stores it plus one; on a fresh install the
     * first call stores 4.
     */
    public static void increaseLoadAdFaucetTime(Context cnx) {
        int time = getLoadAdFaucetTime(cnx);
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(cnx);
        Editor editor = prefs.edit();
        editor.putInt(LOAD_AD_FAUCET_TIME, time + 1);
        editor.commit();
    }

    public static int getLoadAdTime(Context cnx) {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(cnx);
        return prefs.getInt(LOAD_AD_TIME, 3);
    }

    /**
     * Same read-then-store-plus-one as increaseLoadAdFaucetTime, on the separate LOAD_AD_TIME
     * counter.
     */
    public static void increaseLoadAdTime(Context cnx) {
        int time = getLoadAdTime(cnx);
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(cnx);
        Editor editor = prefs.edit();
        editor.putInt(LOAD_AD_TIME, time + 1);
        editor.commit();
    }

    public static int getRotatorOrder(Context cnx) {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(cnx);
        // Reads 1 when no order has been stored.
        return prefs.getInt(ROTATOR_ORDER, 1);
    }

    /**
     * A null sel is ignored and the previous value kept; without the guard, unboxing null for
     * putInt would throw NullPointerException.
     */
    public static void setRotatorOrder(Context cnx, Integer sel) {
        if (sel == null) {
            return;
        }
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(cnx);
        Editor editor = prefs.edit();
        editor.putInt(ROTATOR_ORDER, sel);
        editor.commit();
    }

    public static int getSelectedCoin(Context cnx) {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(cnx);
        return prefs.getInt(SELECTED_COIN, 1);
    }

    /**
     * Same null guard as setRotatorOrder; the stored coin reads as 1 until set.
     */
    public static void setSelectedCoin(Context cnx, Integer sel) {
        if (sel == null) {
            return;
        }
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(cnx);
        Editor editor = prefs.edit();
        editor.putInt(SELECTED_COIN, sel);
        editor.commit();
    }

    /**
     * Declared Integer but never null: the int from getInt, 1 when absent, is autoboxed.
     */
    public static Integer getSelectedRotator(Context cnx) {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(cnx);
        return prefs.getInt(SELECTED_ROTATOR, 1);
    }


    public static void setSelectedRotator(Context cnx, Integer sel) {
        if (sel == null) {
            return;
        }
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(cnx);
        Editor editor = prefs.edit();
        editor.putInt(SELECTED_ROTATOR, sel);
        editor.commit();
    }

    public static long getWsUpdateTime(Context cnx) {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(cnx);
        // Reads 0 when never stored, the same as an update at the epoch.
        return prefs.getLong(WS_UPDATE_TIME, 0);
    }

    /**
     * Takes no value; stores the current wall-clock time in epoch milliseconds.
     */
    public static void setWsUpdateTime(Context cnx) {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(cnx);
        Editor editor = prefs.edit();
        editor.putLong(WS_UPDATE_TIME,
                System.currentTimeMillis());
        editor.commit();
    }

    public static long getLastRunningTime(Context cnx) {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(cnx);
        return prefs.getLong(LAST_RUNNING, 0);
    }

    /**
     * Like setWsUpdateTime, stores the current time in epoch milliseconds, under its own key.
     */
    public static void setLastRunningTime(Context cnx) {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(cnx);
        Editor editor = prefs.edit();
        editor.putLong(LAST_RUNNING,
                System.currentTimeMillis());
        editor.commit();
    }

    public static boolean isCustomRotator(Context cnx) {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(cnx);
        // Reads true when nothing has been stored.
        return prefs.getBoolean(CUSTOM_ROTATOR, true);
    }

    /**
     * sel must be non-null, since it is unboxed to a primitive boolean for putBoolean; the same
     * holds for every Boolean setter below.
     */
    public static void setCustomRotator(Context cnx, Boolean sel) {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(cnx);
        Editor editor = prefs.edit();
        editor.putBoolean(CUSTOM_ROTATOR, sel);
        editor.commit();
    }

    public static boolean isResetFilter(Context cnx) {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(cnx);
        return prefs.getBoolean(RESET_FILTER, true);
    }

    public static void setResetFilter(Context cnx, Boolean sel) {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(cnx);
        Editor editor = prefs.edit();
        editor.putBoolean(RESET_FILTER, sel);
        editor.commit();
    }

    /**
     * The three include flags each read true on a fresh install until a setter stores false.
     */
    public static boolean isIncludeHard(Context cnx) {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(cnx);
        return prefs.getBoolean(INCLUDE_HARD, true);
    }

    public static void setIncludeHard(Context cnx, Boolean sel) {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(cnx);
        Editor editor = prefs.edit();
        editor.putBoolean(INCLUDE_HARD, sel);
        editor.commit();
    }

    public static boolean isIncludeRegistration(Context cnx) {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(cnx);
        return prefs.getBoolean(INCLUDE_REG, true);
    }

    public static void setIncludeRegistration(Context cnx, Boolean sel) {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(cnx);
        Editor editor = prefs.edit();
        editor.putBoolean(INCLUDE_REG, sel);
        editor.commit();
    }

    public static boolean isIncludeRedirect(Context cnx) {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(cnx);
        return prefs.getBoolean(INCLUDE_RED, true);
    }

    public static void setIncludeRedirect(Context cnx, Boolean sel) {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(cnx);
        Editor editor = prefs.edit();
        editor.putBoolean(INCLUDE_RED, sel);
        editor.commit();
    }

    /**
     * Reads false until setProgressWebview stores true.
     */
    public static boolean showWebviewProgress(Context cnx) {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(cnx);
        return prefs.getBoolean(SHOW_PROGRESS_WEBVIEW, false);
    }

    public static void setProgressWebview(Context cnx, Boolean sel) {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(cnx);
        Editor editor = prefs.edit();
        editor.putBoolean(SHOW_PROGRESS_WEBVIEW, sel);
        editor.commit();
    }

    /**
     * Reads false until setTourViewed stores true.
     */
    public static boolean isTourAlreadyViewed(Context cnx) {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(cnx);
        return prefs.getBoolean(TOUR_VIEWED, false);
    }

    public static void setTourViewed(Context cnx, Boolean sel) {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(cnx);
        Editor editor = prefs.edit();
        editor.putBoolean(TOUR_VIEWED, sel);
        editor.commit();
    }

    /**
     * Stores a string under a caller-chosen key in the same file as the fixed keys, so a key equal
     * to one of the constants above overwrites that setting.
     */
    public static void savePref(Context cnx, String key, String value) {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(cnx);
        Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * Returns "" when the key is absent.
     */
    public static String getPref(Context cnx, String key) {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(cnx);
        return prefs.getString(key, "");
    }

    /**
     * Reads false until setUserLoggedIn stores true.
     */
    public static boolean isUserLoggedIn(Context cnx) {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(cnx);
        return prefs.getBoolean(LOGGED_IN, false);
    }

    public static void setUserLoggedIn(Context cnx, Boolean sel) {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(cnx);
        Editor editor = prefs.edit();
        editor.putBoolean(LOGGED_IN, sel);
        editor.commit();
    }


    /**
     * Session and token are kept as plain strings under separate keys; their getters return ""
     * when unset.
     */
    public static void saveCookieSession(Context cnx, String value) {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(cnx);
        Editor editor = prefs.edit();
        editor.putString(SESSION, value);
        editor.commit();
    }


    public static void saveCookieToken(Context cnx, String value) {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(cnx);
        Editor editor = prefs.edit();
        editor.putString(TOKEN, value);
        editor.commit();
    }

    public static String getCookieToken(Context cnx) {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(cnx);
        return prefs.getString(TOKEN, "");
    }

    public static String getCookieSession(Context cnx) {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(cnx);
        return prefs.getString(SESSION, "");
    }

    public static void saveUsername(Context cnx, String value) {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(cnx);
        Editor editor = prefs.edit();
        editor.putString(USERNAME, value);
        editor.commit();
    }

    public static String getUsername(Context cnx) {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(cnx);
        return prefs.getString(USERNAME, "");
    }

    /**
     * Flag and expiry go through one editor and one commit, so both are written together; the
     * expiry is the current epoch time plus the fixed offset.
     */
    public static void saveHideFaucet(Context cnx, String value) {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(cnx);
        Editor editor = prefs.edit();
        editor.putBoolean(HIDE_FAUCET + value, true);
        // hidden for 15 days
        Long time = System.currentTimeMillis() + 1296000000L;
        editor.putLong(HIDE_EXP + value, time);
        editor.commit();
    }

    /**
     * A faucet counts as hidden only while its stored expiry is at or after now and its flag is
     * true. A never-hidden faucet reads expiry 0 and fails the time check. An expired pair stays
     * stored but reads as not hidden: saved at time T and checked 16 days later, this returns
     * false.
     */
    public static boolean isFaucetHidden(Context cnx, String value) {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(cnx);
        Long time = prefs.getLong(HIDE_EXP + value, 0);
        if (time >= System.currentTimeMillis()) {
            return prefs.getBoolean(HIDE_FAUCET + value, false);
        }
        return false;
    }

    /**
     * Removes every key whose name contains either prefix anywhere in the string, not only at its
     * start. Each match gets its own editor and an asynchronous apply(), so removals may land on
     * disk after this method returns.
     */
    public static void resetAllFaucetHidden(Context cnx) {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(cnx);
        Map<String, ?> allEntries = prefs.getAll();
        for (Map.Entry<String, ?> entry : allEntries.entrySet()) {
            if (entry.getKey().contains(HIDE_FAUCET) || entry.getKey().contains(HIDE_EXP)) {
                Editor editor = prefs.edit();
                editor.remove(entry.getKey());
                editor.apply();
            }
        }
    }


}
