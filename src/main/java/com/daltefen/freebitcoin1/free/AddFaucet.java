/*
 * Lists the faucets of the chosen coin type that are not yet in the given rotator, lets the user
 * tick any of them, and saves the ticked ones into that rotator. loadFaucetList fills list and
 * sizes mCheckedState to match it, and the adapter callback flips entries of that array. The add
 * menu item starts AddSelectedFaucet, which writes a rotator mapping for each ticked index in the
 * background. It then opens EditRotator for the same rotator and closes this screen.
 */
package com.daltefen.freebitcoin1.free;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.daltefen.freebitcoin1.free.dto.AddFaucetAdapter;
import com.daltefen.freebitcoin1.free.dto.Faucet;
import com.daltefen.freebitcoin1.free.utils.SmartFaucetRotatorApplication;
import com.daltefen.freebitcoin1.free.utils.Utils;
import com.nhaarman.listviewanimations.appearance.simple.AlphaInAnimationAdapter;
import com.nhaarman.listviewanimations.itemmanipulation.DynamicListView;

import java.util.ArrayList;
import java.util.List;

public class AddFaucet extends ActionBarActivity {
    /**
     * Index-aligned with mCheckedState: entry i here is the faucet whose tick state is
     * mCheckedState[i].
     */
    ArrayList<Faucet> list = new ArrayList<>();
    private String TAG = "AddFaucet";
    private DynamicListView faucetList;
    private ProgressDialog progressDialog;
    /**
     * Both come from the ROTATOR_ID and FAUCET_TYPE intent extras; without extras they keep their
     * default of 0.
     */
    private int rotator_id, coinSelected;
    /**
     * Null until loadFaucetList runs, then one false entry per listed faucet.
     */
    private boolean[] mCheckedState = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SmartFaucetRotatorApplication.setLocale(this);
        setContentView(R.layout.activity_edit_rotator);
        faucetList = (DynamicListView)findViewById(R.id.faucet_list);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            rotator_id = extras.getInt("ROTATOR_ID");
            coinSelected = extras.getInt("FAUCET_TYPE");
        }
        loadFaucetList();
    }

    /**
     * Collects the FAUCET_ID of every faucet already mapped to rotator_id as strings and asks for
     * faucets of coinSelected that exclude those ids. Only faucets not yet in the rotator are
     * offered.
     */
    private void loadFaucetList(){
        list = new ArrayList<>();
        FaucetDatabase db = new FaucetDatabase(this);

        List<String> faucetIds = new ArrayList();
        Cursor c = db.getFaucetRotatorById(rotator_id);
        // On an empty cursor isAfterLast is already true, so the loop is skipped and nothing is
        // excluded.
        c.moveToFirst();
        while(!c.isAfterLast())
        {
            int current_faucet_id = c.getInt(c.getColumnIndex("FAUCET_ID"));
            faucetIds.add(current_faucet_id+ "");
            c.moveToNext();
        }
        c.close();
        List<Faucet> faucets = db.getFaucetByTypeExcludeFaucetIds(coinSelected, faucetIds);
        list.addAll(faucets);
        // Sized from faucets, which is also everything in the freshly created list, so every list
        // position has a slot; all start unticked.
        mCheckedState = new boolean[faucets.size()];
        db.close();

        final AddFaucetAdapter myAdapter = new AddFaucetAdapter(this, R.layout.add_faucet_view, list, new ClickOnFaucetListener() {
            @Override
            public void onClick(int position, boolean isSelected) {
                // The adapter reports the row position and its new state; the save task reads
                // these flags later.
                mCheckedState[position] = isSelected;
            }
        });
        AlphaInAnimationAdapter animationAdapter = new AlphaInAnimationAdapter(myAdapter);
        animationAdapter.setAbsListView(faucetList);
        assert animationAdapter.getViewAnimator() != null;
        // If getViewAnimator returned null, this call would throw a NullPointerException; rows
        // fade in after a 300 ms delay.
        animationAdapter.getViewAnimator().setInitialDelayMillis(300);
        faucetList.setAdapter(animationAdapter);
        // Ticking is tracked through ClickOnFaucetListener, not through this item-click listener.
        faucetList.setOnItemClickListener(new MyOnItemClickListener(faucetList));
    }

    /**
     * Callback the adapter uses to report that the row at position was ticked or unticked.
     */
    public interface ClickOnFaucetListener{
        void onClick(int position, boolean isSelected);
    }
    private class MyOnItemClickListener implements AdapterView.OnItemClickListener {
        private final DynamicListView mListView;

        MyOnItemClickListener(final DynamicListView listView) {
            mListView = listView;
        }

        @Override
        public void onItemClick(final AdapterView<?> listView, final View listItem, final int position, final long id) {
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.menu_add_faucet, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the add_faucet item saves; other items go to the default handling.
        if(item.getItemId() == R.id.add_faucet){
            Utils.LOG(TAG,"");
            AddSelectedFaucet task = new AddSelectedFaucet();
            task.execute();
            return true;
        }else{
            return super.onOptionsItemSelected(item);
        }
    }
    /**
     * Shows a spinner, writes the ticked faucets on a background thread, then returns to
     * EditRotator.
     */
    private class AddSelectedFaucet extends AsyncTask<Void, Void, Integer> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Skips creating a second dialog while one is showing; the dialog is indeterminate and
            // cancelable.
            if(progressDialog == null || !progressDialog.isShowing()){
                progressDialog = ProgressDialog.show(AddFaucet.this, "", getResources().getString(R.string.save_rotator_progress), true, true);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            }
        }

        @Override
        protected Integer doInBackground(Void... params) {
            FaucetDatabase db = new FaucetDatabase(AddFaucet.this);
            // Walks list and mCheckedState by the same index. With three faucets and flags [true,
            // false, true], the first and third faucets get rotator mappings.
            for (int i=0; i < list.size(); i++) {
                Faucet f = list.get(i);
                Utils.LOG(TAG, "ID: " + f.getFaucetId());
                if(mCheckedState[i]) {
                    Utils.LOG(TAG, "" + mCheckedState[i]);
                    db.insertFaucetRotatorMap(rotator_id, f.getFaucetId());
                }else{
                    Utils.LOG(TAG, "" + mCheckedState[i]);
                }
            }
            db.close();
            return 1;
        }
        @Override
        protected void onPostExecute(Integer result) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // Opens EditRotator for the same rotator and finishes, so Back does not return to this
            // picker.
            Intent intentEditgRotator = new Intent(AddFaucet.this, EditRotator.class);
            intentEditgRotator.putExtra("ROTATOR_ID", rotator_id);
            startActivity(intentEditgRotator);
            finish();
        }
    }
}
