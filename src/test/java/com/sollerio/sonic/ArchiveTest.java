/*
 * Drives the archive screen that main-screen button 104 starts, using the row helpers of
 * ArchiveTestBase and the stub server's admin endpoints. It covers list and grid modes, folder
 * navigation, downloads with progress, cancel and resume, failure and storage refusal, the
 * long-press action page, the filter and favourite menus, search, server updates, and the offline
 * action log. Each test opens the archive afresh and acts on views as a user would. It then checks
 * the screen together with database records or stored files. Server behaviour such as slow
 * responses or a new archive version is switched by an admin call before the step that needs it.
 */
package com.sollerio.sonic;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sollerio.sonic.BasicFunction.Acitvity.ArchiveActivity;
import com.sollerio.sonic.Database.DBManager;
import com.sollerio.sonic.Database.Table_ActionRecord;
import com.sollerio.sonic.Database.Table_File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Jobs 9 to 15: the archive screen and its action page, from the main screen's archive button. */
public class ArchiveTest extends ArchiveTestBase {
    /**
     * The header shows "Archive" at the top level, and the folder's or filter's name once one is
     * open.
     */
    private String title() {
        return ((TextView) archive.findViewById(R.id.Archive_title)).getText().toString();
    }

    @Test
    public void listsTheButtonsFilesAndSwitchesToGrid() {
        // The seven top-level rows come in server order, with the Brochures folder first. List
        // mode starts selected with a single column.
        openArchive();
        assertEquals("Brochures;Red photo;Blue photo;Demo video;Manual;Catalogue;Price list;", names());
        assertEquals("Archive", title());
        GridLayoutManager layout = (GridLayoutManager) list.getLayoutManager();
        View mode = archive.findViewById(R.id.Archive_btn_mode);
        assertTrue(mode.isSelected());
        assertEquals(1, layout.getSpanCount());
        assertNotNull(row("Manual").findViewById(R.id.ArchiveItem_description));
        // One click of the mode button turns list mode off and gives two columns, whose item
        // layout has no description view at all.
        mode.performClick();
        // A condition that is already true makes waitFor just idle the main looper, so the
        // relayout posted by the click is done before the asserts.
        waitFor("the grid", () -> true);
        assertFalse(mode.isSelected());
        assertEquals(2, layout.getSpanCount());
        assertNull(row("Manual").findViewById(R.id.ArchiveItem_description));
    }

    @Test
    public void opensAFolderAndBackGoesUp() {
        openArchive();
        // Tapping a folder's thumbnail opens it in place and shows its two files under the
        // folder's title.
        tap(row("Brochures"), R.id.ArchiveItem_thumbnail);
        assertEquals("Brochures", title());
        assertEquals("Leaflet;Old flyer;", names());
        // The first back press only leaves the folder and rebuilds all seven top rows; the
        // activity is not finishing until a second back press at the top.
        archive.onBackPressed();
        waitFor("the top", () -> true);
        assertEquals("Archive", title());
        assertEquals(7, list.getAdapter().getItemCount());
        assertFalse(archive.isFinishing());
        archive.onBackPressed();
        assertTrue(archive.isFinishing());
    }

    @Test
    public void downloadsWithProgress() throws Exception {
        openArchive();
        // Slowing the stub server's responses lets the bar be caught strictly between 0 and 100
        // before the transfer ends.
        admin("slow", "{\"ms\": 150}");
        View row = row("Demo video");
        ProgressBar bar = row.findViewById(R.id.ArchiveItem_progress_download);
        tap(row, R.id.ArchiveItem_download);
        waitFor("some progress", () -> bar.getProgress() > 0 && bar.getProgress() < 100);
        assertEquals(View.VISIBLE, bar.getVisibility());
        waitFor("the download", () -> bar.getVisibility() != View.VISIBLE);
        assertEquals(View.GONE, row.findViewById(R.id.ArchiveItem_download).getVisibility());
        // Record 1005 belongs to the Demo video row. Once the download is done, the file at its
        // stored path must hold exactly the bytes of the served demo.mp4.
        Table_File video = record(1005);
        assertFalse(video.getFile_needDownload());
        assertArrayEquals(served("demo.mp4"), Files.readAllBytes(new File(video.getFile_path()).toPath()));
        // Rows are recycled while scrolling: later downloads on them start all the same.
        download("Price list");
        // names() scrolls the list through every position, so the Manual row is rebound before its
        // download starts.
        names();
        download("Manual");
        assertFalse(record(1006).getFile_needDownload());
    }

