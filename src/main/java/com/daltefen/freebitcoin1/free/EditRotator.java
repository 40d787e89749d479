/*
 * Shows the faucets attached to one rotator and lets the user reorder them by dragging or remove
 * them by swiping, then saves the result to the database. The rotator comes from the ROTATOR_ID
 * intent extra, and loadFaucetList builds the list from it. Building the list also makes
 * MyOnItemMovedListener store the list's adapter in editedAdapter. Save (EditRotatorTask) reads
 * only that adapter, so it sees the drags and swipes and requires loadFaucetList to have run
 * first. The add-faucet menu asks for a coin, passes its number and the rotator id to AddFaucet,
 * and closes this screen.
 */
package com.daltefen.freebitcoin1.free;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.daltefen.freebitcoin1.free.dto.Faucet;
import com.daltefen.freebitcoin1.free.dto.FaucetAdapter;
import com.daltefen.freebitcoin1.free.utils.SmartFaucetRotatorApplication;
import com.daltefen.freebitcoin1.free.utils.Utils;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.nhaarman.listviewanimations.ArrayAdapter;
import com.nhaarman.listviewanimations.appearance.simple.AlphaInAnimationAdapter;
import com.nhaarman.listviewanimations.itemmanipulation.DynamicListView;
import com.nhaarman.listviewanimations.itemmanipulation.dragdrop.OnItemMovedListener;
import com.nhaarman.listviewanimations.itemmanipulation.dragdrop.TouchViewDraggableManager;
import com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.OnDismissCallback;

import java.util.ArrayList;

public class EditRotator extends ActionBarActivity {

    /**
     * Rows read from the database for the current rotator; loadFaucetList replaces it with a fresh
     * list on every call.
     */
    ArrayList<Faucet> list = new ArrayList<>();
    private ProgressDialog progressDialog;
    /**
     * Coin number picked in the add dialog; stays 0 until a listed coin is tapped and keeps its
     * last value if an unlisted name is tapped.
     */
    private int coinSelected;
    private DynamicListView faucetList;
    /**
     * Stays 0 when the starting intent carries no extras.
     */
    private int rotator_id;
    /**
     * Set only by the MyOnItemMovedListener constructor; it is the same FaucetAdapter the list
     * displays, so Save reads the rows as the user edited them.
     */
    private ArrayAdapter<Faucet> editedAdapter;
    private String TAG = "EditRotator";

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SmartFaucetRotatorApplication.setLocale(this);

        setContentView(R.layout.activity_edit_rotator);
        /*Initialize UI*/
        faucetList = (DynamicListView) findViewById(R.id.faucet_list);

        /*Get the associated rotator from the intent extras*/
        Bundle extras = getIntent().getExtras();
        // Without extras the rotator id stays 0, and that id is what the list loads and the save
        // writes.
        if (extras != null) {
            rotator_id=extras.getInt("ROTATOR_ID");
        }
        /*Load available faucet*/
        loadFaucetList();

