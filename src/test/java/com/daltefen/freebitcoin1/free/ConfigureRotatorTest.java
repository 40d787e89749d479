/*
 * Checks the own-rotator screens reached from the main screen's drawer: ConfigureRotator's list,
 * add and delete, EditRotator's reorder, swipe and save, and AddFaucet's picker. Each change is
 * verified in the rows shown and also in FAUCET_ROTATOR_MAP, read back through FaucetDatabase by
 * mapped(). setUp seeds seven faucets and rotator 2 and then opens the main screen. Each test
 * walks on from there, and next() turns the last intent an activity started into a built activity
 * of the expected class.
 */
package com.daltefen.freebitcoin1.free;

import static com.daltefen.freebitcoin1.free.AppTestSupport.idle;
import static com.daltefen.freebitcoin1.free.AppTestSupport.sql;
import static com.daltefen.freebitcoin1.free.AppTestSupport.startMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.daltefen.freebitcoin1.free.dto.LeftMenu;
import com.nhaarman.listviewanimations.itemmanipulation.DynamicListView;
import com.nhaarman.listviewanimations.util.Swappable;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * Own rotators from the drawer: ConfigureRotator, EditRotator, AddFaucet.
 * Rotator 2 "Mine" maps L1, L2, L3 (coin 2); L4, L5, L6 are coin 2 faucets outside it.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigureRotatorTest {

    /**
     * Main screen opened in setUp; drawer lookups and the rotator fragment are read from it.
     */
    private MainActivity main;

    @Before
    public void setUp() {
        // Makes AsyncTask work finish inline, so idle() leaves no database load pending.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // MIN_GAIN falls from 60 for L1 to 10 for L6. D1 is the only type 3 faucet, and it is
        // mapped to rotator 1 so deleting rotator 2 can be shown to leave other maps alone.
        String f = "INSERT INTO FAUCET (FAUCET_ID, FAUCET_NAME, FAUCET_URL, FAUCET_TYPE_ID, MIN_GAIN, TIMER) VALUES ";
        // Rotator 2's map rows go in as 101, 102, 103 with a rotator 1 row between them, and
        // mapped(2) is expected to return them in that order.
        sql(f + "(101,'L1','http://l1.example/',2,60,60);", f + "(102,'L2','http://l2.example/',2,50,60);",
                f + "(103,'L3','http://l3.example/',2,40,60);", f + "(104,'L4','http://l4.example/',2,30,60);",
                f + "(105,'L5','http://l5.example/',2,20,60);", f + "(106,'L6','http://l6.example/',2,10,60);",
                f + "(107,'D1','http://d1.example/',3,10,60);",
                "INSERT INTO FAUCET_ROTATOR VALUES (2,'Mine',null,'true');",
                "INSERT INTO FAUCET_ROTATOR_MAP (FAUCET_ROTATOR_ID, FAUCET_ID) VALUES (2,101);",
                "INSERT INTO FAUCET_ROTATOR_MAP (FAUCET_ROTATOR_ID, FAUCET_ID) VALUES (1,107);",
                "INSERT INTO FAUCET_ROTATOR_MAP (FAUCET_ROTATOR_ID, FAUCET_ID) VALUES (2,102);",
                "INSERT INTO FAUCET_ROTATOR_MAP (FAUCET_ROTATOR_ID, FAUCET_ID) VALUES (2,103);");
        // Started after the inserts because the drawer list is built at start; a rotator added
        // later, as Night in j10, needs createLeftMenuList before drawer() can find it.
        main = startMain();
    }

    /** Taps the drawer entry with this title. */
    private void drawer(String title) {
        // Searches the adapter rather than the attached children, so an entry scrolled off screen
        // is still found.
        ListView list = (ListView) main.findViewById(R.id.left_menu_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (title.equals(((LeftMenu) list.getItemAtPosition(i)).getTitle())) {
                // A null view is accepted; the click goes through the list's item click listener
                // with this position and id.
                list.performItemClick(null, i, list.getItemIdAtPosition(i));
                idle();
                return;
            }
        }
        // An unknown title fails the test at once instead of clicking nothing.
        throw new AssertionError("no entry " + title);
    }

    /** Builds the activity that `from` started last, checking its class. */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        // The intent is consumed, so a second call for the same start gets null and fails at
        // getComponent.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Building from the recorded intent lets its extras, such as FAUCET_TYPE, reach the new
        // activity.
        T a = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return a;
    }

    /** The text of view textId in each row the list shows. */
    private static List<String> rows(ListView list, int textId) {
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter inflate a fresh, unattached row for each
            // position, so rows off screen are read too.
            View row = list.getAdapter().getView(i, null, list);
            out.add(((TextView) row.findViewById(textId)).getText().toString());
        }
        return out;
    }

    /**
     * The loop reads before any move, so getFaucetRotatorById must return its cursor already on
     * the first row; an empty map yields an empty list.
     */
    private static List<Integer> mapped(int rotator) {
        List<Integer> ids = new ArrayList<Integer>();
        FaucetDatabase db = new FaucetDatabase(RuntimeEnvironment.getApplication());
        Cursor c = db.getFaucetRotatorById(rotator);
        for (; !c.isAfterLast(); c.moveToNext()) ids.add(c.getInt(c.getColumnIndex("FAUCET_ID")));
        c.close();
        db.close();
        return ids;
    }

    /**
     * Opens Configure rotators from the drawer and builds the activity that click started.
     */
    private ConfigureRotator configure() {
        drawer("Configure rotators");
        return next(main, ConfigureRotator.class);
    }

    /** Configure rotators, then the Edit button of the rotator named `name`. */
    private EditRotator edit(String name) {
        ConfigureRotator conf = configure();
        ListView list = (ListView) conf.findViewById(R.id.rotator_list);
        // The button comes from the attached child at the row's index, which matches only while
        // the list is unscrolled and every row is on screen.
        list.getChildAt(rows(list, R.id.title).indexOf(name)).findViewById(R.id.edit).performClick();
        return next(conf, EditRotator.class);
    }

    /**
     * TOP Rotator comes first and own rotators follow in insert order. A rotator added through the
     * menu dialog is appended and can be opened from the drawer once the drawer list is rebuilt.
     */
    @Test
    public void j10_listAddDeleteRotators() {
        ConfigureRotator conf = configure();
        ListView list = (ListView) conf.findViewById(R.id.rotator_list);
        assertEquals(Arrays.asList("TOP Rotator", "Mine"), rows(list, R.id.title));

        shadowOf(conf).clickMenuItem(R.id.add);
        AlertDialog add = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) add.findViewById(R.id.name)).setText("Night");
        // The positive button stores the typed name; idle() lets the list refresh before it is
        // read.
        add.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Arrays.asList("TOP Rotator", "Mine", "Night"), rows(list, R.id.title));
        ((NavigationDrawerFragment) main.getSupportFragmentManager()
                .findFragmentById(R.id.navigation_drawer)).createLeftMenuList();
        drawer("Night");
        // Opening an own rotator from the drawer shows the web-view fragment.
        assertTrue(main.isWebViewFragmentOpen());

        // TOP (id 1) is refused with a toast, without a dialog
        Dialog shown = ShadowDialog.getLatestDialog();
        // Child 0 is TOP Rotator. The dialog captured before the click must still be the latest
        // one afterwards, which shows that no new dialog opened.
        list.getChildAt(0).findViewById(R.id.delete).performClick();
        idle();
        assertEquals(conf.getString(R.string.delete_top_rotator_unable), ShadowToast.getTextOfLatestToast());
        assertSame(shown, ShadowDialog.getLatestDialog());

        // Another rotator asks first, then goes with its map; rotator 1's map stays
        list.getChildAt(1).findViewById(R.id.delete).performClick();
        idle();
        // The map is checked before confirming, showing that nothing is removed until POSITIVE is
        // pressed.
        MaterialDialog ask = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(Arrays.asList(101, 102, 103), mapped(2));
        ask.getActionButton(DialogAction.POSITIVE).performClick();
        idle();
        assertEquals(Arrays.asList("TOP Rotator", "Night"), rows(list, R.id.title));
        // All three of rotator 2's map rows go with it, while D1's row under rotator 1 is left.
        assertEquals(Arrays.asList(), mapped(2));
        assertEquals(Arrays.asList(107), mapped(1));
    }

    /**
     * Reorders through the adapter's swaps, removes one faucet by swipe and saves. It then reopens
     * the editor to check the order came back from the database.
     */
    @Test
    public void j11_editReorderSwipeAndSave() {
        EditRotator edit = edit("Mine");
        DynamicListView list = (DynamicListView) edit.findViewById(R.id.faucet_list);
        assertEquals(Arrays.asList("L1", "L2", "L3"), rows(list, R.id.faucet_title));

        // Drag L1 to the bottom: the drag swaps neighbours through the list's adapter
        ((Swappable) list.getAdapter()).swapItems(0, 1);
        ((Swappable) list.getAdapter()).swapItems(1, 2);
        // Swipe L3 away
        list.dismiss(1);
        // Advances the looper clock five seconds so the swipe's dismiss animation ends and the
        // item leaves the adapter.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Swapping 0 with 1 and then 1 with 2 turns L1, L2, L3 into L2, L3, L1; dismissing
        // position 1 removes L3, leaving L2, L1.
        assertEquals(Arrays.asList("L2", "L1"), rows(list, R.id.faucet_title));

        // Saving writes the shown order as the map, so 102 comes before 101; the reopened editor
        // shows the same order.
        shadowOf(edit).clickMenuItem(R.id.save_rotator);
        idle();
        assertEquals(Arrays.asList(102, 101), mapped(2));
        list = (DynamicListView) edit("Mine").findViewById(R.id.faucet_list);
        assertEquals(Arrays.asList("L2", "L1"), rows(list, R.id.faucet_title));
    }

    /**
     * Adds faucets through the coin picker and AddFaucet, then plays the rotator from the drawer
     * to see the new map order used.
     */
    @Test
    public void j12_addCheckedFaucetsThenRotateThem() {
        EditRotator edit = edit("Mine");
        shadowOf(edit).clickMenuItem(R.id.add_faucet);
        MaterialDialog coin = (MaterialDialog) ShadowDialog.getLatestDialog();
        ListView coins = coin.getListView();
        // Position 1 of the coin list must lead to FAUCET_TYPE 2, the type of L1 to L6, as the
        // intent check below asserts.
        coin.onItemClick(coins, coins.getAdapter().getView(1, null, coins), 1, 1); // Litecoin
        coin.getActionButton(DialogAction.POSITIVE).performClick();
        idle();
        // EditRotator finishes as it starts AddFaucet. peek reads the intent without consuming it,
        // so next() below still finds it.
        assertTrue(edit.isFinishing());
        Intent intent = shadowOf(edit).peekNextStartedActivity();
        assertEquals(2, intent.getIntExtra("FAUCET_TYPE", -1));
        AddFaucet add = next(edit, AddFaucet.class);

        // The coin's faucets not yet in the rotator; check L6 and L4
        ListView list = (ListView) add.findViewById(R.id.faucet_list);
        // Only type 2 faucets outside rotator 2 are offered: L1 to L3 are already mapped and D1 is
        // type 3.
        assertEquals(Arrays.asList("L4", "L5", "L6"), rows(list, R.id.faucet_title));
        // L6 is checked before L4, yet the map ends 104 then 106, so the stored order follows the
        // list and not the click order.
        list.getChildAt(2).findViewById(R.id.check).performClick();
        list.getChildAt(0).findViewById(R.id.check).performClick();
        shadowOf(add).clickMenuItem(R.id.add_faucet);
        idle();
        // AddFaucet finishes and starts EditRotator again, which lists the new faucets after the
        // existing three.
        assertTrue(add.isFinishing());
        assertEquals(Arrays.asList(101, 102, 103, 104, 106), mapped(2));
        EditRotator back = next(add, EditRotator.class);
        assertEquals(Arrays.asList("L1", "L2", "L3", "L4", "L6"),
                rows((ListView) back.findViewById(R.id.faucet_list), R.id.faucet_title));

        // The own rotator from the drawer shows them in that order
        drawer("Mine");
        WebViewTurboFragment f = (WebViewTurboFragment) main.getSupportFragmentManager()
                .findFragmentById(R.id.container);
        List<String> seen = new ArrayList<String>();
        // Presses Next until the no-faucet view shows, recording the action bar title, the current
        // faucet's name, at each step.
        while (f.getView().findViewById(R.id.rotator_no_faucet).getVisibility() != View.VISIBLE) {
            seen.add(main.getSupportActionBar().getTitle().toString());
            f.getView().findViewById(R.id.rotator_next).performClick();
            idle();
        }
        // The visit order matches the map order 101, 102, 103, 104, 106.
        assertEquals(Arrays.asList("L1", "L2", "L3", "L4", "L6"), seen);
    }
}