    @Test
    public void cancelsAndResumesADownload() throws Exception {
        openArchive();
        // 300 ms keeps the transfer running long enough for the click below to land mid-download.
        admin("slow", "{\"ms\": 300}");
        View row = row("Demo video");
        View download = row.findViewById(R.id.ArchiveItem_download);
        ProgressBar bar = row.findViewById(R.id.ArchiveItem_progress_download);
        tap(row, R.id.ArchiveItem_download);
        waitFor("some progress", () -> bar.getProgress() > 0);
        // Clicking the download button while a transfer runs cancels it, and the button stays
        // disabled until the cancel has been handled.
        download.performClick();
        assertFalse(download.isEnabled());
        waitFor("the cancel", download::isEnabled);
        Table_File video = record(1005);
        // After a cancel the record keeps the count of bytes received, which is above zero and
        // below the full size, and the partial file on disk has exactly that length.
        int kept = video.getCurrentSize();
        assertTrue(kept > 0 && kept < video.getSize() && video.getFile_needDownload());
        assertEquals(kept, new File(video.getFile_path()).length());

        // The delay is removed so the resumed transfer finishes quickly.
        admin("slow", "{\"ms\": 0}");
        download.performClick();
        // This is checked right after the click with no idle, so the bar must already count the
        // kept bytes instead of starting again from zero.
        assertTrue(bar.getProgress() > 0);
        waitFor("the download", () -> download.getVisibility() == View.GONE);
        // Only a resumed request (Range) leaves the file equal to the served one.
        assertArrayEquals(served("demo.mp4"), Files.readAllBytes(new File(video.getFile_path()).toPath()));
    }

    @Test
    public void aFailedDownloadEndsTheProgress() {
        openArchive();
        // Old flyer sits inside the Brochures folder, and its download fails.
        tap(row("Brochures"), R.id.ArchiveItem_thumbnail);
        View row = row("Old flyer");
        tap(row, R.id.ArchiveItem_download);
        waitFor("the failure", () -> row.findViewById(R.id.ArchiveItem_progress_download).getVisibility() != View.VISIBLE);
        // Once the failure is handled, both the bar and the download button are hidden, yet record
        // 1009 still needs downloading.
        assertEquals(View.GONE, row.findViewById(R.id.ArchiveItem_download).getVisibility());
        assertTrue(record(1009).getFile_needDownload());
        tap(row, R.id.ArchiveItem_thumbnail);
        // getNextStartedActivity gives null when nothing was started, so tapping a file that is
        // not stored opens nothing.
        assertNull(shadowOf(archive).getNextStartedActivity());
    }

    @Test
    public void aDownloadRefusedForSpaceLeavesTheButtonReady() {
        // The main screen is opened first with the stats that are already registered. Only the
        // archive built next sees the full disk.
        archiveIntent = openMainButton(104);
        // The data directory is given 1<<20 blocks with 0 free and 0 available, so any download
        // needs more space than is reported.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1 << 20, 0, 0);
        // reopenArchive is called instead of openArchive, because openArchive would register free
        // space again.
        reopenArchive();
        View download = row("Manual").findViewById(R.id.ArchiveItem_download);
        tap(row("Manual"), R.id.ArchiveItem_download);
        // A refused tap does not leave the button selected, so the next tap is refused again, and
        // that one shows the storage toast.
        assertFalse(download.isSelected());
        tap(row("Manual"), R.id.ArchiveItem_download);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Not enough storage space"));
    }

    /**
     * Long-presses a row's thumbnail and waits for the DialogFragment tagged "dialog". It then
     * clicks the given action, which must be visible on that page.
     */
    private View actionPage(String name, int action) {
        row(name).findViewById(R.id.ArchiveItem_thumbnail).performLongClick();
        waitFor("the action page", () -> archive.getSupportFragmentManager().findFragmentByTag("dialog") != null);
        DialogFragment page = (DialogFragment) archive.getSupportFragmentManager().findFragmentByTag("dialog");
        View button = page.getDialog().findViewById(action);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        waitFor("the action", () -> true);
        // The row is looked up again because the action can make the list rebind its views.
        return row(name);
    }

    @Test
    public void favouritesAndDeletesTheLocalCopy() {
        openArchive();
        // Manual is downloaded first so the delete action has a local file to remove.
        download("Manual");
        String path = record(1006).getFile_path();
        assertTrue(new File(path).exists());
        View row = actionPage("Manual", R.id.ArchiveAction_add_Favorite);
        assertEquals(View.VISIBLE, row.findViewById(R.id.ArchiveItem_like).getVisibility());
        assertTrue(record(1006).getIsLike());
        row = actionPage("Manual", R.id.ArchiveAction_remove_Favorite);
        // Removing the favourite hides the heart with INVISIBLE rather than GONE, so the row keeps
        // its layout.
        assertEquals(View.INVISIBLE, row.findViewById(R.id.ArchiveItem_like).getVisibility());
        assertFalse(record(1006).getIsLike());
        // Deleting removes the stored file and marks the record as needing download again, which
        // brings the download button back.
        row = actionPage("Manual", R.id.ArchiveAction_delete_File);
        assertFalse(new File(path).exists());
        assertTrue(record(1006).getFile_needDownload());
        assertEquals(View.VISIBLE, row.findViewById(R.id.ArchiveItem_download).getVisibility());
    }

