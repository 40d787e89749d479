/*
 * Opens SettingsActivity the ways a user reaches it and checks what each preference row writes:
 * wallet addresses through an address dialog with QR scan, the faucet timer and hidden resets, the
 * progress switch, link rows that copy the BTC address, and the language choice. drawer() and
 * tap() find a row by title or key, click it and idle. The dialog helpers take the latest dialog,
 * so each must run right after the tap that opened it. Results are read back from prefs(),
 * PreferencesHelper, the FAUCET table, the clipboard and started intents; drawer is
 * package-visible and NewsTest reuses it.
 */
package com.daltefen.freebitcoin1.free;

import static com.daltefen.freebitcoin1.free.AppTestSupport.idle;
import static com.daltefen.freebitcoin1.free.AppTestSupport.prefs;
import static com.daltefen.freebitcoin1.free.AppTestSupport.sql;
import static com.daltefen.freebitcoin1.free.AppTestSupport.startMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.daltefen.freebitcoin1.free.dto.LeftMenu;
import com.daltefen.freebitcoin1.free.utils.PreferencesHelper;
import com.google.zxing.client.android.Intents;
import com.google.zxing.integration.android.IntentIntegrator;
import com.journeyapps.barcodescanner.CaptureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Settings opened from the drawer: wallets, QR scan, resets, progress switch, links, language. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /** Taps a drawer entry of the main screen by its title. */
    static void drawer(MainActivity main, String title) {
        ListView list = (ListView) main.findViewById(R.id.left_menu_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Clicks the first row with a matching title and returns; if none matches, the loop
            // ends in AssertionError.
            if (((LeftMenu) list.getItemAtPosition(i)).getTitle().equals(title)) {
                list.performItemClick(null, i, list.getItemIdAtPosition(i));
                idle();
                return;
            }
        }
        throw new AssertionError("no entry " + title);
    }

    /** Taps a preference row of a preference list by its key. */
    static void tap(ListView list, String key) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            // Only Preference items are matched by key; other items in the list are skipped.
            if (item instanceof android.preference.Preference
                    && key.equals(((android.preference.Preference) item).getKey())) {
                list.performItemClick(null, i, list.getItemIdAtPosition(i));
                idle();
                return;
            }
        }
        throw new AssertionError("no row " + key);
    }

    /**
     * The row's tap must open an AlertDialog holding the address field, or the cast fails.
     */
    private static AlertDialog walletDialog(SettingsActivity settings, String key) {
        tap(settings.getListView(), key);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static EditText field(Dialog d) {
        return (EditText) d.findViewById(R.id.address);
    }

    private static void ok(AlertDialog d) {
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Opens its own FaucetDatabase and returns the stored LAST_CLAIM text of one faucet, which
     * must exist.
     */
    private static String lastClaim(int id) {
        FaucetDatabase db = new FaucetDatabase(RuntimeEnvironment.getApplication());
        Cursor c = db.getReadableDatabase().rawQuery("SELECT LAST_CLAIM FROM FAUCET WHERE FAUCET_ID=" + id, null);
        c.moveToFirst();
        String v = c.getString(0);
        c.close();
        db.close();
        return v;
    }

    @Test
    public void settingsFromDrawerSavesWalletsResetsAndOpensLinks() {
        // The BTC address is what the link rows copy later.
        prefs().edit().putString("ltc_preference", "LTCold").putString("btc_preference", "1BtcAddr").commit();
        // Both faucets have the same old LAST_CLAIM and differ only in EMPTY, so the reset can be
        // seen to skip the empty one.
        sql("INSERT INTO FAUCET (FAUCET_ID, FAUCET_NAME, FAUCET_TYPE_ID, LAST_CLAIM, EMPTY) VALUES (201,'Full',1,'1500000000000','false');",
                "INSERT INTO FAUCET (FAUCET_ID, FAUCET_NAME, FAUCET_TYPE_ID, LAST_CLAIM, EMPTY) VALUES (202,'Dry',1,'1500000000000','true');");
        PreferencesHelper.saveHideFaucet(RuntimeEnvironment.getApplication(), "201");
        MainActivity main = startMain();
        drawer(main, main.getString(R.string.menu_settings));
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ListView list = settings.getListView();

        // A coin's wallet: dialog titled for that coin, prefilled; OK saves
        AlertDialog d = walletDialog(settings, "ltc_preference");
        assertEquals(settings.getString(R.string.ltc_address_desc), shadowOf(d).getTitle().toString());
        assertEquals("LTCold", field(d).getText().toString());
        field(d).setText("LTCnew");
        ok(d);
        assertEquals("LTCnew", prefs().getString("ltc_preference", null));

        // Reset timers asks first, then clears the timers of the faucets that are not empty
        tap(list, "reset_faucet_timer");
        // Before confirming, the timer is untouched: the tap only opens the confirm dialog.
        assertEquals("1500000000000", lastClaim(201));
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        idle();
        assertEquals("0", lastClaim(201));
        assertEquals("1500000000000", lastClaim(202));

        // Reset hidden brings hidden faucets back
        assertTrue(PreferencesHelper.isFaucetHidden(settings, "201"));
        tap(list, "reset_faucet_hidden");
        assertFalse(PreferencesHelper.isFaucetHidden(settings, "201"));
        // The reset reports itself with this exact toast text.
        assertEquals("Faucet hidden resetted!", ShadowToast.getTextOfLatestToast());

        // The progress switch is saved where the rotator reads it
        assertFalse(PreferencesHelper.showWebviewProgress(settings));
        tap(list, "webview_loading");
        assertTrue(PreferencesHelper.showWebviewProgress(settings));

        // FaucetHub and FaucetSystem: the BTC address goes to the clipboard, the browser opens
        ClipboardManager clip = (ClipboardManager) settings.getSystemService(Context.CLIPBOARD_SERVICE);
        tap(list, "pref_faucethub");
        assertEquals("1BtcAddr", clip.getPrimaryClip().getItemAt(0).getText().toString());
        Intent web = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http://faucethub.io/r/REFERRAL_ID", web.getDataString());
        // Clears the clipboard so the second copy is seen to come from the second row.
        clip.setText("");
        tap(list, "pref_faucetsystem");
        assertEquals("1BtcAddr", clip.getPrimaryClip().getItemAt(0).getText().toString());
        // The second link ends in the copied BTC address.
        assertEquals("https://faucetsystem.com/check/1BtcAddr", shadowOf(settings).getNextStartedActivity().getDataString());
    }

    @Test
    public void walletDialogEmptySaveAndQrScan() {
        // Built directly without the drawer; the controller is kept for the recreate step at the
        // end.
        ActivityController<SettingsActivity> screen = Robolectric.buildActivity(SettingsActivity.class).setup();
        SettingsActivity settings = screen.get();
        prefs().edit().putString("doge_preference", "Dold").commit();

        // An empty field saves empty: the carousel's wallet check then refuses that coin
        AlertDialog d = walletDialog(settings, "doge_preference");
        field(d).setText("");
        ok(d);
        // The empty text is stored as "", so the key exists but holds no address.
        assertEquals("", prefs().getString("doge_preference", null));
        MainActivity main = startMain();
        // With an empty DOGE address, coin 3 counts as having no wallet.
        assertFalse(main.isWalletConfigured(3));

        // Scan without the camera permission asks for it
        d = walletDialog(settings, "doge_preference");
        d.findViewById(R.id.scanqr).performClick();
        // Without the CAMERA grant the click asks for it, which Robolectric records both as a
        // permission request and as a started-for-result intent.
        assertEquals(Manifest.permission.CAMERA, shadowOf(settings).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS",
                shadowOf(settings).getNextStartedActivityForResult().intent.getAction());

        // With it, the scanner starts; its result fills the open dialog's field, OK saves it
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        d.findViewById(R.id.scanqr).performClick();
        ShadowActivity.IntentForResult started = shadowOf(settings).getNextStartedActivityForResult();
        Intent scan = started.intent;
        // The scanner is started for IntentIntegrator's request code, which is how its result is
        // routed back.
        assertEquals(IntentIntegrator.REQUEST_CODE, started.requestCode);
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
        Intent result = new Intent().putExtra(Intents.Scan.RESULT, "DscannedAddr");
        // The scan text comes back under Intents.Scan.RESULT and fills the field of the dialog
        // that is still open.
        shadowOf(settings).receiveResult(scan, Activity.RESULT_OK, result);
        assertEquals("DscannedAddr", field(d).getText().toString());
        ok(d);
        assertEquals("DscannedAddr", prefs().getString("doge_preference", null));
        assertTrue(main.isWalletConfigured(3));

        // A screen recreated (turned) while the scanner was open shows the result, with no dialog to fill
        screen.recreate();
        screen.get().onActivityResult(IntentIntegrator.REQUEST_CODE, Activity.RESULT_OK,
                new Intent().putExtra(Intents.Scan.RESULT, "Dturned"));
        assertEquals("Address: Dturned", ShadowToast.getTextOfLatestToast());
        assertEquals("DscannedAddr", prefs().getString("doge_preference", null));
    }

    /** Opens the language dialog, taps the item with that label, then OK. */
    private static void chooseLanguage(SettingsActivity settings, String label) {
        tap(settings.getListView(), "language");
        MaterialDialog d = (MaterialDialog) ShadowDialog.getLatestDialog();
        ListView items = d.getListView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            // Items match by their shown label, and the click passes a rendered row with position
            // i and id i.
            if (label.equals(items.getItemAtPosition(i).toString())) {
                items.performItemClick(items.getAdapter().getView(i, null, items), i, i);
            }
        }
        d.getActionButton(DialogAction.POSITIVE).performClick();
        idle();
    }

    @Test
    public void languageLabelsMapToLocalesAndNextScreenUsesIt() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Each label maps to a language code; Indonesian uses "in", Java's legacy code for that
        // language.
        String[][] cases = {{"Russian (Русский)", "ru"}, {"Español", "es"}, {"Bahasa Indonesia", "in"},
                {"English", "en"}, {"Italiano", "it"}};
        for (String[] c : cases) {
            chooseLanguage(settings, c[0]);
            // The label is the failure message, so a wrong mapping names its case.
            assertEquals(c[0], c[1], PreferencesHelper.getLanguage(settings));
        }
        // The last choice, Italian, applies to the next screen: strings load in Italian and the
        // drawer finds News under its Italian title.
        MainActivity main = startMain();
        assertEquals("Impostazioni", main.getString(R.string.menu_settings));
        drawer(main, "Notizie");
        assertEquals(AllNews.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
