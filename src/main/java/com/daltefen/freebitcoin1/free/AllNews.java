/*
 * Shows the stored news items in a list. Tapping an item marks it read in the database and opens
 * its page in a browser. The read-all menu action marks every stored item read. Each database
 * access opens its own FaucetDatabase and closes it straight away.
 */
package com.daltefen.freebitcoin1.free;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ListView;

import com.daltefen.freebitcoin1.free.dto.News;
import com.daltefen.freebitcoin1.free.dto.NewsAdapter;
import com.daltefen.freebitcoin1.free.utils.SmartFaucetRotatorApplication;

import java.util.ArrayList;

public class AllNews extends ActionBarActivity {
    private ListView newsList;
    /**
     * Replaced by db.getNews() on load and again by read-all; the click handler indexes whatever
     * this field holds at click time.
     */
    ArrayList<News> list = new ArrayList<>();
    private String TAG = "AllNews";
    private ReadNewsClickListener readNewsClickListener = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SmartFaucetRotatorApplication.setLocale(this);
        setContentView(R.layout.activity_all_news);
        newsList = (ListView)findViewById(R.id.news_list);
        loadNewsList();
    }

    private void loadNewsList() {
        FaucetDatabase db = new FaucetDatabase(this);
        list = db.getNews();
        db.close();
        NewsAdapter adapter = new NewsAdapter(this, R.layout.news_view, list, new ReadNewsClickListener() {
            @Override
            public void onReadNewsClickListener(int position) {
                News news = list.get(position);
                Log.d(TAG, news.getId());
                Log.d(TAG, news.getTitle());
                FaucetDatabase db = new FaucetDatabase(AllNews.this);
                // The id string is parsed with Integer.valueOf, so a non-numeric id would throw a
                // NumberFormatException.
                db.setNewsRead(Integer.valueOf(news.getId()));
                db.close();
                // The read flag is saved before the browser is opened.
                openNewsInBrowser(news);
            }
        });
        newsList.setAdapter(adapter);
    }
    public interface ReadNewsClickListener{
        void onReadNewsClickListener(int position);
    }
    private void openNewsInBrowser(News news) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        // The link is the fixed base address followed by the item's url value.
        i.setData(Uri.parse("http://www.cryptoworld.io/news/" + news.getUrl()));
        startActivity(i);
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.menu_news, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Re-reads all news and marks each item read; the null check skips the loop if getNews
        // returns null.
        if(item.getItemId() == R.id.action_readall){
            FaucetDatabase db = new FaucetDatabase(this);
            list = db.getNews();
            if(list != null) {
                for (int i=0; i < list.size(); i++) {
                    News news = list.get(i);
                    Log.d(TAG, news.getId());
                    Log.d(TAG, news.getTitle());
                    db.setNewsRead(Integer.valueOf(news.getId()));
                }
            }
            db.close();
            return true;
        }else{
            return super.onOptionsItemSelected(item);
        }
    }

}