        /*ADViews */
        MobileAds.initialize(getApplicationContext(), "ca-app-pub-0000000000000000~0000000000");
        // The banner ad loads with a default request built with no options.
        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest.Builder adRequest = new AdRequest.Builder();
        AdRequest ad = adRequest.build();
        mAdView.loadAd(ad);
    }

    /**
     * Turns each cursor row into a Faucet, shows the rows through a fade-in adapter, and wires
     * long-press and handle dragging, swipe removal and item clicks.
     */
    private void loadFaucetList() {
        list = new ArrayList<>();
        /* Create the DB interface */
        FaucetDatabase db = new FaucetDatabase(this);
        Cursor c = db.getFaucetRotatorById(rotator_id);
        // On an empty cursor isAfterLast is already true, so the loop is skipped and the list
        // shows no rows.
        c.moveToFirst();
        while (!c.isAfterLast()) {
            String fName = c.getString(c.getColumnIndex("FAUCET_NAME"));
            String current_url = c.getString(c.getColumnIndex("FAUCET_URL"));
            int current_faucet_id = c.getInt(c.getColumnIndex("FAUCET_ID"));
            int current_faucet_type_id = c.getInt(c.getColumnIndex("FAUCET_TYPE_ID"));
            int minClaim = c.getInt(c.getColumnIndex("MIN_GAIN"));
            // The maximum gain is stored as text and converted with Integer.valueOf below, so a
            // value like "25" becomes 25 and a non-numeric value throws NumberFormatException.
            String maxClaim = c.getString(c.getColumnIndex("MAX_GAIN"));
            int timer = c.getInt(c.getColumnIndex("TIMER"));
            c.getString(c.getColumnIndex("LAST_CLAIM"));
            // Boolean.valueOf yields true only for "true" in any case, so "TRUE" gives true while
            // "1" or null gives false.
            String special = c.getString(c.getColumnIndex("SPECIAL"));
            c.getString(c.getColumnIndex("SEQUENCE"));
            String customjs = c.getString(c.getColumnIndex("CUSTOM_JS"));
            String slimit = c.getString(c.getColumnIndex("SAFETY_LIMIT"));
            String manCashout = c.getString(c.getColumnIndex("CASHOUT"));
            // Ids are passed as strings, so faucet id 7 becomes "7".
            Faucet f = new Faucet(""+current_faucet_id, fName, current_url, "", "" + current_faucet_type_id,
                    true, Boolean.valueOf(special), false, 0, minClaim, Integer.valueOf(maxClaim),
                    timer, 0, false, false, false, false, false,false, customjs,slimit,
                    false, null,Boolean.valueOf(manCashout), false, false);
            list.add(f);
            c.moveToNext();
        }
        c.close();
        db.close();
        // Edits go to myAdapter; the AlphaInAnimationAdapter only wraps it to fade rows in.
        final FaucetAdapter myAdapter = new FaucetAdapter(this, R.layout.faucet_view, list);
        AlphaInAnimationAdapter animationAdapter = new AlphaInAnimationAdapter(myAdapter);
        animationAdapter.setAbsListView(faucetList);
        assert animationAdapter.getViewAnimator() != null;
        // Rows start fading in 300 ms after the list appears.
        animationAdapter.getViewAnimator().setInitialDelayMillis(300);
        faucetList.setAdapter(animationAdapter);

        faucetList.enableDragAndDrop();
        // Drags can start from the row view with id list_row_draganddrop_touchview, besides the
        // long press set below.
        faucetList.setDraggableManager(new TouchViewDraggableManager(R.id.list_row_draganddrop_touchview));
                // Creating this listener is what sets editedAdapter, which Save depends on.
                faucetList.setOnItemMovedListener(new MyOnItemMovedListener(myAdapter));
                faucetList.setOnItemLongClickListener(new EditRotator.MyOnItemLongClickListener(faucetList));
        faucetList.enableSwipeToDismiss(
                new OnDismissCallback() {
                    @Override
                    public void onDismiss(@NonNull final ViewGroup listView, @NonNull final int[] reverseSortedPositions) {
                        // Positions come highest first, so each removal leaves the lower positions
                        // in place; for positions 5 and 2, removing 5 first keeps row 2 at index
                        // 2.
                        for (int position : reverseSortedPositions) {
                            myAdapter.remove(position);
                        }
                    }
                }
        );
        faucetList.setOnItemClickListener(new EditRotator.MyOnItemClickListener(faucetList));
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu items for use in the action bar
        MenuInflater inflater = getMenuInflater();
        // Adds the save and add-faucet actions to the action bar.
        inflater.inflate(R.menu.menu_edit_rotator, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        int id = item.getItemId();
        // Save runs the database rewrite off the UI thread; the add item opens the coin picker;
        // any other item goes to the default handling.
        if (id == R.id.save_rotator) {
            Utils.LOG(TAG,"");
            EditRotatorTask task = new EditRotatorTask();
            task.execute();
        }
        else if (id == R.id.add_faucet) {
            Utils.LOG(TAG,"");
            openAddFaucetDialog();
        }
        else{
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * Copies the rows on the UI thread in onPreExecute, rewrites the rotator's mappings in
     * doInBackground, then hides the spinner in onPostExecute.
     */
    private class EditRotatorTask extends AsyncTask<Void, Void, Integer> {
        // The rows as they stand when Save is pressed, read on the UI thread that changes them.
        private final ArrayList<Faucet> faucets = new ArrayList<Faucet>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            for (int i=0; i < editedAdapter.getCount(); i++) {
                faucets.add(editedAdapter.getItem(i));
            }
            // A spinner already on screen is reused, so pressing Save twice does not stack
            // dialogs; the last argument lets the user cancel it.
            if (progressDialog == null || ! progressDialog.isShowing()) {
                progressDialog = ProgressDialog.show(EditRotator.this,
                        "", getResources().getString(R.string.save_rotator_progress), true, true);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            }
        }
        @Override
        protected Integer doInBackground(Void... params) {
            FaucetDatabase db = new FaucetDatabase(EditRotator.this);
            //Delete all faucets from rotator
            db.deleteFaucetRotatorMapById(rotator_id);
            //re add them
            for (int i=0; i < faucets.size(); i++) {
                Faucet f = faucets.get(i);
                db.insertFaucetRotatorMap(rotator_id, f.getFaucetId());
                Utils.LOG(TAG,f.getFaucetName());
            }
            db.close();
            return 1;
        }
        @Override
        protected void onPostExecute(Integer result) {
            // The null and isShowing checks cover a dialog that was never made or that the user
            // cancelled.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    private class MyOnItemMovedListener implements OnItemMovedListener {

        private Toast mToast;

        /**
         * The constructor's job is to publish the edited adapter to the activity's editedAdapter
         * field.
         */
        MyOnItemMovedListener(final ArrayAdapter<Faucet> adapter) {
            editedAdapter = adapter;
        }

        @Override
        public void onItemMoved(final int originalPosition, final int newPosition) {

        }
    }

    private static class MyOnItemLongClickListener implements AdapterView.OnItemLongClickListener {

        private final DynamicListView mListView;
        MyOnItemLongClickListener(final DynamicListView listView) {
            mListView = listView;
        }

        @Override
        public boolean onItemLongClick(final AdapterView<?> parent, final View view, final int position, final long id) {
            if (mListView != null) {
                // The AdapterView position counts header views, so subtracting them gives the
                // row's index among faucet rows; with one header, a long press at position 3 drags
                // row 2.
                mListView.startDragging(position - mListView.getHeaderViewsCount());
            }
            // Returning true marks the long press as handled.
            return true;
        }

    }

    /**
     * Clicking a row does nothing; the listener is attached but its handler is empty.
     */
    private class MyOnItemClickListener implements AdapterView.OnItemClickListener {

        private final DynamicListView mListView;

        MyOnItemClickListener(final DynamicListView listView) {
            mListView = listView;
        }

        @Override
        public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {

        }

    }

    /**
     * A single-choice coin dialog; alwaysCallSingleChoiceCallback runs onSelection on every tap,
     * so coinSelected follows the latest tap before OK is pressed.
     */
    private void openAddFaucetDialog() {
        new MaterialDialog.Builder(this)
                .title(R.string.select_coin_title)
                .content(R.string.select_coin_message)
                .positiveText(R.string.ok)
                .negativeText(R.string.cancel)
                .items(R.array.coin_items)
                .alwaysCallSingleChoiceCallback()
                .itemsCallbackSingleChoice(-1, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                        /* Save the selected coin in a local variable*/
                        String coin = text.toString();
                        // Coin names match case-insensitively to numbers 1 to 12, so tapping
                        // "Litecoin" sets 2 and "potcoin" sets 12.
                        if(coin.equalsIgnoreCase("bitcoin")) {
                            coinSelected=1;
                        }
                        if(coin.equalsIgnoreCase("litecoin")) {
                            coinSelected=2;
                        }
                        if(coin.equalsIgnoreCase("dogecoin")) {
                            coinSelected=3;
                        }
                        if(coin.equalsIgnoreCase("peercoin")) {
                            coinSelected=4;
                        }
                        if(coin.equalsIgnoreCase("dashcoin")) {
                            coinSelected=5;
                        }
                        if(coin.equalsIgnoreCase("primecoin")) {
                            coinSelected=6;
                        }
                        if(coin.equalsIgnoreCase("ethereum")) {
                            coinSelected=7;
                        }
                        if(coin.equalsIgnoreCase("blackcoin")) {
                            coinSelected=8;
                        }
                        if(coin.equalsIgnoreCase("bitcoincash")) {
                            coinSelected=9;
                        }
                        if(coin.equalsIgnoreCase("b3coin")) {
                            coinSelected=10;
                        }
                        if(coin.equalsIgnoreCase("bitcore")) {
                            coinSelected=11;
                        }
                        if(coin.equalsIgnoreCase("potcoin")) {
                            coinSelected=12;
                        }
                        // Returning true accepts the tapped item as the selection.
                        return true;
                    }
                })
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        /*Start Faucet add*/
                        Intent intentAddFaucet = new Intent(EditRotator.this, AddFaucet.class);
                        // AddFaucet receives the chosen coin number and the current rotator id.
                        intentAddFaucet.putExtra("FAUCET_TYPE", coinSelected);
                        intentAddFaucet.putExtra("ROTATOR_ID", rotator_id);
                        startActivity(intentAddFaucet);
                        dialog.dismiss();
                        // The editor closes here, so reorders and removals not yet saved are not
                        // written to the database.
                        finish();
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        // Cancel closes only the dialog and leaves the editor as it was.
                        dialog.dismiss();
                    }
                }).show();
    }
}
