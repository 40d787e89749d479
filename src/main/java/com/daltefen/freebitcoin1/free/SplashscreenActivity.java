/*
 * Splash screen that, unless opened with the FROM_INFO extra set to true, runs one background task
 * to test the faucet database, refresh it from web services, reload the banned-resource list and
 * the app config, and then either opens MainActivity or keeps the user on the tour. A sliding-up
 * panel holds the tour. The isOpen flag is shared by the panel listener, the back handler and
 * onCreate, and decides when collapsing the panel moves on to MainActivity. checkUpdate runs at
 * most once per 180 minutes, using a stored timestamp. It applies a query stream, then downloads a
 * zip, extracts it into the data directory, runs script.sql from it and caches faucet counts in
 * preferences.
 */
package com.daltefen.freebitcoin1.free;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltefen.freebitcoin1.free.utils.Crypto;
import com.daltefen.freebitcoin1.free.utils.PreferencesHelper;
import com.daltefen.freebitcoin1.free.utils.SmartFaucetRotatorApplication;
import com.daltefen.freebitcoin1.free.utils.Utils;
import com.daltefen.freebitcoin1.free.utils.config.ConfigDatabase;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashscreenActivity extends FragmentActivity {

    /**
     * Created in onPreExecute and dismissed by onPostExecute or onBackPressed, whichever comes
     * first; onPostExecute also resets it to null.
     */
    private ProgressDialog progressDialog;
    TextView tour;
    /**
     * True only when the launching intent carries FROM_INFO set to true; in that case no update
     * task runs, the tour opens expanded, and closing it does not start MainActivity.
     */
    Boolean fromInfo = false;

    /**
     * Whether the tour panel counts as expanded; set by onPanelExpanded, cleared on collapse and
     * by back, and read to pick arrow icons and navigation.
     */
    private boolean isOpen = false;

    private String TAG_UPDATE = "TAG_UPDATE";

    private String updateMessage = "";

    /**
     * An AsyncTask can execute only once, so each activity instance runs at most one update check.
     */
    private SplashScreenTask task = new SplashScreenTask();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Update the application language
        super.onCreate(savedInstanceState);
        // The locale is applied before the layout is inflated, so the splash strings resolve in
        // the chosen language.
        SmartFaucetRotatorApplication.setLocale(SplashscreenActivity.this);

        // Android requires requestFeature before setContentView; calling it later throws.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.splashscreen);

        // if extras not null, the show the tour directly
        if (getIntent().getExtras() != null) {
            // getBoolean returns false when the key is absent, so extras without FROM_INFO act
            // like a normal launch.
            fromInfo = getIntent().getExtras().getBoolean("FROM_INFO");
        }

        // For a FROM_INFO launch isOpen starts true, which makes the post below expand the panel
        // and keeps the update task from running.
        if (fromInfo != null && fromInfo == true) {
            isOpen = true;
        } else {
            // Execute an async task to check and update the db
            task.execute();
        }

        slidingPanel = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);

        slidingPanel.setPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
                ImageView freccia = (ImageView) findViewById(R.id.freccia);
                TextView tv = (TextView) findViewById(R.id.tour_text);

                // During a slide the arrow and text show the state being left: while open they
                // offer ending the tour, otherwise starting it.
                if (isOpen) {
                    freccia.setImageResource(R.drawable.ic_expand_more_black_36dp);
                    tv.setText(getString(R.string.end_tour));
                } else {
                    freccia.setImageResource(R.drawable.ic_expand_less_black_36dp);
                    tv.setText(getString(R.string.start_tour));
                }
            }

            @Override
            public void onPanelCollapsed(View panel) {
                // Collapsing a panel that was open on a normal launch means the tour is done, so
                // the user moves on to MainActivity and the splash closes; a FROM_INFO launch just
                // stays here.
                if (isOpen && (fromInfo == null || fromInfo == false)) {
                    Intent i = new Intent(SplashscreenActivity.this, MainActivity.class);
                    startActivity(i);
                    finish();
                }

                ImageView freccia = (ImageView) findViewById(R.id.freccia);
                TextView tv = (TextView) findViewById(R.id.tour_text);

                if (freccia != null) {
                    tv.setText(getString(R.string.start_tour));
                    freccia.setImageResource(R.drawable.tour_up);
                }

                // Cleared only after the navigation check above, which needs the value from before
                // the collapse.
                isOpen = false;
            }

            @Override
            public void onPanelExpanded(View panel) {
                ImageView freccia = (ImageView) findViewById(R.id.freccia);
                TextView tv = (TextView) findViewById(R.id.tour_text);

                if (freccia != null) {
                    tv.setText(getString(R.string.end_tour));
                    freccia.setImageResource(R.drawable.tour_down);
                }

                isOpen = true;
            }

            @Override
            public void onPanelAnchored(View panel) {

            }

            @Override
            public void onPanelHidden(View panel) {

            }

        });
        if (isOpen) { // the panel takes a state once it has been laid out
            // Posting defers the expand until the layout pass has run, as the panel takes a state
            // only after it has been laid out.
            slidingPanel.post(new Runnable() {
                @Override
                public void run() {
                    slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                }
            });
        }

        runDebugCode();
    }

    @Override
    public void onBackPressed() { // If the user wants to skip the splash the check can be annulled
        // cancel(true) interrupts the worker thread, and a cancelled AsyncTask does not call
        // onPostExecute, so the MainActivity launch there is replaced by the one below.
        if (task != null) {
            task.cancel(true);
        }

        // hide the progress dialog if needed
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        // Back first closes an open tour; only a second press leaves the splash.
        if (isOpen) {
            slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            isOpen = false;
        } else {
            // On a normal launch, leaving the splash still lands on MainActivity; a FROM_INFO
            // launch only finishes and returns to the caller.
            super.onBackPressed();
            if (fromInfo == null || fromInfo == false) {
                Intent i = new Intent(this, MainActivity.class);
                startActivity(i);
            }
        }
    }

    /**
     * Assigned in onCreate before the listener is set; the back handler and the expand runnable
     * use it too.
     */
    SlidingUpPanelLayout slidingPanel;

    private void runDebugCode() {
    }

    /**
     * Runs on the task's worker thread. An exception in either download ends the method early, so
     * the faucet counts are only rewritten after both the news queries and the zip script have
     * run.
     */
    private void checkUpdate() {
        URL url;
        URLConnection conn;
        DataInputStream dis;
        BufferedReader reader;

        // No check for 3h
        long lastUpdateTS = PreferencesHelper.getWsUpdateTime(this);
        // Milliseconds are turned into whole minutes; for example, 7,200,000 ms since the last
        // update gives 120 minutes, which is under 180, so the check is skipped.
        long diffTime = (System.currentTimeMillis() - lastUpdateTS) / 1000 / 60;
        Utils.LOG(TAG_UPDATE, "Time since last update: " + diffTime);
        if (diffTime < 180) {
            // It will check the website as soon as 3 hours will pass
            Utils.LOG(TAG_UPDATE, "skip update");
        } else {
            // Get the new news
            try {
                url = new URL(getString(R.string.ws_news));
            } catch (MalformedURLException e) {
                return;
            }


            try {
                conn = url.openConnection();
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(15000);
                conn.setDoInput(true);
                conn.setUseCaches(false);
                dis = new DataInputStream(conn.getInputStream());
                reader = new BufferedReader(new InputStreamReader(dis, "UTF-8"));
                // The news response is applied as queries in a single transaction; any failure
                // returns before the timestamp is stored, so the next launch tries again.
                new FaucetDatabase(this).executeQueriesWithTransaction(reader);
                reader.close();
            } catch (Exception e) {
                return;
            }

            // Store the current ts of the update
            PreferencesHelper.setWsUpdateTime(this);

            // OFID
            SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHH");
            // The yyyyMMddHH pattern has hour precision, so the hash stays the same for every
            // request within one clock hour.
            String currentDateandTime = df.format(new Date());
            String ofid = Crypto.md5(currentDateandTime + "_SFR");

            // Stays "0" when the package info lookup fails.
            String version = "0";
            try {
                version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
            }
            final String appVer = "&appVer=" + version;

            // The hash is appended to ws_update with no separator of its own, followed by the
            // appVer parameter.
            final String updateParams = ofid + appVer;

            try {
                url = new URL(getString(R.string.ws_update) + updateParams);
            } catch (MalformedURLException e) {
                return;
            }

            try {
                conn = url.openConnection();
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(15000);
                conn.setDoInput(true);
                conn.setUseCaches(false);
                conn.connect();

                // The archive is always written to sql.zip in the app data directory, replacing
                // any earlier download.
                String destinationDir = Utils.getDataDir(this).getAbsolutePath();
                String fileName = "sql.zip";
                String destinationFile = new File(destinationDir, fileName).getAbsolutePath();
                File zipFile = new File(destinationDir, fileName);

                // The length is only logged; the copy loop below reads until end of stream
                // whatever the header says.
                int lenghtOfFile = conn.getContentLength();

                Log.d("FileDownloaderService", "Length of file: " + lenghtOfFile);

                InputStream input = new BufferedInputStream(conn.getInputStream());
                OutputStream output = new FileOutputStream(zipFile);

                byte data[] = new byte[1024];
                int count;
                try {
                    while ((count = input.read(data)) != -1) {

                        output.write(data, 0, count);
                    }

                    output.flush();
                } finally {
                    output.close();
                    input.close();
                }

                // Unzip the file
                unzip(destinationFile, destinationDir);
                // launch the file query
                File scriptfile = new File(destinationDir, "script.sql");

                FaucetDatabase dbHome = new FaucetDatabase(this);
                // Run the extracted script
                dbHome.executeQueriesWithTransaction(scriptfile);
            } catch (Exception e) {
                return;
            }

            // TO-DO better to handle not executed updates
            FaucetDatabase dbHome = new FaucetDatabase(this);
            // Get faucet counts
            int btcCount = dbHome.getFaucetCountById(1);
            int dogeCount = dbHome.getFaucetCountById(3);
            int ltcCount = dbHome.getFaucetCountById(2);
            int peerCount = dbHome.getFaucetCountById(4);
            int dashCount = dbHome.getFaucetCountById(5);
            int primeCount = dbHome.getFaucetCountById(6);
            int ethCount = dbHome.getFaucetCountById(7);
            int blkCount = dbHome.getFaucetCountById(8);
            int bchCount = dbHome.getFaucetCountById(9);
            int b3cCount = dbHome.getFaucetCountById(10);
            int btxCount = dbHome.getFaucetCountById(11);
            int potCount = dbHome.getFaucetCountById(12);

            // Save to preference
            PreferencesHelper.savePref(this, "btcCount", String.valueOf(btcCount));
            PreferencesHelper.savePref(this, "dogeCount", String.valueOf(dogeCount));
            PreferencesHelper.savePref(this, "ltcCount", String.valueOf(ltcCount));
            PreferencesHelper.savePref(this, "peerCount", String.valueOf(peerCount));
            PreferencesHelper.savePref(this, "dashCount", String.valueOf(dashCount));
            PreferencesHelper.savePref(this, "primeCount", String.valueOf(primeCount));
            PreferencesHelper.savePref(this, "ethCount", String.valueOf(ethCount));
            PreferencesHelper.savePref(this, "blkCount", String.valueOf(blkCount));
            PreferencesHelper.savePref(this, "bchCount", String.valueOf(bchCount));
            PreferencesHelper.savePref(this, "b3cCount", String.valueOf(b3cCount));
            PreferencesHelper.savePref(this, "btxCount", String.valueOf(btxCount));
            PreferencesHelper.savePref(this, "potCount", String.valueOf(potCount));
        }

    }

    /**
     * Requests ws_config with f=config and expects a JSON array of objects with KEY and VALUE
     * fields. Any network or parse failure is swallowed, leaving the stored config as it was.
     */
    private void getAppConfig() {
        URL url;
        URLConnection conn;
        DataInputStream dis;
        BufferedReader reader;

        final String params = "&f=" + "config";

        try {
            url = new URL(getString(R.string.ws_config) + params);
        } catch (MalformedURLException e) {
            return;
        }

        try {
            conn = url.openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            dis = new DataInputStream(conn.getInputStream());
            reader = new BufferedReader(new InputStreamReader(dis, "UTF-8"));

            String html = "";
            StringBuilder sb = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
            reader.close();

            html = sb.toString();

            JSONArray jArray;

            // The whole body is parsed before the stored config is deleted, so an invalid response
            // never empties the table.
            jArray = new JSONArray(html);
            // delete the stored config
            ConfigDatabase.getInstance(this).deleteConfig();


            // An entry without KEY or VALUE is skipped on its own; the rest are still added.
            for (int i = 0; i < jArray.length(); i++) {
                try {
                    JSONObject oneObject = jArray.getJSONObject(i);
                    // Pulling items from the array

                    String key = oneObject.getString("KEY");
                    String value = oneObject.getString("VALUE");

                    ConfigDatabase.getInstance(this).addConfig(key, value);

                } catch (JSONException e) {
                    // Oops
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Same flow as getAppConfig, but with f=res; it replaces the banned list with the u field of
     * each array entry.
     */
    private void getBannedRes() {
        URL url;
        URLConnection conn;
        DataInputStream dis;
        BufferedReader reader;

        final String params = "&f=" + "res";

        try {
            url = new URL(getString(R.string.ws_config) + params);
        } catch (MalformedURLException e) {
            return;
        }

        try {
            conn = url.openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            dis = new DataInputStream(conn.getInputStream());
            reader = new BufferedReader(new InputStreamReader(dis, "UTF-8"));

            String html = "";
            StringBuilder sb = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
            reader.close();

            html = sb.toString();

            JSONArray jArray;

            // Parsing comes before deleteBannedAd, so a response that is not a JSON array keeps
            // the old list.
            jArray = new JSONArray(html);
            // delete the banned list
            ConfigDatabase.getInstance(this).deleteBannedAd();


            for (int i = 0; i < jArray.length(); i++) {
                try {
                    JSONObject oneObject = jArray.getJSONObject(i);
                    // Pulling items from the array

                    String u = oneObject.getString("u");

                    ConfigDatabase.getInstance(this).addBannedRes(u);

                } catch (JSONException e) {
                    // Oops
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * onPreExecute shows the dialog on the UI thread, doInBackground does every database and
     * network step on a worker thread, and onPostExecute decides where the user goes.
     */
    private class SplashScreenTask extends AsyncTask<Void, Void, Integer> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = new ProgressDialog(SplashscreenActivity.this);
            progressDialog.setMessage(getString(R.string.update_faucet_list));
            progressDialog.show();
        }

        @Override
        protected Integer doInBackground(Void... params) {

            // Test writable db
            FaucetDatabase db = new FaucetDatabase(SplashscreenActivity.this);
            // The database is opened for writing before any network step and closed again; each
            // later step opens its own instance.
            db.testWritableDatabase();
            db.close();

            // Check Update
            SplashscreenActivity.this.checkUpdate();

            // Get the list of banned ad resources
            SplashscreenActivity.this.getBannedRes();

            // Getting the app config
            SplashscreenActivity.this.getAppConfig();

            // The returned value does not affect onPostExecute.
            return 1;
        }

        @Override
        protected void onPostExecute(Integer result) {
            try {
                // Dismissing can throw once the activity's window is gone; such errors are
                // ignored, and the field is cleared either way.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (final IllegalArgumentException e) {
                // Do nothing.
            } catch (final Exception e) {
                // Do nothing.
            } finally {
                progressDialog = null;
            }

            // Check if the tour is already viewed
            if (!PreferencesHelper.isTourAlreadyViewed(SplashscreenActivity.this)) {
                PreferencesHelper.setTourViewed(SplashscreenActivity.this, true);
            } else {
                Intent i = new Intent(SplashscreenActivity.this, MainActivity.class);
                startActivity(i);
                finish();
            }

        }
    }

    /**
     * Extracts every entry of the archive into location, one at a time, through unzipEntry.
     */
    private void unzip(String zipFile, String location) throws Exception {

        File zipfile = new File(zipFile);

        try {
            ZipFile zip = new ZipFile(zipfile);
            for (Enumeration e = zip.entries(); e.hasMoreElements(); ) {
                ZipEntry entry = (ZipEntry) e.nextElement();
                unzipEntry(zip, entry, location);
            }
            zip.close();

        } catch (Exception e) {
            Log.e("Unzip zip", "Unzip exception", e);
            // The caller must not run a script left from an earlier update.
            throw e;
        }
    }

    private void unzipEntry(ZipFile zipfile, ZipEntry entry, String outputDir) throws IOException {

        // Skip entries whose path would land outside the output directory
        File entryFile = new File(outputDir, entry.getName());
        // Canonical paths resolve ".." segments. The trailing separator keeps a sibling such as
        // "/data/x2" from matching "/data/x". For example, the entry "../y" under "/data/x"
        // resolves to "/data/y" and is skipped.
        String outputDirPath = new File(outputDir).getCanonicalPath() + File.separator;
        if (!entryFile.getCanonicalPath().startsWith(outputDirPath)) {
            Log.w("ZIP E", "Skipping entry outside target dir: " + entry.getName());
            return;
        }

        // Directory entries only create the directory; nothing is written for them.
        if (entry.isDirectory()) {
            createDir(new File(outputDir, entry.getName()));
            return;
        }

        File outputFile = new File(outputDir, entry.getName());
        // Nested entries such as "a/b.sql" need their parent folder created before the file can be
        // opened.
        if (!outputFile.getParentFile().exists()) {
            createDir(outputFile.getParentFile());
        }

        Log.v("ZIP E", "Extracting: " + entry);
        InputStream zin = zipfile.getInputStream(entry);
        BufferedInputStream inputStream = new BufferedInputStream(zin);
        BufferedOutputStream outputStream = new BufferedOutputStream(new FileOutputStream(outputFile));

        try {

            // Copies one byte at a time; the buffered streams keep this from becoming one system
            // call per byte.
            for (int c = inputStream.read(); c != -1; c = inputStream.read()) {
                outputStream.write(c);
            }

        } finally {
            outputStream.close();
            inputStream.close();
        }

    }

    /**
     * Does nothing for an existing directory. If mkdirs fails it throws a RuntimeException, which
     * unzip logs and rethrows, so checkUpdate stops before running the script.
     */
    private void createDir(File dir) {
        if (dir.exists()) {
            return;
        }
        Log.v("ZIP E", "Creating dir " + dir.getName());
        if (!dir.mkdirs()) {
            throw new RuntimeException("Can not create dir " + dir);
        }
    }

}
