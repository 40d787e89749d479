/*
 * Runs the app's settings screen. It inflates a preference list, routes taps on its entries to
 * wallet-address dialogs, browser links, a timer reset, a hidden-faucet reset and a language
 * picker, and stores results in default SharedPreferences or through PreferencesHelper. Each
 * wallet dialog can start a QR scan through the ZXing integrator, and the result returns to
 * onActivityResult. There it is written into the dialog's field through the shared editText
 * reference, which openDialogWallet must have set first. Without camera permission the scan waits
 * for onRequestPermissionsResult, and link entries first copy a stored address to the clipboard.
 */
package com.daltefen.freebitcoin1.free;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.daltefen.freebitcoin1.free.utils.PreferencesHelper;
import com.daltefen.freebitcoin1.free.utils.SmartFaucetRotatorApplication;
import com.daltefen.freebitcoin1.free.utils.Utils;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.util.Locale;

/**
 * Acts as both the click listener and the change listener for the preferences wired in onCreate.
 */
public class SettingsActivity extends PreferenceActivity implements Preference.OnPreferenceClickListener,
        Preference.OnPreferenceChangeListener {

    /**
     * Address field of the most recently opened wallet dialog. openDialogWallet writes it, and its
     * OK button and onActivityResult read it when a scan returns. It is null until the first
     * dialog is opened.
     */
    private EditText editText;
    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult; any
     * other code arriving there is ignored.
     */
    private final int MY_PERMISSIONS_REQUEST_CAMERA = 10;
    /**
     * Text of the last item picked in the language dialog. It starts as "en" and is not cleared
     * between openings, so OK without a new pick reuses the previous choice, or English the first
     * time.
     */
    private String language = "en";

    public SettingsActivity() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the preference XML is inflated, so any locale it applies is in effect when
        // the entries' titles are read.
        SmartFaucetRotatorApplication.setLocale(this);
        this.addPreferencesFromResource(R.xml.preference);
        // findPreference returns null for a key absent from R.xml.preference, so each key listed
        // here must exist there or onCreate throws. All entries share one onPreferenceClick, which
        // tells them apart by key.
        this.findPreference("btc_preference").setOnPreferenceClickListener(this);
        this.findPreference("ltc_preference").setOnPreferenceClickListener(this);
        this.findPreference("doge_preference").setOnPreferenceClickListener(this);
        this.findPreference("peer_preference").setOnPreferenceClickListener(this);
        this.findPreference("dash_preference").setOnPreferenceClickListener(this);
        this.findPreference("prime_preference").setOnPreferenceClickListener(this);
        this.findPreference("eth_preference").setOnPreferenceClickListener(this);
        this.findPreference("blk_preference").setOnPreferenceClickListener(this);
        this.findPreference("bch_preference").setOnPreferenceClickListener(this);
        this.findPreference("b3c_preference").setOnPreferenceClickListener(this);
        this.findPreference("btx_preference").setOnPreferenceClickListener(this);
        this.findPreference("pot_preference").setOnPreferenceClickListener(this);
        this.findPreference("reset_faucet_timer").setOnPreferenceClickListener(this);
        this.findPreference("faucethub_account").setOnPreferenceClickListener(this);
        this.findPreference("pref_faucethub").setOnPreferenceClickListener(this);
        this.findPreference("pref_faucetsystem").setOnPreferenceClickListener(this);
        // The only entry wired for changes instead of clicks; its new value is mirrored through
        // PreferencesHelper in onPreferenceChange.
        this.findPreference("webview_loading").setOnPreferenceChangeListener(this);
        this.findPreference("reset_faucet_hidden").setOnPreferenceClickListener(this);
        this.findPreference("language").setOnPreferenceClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns null when requestCode is not the scanner's own, so results from other activities
        // pass through untouched.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (result != null) {
            // Null contents means the user backed out of the scanner without reading a code.
            if(result.getContents() != null) {
                Utils.LOG("MainActivity", "Scanned");
                Toast.makeText(this, "Address: " + result.getContents(), Toast.LENGTH_LONG).show();
                // Fills whichever address field editText last pointed to. The scanned text is not
                // saved until that dialog's OK is pressed; a screen recreated since has no field.
                if (editText != null) {
                    editText.setText(result.getContents(), TextView.BufferType.NORMAL);
                }
            } else {
                Utils.LOG("MainActivity", "Cancelled scan");
            }
        }
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        Utils.LOG("PREF", "onSharedPreferenceChanged; key = " + preference.getKey());
        //get the pref value
        Utils.LOG("PREF", "onSharedPreferenceChanged; newValue = " + newValue);
        // Defaults to true: a null or non-Boolean value makes the cast throw, the exception is
        // swallowed, and the helper then receives true.
        boolean flag = true;
        try {
            flag = (boolean) newValue;
        } catch (Exception e) {

        }
        PreferencesHelper.setProgressWebview(this, flag);
        // Returning true lets the framework persist the new value as well.
        return true;
    }

    /**
     * Copies the stored address for a coin id to the clipboard; ids 1 to 12 map to the twelve
     * wallet keys registered in onCreate. Id 0 returns without touching the clipboard, while an
     * unknown id or an unset key copies an empty string. The address also serves as the clip
     * label.
     */
    private void loadAddressInClipboard(int faucet_type_id) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        String wallet = "";
        switch (faucet_type_id) {
            case 0:
                return;
            case 1:
                wallet = settings.getString("btc_preference", "");
                break;
            case 2:
                wallet = settings.getString("ltc_preference", "");
                break;
            case 3:
                wallet = settings.getString("doge_preference", "");
                break;
            case 4:
                wallet = settings.getString("peer_preference", "");
                break;
            case 5:
                wallet = settings.getString("dash_preference", "");
                break;
            case 6:
                wallet = settings.getString("prime_preference", "");
                break;
            case 7:
                wallet = settings.getString("eth_preference", "");
                break;
            case 8:
                wallet = settings.getString("blk_preference", "");
                break;
            case 9:
                wallet = settings.getString("bch_preference", "");
                break;
            case 10:
                wallet = settings.getString("b3c_preference", "");
                break;
            case 11:
                wallet = settings.getString("btx_preference", "");
                break;
            case 12:
                wallet = settings.getString("pot_preference", "");
                break;
            default:
                break;
        }
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText(wallet, wallet);
        clipboard.setPrimaryClip(clip);
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        String key = preference.getKey();
        String address;
        // Keys are tested with contains in separate ifs rather than else-if, so a key matching
        // several substrings runs every matching branch. None of the link keys contains
        // "_preference", so they open only a browser.
        if (key.contains("pref_epay")) {
            // Puts the BTC address (id 1) on the clipboard before the browser opens, so it can be
            // pasted into the page.
            loadAddressInClipboard(1);
            address = "https://epay.info/Login/";
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(address));
            startActivity(i);
        }
        if (key.contains("pref_faucethub")) {
            loadAddressInClipboard(1);
            address = "http://faucethub.io/r/REFERRAL_ID";
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(address));
            startActivity(i);
        }
        if (key.contains("pref_ethfaucet")) {
            // Id 7 copies the ETH address instead.
            loadAddressInClipboard(7);
            address = "https://ethfaucet.net/";
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(address));
            startActivity(i);
        }
        if (key.contains("pref_boxether")) {
            loadAddressInClipboard(7);
            address = "http://boxether.com/";
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(address));
            startActivity(i);
        }
        if (key.contains("pref_faucetsystem")) {
            loadAddressInClipboard(1);
            address = "https://faucetsystem.com/check/";
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
            // The stored BTC address is appended to the path; with none saved, the URL ends at the
            // trailing slash.
            address += settings.getString("btc_preference", "");
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(address));
            startActivity(i);
        }
        // Every wallet key, for example "ltc_preference", contains "_preference" and opens the
        // address editor for that same key.
        if (key.contains("_preference")) {
            openDialogWallet(key);
        }
        if (key.contains("reset_faucet_timer")) {
            openFinishDialog();
        }
        if(key.contains("language")) {
            openLanguageDialog();
        }
        if (key.contains("faucethub_account")) {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(getString(R.string.faucethub_link)));
            startActivity(i);
        }
        if (key.contains("reset_faucet_hidden")) {
            //reset all hidden faucets
            PreferencesHelper.resetAllFaucetHidden(this);
            Toast.makeText(this, "Faucet hidden resetted!", Toast.LENGTH_LONG).show();
        }
        // Always reports the click as handled, whichever branch ran.
        return true;
    }


    private void openLanguageDialog() {
        // Shows a single-choice list of languages. A tap only updates the language field, and
        // nothing is applied until OK is pressed.
        new MaterialDialog.Builder(this)
                .title(R.string.report_title)
                .content(R.string.report_message)
                .positiveText(R.string.ok)
                .negativeText(R.string.cancel)
                .items(R.array.language_item)
                .alwaysCallSingleChoiceCallback()
                .itemsCallbackSingleChoice(-1, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override

                    public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                        // alwaysCallSingleChoiceCallback makes this run on every tap, not only on
                        // OK, so language tracks the current highlight.
                        if (text != null) {
                            language = text.toString();
                        }
                        // Returning true allows the tapped item to become the selected one.
                        return true;
                    }
                })
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        //set the localization
                        Resources res = SettingsActivity.this.getResources();
                        // Change locale settings in the app.
                        DisplayMetrics dm = res.getDisplayMetrics();
                        Configuration conf = res.getConfiguration();
                        String locale = "en";
                        // Matching is by lowercase substring in a fixed order, and the first hit
                        // wins; a label containing both "rus" and "en" maps to Russian. With no
                        // hit, conf.locale is left as it was, yet "en" is saved.
                        language = language.toLowerCase();
                        if (language.contains("rus")) {
                            conf.locale = new Locale("ru");
                            locale = "ru";
                        } else if (language.contains("en")) {
                            conf.locale = Locale.ENGLISH;
                            locale = "en";
                        } else if (language.contains("ita")) {
                            conf.locale = Locale.ITALIAN;
                            locale = "it";
                        } else if (language.contains("spa")) {
                            conf.locale = new Locale("es");
                            locale = "es";
                        } else if (language.contains("indo")) {
                            // "in" is Java's legacy language code for Indonesian and is used both
                            // for the Locale and for the saved value.
                            conf.locale = new Locale("in");
                            locale = "in";
                        }
                        // Views already inflated, such as the preference titles, keep their old
                        // text; only resources looked up afterwards use the new locale.
                        res.updateConfiguration(conf, dm);
                        PreferencesHelper.saveLanguage(SettingsActivity.this, locale);
                        dialog.dismiss();
                        // Opened after the update, so its title and message are read with the new
                        // configuration.
                        openLanguageChangedDialog();
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Plain confirmation of the language change; both buttons only dismiss it.
     */
    private void openLanguageChangedDialog() {
        new MaterialDialog.Builder(SettingsActivity.this)
                .title(R.string.language_success_title)
                .content(R.string.language_success_mess)
                .positiveText(R.string.ok)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Asks for confirmation before resetting the faucet timer; Cancel leaves the database
     * untouched.
     */
    private void openFinishDialog() {
        new MaterialDialog.Builder(this)
                .title(R.string.reset_title)
                .content(R.string.reset_message)
                .positiveText(R.string.ok)
                .negativeText(R.string.cancel)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        //reset faucet timer
                        FaucetDatabase db = new FaucetDatabase(SettingsActivity.this);
                        db.resetFaucetTimer();
                        db.close();
                        dialog.dismiss();

                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Builds and shows the address editor for one wallet key. It loads the stored value into the
     * field and offers a QR scan, and on OK it writes the field back under the same key. Cancel
     * discards the edits, including a scanned address.
     */
    private void openDialogWallet(final String pref_key) {
        // Chain together various setter methods to set the dialog characteristics
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Get the layout inflater
        LayoutInflater inflater = this.getLayoutInflater();
        View view = inflater.inflate(R.layout.insert_address_dialog, null);
        builder.setView(view)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        //saveResult
                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SettingsActivity.this);
                        SharedPreferences.Editor editor = prefs.edit();
                        // Reads the shared editText field at click time; it is the one set below
                        // for this dialog unless another wallet dialog has replaced it since.
                        // commit saves synchronously.
                        editor.putString(pref_key, editText.getText().toString());
                        editor.commit();
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        TextView scanqr = (TextView) view.findViewById(R.id.scanqr);
        scanqr.setTypeface(null, Typeface.ITALIC);
        // OR-ing keeps the existing paint flags while adding the underline, so the scan label
        // looks like a link.
        scanqr.setPaintFlags(scanqr.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        // Assigned to the field rather than a local, so onActivityResult can deliver a scanned
        // address into this dialog.
        editText = (EditText) view.findViewById(R.id.address);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        String prefsString = sp.getString(pref_key, "");
        editText.setText(prefsString);

        //when click camera open qr scanner
        scanqr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any value other than PERMISSION_GRANTED means the camera is not yet allowed.
                if (ContextCompat.checkSelfPermission(SettingsActivity.this,
                        android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    // The scan is not started here; it waits for onRequestPermissionsResult, and a
                    // denial leaves the dialog as it is.
                    ActivityCompat.requestPermissions(SettingsActivity.this,
                            new String[]{Manifest.permission.CAMERA},
                            MY_PERMISSIONS_REQUEST_CAMERA);

                } else {
                    IntentIntegrator integrator = new IntentIntegrator(SettingsActivity.this);
                    // Index 0 selects the device's first camera.
                    integrator.setCameraId(0);
                    integrator.initiateScan();
                }
            }
        });
        // Title chosen by case-insensitive key match; a key outside the twelve wallet keys gets an
        // empty title.
        String title = "";
        if (pref_key.equalsIgnoreCase("btc_preference")) {
            title = getString(R.string.btc_address_desc);
        } else if (pref_key.equalsIgnoreCase("ltc_preference")) {
            title = getString(R.string.ltc_address_desc);
        } else if (pref_key.equalsIgnoreCase("doge_preference")) {
            title = getString(R.string.doge_address_desc);
        } else if (pref_key.equalsIgnoreCase("peer_preference")) {
            title = getString(R.string.peer_address_desc);
        } else if (pref_key.equalsIgnoreCase("dash_preference")) {
            title = getString(R.string.dash_address_desc);
        } else if (pref_key.equalsIgnoreCase("prime_preference")) {
            title = getString(R.string.prime_address_desc);
        } else if (pref_key.equalsIgnoreCase("eth_preference")) {
            title = getString(R.string.eth_address_desc);
        } else if (pref_key.equalsIgnoreCase("blk_preference")) {
            title = getString(R.string.blk_address_desc);
        } else if (pref_key.equalsIgnoreCase("bch_preference")) {
            title = getString(R.string.bch_address_desc);
        } else if (pref_key.equalsIgnoreCase("b3c_preference")) {
            title = getString(R.string.b3c_address_desc);
        } else if (pref_key.equalsIgnoreCase("btx_preference")) {
            title = getString(R.string.btx_address_desc);
        } else if (pref_key.equalsIgnoreCase("pot_preference")) {
            title = getString(R.string.pot_address_desc);
        }
        builder.setTitle(title);
        // Get the AlertDialog from create()
        Dialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            // Starts the scan the user asked for as soon as the camera is granted, so they need
            // not tap the label again. A denial does nothing.
            case MY_PERMISSIONS_REQUEST_CAMERA: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // permission granted
                    IntentIntegrator integrator = new IntentIntegrator(this);
                    integrator.setCameraId(0);
                    integrator.initiateScan();
                }
            }

        }

    }
}
