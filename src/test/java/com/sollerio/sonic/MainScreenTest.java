/*
 * Drives MainActivity under Robolectric against the stub server, with one test for each job of the
 * main screen. The jobs are start-up checks driven by company settings, drawing and switching
 * units, signing in and out, offline starts, content buttons and the web page screen. Before a
 * start, admin changes what the server returns. Tests share state through the app's preferences
 * file, the database singleton and Robolectric shadows. Most tests wait for visible results such
 * as child views, dialogs or preferences; the offline web test instead advances the main looper by
 * fixed times.
 */
package com.sollerio.sonic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.webkit.WebView;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.PopupMenu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollerio.sonic.BasicFunction.Acitvity.ArchiveActivity;
import com.sollerio.sonic.BasicFunction.Acitvity.MainActivity;
import com.sollerio.sonic.BasicFunction.Acitvity.WebActivity;
import com.sollerio.sonic.BasicFunction.Fragment.LoginPage;
import com.sollerio.sonic.BasicFunction.Widget.Connecter;
import com.sollerio.sonic.CustomizeFunction.SonicPMActivity;
import com.sollerio.sonic.Database.DBManager;
import com.sollerio.sonic.Database.Table_Button;
import com.sollerio.sonic.Database.Table_Unit;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;

/** The main screen's jobs, each from MainActivity's start against the stub server. */
public class MainScreenTest extends AppTestBase {

    private MainActivity start() {
        // setup() runs create, start, resume and makes the activity visible, so start-up work has
        // begun but may not have finished.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private MainActivity startToMainScreen() {
        MainActivity activity = start();
        // The main screen counts as drawn once the button layout holds any child.
        waitFor("the main screen", () -> buttons(activity).getChildCount() > 0);
        return activity;
    }

    private static RelativeLayout buttons(MainActivity activity) {
        // Buttons are added here with the server's button ids as their view ids, which is why
        // tests look them up as 101, 106 and so on.
        return (RelativeLayout) activity.findViewById(R.id.activity_layout_main);
    }

    private static SharedPreferences prefs() {
        // This is the preferences file the tests read for the token, name, email and current unit
        // id.
        return RuntimeEnvironment.getApplication().getSharedPreferences("GTCLOUD_Content", Context.MODE_PRIVATE);
    }

