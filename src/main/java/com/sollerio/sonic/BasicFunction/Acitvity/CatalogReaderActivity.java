/*
 * Shows a catalogue as a page-flip view, built from a zip file whose path arrives in the
 * "FilePath" extra. onCreate extracts the archive next to itself and records the entry names in
 * the static imagePathArrayList. It then starts a Timer that counts ticks until onDestroy, which
 * sends the count to Google Analytics as a timing hit. Touch input goes through a GestureDetector
 * to the flip view's finger-down and finger-move handlers, while finger-up goes straight from
 * onTouchEvent. OnDrawEnd keeps currentPage in step with the page the renderer shows.
 */
package com.sollerio.sonic.BasicFunction.Acitvity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.sollerio.sonic.BasicFunction.Widget.FlipPage.PageFlipView;
import com.sollerio.sonic.GATools.GATools;
import com.sollerio.sonic.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Timer;
import java.util.TimerTask;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class CatalogReaderActivity extends AppCompatActivity implements GestureDetector.OnGestureListener, PageFlipView.OnDrawEndListener {
    private PageFlipView mPageFlipView;
    private GestureDetector mGestureDetector;

    private RelativeLayout btnLayout;


    private int currentPage;

    public static GoogleAnalytics analytics;
    public static Tracker tracker;
    public volatile long usetime = 0;
    private volatile boolean startflag = false;
    private Timer timer;

    /**
     * Static, so other classes can read it without a reference to the activity. init replaces it
     * on every onCreate, and unzipImage fills it with entry names relative to the zip's folder, in
     * archive order and including directory entries.
     */
    public static ArrayList<String> imagePathArrayList;

    private Calendar calendar = Calendar.getInstance();
    private int hour = calendar.get(Calendar.HOUR_OF_DAY);
    private int minute = calendar.get(Calendar.MINUTE);
    public String appname = "【範例公司測試版APP】-";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_catalog_reader);

        FrameLayout layout = findViewById(R.id.CatalogReader_layout_main);

        btnLayout = findViewById(R.id.CatalogReader_layout_icon);
        mPageFlipView = new PageFlipView(this);
        layout.addView(mPageFlipView);

        mGestureDetector =  new GestureDetector(this,this);
        mPageFlipView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE);

        mPageFlipView.setOnDrawEndListener(this);
        // A missing "FilePath" makes init show a toast and go back, but onCreate still goes on to
        // set up analytics and the timer.
        try {
            init(getIntent().getExtras());
        } catch (IOException e) {
            e.printStackTrace();
        }

        analytics = GoogleAnalytics.getInstance(this);
        analytics.setLocalDispatchPeriod(1800);

        // The tracker is static, so each new instance of this activity replaces the one the
        // previous instance used.
        tracker = analytics.newTracker("UA-00000000-0");
        tracker.enableExceptionReporting(true);
        tracker.enableAdvertisingIdCollection(true);
        tracker.enableAutoActivityTracking(false);

        // The task fires every 1 ms on the Timer's own thread until onDestroy cancels it. The
        // startflag gates whether a tick is counted.
        timer = new Timer();
        timer.schedule(task,0,1);
        startflag = true;
        GATools.screenListener(this,appname+"型錄觀看");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The flag is cleared before cancel() so that a tick already running on the timer thread
        // does not add to usetime after the value is read for the timing hit.
        startflag = false;
        timer.cancel();
        tracker.send(new HitBuilders.TimingBuilder().setCategory("用戶觀看型錄時間").setValue(usetime).setVariable("觀看時間").setLabel("Catalog Time").build());
    }

    /**
     * Created in a field initializer on the main thread, so it is bound to the main looper; the
     * timer thread posts messages with what = 1 to it, and that case does nothing.
     */
    private Handler timerHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    break;
            }
        }
    };
    // Counts elapsed milliseconds while the activity is active
    private TimerTask task = new TimerTask() {
        @Override
        public void run() {
            if (startflag) {
                usetime++;

                Message message = new Message();
                message.what = 1;
                timerHandler.sendMessage(message);
            }
        }
    };
    private void init(Bundle extras) throws IOException {
        imagePathArrayList = new ArrayList<>();
        String path = extras.getString("FilePath", null);
        if (path == null) {
            Toast.makeText(getApplicationContext(), R.string.Message_Something_Error, Toast.LENGTH_SHORT).show();
            onBackPressed();
        } else {
            unzipImage(path, path);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mPageFlipView.onResume();

        // This is read after the view resumes, so OnDrawEnd starts from the renderer's current
        // page rather than from zero.
        currentPage = mPageFlipView.getPageRender().getPageNo();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mPageFlipView.onPause();
        btnLayout.removeAllViews();

    }

    @Override
    public boolean onDown(MotionEvent e) {
        mPageFlipView.onFingerDown(e.getX(),e.getY());
        btnLayout.removeAllViews();
        return true;
    }
    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // Only the latest point (e2) is passed on; the flip view tracks the drag from the position
        // given in onDown.
        mPageFlipView.onFingerMove(e2.getX(),e2.getY());
        return true;
    }
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }
    @Override
    public void onLongPress(MotionEvent e) {

    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // ACTION_UP never reaches the GestureDetector, so the flip view is always told that the
        // finger lifted, even for a fling or a tap.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            mPageFlipView.onFingerUp(event.getX(),event.getY());
            return true;
        }else
        {
            return mGestureDetector.onTouchEvent(event);
        }
    }

    @Override
    public void OnDrawEnd(int pageIndex) {
        Log.e("OnDrawEnd", mPageFlipView.getPageRender().getPageNo() + "");
        if (currentPage != mPageFlipView.getPageRender().getPageNo()) {
            currentPage = mPageFlipView.getPageRender().getPageNo();
        }
    }

    /**
     * The archive's path serves as both source and target, so entries are written into the folder
     * that holds the zip. For example, "/sdcard/cat/book.zip" extracts "p1.jpg" to
     * "/sdcard/cat/p1.jpg". Any exception, including one from isInsideDir, is logged and stops
     * extraction; files already written stay on disk.
     */
    private void unzipImage(String filepath, String targetpath) {
        Enumeration entries;
        ZipFile zipFile;
        try {
            File zipfile = new File(filepath);
            zipFile = new ZipFile(zipfile);
            String targetDir = targetpath.substring(0, targetpath.lastIndexOf("/"));
            File baseDir = new File(targetDir, "");
            new File(targetpath).mkdir();
            entries = zipFile.entries();

            while (entries.hasMoreElements()) {
                ZipEntry entry = (ZipEntry) entries.nextElement();
                String filename = entry.getName().replace('\\', '/');
                File destFile = new File(targetDir, filename);
                // An entry such as "../x.jpg" resolves to the parent of targetDir, fails the
                // prefix check, and is skipped without being written or listed.
                if (!isInsideDir(baseDir, destFile)) {
                    Log.e("ERROR: ", "Skipping zip entry outside target directory: " + filename);
                    continue;
                }
                // Parent folders are created for every entry, so nested names like "pages/p1.jpg"
                // can be written even when the archive has no separate directory entry.
                destFile.getParentFile().mkdirs();
                imagePathArrayList.add(filename);
                if (!entry.isDirectory()) {
                    BufferedInputStream is = new BufferedInputStream(zipFile.getInputStream(entry));
                    int currentByte;
                    byte data[] = new byte[4096];
                    FileOutputStream fos = new FileOutputStream(destFile);
                    BufferedOutputStream bos = new BufferedOutputStream(fos, 4096);
                    // read returns the number of bytes it got, up to 4096, and -1 at the end; only
                    // that many bytes are written from the buffer each pass.
                    while ((currentByte = is.read(data, 0, 4096)) != -1) {
                        bos.write(data, 0, currentByte);
                    }
                    bos.flush();
                    bos.close();
                    is.close();
                }
            }
            zipFile.close();
        } catch (Exception e) {
            Log.e("ERROR: ", e.getMessage() + "");
        }

    }

    /**
     * Compares canonical paths, so "..", "." and symbolic links are resolved first. The separator
     * is appended to the base so that "/data/cat2/x" does not pass as inside "/data/cat": the
     * check is against "/data/cat/".
     */
    private static boolean isInsideDir(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            base += File.separator;
        }
        return file.getCanonicalPath().startsWith(base);
    }
}
