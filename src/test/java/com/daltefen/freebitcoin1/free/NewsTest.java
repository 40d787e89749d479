/*
 * Seeds three news rows, opens the news screen from the drawer and checks the list order, bold
 * titles for unread rows, and how a tap and Read all lower the unread count. AllNews is built from
 * the intent MainActivity started, and unread() reads the count from FaucetDatabase after each
 * action.
 */
package com.daltefen.freebitcoin1.free;

import static com.daltefen.freebitcoin1.free.AppTestSupport.sql;
import static com.daltefen.freebitcoin1.free.AppTestSupport.startMain;
import static com.daltefen.freebitcoin1.free.SettingsTest.drawer;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** News from the drawer: newest first, unread in bold, a tap reads one, Read all reads all. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {

    /**
     * Counts unread rows through a new FaucetDatabase, so it reflects what the screen has already
     * written.
     */
    private static int unread(MainActivity main) {
        return new FaucetDatabase(main).getNewsCount();
    }

    @Test
    public void newsFromDrawerListsMarksReadAndOpensAddress() {
        String insert = "INSERT INTO NEWS (ID,TITLE,MESSAGE,DATE,READ) VALUES ";
        // Rows are inserted out of id and date order, so the newest-first list must come from
        // sorting, not insertion; row 1 is already read.
        sql(insert + "(1,'Old','old-news','2026-01-01','true');",
                insert + "(3,'New','new-news','2026-03-01','false');",
                insert + "(2,'Mid','mid-news','2026-02-01','false');");
        MainActivity main = startMain();
        drawer(main, main.getString(R.string.menu_news));
        AllNews news = Robolectric.buildActivity(AllNews.class, shadowOf(main).getNextStartedActivity())
                .setup().get();
        ListView list = (ListView) news.findViewById(R.id.news_list);

        List<String> rows = new ArrayList<String>();
        List<View> views = new ArrayList<View>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is rendered through the adapter; a bold title typeface marks it unread.
            View row = list.getAdapter().getView(i, null, list);
            TextView title = (TextView) row.findViewById(R.id.title);
            Typeface tf = title.getTypeface();
            rows.add(title.getText() + " " + ((TextView) row.findViewById(R.id.date)).getText()
                    + (tf != null && tf.getStyle() == Typeface.BOLD ? " unread" : ""));
            views.add(row);
        }
        assertEquals(Arrays.asList("New 2026-03-01 unread", "Mid 2026-02-01 unread", "Old 2026-01-01"), rows);
        assertEquals(2, unread(main));

        // A tap marks that one read and opens its address
        views.get(1).performClick();
        assertEquals(1, unread(main));
        Intent open = shadowOf(news).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("http://www.cryptoworld.io/news/mid-news", open.getDataString());

        // Read all
        shadowOf(news).clickMenuItem(R.id.action_readall);
        assertEquals(0, unread(main));
    }
}