    static void tap(View view) {
        // Sends a down and then an up at (1,1) instead of performClick, so handlers that listen
        // for touch events receive the tap.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    private static AlertDialog waitForDialog(int titleId) {
        String title = RuntimeEnvironment.getApplication().getString(titleId);
        // Waits until the latest dialog is a showing AlertDialog whose title matches, so an older
        // dialog with another title does not count.
        waitFor("dialog " + title, () -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (!(dialog instanceof AlertDialog) || !dialog.isShowing()) return false;
            // The appcompat title id is used because these are support-library AlertDialogs.
            TextView titleView = (TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle);
            return titleView != null && title.contentEquals(titleView.getText());
        });
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        // Idling the main looper runs whatever the button handler posted before the test checks
        // the outcome.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static LoginPage waitForLogin(MainActivity activity, LoginPage before) {
        // Passing the previous page makes the wait skip it. After a failed sign-in, only a newly
        // shown login fragment whose view exists satisfies the wait.
        waitFor("the login dialog", () -> {
            Fragment page = activity.getSupportFragmentManager().findFragmentByTag("dialog");
            return page instanceof LoginPage && page != before && page.getView() != null;
        });
        return (LoginPage) activity.getSupportFragmentManager().findFragmentByTag("dialog");
    }

    private static void signIn(LoginPage page, String account, String password) {
        ((EditText) page.getView().findViewById(R.id.Login_Account)).setText(account);
        ((EditText) page.getView().findViewById(R.id.Login_Password)).setText(password);
        page.getView().findViewById(R.id.Login_ok).performClick();
    }

    private static void setOffline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how these tests put the device offline.
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    private static PopupMenu unitsMenu(MainActivity activity) {
        try {
            // The unit menu is a private field and is read by reflection; if the field is renamed,
            // the test fails with AssertionError rather than a null.
            Field field = MainActivity.class.getDeclaredField("unitsMenu");
            field.setAccessible(true);
            return (PopupMenu) field.get(activity);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void allowedAppDrawsTheEnglishUnitWithItsButtonsAtTheirPositions() throws Exception {
        MainActivity activity = startToMainScreen();
        waitFor("the welcome cover to fade", () -> activity.findViewById(R.id.Welcome_content).getVisibility() == View.GONE);
        // A first start picks unit 1 and stores it as the current unit.
        assertEquals(1L, prefs().getLong("current_unit_id", -1));
        // Unit 1's visible buttons; 107 is not visible.
        assertEquals(6, buttons(activity).getChildCount());
        assertNull(activity.findViewById(107));
        View web = activity.findViewById(101);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) web.getLayoutParams();
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        // Positions are fractions of the screen width: the left edge is 0.06 and the right edge is
        // 0.46. The width is the difference of the two truncated values; on a 320-pixel screen
        // that is a margin of 19 and a width of 147 − 19 = 128.
        assertEquals((int) (0.06 * width), params.leftMargin);
        assertEquals((int) (0.46 * width) - (int) (0.06 * width), params.width);
        assertNotNull(((android.widget.ImageView) web).getDrawable());
        assertNotNull(((android.widget.ImageView) activity.findViewById(R.id.Main_background)).getDrawable());
        // The public units only, en and tw.
        assertEquals(2, unitsMenu(activity).getMenu().size());
        Table_Unit unit = DBManager.getInstance(activity).getUnitDao().load(1L);
        // The downloaded background and sign-out icon must exist as non-empty files.
        assertTrue(new File(unit.getBackground_path()).length() > 0);
        assertTrue(new File(unit.getTool_member_logout_file_path()).length() > 0);
    }

    @Test
    public void blockedAppShowsTheUnusedDialogAndCloses() throws Exception {
        // The company setting is changed before start, so the first check finds the app not
        // allowed.
        admin("company", "{\"app_allowable\":\"false\"}");
        MainActivity activity = start();
        click(waitForDialog(R.string.Title_App_unused), DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
        // A blocked app draws no buttons.
        assertEquals(0, buttons(activity).getChildCount());
    }

    @Test
    public void forcedUpdateOpensTheStore() throws Exception {
        admin("company", "{\"updated\":\"2\"}");
        MainActivity activity = start();
        click(waitForDialog(R.string.Title_ask_for_update), DialogInterface.BUTTON_POSITIVE);
        // The positive answer to the forced update starts a view intent for this package's store
        // page.
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=com.sollerio.sonic", store.getDataString());
    }

    @Test
    public void privateAppSignsInAfterAWrongPassword() throws Exception {
        admin("company", "{\"public\":\"false\"}");
        MainActivity activity = start();
        LoginPage first = waitForLogin(activity, null);
        signIn(first, "demo", "wrong");
        // A wrong password brings up a fresh login page, distinct from the first one.
        LoginPage second = waitForLogin(activity, first);
        signIn(second, "demo", "demo1234");
        waitFor("the main screen", () -> buttons(activity).getChildCount() > 0);
        // A successful sign-in stores both the token and the display name.
        assertNotNull(prefs().getString("Token", null));
        assertEquals("Demo User", prefs().getString("Name", null));
        // Signed in, the private jp unit is listed too.
        assertEquals(3, unitsMenu(activity).getMenu().size());
    }

    @Test
    public void cancellingSignInOnAPrivateAppCloses() throws Exception {
        admin("company", "{\"public\":\"false\"}");
        MainActivity activity = start();
        // Cancelling sign-in on a private app leads to the unused dialog, and confirming that
        // dialog closes the app.
        waitForLogin(activity, null).getView().findViewById(R.id.Login_cancel).performClick();
        click(waitForDialog(R.string.Title_App_unused), DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void savedTokenIsCheckedAtStart() throws Exception {
        // commit writes synchronously, so the values are stored before the activity reads them.
        prefs().edit().putString("Token", "not-issued").putString("Name", "Old").commit();
        MainActivity rejected = start();
        // A token the server never issued is rejected at start: the login page appears and both
        // stored values are removed.
        waitForLogin(rejected, null);
        assertNull(prefs().getString("Token", null));
        assertNull(prefs().getString("Name", null));

        // A real token is taken directly from the server's login call, so the second start passes
        // the check without a login page.
        String token = new JSONObject(Connecter.getInstance().Login("demo", "demo1234")).getString("token");
        prefs().edit().putString("Token", token).commit();
        MainActivity accepted = startToMainScreen();
        assertEquals(3, unitsMenu(accepted).getMenu().size());
    }

    @Test
    public void loginOnlyButtonAsksForSignInFirst() throws Exception {
        MainActivity activity = startToMainScreen();
        // Button 106 needs a signed-in user; tapping it signed out starts nothing and opens the
        // login page.
        tap(activity.findViewById(106));
        assertNull(shadowOf(activity).getNextStartedActivity());
        signIn(waitForLogin(activity, null), "sales@example.com", "sales5678");
        // Waiting for three units ensures sign-in has finished before the second tap.
        waitFor("the signed-in units", () -> unitsMenu(activity).getMenu().size() == 3);
        tap(activity.findViewById(106));
        Intent members = shadowOf(activity).getNextStartedActivity();
        // Once signed in, the started activity carries the stored token as an extra.
        assertEquals(prefs().getString("Token", null), members.getStringExtra("token"));
    }

    @Test
    public void laterChangeAsksBeforeDownloading() throws Exception {
        startToMainScreen();
        // The stored sign-out icon differs from the server's: that alone queues the unit.
        Table_Unit unit = DBManager.getInstance(RuntimeEnvironment.getApplication()).getUnitDao().load(1L);
        unit.setTool_member_logout_file_url("http://127.0.0.1:1/old.png");
        unit.setTool_member_logout_file_path(null);
        DBManager.getInstance(RuntimeEnvironment.getApplication()).getUnitDao().update(unit);
        // The restart lets the start-up check see the changed icon and ask before downloading.
        MainActivity activity = start();
        click(waitForDialog(R.string.Title_ask_for_update), DialogInterface.BUTTON_POSITIVE);
        // The result is read from the entity loaded above: its path gets set and its download flag
        // is cleared.
        waitFor("the new sign-out icon", () -> unit.getTool_member_logout_file_path() != null);
        assertFalse(unit.getTool_member_logout_file_need_download());
        waitFor("the main screen", () -> buttons(activity).getChildCount() > 0);
    }

    @Test
    public void updateButtonChecksAgainAndDownloadsWithoutAsking() throws Exception {
        MainActivity activity = startToMainScreen();
        Table_Button web = DBManager.getInstance(activity).getButtonDao().load(101L);
        web.setThumbnail_url("http://127.0.0.1:1/old.png");
        DBManager.getInstance(activity).getButtonDao().update(web);
        // Unlike start-up, the update button downloads the changed picture without asking, so no
        // alert dialog may be left showing.
        tap(activity.findViewById(R.id.Main_text_update));
        // Passes once the server's picture URL is restored and the button no longer needs a
        // download.
        waitFor("the button picture", () -> web.getThumbnail_url().endsWith("btn_web.png") && !web.getNeed_download());
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void offlineStartDrawsTheStoredUnit() {
        // A first online start fills the database, so the offline start has a stored unit to draw.
        startToMainScreen();
        setOffline();
        MainActivity offline = startToMainScreen();
        assertEquals(6, buttons(offline).getChildCount());
        // Offline, only the two public units are listed.
        assertEquals(2, unitsMenu(offline).getMenu().size());
    }

    @Test
    public void offlineFirstStartAsksForAConnection() {
        setOffline();
        start();
        // The resource is a message string, but this dialog shows it as its title, and
        // waitForDialog compares titles.
        waitForDialog(R.string.Message_please_connect_to_internet);
    }

    @Test
    public void aUnitInAnotherLanguageShowsTheEnglishNames() {
        startToMainScreen();
        Table_Unit unit = DBManager.getInstance(RuntimeEnvironment.getApplication()).getUnitDao().load(1L);
        // A language code the app has no name for falls back to the English name in the menu.
        unit.setLanguage("fr");
        DBManager.getInstance(RuntimeEnvironment.getApplication()).getUnitDao().update(unit);
        setOffline();
        MainActivity activity = startToMainScreen();
        // Menu item ids are unit ids, so item 1 is unit 1.
        assertEquals("& English", unitsMenu(activity).getMenu().findItem(1).getTitle().toString());
    }

    @Test
    public void unitMenuSwitchesTheUnit() throws Exception {
        MainActivity activity = startToMainScreen();
        tap(activity.findViewById(R.id.Main_text_unit));
        unitsMenu(activity).getMenu().performIdentifierAction(2, 0);
        // Unit 2's button 201 appearing marks that the layout has been redrawn.
        waitFor("unit 2", () -> activity.findViewById(201) != null);
        assertEquals(2L, prefs().getLong("current_unit_id", -1));
        assertEquals(4, buttons(activity).getChildCount());
        // The layout is rebuilt for unit 2, so unit 1's button 101 is gone.
        assertNull(activity.findViewById(101));
    }

    @Test
    public void accountButtonSignsOut() throws Exception {
        String token = new JSONObject(Connecter.getInstance().Login("demo", "demo1234")).getString("token");
        prefs().edit().putString("Token", token).putString("Name", "Demo User").putString("EMail", "demo@example.com").commit();
        MainActivity activity = startToMainScreen();
        tap(activity.findViewById(R.id.Main_text_account));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The account dialog shows the stored name and email joined by a newline.
        assertEquals("Demo User\ndemo@example.com", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertNull(prefs().getString("Token", null));
        // Signing out clears the token and the menu drops back to the public units.
        waitFor("the public units", () -> unitsMenu(activity).getMenu().size() == 2);
    }

    @Test
    public void backAsksBeforeQuitting() {
        MainActivity activity = startToMainScreen();
        activity.onBackPressed();
        // The negative answer keeps the activity open; only the positive answer finishes it.
        click(waitForDialog(R.string.Title_ask_for_quit), DialogInterface.BUTTON_NEGATIVE);
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        click(waitForDialog(R.string.Title_ask_for_quit), DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void contentButtonsOpenTheirTargets() {
        MainActivity activity = startToMainScreen();
        // Each id leads to a different kind of target: web page, store link, dialer, archive and
        // the design catalogue.
        tap(activity.findViewById(101));
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        // The page URL handed to the web screen includes the stub server's port.
        assertEquals("http://127.0.0.1:" + server.getPort() + "/page/hello.html", web.getStringExtra("url"));
        tap(activity.findViewById(102));
        assertEquals("market://details?id=com.example.app", shadowOf(activity).getNextStartedActivity().getDataString());
        tap(activity.findViewById(103));
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+15550100", dial.getDataString());
        tap(activity.findViewById(104));
        Intent archive = shadowOf(activity).getNextStartedActivity();
        assertEquals(ArchiveActivity.class.getName(), archive.getComponent().getClassName());
        // The archive is told which button opened it.
        assertEquals(104L, archive.getLongExtra("button_id", -1));
        tap(activity.findViewById(105));
        assertEquals(SonicPMActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aStoreLinkWithoutAStoreAppSaysSo() {
        MainActivity activity = startToMainScreen();
        // With checkActivities(true), starting an intent that no app resolves throws; the screen
        // reports this as a toast and stays open.
        shadowOf(activity.getApplication()).checkActivities(true);
        tap(activity.findViewById(102));
        assertEquals("Cannot open this content", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void theMainScreenAndTheWebPageStopTheirTimersWhenClosed() {
        // Counting threads first means the final check tolerates timer threads left over from
        // elsewhere in the run.
        long before = timerThreads();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        waitFor("the main screen", () -> buttons(main.get()).getChildCount() > 0);
        // Runs a full teardown; each screen must end its timer by the time it is destroyed.
        main.pause().stop().destroy();
        Intent page = new Intent().putExtra("url", "http://127.0.0.1:" + server.getPort() + "/page/hello.html");
        Robolectric.buildActivity(WebActivity.class, page).setup().pause().stop().destroy();
        // Passes once the count falls back to the starting value or below.
        waitFor("the timers to end", () -> timerThreads() <= before);
    }

    private WebActivity openWebButton() {
        // Opens the web page with the same intent that main button 101 produces.
        return Robolectric.buildActivity(WebActivity.class, openMainButton(101)).setup().get();
    }

    @Test
    public void webPageKeepsItsHistoryAndCloses() {
        WebActivity web = openWebButton();
        WebView view = (WebView) web.findViewById(R.id.Web_webview);
        String hello = "http://127.0.0.1:" + server.getPort() + "/page/hello.html";
        String second = "http://127.0.0.1:" + server.getPort() + "/page/second.html";
        View prev = web.findViewById(R.id.Web_btn_prev);
        View next = web.findViewById(R.id.Web_btn_next);
        assertEquals("Web page", ((TextView) web.findViewById(R.id.Web_title)).getText().toString());
        assertEquals(hello, shadowOf(view).getLastLoadedUrl());
        // Calling the client's shouldOverrideUrlLoading simulates following a link inside the
        // page.
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, second);
        assertEquals(second, shadowOf(view).getLastLoadedUrl());
        // After one forward navigation, only the back button is enabled.
        assertTrue(prev.isEnabled() && !next.isEnabled());
        prev.performClick();
        assertEquals(hello, shadowOf(view).getLastLoadedUrl());
        assertFalse(prev.isEnabled());
        next.performClick();
        assertEquals(second, shadowOf(view).getLastLoadedUrl());
        assertFalse(next.isEnabled());
        web.findViewById(R.id.Web_imbtn_close).performClick();
        assertTrue(web.isFinishing());
    }

    @Test
    public void webPageIsCoveredWhileOffline() {
        WebActivity web = openWebButton();
        ConnectivityManager cm = (ConnectivityManager) web.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        setOffline();
        // Advancing three seconds gives the screen time to notice the lost connection.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.VISIBLE, web.findViewById(R.id.disconnect_layout).getVisibility());
        // Restoring the saved network info hides the cover again.
        shadowOf(cm).setActiveNetworkInfo(online);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.INVISIBLE, web.findViewById(R.id.disconnect_layout).getVisibility());
    }

    @Test
    public void anIntentLinkFallsBackToABrowserLinkOrSaysSo() {
        String hello = "http://127.0.0.1:" + server.getPort() + "/page/hello.html";
        WebActivity web = Robolectric.buildActivity(WebActivity.class, new Intent().putExtra("url", hello)).setup().get();
        WebView view = (WebView) web.findViewById(R.id.Web_webview);
        // No installed app takes the market link itself.
        String link = "intent://details?id=com.example.app#Intent;scheme=market;S.browser_fallback_url=" + Uri.encode(hello) + ";end";
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, link);
        // The browser fallback from the intent link is started as a browsable view intent.
        Intent fallback = shadowOf(web).getNextStartedActivity();
        assertEquals(hello, fallback.getDataString());
        assertTrue(fallback.hasCategory(Intent.CATEGORY_BROWSABLE));
        // A fallback that is no web link is not launched.
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, link.replace(Uri.encode(hello), Uri.encode("mailto:sales@example.com")));
        // A mailto fallback is not launched at all.
        assertNull(shadowOf(web).getNextStartedActivity());
        // Nor any app the fallback.
        shadowOf(web.getApplication()).checkActivities(true);
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, link);
        // With activity checks on, even the browser fallback cannot start, and the screen shows a
        // toast instead.
        assertEquals("Cannot open this content", ShadowToast.getTextOfLatestToast());
    }
}
