/*
 * Exercises LoginActivity and MainActivity's account menu against HTTP on port 8089. That is
 * either FaucetWebService serving stubs/server/data, or an HttpServer that answers each path from
 * the answers map. setUp seeds six type 1 faucets whose ids are the ones the server's rotators
 * use, and tearDown stops whichever server is running. Results are read from the latest toast,
 * from PreferencesHelper, from the *_preference keys and from the rotator tables through
 * rotators(). Tests that need fixed answers call startFixedServer first, which stops
 * FaucetWebService so the port is free.
 */
package com.daltefen.freebitcoin1.free;

import static com.daltefen.freebitcoin1.free.AppTestSupport.idle;
import static com.daltefen.freebitcoin1.free.AppTestSupport.prefs;
import static com.daltefen.freebitcoin1.free.AppTestSupport.sql;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.widget.CheckBox;
import android.widget.EditText;

import com.daltefen.freebitcoin1.free.utils.PreferencesHelper;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import webservice.FaucetWebService;

/**
 * Login and the account menu against the web-service stand-in, whose account
 * demo@example.com holds wallets BTC, LTC, DOGE, POT and rotators "My BTC" 3;1;5 and "Mixed" 10;6;26.
 * The error paths run against a fixed-answer server on the same port.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * Login name every test submits; the success path expects this account's wallets and rotators.
     */
    private static final String USER = "demo@example.com";
    /** A recover answer with every wallet key (BTC "b", XPM "x"), open for more keys. */
    private static final String ADDRESS = "200 {\"error\":\"0\",\"address\":[{\"BTC\":\"b\",\"LTC\":\"\","
            + "\"DOGE\":\"\",\"XPM\":\"x\",\"DASH\":\"\",\"PEER\":\"\",\"ETH\":\"\",\"BLK\":\"\",\"BCH\":\"\","
            + "\"B3C\":\"\",\"BTX\":\"\",\"POT\":\"\"}]";
    /**
     * Started in setUp; startFixedServer stops it early, and tearDown stops it again.
     */
    private FaucetWebService server;
    /**
     * Null until startFixedServer runs, so tearDown stops it only in tests that used it.
     */
    private HttpServer fixed;
    /** Path -> "code body" answered by the fixed server. */
    private final Map<String, String> answers = new HashMap<>();

    @Before
    public void setUp() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // These ids match the faucets in the server's rotators, so recovered maps have faucet rows
        // to point at.
        for (int id : new int[] {1, 3, 5, 6, 10, 26}) {
            sql("INSERT INTO FAUCET (FAUCET_ID, FAUCET_NAME, FAUCET_TYPE_ID) VALUES (" + id + ",'F" + id + "',1);");
        }
        server = AppTestSupport.startServer();
    }

    @After
    public void tearDown() {
        // stop(0) closes the fixed server at once, without waiting for open exchanges.
        if (server != null) server.stop();
        if (fixed != null) fixed.stop(0);
    }

    /** The options menu as the action bar holds it (MainActivity's onCreateOptionsMenu skips super). */
    private static Menu menu(MainActivity main) {
        // The items live on the Toolbar with id action_bar, so its menu is read.
        return ((Toolbar) main.findViewById(R.id.action_bar)).getMenu();
    }

    private static List<String> visibleItems(MainActivity main) {
        Menu menu = menu(main);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            // Hidden items are skipped, so the list shows which account actions the current login
            // state allows.
            if (menu.getItem(i).isVisible()) titles.add(menu.getItem(i).getTitle().toString());
        }
        return titles;
    }

    /**
     * Sets all three fields on every call, so the recover checkbox holds whatever this call
     * passes. idle() lets the inline request and its toast finish before checks.
     */
    private static void fill(LoginActivity login, String user, String pwd, boolean recover) {
        ((EditText) login.findViewById(R.id.user)).setText(user);
        ((EditText) login.findViewById(R.id.pwd)).setText(pwd);
        ((CheckBox) login.findViewById(R.id.check)).setChecked(recover);
        login.findViewById(R.id.login).performClick();
        idle();
    }

    /**
     * Builds a fresh LoginActivity with no intent on each call, needed after an earlier one has
     * finished.
     */
    private static LoginActivity login(String pwd, boolean recover) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        fill(login, USER, pwd, recover);
        return login;
    }

    /** Own rotators (ids above 1) as "name:faucet ids in order". */
    private static List<String> rotators() {
        FaucetDatabase db = new FaucetDatabase(RuntimeEnvironment.getApplication());
        List<String> out = new ArrayList<>();
        for (Cursor r = db.getFaucetRotator(); !r.isAfterLast(); r.moveToNext()) {
            // Id 1 is TOP Rotator; only own rotators are listed.
            if (r.getInt(r.getColumnIndex("FAUCET_ROTATOR_ID")) < 2) continue;
            StringBuilder s = new StringBuilder(r.getString(r.getColumnIndex("NAME")) + ":");
            // Each faucet id is followed by ';' in map order; rotator R mapped to 5 then 3 becomes
            // R:5;3;.
            for (Cursor f = db.getFaucetRotatorById(r.getInt(0)); !f.isAfterLast(); f.moveToNext()) {
                s.append(f.getInt(f.getColumnIndex("FAUCET_ID"))).append(";");
            }
            out.add(s.toString());
        }
        return out;
    }

    private static void click(MainActivity main, int id) {
        // performIdentifierAction returns false when no shown item has the id, so a hidden or
        // missing action fails here.
        assertTrue(menu(main).performIdentifierAction(id, 0));
        idle();
    }

    /** Replaces the stand-in by a server that gives each path a fixed answer from answers. */
    private void startFixedServer() throws Exception {
        // Frees port 8089 before binding; the replacement listens on loopback only.
        server.stop();
        fixed = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 8089), 0);
        fixed.createContext("/", ex -> {
            // Answers take the form code, space, body, split at the first space only; "500 oops"
            // gives status 500 and body "oops".
            String[] a = answers.get(ex.getRequestURI().getPath()).split(" ", 2);
            byte[] body = a[1].getBytes(StandardCharsets.UTF_8);
            // The length is sent first, so the response carries a fixed Content-Length.
            ex.sendResponseHeaders(Integer.parseInt(a[0]), body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        fixed.start();
    }

    /**
     * Follows login from the menu. Client-side checks reject a bad email or short password, a
     * wrong password leaves the user logged out, and the right one stores session, token, wallets
     * and rotators.
     */
    @Test
    public void loginFromProfileMenuRecoversWalletsAndRotators() {
        MainActivity main = AppTestSupport.startMain();
        assertEquals(asList("Login"), visibleItems(main));
        click(main, R.id.action_login);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();

        // The first address is refused as invalid, and then a five-character password is refused.
        fill(login, "a@b.it", "secret12", true);
        assertEquals("Email required or invalid", ShadowToast.getTextOfLatestToast());
        fill(login, USER, "12345", true);
        assertEquals("Password required or invalid", ShadowToast.getTextOfLatestToast());
        assertNull("no request started", ShadowDialog.getLatestDialog());

        fill(login, USER, "wrong123", true);
        assertEquals("Wrong email or password", ShadowToast.getTextOfLatestToast());
        assertFalse(PreferencesHelper.isUserLoggedIn(login));
        assertFalse(login.isFinishing());
        // A failed login recovers nothing, so no BTC wallet is stored.
        assertNull(prefs().getString("btc_preference", null));

        fill(login, USER, "secret12", true);
        assertEquals("Login successful", ShadowToast.getTextOfLatestToast());
        assertTrue(PreferencesHelper.isUserLoggedIn(login));
        assertEquals(USER, PreferencesHelper.getUsername(login));
        assertTrue(PreferencesHelper.getCookieSession(login).startsWith("session="));
        assertTrue(PreferencesHelper.getCookieToken(login).startsWith("token="));
        // On success LoginActivity finishes and starts MainActivity.
        assertTrue(login.isFinishing());
        next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1DemoBtcWa11etAddressXXXXXXXXXXXX", prefs().getString("btc_preference", null));
        assertEquals("LDemoLtcWa11etAddressXXXXXXXXXXXX", prefs().getString("ltc_preference", null));
        assertEquals("DDemoDogeWa11etAddressXXXXXXXXXXX", prefs().getString("doge_preference", null));
        assertEquals("PDemoPotWa11etAddressXXXXXXXXXXXX", prefs().getString("pot_preference", null));
        // The account has no ETH wallet, so eth_preference stays unset.
        assertNull(prefs().getString("eth_preference", null));
        // Rotators keep the server's faucet order, 3;1;5 and 10;6;26, unsorted.
        assertEquals(asList("My BTC:3;1;5;", "Mixed:10;6;26;"), rotators());

        main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        idle();
        // Once logged in, the menu shows the user name, Logout, Upload and Download, and Login is
        // hidden.
        assertEquals(asList(USER, "Logout", "Upload", "Download"), visibleItems(main));
    }

    @Test
    public void accountMenuUploadsDownloadsAndLogsOut() {
        // With recover unchecked, the login alone writes neither wallets nor rotators.
        login("secret12", false);
        assertNull("box unchecked: nothing recovered", prefs().getString("btc_preference", null));
        assertEquals(asList(), rotators());
        prefs().edit().putString("btc_preference", "B1").putString("eth_preference", "E1").commit();
        // Rotator 4's map goes in as 6 then 3, and the download must give that order back.
        sql("INSERT INTO FAUCET_ROTATOR VALUES (4,'Own A',null,'true');",
                "INSERT INTO FAUCET_ROTATOR VALUES (7,'Own B',null,'true');",
                "INSERT INTO FAUCET_ROTATOR_MAP (FAUCET_ROTATOR_ID, FAUCET_ID) VALUES (4,6);",
                "INSERT INTO FAUCET_ROTATOR_MAP (FAUCET_ROTATOR_ID, FAUCET_ID) VALUES (7,10);",
                "INSERT INTO FAUCET_ROTATOR_MAP (FAUCET_ROTATOR_ID, FAUCET_ID) VALUES (4,3);");
        MainActivity main = AppTestSupport.startMain();
        // Upload sends local wallets and own rotators; the download below shows this by bringing
        // them back after they are wiped.
        click(main, R.id.action_upload);
        assertEquals("Upload done", ShadowToast.getTextOfLatestToast());

        // A fresh install that keeps the login: no wallets, no own rotators.
        prefs().edit().remove("btc_preference").remove("eth_preference").commit();
        // Removes only own rotators, ids above 1, with their maps; TOP Rotator's map stays.
        sql("DELETE FROM FAUCET_ROTATOR_MAP WHERE FAUCET_ROTATOR_ID > 1;", "DELETE FROM FAUCET_ROTATOR WHERE FAUCET_ROTATOR_ID > 1;");
        click(main, R.id.action_download);
        assertEquals("Sync completed!", ShadowToast.getTextOfLatestToast());
        // The download restores the uploaded B1 and E1; LTC was never uploaded, so it stays unset.
        assertEquals("B1", prefs().getString("btc_preference", null));
        assertEquals("E1", prefs().getString("eth_preference", null));
        assertNull(prefs().getString("ltc_preference", null));
        assertEquals(asList("Own A:6;3;", "Own B:10;"), rotators());

        // Logout resets session and token to empty strings and hides the account items again.
        click(main, R.id.action_logout);
        assertFalse(PreferencesHelper.isUserLoggedIn(main));
        assertEquals("", PreferencesHelper.getCookieSession(main));
        assertEquals("", PreferencesHelper.getCookieToken(main));
        assertEquals(asList("Login"), visibleItems(main));
    }

    /**
     * Error handling of login and recovery against fixed answers, including a recover answer
     * without rotators.
     */
    @Test
    public void loginErrorPaths() throws Exception {
        startFixedServer();
        // A 500 status gives Server Error; then a 200 body with no error code gives the generic
        // Error and the user stays logged out.
        answers.put("/ws/login", "500 oops");
        LoginActivity login = login("secret12", true);
        assertEquals("Server Error", ShadowToast.getTextOfLatestToast());
        answers.put("/ws/login", "200 {\"message\":\"no code\"}");
        fill(login, USER, "secret12", true);
        assertEquals("Error", ShadowToast.getTextOfLatestToast());
        assertFalse(PreferencesHelper.isUserLoggedIn(login));
        assertFalse(login.isFinishing());

        // Code 2 is a success too; a failing recovery keeps the login but shows its error.
        answers.put("/ws/login", "200 {\"error\":\"2\",\"message\":\"Welcome back\"}");
        answers.put("/ws/recover", "503 down");
        // The latest toast is the recover error and not the login message.
        fill(login, USER, "secret12", true);
        assertEquals("Server Error", ShadowToast.getTextOfLatestToast());
        assertTrue(PreferencesHelper.isUserLoggedIn(login));
        assertTrue(login.isFinishing());

        // An answer without "rotator" still brings the wallets.
        answers.put("/ws/recover", ADDRESS + "}");
        // A new activity is needed because the previous one has finished.
        login("secret12", true);
        // With code 2, the server's own message becomes the toast.
        assertEquals("Welcome back", ShadowToast.getTextOfLatestToast());
        assertEquals("b", prefs().getString("btc_preference", null));
        // The XPM key is stored under prime_preference, so wallet keys and preference names do not
        // always match.
        assertEquals("x", prefs().getString("prime_preference", null));
        assertEquals(asList(), rotators());
    }

    /**
     * Starts already logged in through PreferencesHelper, with no login request. It checks upload
     * and download error handling and that a download replaces a local rotator of the same name.
     */
    @Test
    public void downloadReplacesSameNamedRotatorAndSyncErrorPaths() throws Exception {
        PreferencesHelper.setUserLoggedIn(RuntimeEnvironment.getApplication(), true);
        sql("INSERT INTO FAUCET_ROTATOR VALUES (2,'R',null,'true');",
                "INSERT INTO FAUCET_ROTATOR_MAP (FAUCET_ROTATOR_ID, FAUCET_ID) VALUES (2,5);",
                "INSERT INTO FAUCET_ROTATOR_MAP (FAUCET_ROTATOR_ID, FAUCET_ID) VALUES (2,3);");
        MainActivity main = AppTestSupport.startMain();
        // MainActivity is started first; every later request goes to the fixed server.
        startFixedServer();
        // A 500 answer gives Server Error for upload and download alike.
        answers.put("/ws/recover", "500 oops");
        click(main, R.id.action_upload);
        assertEquals("Server Error", ShadowToast.getTextOfLatestToast());
        click(main, R.id.action_download);
        assertEquals("Server Error", ShadowToast.getTextOfLatestToast());

        // Code 1 on upload shows the server's message; on download it leaves the wallets
        // untouched.
        answers.put("/ws/recover", "200 {\"error\":\"1\",\"message\":\"Not logged in\"}");
        click(main, R.id.action_upload);
        assertEquals("Not logged in", ShadowToast.getTextOfLatestToast());
        click(main, R.id.action_download);
        assertNull(prefs().getString("btc_preference", null));

        // A 200 answer with no error code is treated as Server Error and changes neither the
        // wallets nor the local rotator R:5;3;.
        answers.put("/ws/recover", "200 {\"message\":\"no code\"}");
        click(main, R.id.action_upload);
        assertEquals("Server Error", ShadowToast.getTextOfLatestToast());
        assertNull(prefs().getString("btc_preference", null));
        assertEquals(asList("R:5;3;"), rotators());

        // The server's list replaces the faucets of a rotator with the same name.
        answers.put("/ws/recover", ADDRESS + ",\"rotator\":[{\"id\":\"2\",\"name\":\"R\",\"fid\":\"3;10;\"}]}");
        // The rotator R with fid 3;10; replaces local R's map 5;3; with 3 then 10, and no second R
        // is added.
        click(main, R.id.action_download);
        assertEquals("Sync completed!", ShadowToast.getTextOfLatestToast());
        assertEquals("b", prefs().getString("btc_preference", null));
        assertEquals(asList("R:3;10;"), rotators());

        // The address object holds only BTC, and the rotator S in this answer is never stored.
        answers.put("/ws/recover", "200 {\"error\":\"0\",\"address\":[{\"BTC\":\"c\"}],\"rotator\":[{\"id\":\"3\",\"name\":\"S\",\"fid\":\"3;\"}]}");
        click(main, R.id.action_download);
        // BTC is stored as c before the error, so the wallets read before the missing keys are
        // kept.
        assertEquals("Server Error", ShadowToast.getTextOfLatestToast());
        assertEquals("c", prefs().getString("btc_preference", null));
        assertEquals("missing coin keys end the sync", asList("R:3;10;"), rotators());
    }
}
