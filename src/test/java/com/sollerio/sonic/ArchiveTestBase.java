package com.sollerio.sonic;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.sollerio.sonic.BasicFunction.Acitvity.ArchiveActivity;
import com.sollerio.sonic.BasicFunction.Acitvity.MainActivity;
import com.sollerio.sonic.Database.DBManager;
import com.sollerio.sonic.Database.Table_File;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.nio.file.Files;
import java.nio.file.Paths;

/** Opens the archive button (104) of the main screen and works its rows as a user would. */
public abstract class ArchiveTestBase extends AppTestBase {
    protected Intent archiveIntent;
    protected ArchiveActivity archive;
    protected RecyclerView list;

    /** Starts MainActivity, taps the archive button and opens the ArchiveActivity it starts. */
    protected ArchiveActivity openArchive() {
        // The host reports no free space unless told; a device has some.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1 << 20, 1 << 19, 1 << 19);
        archiveIntent = openMainButton(104);
        return reopenArchive();
    }

    protected ArchiveActivity reopenArchive() {
        // The user allowed the location (else the permission request is the next started screen).
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        archive = Robolectric.buildActivity(ArchiveActivity.class, archiveIntent).setup().get();
        list = archive.findViewById(R.id.Archive_recycler_content);
        waitFor("the archive list", () -> list.getAdapter() != null && list.getChildCount() > 0);
        return archive;
    }

    /** The names of the rows, in order (scrolling through the whole list). */
    protected String names() {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            names.append(name(rowAt(i))).append(";");
        }
        return names.toString();
    }

    protected View row(String name) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = rowAt(i);
            if (name.equals(name(row))) return row;
        }
        throw new AssertionError("no row " + name + " in " + names());
    }

    private View rowAt(int position) {
        list.scrollToPosition(position);
        waitFor("the row on screen", () -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    protected static String name(View row) {
        return ((TextView) row.findViewById(R.id.ArchiveItem_name)).getText().toString();
    }

    /** Taps a view of a row once it takes taps (rows wait for their thumbnails). */
    protected static void tap(View row, int id) {
        View view = row.findViewById(id);
        waitFor("the row to take taps", view::isEnabled);
        view.performClick();
        waitFor("the tap", () -> true);
    }

    /** Downloads the file of a row and waits until it is stored. */
    protected void download(String name) {
        View row = row(name);
        tap(row, R.id.ArchiveItem_download);
        waitFor(name + " downloaded", () -> row.findViewById(R.id.ArchiveItem_download).getVisibility() == View.GONE
                && row.findViewById(R.id.ArchiveItem_progress_download).getVisibility() != View.VISIBLE);
    }

    /** Downloads and taps a file, returning what the archive started. */
    protected Intent downloadAndOpen(String name) {
        download(name);
        tap(row(name), R.id.ArchiveItem_thumbnail);
        return shadowOf(archive).getNextStartedActivity();
    }

    protected Table_File record(long id) {
        return DBManager.getInstance(archive).getFileDao().load(id);
    }

    protected static byte[] served(String file) throws Exception {
        return Files.readAllBytes(Paths.get("stubs/server/files", file));
    }
}
