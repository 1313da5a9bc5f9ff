/*
 * Downloads one Table_File record's URL on a worker thread, appending to the bytes a previous run
 * left on disk by sending a Range header from the stored size. Progress goes back to the caller's
 * thread through the Handler, and the record's path, size and download flag are written through
 * DBManager before the last message is posted. stopDownload, called from another thread, sets a
 * volatile flag that is checked before connecting and before each read.
 */
package com.sollerio.sonic.BasicFunction.Widget;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.sollerio.sonic.Database.DBManager;
import com.sollerio.sonic.Database.Table_File;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * Downloads one archive file into the app's files folder, resuming from the bytes already there.
 * Each chunk is posted as message 107 with "url" and "progress" (the chunk's byte count, -1 on
 * failure); a stop posts 201 with "url".
 */
public class FileDownloadRunnable implements Runnable {
    private static final int MESSAGE_PROGRESS = 107;
    private static final int MESSAGE_CANCELLED = 201;

    private final Context context;
    private final Handler handler;
    private final Table_File file;
    /**
     * Set by stopDownload on another thread and read by the download loop; volatile makes the
     * change visible without locking.
     */
    private volatile boolean stopped;

    public FileDownloadRunnable(Context context, Handler handler, Table_File file) {
        this.context = context;
        this.handler = handler;
        this.file = file;
    }

    public void stopDownload() {
        stopped = true;
    }

    @Override
    public void run() {
        String url = file.getFile_url();
        File target = new File(context.getFilesDir(), "archive" + file.getId() + "." + file.getFile_extension());
        // The stored byte count is used only while the file still exists; if the file is gone, the
        // download restarts from byte 0 and the file is overwritten instead of appended.
        int currentSize = target.exists() ? file.getCurrentSize() : 0;
        // The last chunk is held back until the record is saved, so the file can be opened as
        // soon as the final progress message arrives.
        int pending = 0;
        try {
            // A stop before the connection is opened skips the network, but still saves the path
            // and size and posts 201.
            if (!stopped) {
                HttpURLConnection conn = Connecter.open(url);
                if (currentSize > 0) {
                    // Asks only for the rest of the file; for example, 4096 bytes already saved
                    // gives "bytes=4096-".
                    conn.setRequestProperty("Range", "bytes=" + currentSize + "-");
                }
                int code = conn.getResponseCode();
                // Any code other than 200 or 206 goes to the catch, which saves the size reached
                // so far and posts -1.
                if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                    throw new IOException("HTTP " + code);
                }
                InputStream in = conn.getInputStream();
                // Appends when resuming; otherwise creates or truncates the file.
                FileOutputStream out = new FileOutputStream(target, currentSize > 0);
                byte[] buffer = new byte[8192];
                int read;
                // stopped is checked before each read, so a stop ends the loop after at most one
                // more buffer.
                while (!stopped && (read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    currentSize += read;
                    if (pending > 0) {
                        // Progress runs one chunk behind: reads of 8192, 8192 and 100 bytes post
                        // 8192 and 8192 here, and the 100 is posted after the save.
                        post(MESSAGE_PROGRESS, url, pending);
                    }
                    pending = read;
                }
                out.close();
                in.close();
            }
            // Saved on a stop too, so a later run resumes from currentSize.
            file.setFile_path(target.getAbsolutePath());
            file.setCurrentSize(currentSize);
            if (stopped) {
                save();
                post(MESSAGE_CANCELLED, url, 0);
            } else {
                // Only a read that reaches the end of the stream clears the flag.
                file.setFile_needDownload(false);
                save();
                // pending is 0 when the response body was empty.
                post(MESSAGE_PROGRESS, url, pending);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // currentSize counts only bytes already written, so the next run resumes there.
            file.setCurrentSize(currentSize);
            save();
            post(MESSAGE_PROGRESS, url, -1);
        }
    }

    private void save() {
        // Runs on the download thread, before the message that reports the result is posted.
        DBManager.getInstance(context).getFileDao().update(file);
    }

    private void post(int what, String url, int progress) {
        // obtainMessage binds the message to this handler, so sendToTarget delivers it on the
        // handler's thread.
        Message message = handler.obtainMessage(what);
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putInt("progress", progress);
        message.setData(bundle);
        message.sendToTarget();
    }
}
