/*
 * Starts MainActivity once and drives its navigation drawer list by entry title, checking the
 * entry order, the screens each entry opens, the coin and rotator choices saved through
 * PreferencesHelper, and the unread count on the News row. position() finds a title in the adapter
 * and click() performs an item click and then idles the main looper, so fragment changes and
 * started intents are visible to the next assert. The steps run in order within one test, each
 * reading the state the previous one left.
 */
package com.daltefen.freebitcoin1.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.daltefen.freebitcoin1.free.dto.LeftMenu;
import com.daltefen.freebitcoin1.free.utils.Constant;
import com.daltefen.freebitcoin1.free.utils.PreferencesHelper;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The drawer through MainActivity: its entries, the stored rotator choice, the screens it opens
 * and the unread news count.
 */
@RunWith(RobolectricTestRunner.class)
public class NavigationDrawerTest {

    /**
     * Both fields are set at the start of the test; position() and click() need list before they
     * can be used.
     */
    private MainActivity activity;
    private ListView list;

    /**
     * Linear search over the adapter's LeftMenu titles; a missing title fails with AssertionError
     * rather than returning -1.
     */
    private int position(String title) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((LeftMenu) list.getItemAtPosition(i)).getTitle().equals(title)) return i;
        }
        throw new AssertionError("no entry " + title);
    }

    private void click(String title) {
        int p = position(title);
        // The row view is passed as null; the id comes from the list, so the listener receives the
        // same id a real tap would.
        list.performItemClick(null, p, list.getItemIdAtPosition(p));
        // Runs the fragment transaction and posted work the click started before anything is
        // asserted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void drawerListsEntriesStoresChoiceAndOpensScreens() {
        Context ctx = RuntimeEnvironment.getApplication();
        // Same version code as the manifest: no first-start dialog.
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putInt("last_app_version", 1).commit();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        NavigationDrawerFragment drawer = (NavigationDrawerFragment) activity
                .getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        list = (ListView) activity.findViewById(R.id.left_menu_list);

        // Home was selected on creation: the carousel is shown.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container)
                instanceof MainActivity.CarouselFragment);

        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.add(((LeftMenu) list.getItemAtPosition(i)).getTitle());
        }
        // Separator rows carry Constant.DIVIDER as their title, so they appear in the expected
        // title list.
        String d = Constant.DIVIDER;
        assertEquals(Arrays.asList("Home", d, "Bitcoin rotator", "Litecoin rotator",
                "Dogecoin rotator", "Peercoin rotator", "Dash rotator", "Primecoin rotator",
                "Ethereum rotator", "Blackcoin rotator", "Bitcoin Cash rotator", "B3Coin rotator",
                "Bitcore rotator", "Potcoin rotator", d, "TOP Rotator", "Configure rotators", d,
                "News", "Settings", "About", "Translate"), titles);
        // The Configure entry stores the ordinal of its MENU constant as its menu value.
        assertEquals(Constant.MENU.CONF_ROT.ordinal(),
                (int) ((LeftMenu) list.getItemAtPosition(position("Configure rotators"))).getMenu());

        // Settings opens SettingsActivity
        click("Settings");
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), next.getComponent().getClassName());

        // Translate opens the browser
        click("Translate");
        assertEquals(activity.getString(R.string.translate_link),
                shadowOf(activity).getNextStartedActivity().getDataString());

        // A coin entry: coin and rotator 2, not custom, the rotator view
        click("Litecoin rotator");
        // Litecoin is coin 2, and its built-in rotator id is also 2.
        assertEquals(2, PreferencesHelper.getSelectedCoin(activity));
        assertEquals(2, (int) PreferencesHelper.getSelectedRotator(activity));
        assertFalse(PreferencesHelper.isCustomRotator(activity));
        assertTrue(activity.isWebViewFragmentOpen());

        // A rotator from the database: its id, custom
        click("TOP Rotator");
        // TOP Rotator comes from the database with id 1, and choosing it marks the rotator as
        // custom.
        assertEquals(1, (int) PreferencesHelper.getSelectedRotator(activity));
        assertTrue(PreferencesHelper.isCustomRotator(activity));
        assertTrue(activity.isWebViewFragmentOpen());

        // An unread news row shows its count on the News entry
        new FaucetDatabase(ctx).executeQueriesWithTransaction(new BufferedReader(new StringReader(
                "INSERT INTO NEWS (ID,TITLE,MESSAGE,DATE,READ) VALUES (1,'t','m','2026-01-01','false');")));
        // The drawer list was built before the insert, so it is rebuilt here to pick up the new
        // count.
        drawer.createLeftMenuList();
        // Renders the News row directly from the adapter; img_text holds the unread count and must
        // be visible.
        View row = list.getAdapter().getView(position("News"), null, list);
        TextView count = (TextView) row.findViewById(R.id.img_text);
        assertEquals(View.VISIBLE, count.getVisibility());
        assertEquals("1", count.getText().toString());
    }
}
