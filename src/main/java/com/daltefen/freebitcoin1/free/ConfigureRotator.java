/*
 * Manages the list of rotators: it shows them, lets the user open one for editing, delete one
 * (except rotator id 1), and create a new one by name. loadRotatorList reads all rotators and
 * installs a new adapter. Both AsyncTasks change the database on a background thread and call it
 * again in onPostExecute, so the screen shows the new state. The shared progressDialog field holds
 * the spinner that each task shows before it starts and dismisses when it finishes. A banner ad is
 * also loaded when the screen is created.
 */
package com.daltefen.freebitcoin1.free;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.daltefen.freebitcoin1.free.dto.Rotator;
import com.daltefen.freebitcoin1.free.dto.RotatorAdapter;
import com.daltefen.freebitcoin1.free.utils.SmartFaucetRotatorApplication;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.util.ArrayList;

public class ConfigureRotator extends ActionBarActivity {
    /**
     * Rebuilt by each loadRotatorList call; the edit and delete callbacks index into it by row
     * position.
     */
    ArrayList<Rotator> list = new ArrayList<>();
    private String TAG = "ConfigureRotator";
    private ListView rotatorList;
    private ProgressDialog progressDialog;
    /**
     * Set when the add dialog is built and read by that dialog's OK handler.
     */
    private EditText editText;
    private EditClickListener mEditListener = null;
    private DeleteClickListener mDeleteListener = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SmartFaucetRotatorApplication.setLocale(this);
        setContentView(R.layout.activity_configure_rotator);
        rotatorList = (ListView)findViewById(R.id.rotator_list);
        loadRotatorList();

        //for admob
        MobileAds.initialize(getApplicationContext(), "ca-app-pub-0000000000000000~0000000000");
        // Loads the banner with a default request that has no targeting.
        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest.Builder adRequest = new AdRequest.Builder();
        AdRequest ad = adRequest.build();
        mAdView.loadAd(ad);

    }
    /**
     * Reads NAME and FAUCET_ROTATOR_ID from every rotator row into a fresh list and sets a new
     * adapter. Calling it again after an add or a delete refreshes the screen.
     */
    private void loadRotatorList() {
        list = new ArrayList<>();
        FaucetDatabase db = new FaucetDatabase(this);
        Cursor c = db.getFaucetRotator();
        c.moveToFirst();
        while(!c.isAfterLast())
        {
            String name = c.getString(c.getColumnIndex("NAME"));
            int id = c.getInt(c.getColumnIndex("FAUCET_ROTATOR_ID"));
            // The rotator id is passed for both of the first two constructor arguments.
            Rotator r = new Rotator(id, id, name);
            list.add(r);
            c.moveToNext();
        }
        c.close();
        db.close();


        RotatorAdapter adapter = new RotatorAdapter(this, R.layout.rotator_view, list, new EditClickListener() {
            @Override
            public void onEditClick(int position) {
                Rotator rotator = list.get(position);
                Intent intentEditgRotator = new Intent(ConfigureRotator.this, EditRotator.class);
                intentEditgRotator.putExtra("ROTATOR_ID", rotator.getRotatorId());
                startActivity(intentEditgRotator);
            }
        }, new DeleteClickListener() {
            @Override
            public void onDeleteClick(int position) {
                Rotator rotator = list.get(position);
                // The rotator with id 1 cannot be deleted; the user only gets a toast.
                if(rotator.getRotatorId()==1) {
                    Toast.makeText(ConfigureRotator.this, getString(R.string.delete_top_rotator_unable), Toast.LENGTH_SHORT).show();
                }
                else {
                    openDeleteRotatorDialog(rotator.getRotatorId());
                }
            }
        });
        rotatorList.setAdapter(adapter);
    }
    /**
     * Asks for confirmation; only the positive button starts the deletion.
     */
    private void openDeleteRotatorDialog(int rotatorId) {
        // A final copy so the anonymous callback can capture the id.
        final int rId = rotatorId;
        new MaterialDialog.Builder(this)
                .title(R.string.delete_title)
                .content(R.string.delete_message)
                .positiveText(R.string.ok)
                .negativeText(R.string.cancel)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        // The task starts before the dialog closes; the deletion itself runs off
                        // the UI thread.
                        DeleteRotatorTask task = new DeleteRotatorTask();
                        task.execute(rId);
                        dialog.dismiss();
                    }
                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        dialog.dismiss();
                    }
                })
                .show();
    }
    public interface EditClickListener{
        void onEditClick(int position);
    }
    public interface DeleteClickListener{
        void onDeleteClick(int position);
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.menu_configure_rotator, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == R.id.add){
            openDialogAddRotator();
            return true;
        }else{
            return super.onOptionsItemSelected(item);
        }
    }
    private void openDialogAddRotator() {
        AlertDialog.Builder builder = new AlertDialog.Builder(ConfigureRotator.this);
        LayoutInflater inflater = getLayoutInflater();
        // Inflated with no parent, because the dialog builder attaches the view itself.
        View view = inflater.inflate(R.layout.add_rotator_dialog, null);
        builder.setView(view)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Reads the text field at click time; any text, including an empty string,
                        // is passed on as the name.
                        String name = editText.getText().toString();
                        AddRotatorTask task = new AddRotatorTask();
                        task.execute(name);
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        // Assigned before the dialog is shown, so the OK handler never sees a stale or null field
        // from this dialog.
        editText = (EditText)view.findViewById(R.id.name);
        builder.setTitle(R.string.add_rotator_title);

        Dialog dialog = builder.create();
        dialog.show();
    }
    /**
     * Takes a rotator id, removes the rotator and its faucet mappings, then refreshes the list.
     */
    private class DeleteRotatorTask extends AsyncTask<Integer, Void, Integer> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if(progressDialog == null || !progressDialog.isShowing()){
                progressDialog = ProgressDialog.show(ConfigureRotator.this, "", getResources().getString(R.string.delete_rotator_progress), true, true);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            }
        }

        @Override
        protected Integer doInBackground(Integer... params) {
            FaucetDatabase db = new FaucetDatabase(ConfigureRotator.this);
            // The mappings are removed first, so no map rows are left pointing at the deleted
            // rotator.
            db.deleteFaucetRotatorMapById(params[0]);
            db.deleteFaucetRotatorById(params[0]);
            db.close();
            return params[0];
        }
        @Override
        protected void onPostExecute(Integer result) {
            // Runs on the UI thread after the deletes, so the reloaded list no longer contains the
            // rotator.
            loadRotatorList();
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }
    /**
     * Takes the entered name, inserts a rotator with it, and refreshes the list.
     */
    private class AddRotatorTask extends AsyncTask<String, Void, Integer> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if(progressDialog == null || !progressDialog.isShowing()){
                // Reuses the same cancelable spinner logic as the delete task, including its
                // message string.
                progressDialog = ProgressDialog.show(ConfigureRotator.this, "", getResources().getString(R.string.delete_rotator_progress), true, true);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            }
        }
        @Override
        protected Integer doInBackground(String... params) {
            FaucetDatabase db = new FaucetDatabase(ConfigureRotator.this);
            db.addRotatorByName(params[0]);
            db.close();
            return 1;
        }
        @Override
        protected void onPostExecute(Integer result) {
            // Reloads from the database so the new rotator appears with its stored id.
            loadRotatorList();
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }
}
