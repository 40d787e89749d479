/*
 * Signs a user in by checking the email and password fields, then posting them from LoginTask on a
 * background thread, reading the JSON reply and storing the returned token and session cookies.
 * When the checkbox is ticked, recoverUserPrefs runs on that same thread right after the cookies
 * are saved. It sends them to a second endpoint, copies the returned wallet addresses into default
 * shared preferences and adds the rotator list to FaucetDatabase. On an error code of 0 or 2,
 * onPostExecute marks the user logged in, saves the username and opens MainActivity. recoverUser
 * and errorMessage are written on one thread and read on another.
 */
package com.daltefen.freebitcoin1.free;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.daltefen.freebitcoin1.free.utils.PreferencesHelper;
import com.daltefen.freebitcoin1.free.utils.SmartFaucetRotatorApplication;
import com.daltefen.freebitcoin1.free.utils.Utils;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginActivity extends ActionBarActivity {
    private String TAG = "LoginActivity";

    private EditText user;
    private EditText pwd;
    private Button login;
    private CheckBox check;

    /**
     * Copied from the checkbox in login() before the task starts, then read on the background
     * thread to decide whether to fetch the saved settings.
     */
    private boolean recoverUser = false;

    private ProgressDialog progressDialog;
    /**
     * Reset to "Error" by each attempt, then overwritten by the server's message or "Server
     * Error"; whatever it holds is toasted by onPostExecute, on success as well as on failure.
     */
    private String errorMessage="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before setContentView, so the locale is set before any view is inflated.
        SmartFaucetRotatorApplication.setLocale(this);
        setContentView(R.layout.login);

        user = (EditText) findViewById(R.id.user);
        pwd = (EditText) findViewById(R.id.pwd);
        login = (Button) findViewById(R.id.login);
        check = (CheckBox) findViewById(R.id.check);

        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
        // Initializes the mobile ads SDK before the banner in the layout requests an ad.
        MobileAds.initialize(getApplicationContext(),
                "YOUR_ADMOB_APP_ID");
        //gan ads
        AdView mAdView = (AdView) findViewById(R.id.adView);
        // A default request with no targeting options.
        AdRequest.Builder adRequest = new AdRequest.Builder();
        AdRequest ad = adRequest.build();
        mAdView.loadAd(ad);

    }

    @Override
    public void onBackPressed() {
        // Back always starts MainActivity and finishes this screen, replacing the default back
        // behaviour.
        Intent mainActivity = new Intent(LoginActivity.this, MainActivity.class);
        startActivity(mainActivity);
        finish();
    }

    public void login() {
        if (user.getText()==null || user.getText().toString().length()>40 || user.getText().toString().length()<8 || !user.getText().toString().contains("@") ){
            Toast.makeText(this, "Email required or invalid", Toast.LENGTH_SHORT).show();
        } else if (pwd.getText()==null || pwd.getText().toString().length()>15 || pwd.getText().toString().length()<6 ) {
            Toast.makeText(this, "Password required or invalid", Toast.LENGTH_SHORT).show();
        } else {
            recoverUser = check.isChecked();
            // Builds a form-encoded body such as "&user=ann%40site.org&password=...&check=true";
            // both typed values go through encode, so an "@" or "&" in them cannot split a field.
            String postMsg = "&user=" + encode(user.getText().toString()) + "&password=" + encode(pwd.getText().toString()) +
                    "&check=" + check.isChecked();
            LoginTask task = new LoginTask();
            // The network work runs off the UI thread, and the result arrives in onPostExecute.
            task.execute(postMsg);
        }
    }

    // Form-encodes a value for the POST body
    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this raw-value fallback is
            // not expected to run.
            return value;
        }
    }

    /**
     * Takes the prepared POST body as its single parameter and returns the server's numeric error
     * code; 0 and 2 count as success, and 1 stays the result for any failure before a code is
     * parsed.
     */
    private class LoginTask extends AsyncTask<String, Void, Integer> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Creates a dialog only when none is showing.
            if (progressDialog==null || !progressDialog.isShowing()) {
                // The dialog is indeterminate and cancelable, so dismissing it with back does not
                // stop the running task.
                progressDialog = ProgressDialog.show(LoginActivity.this, "",
                        "Login in progress", true, true);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            }
        }

        @Override
        protected Integer doInBackground(String... params) {
            String urlStr = getString(R.string.ws_login);
            int ret = 1; //0 or 2 - success, otherwise error

            // Preset so that an exception before any reply arrives, such as a timeout, still
            // leaves a message for the toast.
            errorMessage = "Error";

            URL url = null;
            Utils.LOG(TAG, urlStr);

            try {
                String line;
                String response = "";
                url = new URL(urlStr);
                HttpURLConnection conn = null;

                conn = (HttpURLConnection) url.openConnection();
                // Sets 15-second limits on connecting and on each read; going past either one
                // throws, and the attempt ends with ret 1.
                conn.setReadTimeout(15000 /*milliseconds*/);
                conn.setConnectTimeout(15000 /* milliseconds */);
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);

                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                // The body must be fully written and closed before getResponseCode, which is the
                // call that sends the request and reads the reply status.
                writer.write(params[0]);
                writer.flush();
                writer.close();
                os.close();

                int responseCode = conn.getResponseCode();
                Utils.LOG(TAG, "responseCode " + responseCode);
                if (responseCode == HttpURLConnection.HTTP_OK) {

                    BufferedReader br = new BufferedReader(
                            new InputStreamReader(conn.getInputStream()));

                    // Lines are joined without their line breaks, which does not affect JSON
                    // parsing.
                    while ((line = br.readLine()) != null) {
                        response += line;
                    }
                    br.close();

                    // Throws on an empty or non-object body, which is handled like any other
                    // failure.
                    JSONObject myJson = new JSONObject(response);

                    // optString returns "" for a missing key, and Integer.valueOf throws on that
                    // or on any non-numeric text. The catch below swallows it, so ret stays 1 and
                    // the toast shows "Error".
                    ret = Integer.valueOf(myJson.optString("error"));
                    errorMessage = myJson.optString("message");

                    Map<String, List<String>> headerFields = conn.getHeaderFields();
                    // Each Set-Cookie value is stored whole; a single value containing both
                    // "token" and "session" is saved as both.
                    List<String> cookiesHeader = headerFields.get("Set-Cookie");

                    if (cookiesHeader != null) {
                        for (String cookie : cookiesHeader) {
                            if (cookie.contains("token"))
                                PreferencesHelper.saveCookieToken(LoginActivity.this, cookie);
                            if (cookie.contains("session"))
                                PreferencesHelper.saveCookieSession(LoginActivity.this, cookie);
                            // Logs only the name of the first cookie parsed from the header.
                            Utils.LOG(TAG, "" + (HttpCookie.parse(cookie).get(0).getName()));
                        }
                    }

                    // Must come after the cookie saves, because recoverUserPrefs reads the session
                    // and token cookies back through PreferencesHelper. It runs whatever error
                    // code the login returned.
                    if (recoverUser)
                        recoverUserPrefs();

                } else {
                    errorMessage = "Server Error";
                }
            } catch (Exception e) {
            }

            // Returns 1 after any exception, a non-200 status or a parse failure.
            return ret;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // Dismiss can throw once the activity's window is gone; any exception is ignored and
            // the field is cleared either way, so the next attempt creates a new dialog.
            try {
                if (progressDialog!=null) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
            } catch (final IllegalArgumentException e) {
                // Handle or log or ignore
            } catch (final Exception e) {
                // Handle or log or ignore
            } finally {
                progressDialog = null;
            }
            // Both branches toast the server's text; only codes 0 and 2 go on to record the login.
            if (result!=0 && result!=2) {
                Toast.makeText(LoginActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(LoginActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
                PreferencesHelper.setUserLoggedIn(LoginActivity.this, true);
                PreferencesHelper.saveUsername(LoginActivity.this, user.getText().toString());
                Intent mainActivity = new Intent(LoginActivity.this, MainActivity.class);
                startActivity(mainActivity);
                // Finished so that back from MainActivity does not return to the login form.
                finish();
            }

        }
    }

    /**
     * Called from doInBackground, so it blocks the background thread rather than the UI. It
     * identifies the user by the saved cookies, not the password. Every failure, including a
     * non-zero error code, ends it without a message, except a non-200 status, which changes
     * errorMessage.
     */
    private void recoverUserPrefs() {

        String urlStr = getString(R.string.ws_recover);
        Utils.LOG(TAG, urlStr);

        try {
            String line;
            String response = "";
            URL url = new URL(urlStr);
            HttpURLConnection conn = null;

            conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(15000 /*milliseconds*/);
            conn.setConnectTimeout(15000 /* milliseconds */);
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);

            // Sends the two saved Set-Cookie values joined as "session;token", in that order.
            String cookies = PreferencesHelper.getCookieSession(this) +
                    ";" + PreferencesHelper.getCookieToken(this);

            conn.setRequestProperty("Cookie", cookies);

            OutputStream os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(os, "UTF-8"));
            // The body carries only the action name; the cookies identify the user.
            writer.write("f=recover");
            writer.flush();
            writer.close();
            os.close();

            int responseCode = conn.getResponseCode();
            Utils.LOG(TAG, "responseCode " + responseCode);

            if (responseCode == HttpURLConnection.HTTP_OK) {

                BufferedReader br = new BufferedReader(
                        new InputStreamReader(conn.getInputStream()));

                while ((line = br.readLine()) != null) {
                    response += line;
                }
                br.close();

                JSONObject myJson = new JSONObject(response);

                int ret = Integer.valueOf(myJson.optString("error"));

                // Any non-zero code, including 2, stops here without changing any preference.
                if (ret!=0) return;

                // getJSONArray throws when "address" is absent or is not an array, which ends the
                // method through the catch before the rotators are read.
                JSONArray jsonMainArr = myJson.getJSONArray("address");

                if (jsonMainArr != null) {
                    for (int i=0; i<jsonMainArr.length(); i++) {
                        JSONObject childJSONObject = jsonMainArr.getJSONObject(i);
                        String wallet;

                        // Every currency key must be present in each entry, because getString
                        // throws on a missing key and that skips the remaining currencies and the
                        // rotator list. An empty value leaves the stored preference unchanged, and
                        // with several entries a later non-empty value overwrites an earlier one.
                        wallet = childJSONObject.getString("BTC");
                        if (wallet!=null && !wallet.isEmpty()) {
                            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
                            editor.putString("btc_preference", wallet);
                            editor.commit();
                        }

                        // Each currency follows the same pattern and is committed synchronously
                        // under its own preference key.
                        wallet = childJSONObject.getString("LTC");
                        if (wallet!=null && !wallet.isEmpty()) {
                            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
                            editor.putString("ltc_preference", wallet);
                            editor.commit();
                        }

                        wallet = childJSONObject.getString("DOGE");
                        if (wallet!=null && !wallet.isEmpty()) {
                            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
                            editor.putString("doge_preference", wallet);
                            editor.commit();
                        }

                        // XPM is stored under "prime_preference", not under a key named after its
                        // code.
                        wallet = childJSONObject.getString("XPM");
                        if (wallet!=null && !wallet.isEmpty()) {
                            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
                            editor.putString("prime_preference", wallet);
                            editor.commit();
                        }

                        wallet = childJSONObject.getString("DASH");
                        if (wallet!=null && !wallet.isEmpty()) {
                            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
                            editor.putString("dash_preference", wallet);
                            editor.commit();
                        }

                        wallet = childJSONObject.getString("PEER");
                        if (wallet!=null && !wallet.isEmpty()) {
                            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
                            editor.putString("peer_preference", wallet);
                            editor.commit();
                        }

                        wallet = childJSONObject.getString("ETH");
                        if (wallet!=null && !wallet.isEmpty()) {
                            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
                            editor.putString("eth_preference", wallet);
                            editor.commit();
                        }

                        wallet = childJSONObject.getString("BLK");
                        if (wallet!=null && !wallet.isEmpty()) {
                            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
                            editor.putString("blk_preference", wallet);
                            editor.commit();
                        }

                        wallet = childJSONObject.getString("BCH");
                        if (wallet!=null && !wallet.isEmpty()) {
                            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
                            editor.putString("bch_preference", wallet);
                            editor.commit();
                        }

                        wallet = childJSONObject.getString("B3C");
                        if (wallet!=null && !wallet.isEmpty()) {
                            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
                            editor.putString("b3c_preference", wallet);
                            editor.commit();
                        }

                        wallet = childJSONObject.getString("BTX");
                        if (wallet!=null && !wallet.isEmpty()) {
                            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
                            editor.putString("btx_preference", wallet);
                            editor.commit();
                        }

                        wallet = childJSONObject.getString("POT");
                        if (wallet!=null && !wallet.isEmpty()) {
                            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
                            editor.putString("pot_preference", wallet);
                            editor.commit();
                        }

                    }
                }

                // A rotator is added only when getFaucetRotatorByName returns 0 for its name;
                // otherwise the whole entry, including its fid list, is skipped.
                jsonMainArr = myJson.getJSONArray("rotator");
                if (jsonMainArr != null) {
                    for (int i=0; i<jsonMainArr.length(); i++) {
                        JSONObject childJSONObject = jsonMainArr.getJSONObject(i);
                        childJSONObject.getString("id");
                        String name = childJSONObject.getString("name");
                        String fid = childJSONObject.getString("fid");
                        // A database object is opened and closed for each rotator entry.
                        FaucetDatabase db = new FaucetDatabase(this);
                        if (db.getFaucetRotatorByName(name)==0) {
                            db.addRotatorByName(name);
                            int rotatorId = db.getFaucetRotatorIdByName(name);
                            // Faucet mappings are inserted only for a rotator id above 1.
                            if (rotatorId>1 && fid!=null) {
                                // fid is a ";"-separated list: "12;;40" splits into "12", "" and
                                // "40", the empty piece is skipped, and two mappings are inserted.
                                String[] fidarray = fid.split(";");
                                for (int j=0; j<fidarray.length; j++ ) {
                                    fid = fidarray[j];
                                    if (fid!=null && !fid.isEmpty())
                                        db.insertFaucetRotatorMap(rotatorId, fid);
                                }
                            }
                        }
                        db.close();
                    }
                }

            } else {
                // Overwrites the message from the login reply, so a failed recovery shows "Server
                // Error" even when the login code was 0 or 2 and the login still succeeds.
                errorMessage = "Server Error";
            }
        } catch (Exception e) {

        }

    }

}