    @Test
    public void aLongPressOpensOnlyTheActionPage() {
        openArchive();
        View thumbnail = row("Brochures").findViewById(R.id.ArchiveItem_thumbnail);
        waitFor("the row to take taps", thumbnail::isEnabled);
        // DOWN is held past the system long-press timeout plus 200 ms before UP. The long press
        // opens the action page, and the release must not also count as a click, which would open
        // Brochures and change the title.
        thumbnail.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200));
        thumbnail.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        waitFor("the release", () -> true);
        assertNotNull(archive.getSupportFragmentManager().findFragmentByTag("dialog"));
        assertEquals("Archive", title());
    }

    /**
     * Clicks a toolbar button that opens a popup and finds the ListView inside the latest popup
     * window. It then clicks the item at the position, passing the position as the row id too.
     */
    private void menuItem(int button, int position) {
        archive.findViewById(button).performClick();
        waitFor("the menu", () -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        ListView menu = find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
        menu.performItemClick(null, position, position);
        waitFor("the choice", () -> true);
    }

    /**
     * Depth-first search for the first ListView in the tree, or null if there is none. The
     * instanceof test in the loop condition ends the loop at once for views that are not groups.
     */
    private static ListView find(View view) {
        if (view instanceof ListView) return (ListView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = find(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void filtersByTypeFavouritesAndDownloads() {
        openArchive();
        // Position 1 of the filter menu toggles pictures, so choosing it twice brings back the
        // full list.
        menuItem(R.id.Archive_btn_filter, 1); // pictures off
        assertEquals("Brochures;Demo video;Manual;Catalogue;Price list;", names());
        menuItem(R.id.Archive_btn_filter, 1); // pictures on again
        // With Demo video stored and Catalogue a favourite, each heart choice below matches one
        // row: position 0 lists favourites and position 1 lists downloaded files.
        download("Demo video");
        actionPage("Catalogue", R.id.ArchiveAction_add_Favorite);
        menuItem(R.id.Archive_btn_heart, 0);
        assertEquals("Favourites", title());
        assertEquals("Catalogue;", names());
        menuItem(R.id.Archive_btn_heart, 1);
        assertEquals("Demo video;", names());
        // Back from a filtered view returns to the unfiltered top level.
        archive.onBackPressed();
        waitFor("the folder", () -> true);
        assertEquals(7, list.getAdapter().getItemCount());
    }

    @Test
    public void theFavouritesFilterWithNoFavouriteSaysSo() {
        openArchive();
        menuItem(R.id.Archive_btn_heart, 0);
        // No favourite is set, so the favourites view has no rows and shows the no-file message in
        // their place.
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, archive.findViewById(R.id.Archive_message_noFile).getVisibility());
    }

    @Test
    public void anArchiveWithNothingStoredTakesFiltersAndSearchOffline() {
        // The network is removed only after the main screen has produced the archive intent, so
        // only the archive runs offline. With nothing stored yet, the menus still answer, and
        // search can be switched on.
        archiveIntent = openMainButton(104);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        // Granted here because this test builds the activity itself instead of going through
        // reopenArchive.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // No wait for rows, since an offline archive with nothing stored has none.
        archive = Robolectric.buildActivity(ArchiveActivity.class, archiveIntent).setup().get();
        menuItem(R.id.Archive_btn_filter, 1);
        menuItem(R.id.Archive_btn_heart, 0);
        assertEquals(View.VISIBLE, archive.findViewById(R.id.Archive_message_noFile).getVisibility());
        archive.findViewById(R.id.Archive_btn_search).performClick();
        assertTrue(archive.findViewById(R.id.Archive_btn_search).isSelected());
    }

    @Test
    public void anArchiveTheServerCannotAnswerLeavesNoErrorBehind() throws Exception {
        List<Throwable> errors = new ArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // On a device an exception left on the archive's worker thread ends the app.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> errors.add(e));
        try {
            Robolectric.buildActivity(ArchiveActivity.class, new Intent().putExtra("button_id", 999L)).setup();
            // The loading dialog closing marks the end of the load. The sleep then gives late work
            // on other threads time to throw while the handler still collects.
            waitFor("the stored list", () -> !ShadowDialog.getLatestDialog().isShowing());
            Thread.sleep(300);
        } finally {
            // Restored in finally so that a failing start does not leave the collecting handler in
            // place for later tests.
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        // Comparing the list's text puts any collected exceptions into the failure message.
        assertEquals("[]", errors.toString());
    }

    @Test
    public void closingTheArchiveStopsItsTimer() {
        archiveIntent = openMainButton(104);
        // Timer threads are counted after the main screen is up. Once the archive has gone through
        // its whole lifecycle, the count must fall back to at most that number.
        long before = timerThreads();
        Robolectric.buildActivity(ArchiveActivity.class, archiveIntent).setup().pause().stop().destroy();
        waitFor("the timer to end", () -> timerThreads() <= before);
    }

    /**
     * Turns search on and types the text. The list filters as the text changes, and the idle
     * applies that.
     */
    private void search(String text) {
        archive.findViewById(R.id.Archive_btn_search).performClick();
        ((EditText) archive.findViewById(R.id.Archive_edit_search_content)).setText(text);
        waitFor("the search", () -> true);
    }

    @Test
    public void searchesByName() {
        openArchive();
        search("photo");
        assertEquals("Red photo;Blue photo;", names());
        // Back from search returns to the full top level.
        archive.onBackPressed();
        waitFor("the folder", () -> true);
        assertEquals(7, list.getAdapter().getItemCount());
    }

    @Test
    public void aSearchWithNoMatchListsNothing() {
        openArchive();
        search("nothing like it");
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void showsServerUpdatesAndDroppedFilesWithBadges() throws Exception {
        openArchive();
        // Price list is stored and every row is seen once before the server switches to version 2.
        download("Price list");
        String path = record(1008).getFile_path();
        names(); // every row seen once
        archive.finish();
        // Switches the stub server's archive for button 104 to version 2, where Red photo is
        // updated and Price list is no longer listed.
        admin("archive?button=104&version=2", "{}");
        reopenArchive();
        View red = row("Red photo");
        // The reopened list marks the changed row with the update badge and the dropped one with
        // the clear badge.
        assertEquals(View.VISIBLE, red.findViewById(R.id.ArchiveItem_update).getVisibility());
        View price = row("Price list");
        assertEquals(View.VISIBLE, price.findViewById(R.id.ArchiveItem_clear).getVisibility());

        // Tapping an updated row asks first. Confirming applies the update, which renames the row
        // to "Red photo 2020" and hides its badge.
        tap(row("Red photo"), R.id.ArchiveItem_thumbnail);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the update", () -> true);
        red = row("Red photo 2020");
        assertEquals(View.GONE, red.findViewById(R.id.ArchiveItem_update).getVisibility());

        // Tapping the dropped row removes it from the list and deletes both record 1008 and its
        // stored file.
        tap(row("Price list"), R.id.ArchiveItem_thumbnail);
        assertEquals("Brochures;Red photo 2020;Blue photo;Demo video;Manual;Catalogue;", names());
        assertNull(record(1008));
        assertFalse(new File(path).exists());
    }

    @Test
    public void recordsActionsOfflineAndClearsThemOnline() {
        openArchive();
        download("Manual");
        List<Table_ActionRecord> records = DBManager.getInstance(archive).getActionRecordDao().loadAll();
        assertTrue(records.isEmpty()); // online: synced, so cleared at once
        ConnectivityManager cm = (ConnectivityManager) archive.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Offline, a thumbnail tap is kept as one action record instead of being sent.
        shadowOf(cm).setActiveNetworkInfo(null);
        tap(row("Manual"), R.id.ArchiveItem_thumbnail);
        records = DBManager.getInstance(archive).getActionRecordDao().loadAll();
        assertEquals(1, records.size());
        Table_ActionRecord click = records.get(0);
        // The record holds 5006 for Manual, not its file key 1006, and -1 in both coordinates.
        assertEquals("5006 Click -1 -1", click.getFile_id() + " " + click.getAction() + " " + click.getLongitude() + " " + click.getLatitude());
        // The date is written as year/month/day-hour:minute:second, with a four-digit year and a
        // two-digit month.
        assertTrue(click.getDate().matches("\\d{4}/\\d{2}/\\d+-\\d+:\\d+:\\d+"));
        // Back on Wi-Fi, reopening the archive sends the stored record, and the table is left
        // empty.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        reopenArchive();
        assertEquals(0, DBManager.getInstance(archive).getActionRecordDao().count());
    }
}
