/*
 * Shows the files and folders attached to one button id, taken from the launching intent, as a
 * list or grid that can be browsed by folder, searched by name and narrowed by favorite,
 * downloaded and file-type filters. On a fresh, online start, checkArchives runs on the executor
 * thread. It writes the server's JSON into greenDAO Table_File rows, then posts MESSAGE_CHECKED so
 * the handler calls init on the main thread; otherwise init reads the stored rows directly. Every
 * view of the data goes through refreshFileList, which rebuilds fileList for MyArchiveAdapter.
 * Downloads run as FileDownloadRunnable tasks that report back through handler messages 107 and
 * 201, with url_progressMap as the shared record of running downloads. Taps and downloads are
 * stored as Table_ActionRecord rows with the last known location, and a Google Analytics tracker
 * receives search terms and time spent on the screen.
 */
package com.sollerio.sonic.BasicFunction.Acitvity;

import android.Manifest;
import android.app.ActivityOptions;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.sollerio.sonic.BasicFunction.Fragment.ArchiveActionPage;
import com.sollerio.sonic.BasicFunction.Widget.Connecter;
import com.sollerio.sonic.BasicFunction.Widget.FileDownloadRunnable;
import com.sollerio.sonic.Database.DBManager;
import com.sollerio.sonic.Database.Table_ActionRecord;
import com.sollerio.sonic.Database.Table_ActionRecordDao;
import com.sollerio.sonic.Database.Table_File;
import com.sollerio.sonic.Database.Table_FileDao;
import com.sollerio.sonic.GATools.GATools;
import com.sollerio.sonic.R;
import com.sollerio.sonic.StaticMethodPack;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.query.QueryBuilder;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as a global-layout listener on its own content view so that it can notice when the
 * soft keyboard closes after a search term was typed.
 */
public class ArchiveActivity extends AppCompatActivity implements ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * Static, so every instance shares it; each onCreate replaces it with a fresh instance, and
     * onGlobalLayout and onDestroy both send through the tracker below.
     */
    public static GoogleAnalytics analytics;
    public static Tracker tracker;
    /**
     * Prefix joined with the intent title to form the screen name passed to GATools.screenListener
     * in onCreate.
     */
    public String appname = "【範例測試版APP】-";
    /**
     * The window's content view; onCreate attaches the layout listener to its observer and
     * onDestroy detaches it from the same observer.
     */
    private View activityRootView;

    @Override
    public void onGlobalLayout() {
        // Works as a one-shot latch: while the keyboard is up checkkey is 0, and the first layout
        // pass after it closes sends one event and sets checkkey back to 1, so later passes with
        // the keyboard still hidden send nothing more.
        if (isKeyboardShown(activityRootView)) {
            checkkey = 0;
        }else{
            // The event is sent only when the box still holds text; closing the keyboard on an
            // empty box leaves checkkey at 0 until the keyboard opens and closes again with text
            // in it.
            if((checkkey == 0) && (searchContent.getText().length() > 0)){
                Log.e("ArchiveActivity","鍵盤收下");
                // The typed text, wrapped in brackets, is the event action, so each distinct
                // search term is counted separately.
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("搜尋內容")
                        .setAction("【"+searchContent.getText().toString()+"】")
                        .setLabel("SearchReasult").build());
                Log.e("ArchiveActivity",searchContent.getText().toString()+"@@@@");
                checkkey = 1 ;

            }
        }
    }

    /**
     * Treats the keyboard as shown when the visible window frame ends more than 100 dp above the
     * root view's bottom edge.
     */
    private boolean isKeyboardShown(View rootView) {
        final int softKeyboardHeight = 100;
        Rect r = new Rect();
        rootView.getWindowVisibleDisplayFrame(r);
        DisplayMetrics dm = rootView.getResources().getDisplayMetrics();
        // On a density-3.0 screen the threshold is 300 px: a 750 px keyboard counts as shown,
        // while a 120 px gap such as a navigation bar does not.
        int heightDiff = rootView.getBottom() - r.bottom;
        return heightDiff > softKeyboardHeight * dm.density;
    }

    /**
     * Starts at 1, so no search event can be sent until the keyboard has been seen open at least
     * once.
     */
    public int checkkey = 1;
    /**
     * The what-code that checkArchives posts from its finally block; the handler also acts on 107
     * (download progress) and 201 (download cancelled).
     */
    private static final int MESSAGE_CHECKED = 0;
    /**
     * Created when the activity is constructed, so download tasks started from this instance post
     * back to it.
     */
    private ArchiveActivityHandler handler = new ArchiveActivityHandler(this);

    /**
     * Scopes every Table_File query on this screen; -1 means the intent carried no id, and
     * onCreate then calls finish.
     */
    private long button_id;
    /**
     * Id of the Table_File folder row being shown; 0 is the top level, because top-level rows
     * carry parent id 0 and are listed by querying parent id 0.
     */
    private long currentParentFolder = 0;
    /**
     * Title shown at the top level and used in the analytics screen name; an empty string when the
     * intent has no "title" extra.
     */
    private String firstName;
    private SharedPreferences sharedPreferences;
    private ProgressDialog progressDialog;
    /**
     * Last known position; stays null until getLocation finds one, and syncAction then stores "-1"
     * for both coordinates.
     */
    private Location location;
    /**
     * Added as a "token" query parameter to the archive request only when the intent supplied one.
     */
    private String token;

    private RecyclerView recyclerView;
    private MyArchiveAdapter archiveAdapter;

    private GridLayoutManager gridLayoutManager;
    /**
     * Span counts chosen in init from the device type and orientation; changeModeClick switches
     * the layout manager between them.
     */
    private int listColCount;
    private int gridColCount;
    /**
     * true means list layout (adapter view type 1) and false means grid (view type 0); it is kept
     * across recreation through onSaveInstanceState.
     */
    private boolean currentMode;
    /**
     * Screen size in pixels, read once in onCreate; ViewHolder sizes every card and thumbnail from
     * these two values.
     */
    private int viewWidth;
    private int viewHeight;

    private TextView currentFolderName;
    private EditText searchContent;
    private ImageButton searchButton;
    private PopupMenu popupMenu;
    /**
     * Set by each filter item click so that the dismiss listener reopens the popup, which lets the
     * user toggle several types in one visit.
     */
    private boolean needMenuOpen;
    /**
     * Indexed by the FILTER_ constants and all true at start; each false entry adds an exclusion
     * on file extension inside refreshFileList.
     */
    private boolean display_filters[];
    private static final int FILTER_CATALOG = 0;
    private static final int FILTER_IMAGE = 1;
    private static final int FILTER_VIDEO = 2;
    private static final int FILTER_OFFICE = 3;
    private static final int FILTER_PDF = 4;
    private static final int FILTER_Folder = 5;
    private static final int FILTER_COUNT = 6;

    private PopupMenu heartPopupMenu;
    /**
     * Indexed by the HEART_ constants and all false at start; onHeartItemClick clears one entry
     * whenever it checks the other, so at most one is true at a time.
     */
    private boolean heart_filters[];
    private static final int HEART_FAVORITE = 0;
    private static final int HEART_Downloaded = 1;
    private static final int HEART_COUNT = 2;
    /**
     * Message shown when the favorite filter matches nothing; refreshFileList hides it again once
     * that filter is off.
     */
    private TextView noFavorite;

    /**
     * Runs checkArchives and every FileDownloadRunnable off the main thread.
     */
    private ThreadPoolExecutor executor;
    /**
     * Maps a file URL to the number of bytes downloaded so far. A key is present only while that
     * download is counted as running, and removing it makes later progress messages for that URL
     * be ignored.
     */
    private HashMap<String, Integer> url_progressMap;
    /**
     * Free bytes on the data partition, measured once in onCreate; onDownloadClick compares
     * planned downloads against this figure.
     */
    private long availableBytes;
    /**
     * Running total of the bytes still to fetch for the downloads started on this screen; it grows
     * by each new download's remaining size.
     */
    private long currentDownloadSize;

    /**
     * JSON keys used by syncActions when it joins the stored action records into one object.
     */
    private static final String SYNCFIELD_FILE_ID = "File_ID";
    private static final String SYNCFIELD_ACTION = "Action";
    private static final String SYNCFIELD_LONGITUDE = "Longitude";
    private static final String SYNCFIELD_LATITUDE = "Latitude";
    private static final String SYNCFIELD_DATE = "Date";

    /**
     * The rows the adapter shows, read directly by position. Every replacement must be followed by
     * a notify call on the adapter, as refreshFileList and the search handlers do.
     */
    private List<Table_File> fileList;

    /**
     * Static with a WeakReference, so messages still queued after the activity is destroyed do not
     * keep it alive; they are simply dropped.
     */
    private static class ArchiveActivityHandler extends Handler {
        private final WeakReference<ArchiveActivity> mActivity;

        private ArchiveActivityHandler(ArchiveActivity activity) {
            mActivity = new WeakReference<ArchiveActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ArchiveActivity archiveActivity = mActivity.get();
            if (archiveActivity != null) {
                Bundle bundle = msg.getData();
                String url;
                int progress;
                int count;
                switch (msg.what) {
                    // The server check has finished, whether or not it succeeded. The blocking
                    // dialog is removed and init builds the list from the database, with a null
                    // bundle because the check runs only on a fresh start.
                    case MESSAGE_CHECKED:
                        if (archiveActivity.progressDialog != null) {
                            archiveActivity.progressDialog.dismiss();
                            archiveActivity.progressDialog = null;
                        }
                        archiveActivity.init(null);
                        break;
                    // The bundle carries "url" and "progress". The progress value is added to the
                    // stored count, so it is the number of bytes received since the last message,
                    // and -1 ends the download.
                    case 107: // download progress
                        url = bundle.getString("url");

                        if (!archiveActivity.url_progressMap.containsKey(url)) { // cancel download
                            return;
                        }
                        progress = bundle.getInt("progress", -1);

                        // Only rows currently attached to the RecyclerView are scanned. A row
                        // scrolled back into view gets its bar from url_progressMap in
                        // onBindViewHolder.
                        count = archiveActivity.recyclerView.getChildCount();
                        for (int i = 0; i < count; i++) {
                            View view = archiveActivity.recyclerView.getChildAt(i);
                            MyArchiveAdapter.ViewHolder holder = (MyArchiveAdapter.ViewHolder) archiveActivity.recyclerView.getChildViewHolder(view);
                            // Folders are skipped before comparing URLs, because folder rows have
                            // no file URL.
                            if (!holder.tablefile.getType().equals("folder") && holder.tablefile.getFile_url().equals(url)) {
                                // For a 1000-byte file with 400 bytes stored and a message of 200,
                                // the new total 600 stays under 1000, so the bar is set to 60 and
                                // 600 is stored. A total that reaches the size, or a progress of
                                // -1, takes the else branch.
                                if (progress != -1 && archiveActivity.url_progressMap.get(url) + progress < holder.tablefile.getSize()) {
                                    progress += archiveActivity.url_progressMap.get(url);
                                    holder.progress.setProgress((int) (((double) progress / (double) holder.tablefile.getSize()) * 100));
                                    archiveActivity.url_progressMap.put(url, progress);
                                } else {
                                    // The download has ended, either by reaching the full size or
                                    // through the -1 signal: the bar is reset and hidden, the
                                    // download button removed, and the URL dropped from the map.
                                    holder.progress.setVisibility(View.INVISIBLE);
                                    holder.progress.setProgress(0);
                                    holder.download.setVisibility(View.GONE);

                                    archiveActivity.url_progressMap.remove(url);

                                    // The long-click listener is set again only when the download
                                    // ended by size rather than through the -1 signal.
                                    if (progress != -1) {
                                        holder.thumbnail.setOnLongClickListener(((MyArchiveAdapter) archiveActivity.recyclerView.getAdapter()).onLongClickListener);
                                    }
                                }
                                // A URL belongs to at most one attached row, so the scan stops at
                                // the first match.
                                break;
                            }
                        }
                        break;
                    // Cancel confirmation. It re-enables the download button that onDownloadClick
                    // disabled on stop, and clears its selected (running) state.
                    case 201: // download cancelled
                        url = bundle.getString("url");
                        count = archiveActivity.recyclerView.getChildCount();

                        for (int i = 0; i < count; i++) {
                            View view = archiveActivity.recyclerView.getChildAt(i);
                            MyArchiveAdapter.ViewHolder holder = (MyArchiveAdapter.ViewHolder) archiveActivity.recyclerView.getChildViewHolder(view);
                            // Each link is checked for null here, because attached rows may be
                            // folders or may not be bound yet.
                            if (holder != null && holder.tablefile != null && holder.tablefile.getFile_url() != null && holder.tablefile.getFile_url().equals(url)) {
                                holder.download.setSelected(false);
                                holder.download.setEnabled(true);
                                holder.thumbnail.setEnabled(true);
                                break;
                            }
                        }
                        break;
                }
            }
        }
    }

    //Timer
    public volatile long usetime = 0;
    /**
     * Gates the counter in the timer task; volatile like usetime, because the Timer thread reads
     * it while the main thread sets it in onCreate and onDestroy.
     */
    private volatile boolean startflag = false;
    private Timer timer;

    private Calendar calendar = Calendar.getInstance();
    private int hour = calendar.get(Calendar.HOUR_OF_DAY);
    private int minute = calendar.get(Calendar.MINUTE);

    private Handler timerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:

                    break;
            }
        }
    };

    /**
     * Runs on the Timer's own background thread, not on the main thread.
     */
    private TimerTask task = new TimerTask() {
        @Override
        public void run() {

            if (startflag) {
                usetime++;
                Message msg = new Message();
                msg.what = 1;
                timerHandler.sendMessage(msg);
            }

        }
    };

    /**
     * Every view, listener, popup and the executor must exist before the branch that either starts
     * checkArchives or calls init, because init and refreshFileList read all of them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_archive);


        // android.R.id.content is the parent of the inflated layout; its layout passes drive
        // keyboard detection in onGlobalLayout.
        activityRootView = getWindow().getDecorView().findViewById(android.R.id.content);
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);


        //GA================================
        analytics = GoogleAnalytics.getInstance(this);
        // Obtain a shared Tracker instance.
        analytics.setLocalDispatchPeriod(1800);
        tracker = analytics.newTracker("UA-XXXXXXXX-X");


        // Uncaught exceptions are reported, the advertising id is collected, and automatic screen
        // tracking is turned off.
        tracker.enableExceptionReporting(true);
        tracker.enableAdvertisingIdCollection(true);
        tracker.enableAutoActivityTracking(false);

        /**計時功能執行緒*/
        timer = new Timer();
        // A period of 1 ms, so usetime counts roughly milliseconds while startflag is set, and
        // onDestroy reports it as a timing value and cancels the timer.
        timer.schedule(task, 0, 1);

        // From here the counter advances once per timer tick until onDestroy clears the flag.
        startflag = true;
        //GA================================

        /*----for Lollipop----*/
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // finally change the color
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.archive_colorPrimary));
        }

        // Private preferences file that holds the "defaultMode" value written by checkArchives and
        // read by init.
        sharedPreferences = this.getSharedPreferences("GTCLOUD_Content", Context.MODE_PRIVATE);
        location = null;

        // A selected mode button means list mode; it starts selected and init may change it once
        // the saved or server default is known.
        findViewById(R.id.Archive_btn_mode).setOnClickListener(changeModeClick);
        findViewById(R.id.Archive_btn_mode).setSelected(true);
        currentMode = true;

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        this.viewWidth = metrics.widthPixels;
        this.viewHeight = metrics.heightPixels;
        recyclerView = findViewById(R.id.Archive_recycler_content);

        // The on-screen back button goes through onBackPressed, so it steps out of filters, search
        // and folders in the same order as the system back key.
        findViewById(R.id.Archive_btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        noFavorite = findViewById(R.id.Archive_message_noFile);

        //儲存名稱
        currentFolderName = findViewById(R.id.Archive_title);

        // Stored as the top-level title and reused whenever refreshFileList returns to the top
        // level.
        firstName = getIntent().getStringExtra("title");
        if (firstName != null) {
            currentFolderName.setText(firstName);
        } else {
            firstName = "";
        }
        GATools.screenListener(this, appname+firstName+"(檔案模式)");

        // The search button's selected state is the search-mode flag read by the text watcher,
        // onBackPressed, onEnterClick and every filter handler.
        this.searchButton = findViewById(R.id.Archive_btn_search);
        searchButton.setSelected(false);
        searchButton.setOnClickListener(onSearchClick);
        this.searchContent = findViewById(R.id.Archive_edit_search_content);
        this.searchContent.addTextChangedListener(textWatcher);
        // Tapping the box enters search mode like the search button, but only when not already
        // searching and without forcing the keyboard; the list empties until text is typed.
        this.searchContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!searchButton.isSelected()) {
                    fileList = new ArrayList<>();
                    if (recyclerView.getAdapter() != null) recyclerView.getAdapter().notifyDataSetChanged();
                    searchButton.setImageResource(R.drawable.button_click_archiveclear);
                    searchButton.setSelected(true);
                }
            }
        });

        // Filter popup for file types; its items start checked, matching the all-true
        // display_filters array.
        ImageView filterButton = findViewById(R.id.Archive_btn_filter);
        filterButton.setOnClickListener(onFilterClick);
        popupMenu = new PopupMenu(ArchiveActivity.this, filterButton);
        popupMenu.getMenuInflater().inflate(R.menu.archive_menu_filter, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(onFilterItemClick);
        popupMenu.setOnDismissListener(onFilterMenuDismiss);
        this.needMenuOpen = false;
        display_filters = new boolean[FILTER_COUNT];
        Arrays.fill(display_filters, true);

        ImageView heartButton = findViewById(R.id.Archive_btn_heart);
        heartButton.setOnClickListener(onHeartClick);
        // Favorite and downloaded popup; both items and both heart_filters entries start
        // unchecked.
        heartPopupMenu = new PopupMenu(ArchiveActivity.this, heartButton);
        heartPopupMenu.getMenuInflater().inflate(R.menu.archive_menu_heart, heartPopupMenu.getMenu());
        heartPopupMenu.setOnMenuItemClickListener(onHeartItemClick);
        heart_filters = new boolean[HEART_COUNT];

        this.url_progressMap = new HashMap<>();
        // Free space is measured on the data partition, which holds the app's files directory used
        // for thumbnails.
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getAbsolutePath());
        availableBytes = stat.getAvailableBytes();
        currentDownloadSize = 0;
        int count = Runtime.getRuntime().availableProcessors();
        // With a core size of zero and an unbounded queue, ThreadPoolExecutor adds tasks to the
        // queue and starts a worker only when none is running. Queued tasks therefore run one
        // after another on a single thread, which ends after 60 seconds without work.
        executor = new ThreadPoolExecutor(0, count, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
        executor.allowCoreThreadTimeOut(true);

        button_id = getIntent().getLongExtra("button_id", -1);
        token = getIntent().getStringExtra("token");
        // Without a button id nothing can be queried, so the screen shows an error and finishes.
        if (button_id == -1) {
            Toast.makeText(getApplicationContext(), R.string.Message_Something_Error, Toast.LENGTH_SHORT).show();
            finish();
        } else if (savedInstanceState == null && StaticMethodPack.isNetworkConnecting(this)) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(false);
            progressDialog.setMessage(getText(R.string.Message_Loading));
            progressDialog.show();
            executor.execute(checkArchives);
        } else {
            init(savedInstanceState);
        }

        // Request code 0 is used for the location permission; when it is already granted the last
        // known position is read at once.
        if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 0x00);
        } else {
            getLocation();
        }

        Table_ActionRecordDao actionRecordDao = DBManager.getInstance(getApplicationContext()).getActionRecordDao();
        // Action records still stored from earlier sessions are handed to syncActions on every
        // start.
        if (actionRecordDao.count() > 0) {
            syncActions(actionRecordDao.loadAll());
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("currentMode", currentMode);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissed here because a dialog still showing when its activity is destroyed leaks its
        // window.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        // The counter is stopped and the Timer thread cancelled before usetime is read, so the
        // value sent below does not change afterwards.
        startflag = false;
        timer.cancel();

        tracker.send(new HitBuilders.TimingBuilder()
                .setCategory("用戶於檔案模式使用時間")
                .setValue(usetime)
                .setVariable("使用時間")
                .setLabel("Archive Time").build());

        activityRootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }

    /**
     * Each press first stops the downloads in attached rows, then undoes one level in a fixed
     * order: favorite filter, downloaded filter, search mode, then folder. Only at the top level
     * with none of these active does the activity close.
     */
    @Override
    public void onBackPressed() {
        stopAllCurrentDownload();
        if (this.heart_filters[HEART_FAVORITE]) {
            this.heart_filters[HEART_FAVORITE] = false;
            this.heartPopupMenu.getMenu().findItem(R.id.archive_filter_favorite).setChecked(false);
            // After a filter is cleared the same keyword search is rerun if search mode is open;
            // otherwise the current folder is listed.
            if (this.searchButton.isSelected()) {
                refreshFileList(true, this.searchContent.getText().toString());
            } else {
                refreshFileList(true);
            }
        } else if (this.heart_filters[HEART_Downloaded]) {
            this.heart_filters[HEART_Downloaded] = false;
            this.heartPopupMenu.getMenu().findItem(R.id.archive_filter_downloaded).setChecked(false);
            if (this.searchButton.isSelected()) {
                refreshFileList(true, this.searchContent.getText().toString());
            } else {
                refreshFileList(true);
            }
        } else if (searchButton.isSelected()) {
            // Leaving search goes through the search button's handler, which clears the text,
            // hides the keyboard and relists the folder.
            onSearchClick.onClick(searchButton);
        } else if (currentParentFolder == 0) {
            super.onBackPressed();
        } else {
            // Steps up one level by loading the current folder's row and taking its parent id; for
            // a top-level folder this yields 0.
            currentParentFolder = DBManager.getInstance(this).getFileDao().load(currentParentFolder).getParent_id();
            refreshFileList(true);
        }
    }

    /**
     * The adapter and layout manager are created only the first time the list is non-empty. Until
     * then recyclerView has no adapter, which is why changeModeClick, the text watcher, the search
     * taps and refreshFileList check for that first.
     */
    private void init(@Nullable Bundle savedInstanceState) {
        // The first call builds everything; any later call only re-queries, keeping the existing
        // adapter and layout manager.
        if (archiveAdapter == null) {
            // notify is false because no adapter is attached yet; it is set just below if the list
            // is not empty.
            refreshFileList(false);
            // With an empty list nothing is built and the adapter stays null until init is called
            // again while rows exist.
            if (fileList.size() > 0) {
                archiveAdapter = new MyArchiveAdapter();
                recyclerView.setAdapter(archiveAdapter);
                listColCount = 1;

                // Column counts: phones get 1 list and 2 grid columns, tablets in portrait 1 and
                // 4, tablets in landscape 2 and 5.
                if (StaticMethodPack.isPad(getApplicationContext())) {
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        listColCount = 2;
                        gridColCount = 5;
                    } else {
                        gridColCount = 4;
                    }
                } else {
                    gridColCount = 2;
                }

                // A restored bundle wins over the stored default; the default comes from the
                // server's "browse" value, and only the text "list" selects list mode.
                if (savedInstanceState != null) {
                    currentMode = savedInstanceState.getBoolean("currentMode", true);
                } else {
                    String defaultMode = sharedPreferences.getString("defaultMode", "list");
                    currentMode = defaultMode.equals("list");
                }
                findViewById(R.id.Archive_btn_mode).setSelected(currentMode);
                if (currentMode) {
                    gridLayoutManager = new GridLayoutManager(this, listColCount);
                } else {
                    gridLayoutManager = new GridLayoutManager(this, gridColCount);
                }
                recyclerView.setLayoutManager(gridLayoutManager);
            }
        } else {
            refreshFileList(true);
        }
    }

    /**
     * Binds fileList rows to cards. Because each ViewHolder sizes its views for the mode current
     * when it was created, the view type follows the mode so that a mode change makes RecyclerView
     * inflate fresh holders.
     */
    public class MyArchiveAdapter extends RecyclerView.Adapter<MyArchiveAdapter.ViewHolder> {

        private ImageLoader imageLoader;
        /**
         * Used only for thumbnails fetched from the network; each callback finds its row through
         * the holder stored as the ImageView's tag.
         */
        private ImageLoadingListener loadingListener = new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {

            }

            // Stores the fetched image as a PNG under files/attachments, named after the row's
            // file id. The saved path and the URL now shown are written to the row so later binds
            // load the local copy and the update check treats this thumbnail as current.
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                MyArchiveAdapter.ViewHolder holder = (MyArchiveAdapter.ViewHolder) view.getTag();
                File directory = new File(ArchiveActivity.this.getFilesDir(), "attachments");
                if (!directory.exists()) {
                    directory.mkdir();
                }
                File file = new File(directory, "archive_file" + holder.tablefile.getFile_id() + "_thumbnail.png");

                // If writing fails the row keeps its old values, and the controls below are still
                // re-enabled.
                try {
                    BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
                    bos.flush();
                    bos.close();
                    String path = file.getAbsolutePath();
                    holder.tablefile.setThumbnail_path(path);
                    holder.tablefile.setOld_thumbnail_url(holder.tablefile.getThumbnail_url());
                    DBManager.getInstance(getApplicationContext()).getFileDao().update(holder.tablefile);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // The thumbnail and download button were disabled in onBindViewHolder while the
                // image loaded; every callback below re-enables them.
                holder.thumbnail.setEnabled(true);
                holder.download.setEnabled(true);
            }

            // On failure or cancellation the default icon is shown and nothing is written, so the
            // next bind tries the network again.
            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
                MyArchiveAdapter.ViewHolder holder = (MyArchiveAdapter.ViewHolder) view.getTag();
                holder.thumbnail.setEnabled(true);
                holder.download.setEnabled(true);
                holder.thumbnail.setImageResource(R.drawable.archive_defaulticon);
            }

            @Override
            public void onLoadingCancelled(String s, View view) {
                MyArchiveAdapter.ViewHolder holder = (MyArchiveAdapter.ViewHolder) view.getTag();
                holder.thumbnail.setEnabled(true);
                holder.download.setEnabled(true);
                holder.thumbnail.setImageResource(R.drawable.archive_defaulticon);
            }
        };

        /**
         * The shared image loader is configured before getInstance, since ImageLoader needs its
         * configuration before it can display anything.
         */
        private MyArchiveAdapter() {
            StaticMethodPack.initImageLoader(ArchiveActivity.this);
            this.imageLoader = ImageLoader.getInstance();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;
            // View type 0 inflates the grid item and any other value the list item;
            // getItemViewType returns 1 for list mode.
            if (viewType == 0) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_archive_content_grid, parent, false);
            } else {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_archive_content_list, parent, false);
            }
            ViewHolder viewHolder = new ViewHolder(parent, view);
            // The item view carries its holder as a tag too, so code that holds only a view can
            // get back to the holder.
            view.setTag(viewHolder);
            return viewHolder;
        }

        /**
         * The order of steps matters: the download button's visibility is set first and then
         * hidden again below when a download for this URL is running.
         */
        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {
            Table_File file = fileList.get(position);

            if (file.getType().equals("folder")) {
                holder.download.setVisibility(View.GONE);
            } else {
                if (file.getFile_needDownload()) {
                    holder.download.setVisibility(View.VISIBLE);
                    holder.download.setTag(holder);
                    // A recycled row may still be selected (running) from another file's download.
                    holder.download.setSelected(false);
                } else {
                    holder.download.setVisibility(View.GONE);
                }
            }

            // A row that checkArchives did not find in the latest server answer is no longer
            // alive; the clear icon lets the user remove it.
            if (!file.getIsAlive()) {
                holder.clear.setVisibility(View.VISIBLE);
                holder.clear.setTag(holder);
            } else {
                holder.clear.setVisibility(View.GONE);
            }

            // A running download replaces the button with a bar: 250 of 1000 stored bytes shows
            // 25.
            if (file.getFile_url() != null && url_progressMap.containsKey(file.getFile_url())) {
                holder.download.setVisibility(View.GONE);
                holder.progress.setVisibility(View.VISIBLE);
                int progress = (int) ((double) url_progressMap.get(file.getFile_url()) / (double) file.getSize() * 100);
                holder.progress.setProgress(progress);
            } else {
                holder.progress.setVisibility(View.INVISIBLE);
            }

            // The first bind of a row copies the server's values into the old_ fields and saves
            // them. The old_ fields are what the row displays; newer server values appear only
            // after the user accepts an update.
            if (file.getOld_name() == null && file.getOld_description() == null && file.getOld_thumbnail_url() == null && file.getOld_date() == null) {
                file.setOld_name(file.getName());
                file.setOld_description(file.getDescription());
                file.setOld_thumbnail_url(file.getThumbnail_url());
                file.setOld_date(file.getDate());
                DBManager.getInstance(getApplicationContext()).getFileDao().update(file);
            }

            // Name, description and thumbnail URL are compared, but not the date. If the server
            // renames "A" to "B", the badge appears and the row keeps showing "A" until the update
            // is accepted.
            if (!file.getOld_name().equals(file.getName()) || !file.getOld_description().equals(file.getDescription()) || !file.getOld_thumbnail_url().equals(file.getThumbnail_url())) {
                holder.update.setVisibility(View.VISIBLE);
                holder.update.setTag(holder);
            } else {
                holder.update.setVisibility(View.GONE);
            }
            holder.name.setText(file.getOld_name());

            // These fields exist only in the list layout; in grid mode the holder leaves them
            // null.
            if (currentMode) {
                holder.descript.setText(file.getOld_description());
                holder.date.setText(file.getOld_date());
                if (file.getType().equals("folder")) {
                    holder.fileSize.setText("");
                } else {
                    // Bytes divided by 1024² and printed with two decimals: 5,242,880 bytes shows
                    // as "5.00mb".
                    double size = (double) file.getSize() / Math.pow(1024, 2);
                    holder.fileSize.setText(String.format(Locale.getDefault(), "%.02fmb", (float) size));
                }
            }

            // Stored on the holder for the click, download and progress handlers, which read the
            // row through the holder rather than by position.
            holder.tablefile = file;

            if (file.getIsLike()) {
                holder.like.setVisibility(View.VISIBLE);
            } else {
                holder.like.setVisibility(View.INVISIBLE);
            }

            // Thumbnail source, in order: the cached local file served through the app's
            // FileProvider; the remote URL when online, with the controls disabled until the
            // loader calls back; otherwise the default icon.
            if (file.getThumbnail_path() != null) {
                File f = new File(fileList.get(position).getThumbnail_path());
                Uri contentUri = FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".fileprovider", f);
                this.imageLoader.displayImage(contentUri.toString(), holder.thumbnail);
            } else if (StaticMethodPack.isNetworkConnecting(getApplicationContext())) {
                holder.thumbnail.setEnabled(false);
                holder.download.setEnabled(false);
                String url = fileList.get(position).getOld_thumbnail_url();
                this.imageLoader.displayImage(url, holder.thumbnail, loadingListener);
            } else {
                holder.thumbnail.setImageResource(R.drawable.archive_defaulticon);
            }

            // Small type badge chosen by extension. The default case clears it, because a recycled
            // holder would otherwise keep the previous row's badge; folder rows, whose extension
            // is "folder", also land there.
            switch (holder.tablefile.getFile_extension()) {
                case "avi":
                    holder.typeThumbnail.setImageResource(R.drawable.img_video);
                    break;
                case "png":
                case "jpg":
                case "jpeg":
                    holder.typeThumbnail.setImageResource(R.drawable.img_photo);
                    break;
                case "mp4":
                case "wmv":
                case "mpeg":
                case "mpg":
                    holder.typeThumbnail.setImageResource(R.drawable.img_video);
                    break;
                case "pdf":
                    holder.typeThumbnail.setImageResource(R.drawable.img_pdf);
                    break;
                case "doc"://word
                case "dot":
                case "docx":
                case "dotx":
                case "docm":
                case "dotm":
                    holder.typeThumbnail.setImageResource(R.drawable.img_word);
                    break;
                case "xls": //excel
                case "xlt":
                case "xlsx":
                case "xltx":
                case "xlsm":
                case "xltm":
                case "xlam":
                case "xlsb":
                    holder.typeThumbnail.setImageResource(R.drawable.img_excel);
                    break;
                case "ppt": //power
                case "pot":
                case "pps":
                case "ppa":
                case "pptx":
                case "potx":
                case "ppsx":
                case "ppam":
                case "pptm":
                case "potm":
                case "ppsm":
                    holder.typeThumbnail.setImageResource(R.drawable.img_powerpoint);
                    break;
                case "mdb": //access
                case "accdb":
                    holder.typeThumbnail.setImageResource(R.drawable.img_access);
                    break;
                case "mpp": //project
                case "mpt":
                case "mpx":
                case "mpd":
                    holder.typeThumbnail.setImageResource(R.drawable.img_project);
                    break;
                case "mht": //infopath
                case "xps":
                    holder.typeThumbnail.setImageResource(R.drawable.img_infopath);
                    break;
                case "one": //onenote
                case "onetoc2":
                case "onepkg":
                    holder.typeThumbnail.setImageResource(R.drawable.img_onenote);
                    break;
                case "vsd": // visio
                case "vss":
                case "vst":
                    holder.typeThumbnail.setImageResource(R.drawable.img_visio);
                    break;
                case "pst": //outlook
                case "ost":
                    holder.typeThumbnail.setImageResource(R.drawable.img_outlook);
                    break;
                case "emf": //publisher
                    holder.typeThumbnail.setImageResource(R.drawable.img_publisher);
                    break;
                case "catalog": //book
                    holder.typeThumbnail.setImageResource(R.drawable.img_book);
                    break;
                default:
                    holder.typeThumbnail.setImageDrawable(null);
                    break;
            }
        }

        @Override
        public int getItemCount() {
            return fileList.size();
        }

        /**
         * Every row has the same type, and flipping currentMode changes it for all rows, so
         * holders of the old layout are not reused after a mode switch.
         */
        @Override
        public int getItemViewType(int position) {
            return currentMode ? 1 : 0;
        }

        /**
         * Holds one card's views. Its sizes are fixed in the constructor from the screen size,
         * orientation, device type and the mode in effect when it is created.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            ViewGroup viewGroup;
            CardView card;
            ImageView thumbnail;
            ImageView typeThumbnail;
            TextView name;
            TextView descript;
            TextView date;
            TextView fileSize;
            ImageView clear;
            ImageView download;
            ImageView update;
            ImageView like;
            ProgressBar progress;
            /**
             * The row this holder was last bound to; all click handlers read the data from here.
             */
            Table_File tablefile;
            /**
             * Set when a download starts from this holder and used to stop it. It stays on the
             * holder after the download ends.
             */
            FileDownloadRunnable downloadRunnable;

            ViewHolder(ViewGroup group, View itemView) {
                super(itemView);

                viewGroup = group;
                card = itemView.findViewById(R.id.ArchiveItem_card);
                thumbnail = itemView.findViewById(R.id.ArchiveItem_thumbnail);
                name = itemView.findViewById(R.id.ArchiveItem_name);
                download = itemView.findViewById(R.id.ArchiveItem_download);
                clear = itemView.findViewById(R.id.ArchiveItem_clear);
                update = itemView.findViewById(R.id.ArchiveItem_update);
                like = itemView.findViewById(R.id.ArchiveItem_like);
                progress = itemView.findViewById(R.id.ArchiveItem_progress_download);
                typeThumbnail = itemView.findViewById(R.id.ArchiveItem_typeThumbnail);

                // The thumbnail gets its holder tag here; the download, clear and update icons get
                // theirs in onBindViewHolder and the delete action before they are made visible.
                thumbnail.setOnClickListener(onEnterClick);
                thumbnail.setOnLongClickListener(onLongClickListener);
                thumbnail.setTag(this);
                download.setOnClickListener(onDownloadClick);
                download.setOnLongClickListener(onLongClickListener);
                clear.setOnClickListener(onClearClick);
                clear.setOnLongClickListener(onLongClickListener);
                update.setOnClickListener(onUpdateClick);
                update.setOnLongClickListener(onLongClickListener);

                int orientation = getResources().getConfiguration().orientation;
                boolean isLandscape = (orientation == Configuration.ORIENTATION_LANDSCAPE);
                boolean isPad = StaticMethodPack.isPad(getApplicationContext());
                // Number of card heights per screen height: 2 on a phone in landscape, otherwise
                // 3. Card height is the screen height divided by that number plus 0.5, so 1920 px
                // over 3.5 gives 548 px.
                int vColCount = isLandscape && !isPad ? 2 : 3;

                if (currentMode) { // list view
                    // List mode on a 1080 px wide phone: the card is 1080 px wide, the square
                    // thumbnail a third of that (360 px), and the type badge a quarter of the
                    // thumbnail (90 px), pinned to its bottom-end corner.
                    int size = viewWidth / listColCount;
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size, (int) (((double) viewHeight) / (vColCount + 0.5)));
                    params.addRule(RelativeLayout.CENTER_IN_PARENT);
                    card.setLayoutParams(params);

                    size /= 3;
                    params = new RelativeLayout.LayoutParams(size, size);
                    params.addRule(RelativeLayout.CENTER_IN_PARENT);
                    thumbnail.setLayoutParams(params);

                    size /= 4;
                    params = new RelativeLayout.LayoutParams(size, size);
                    params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.ArchiveItem_thumbnail);
                    params.addRule(RelativeLayout.ALIGN_END, R.id.ArchiveItem_thumbnail);
                    typeThumbnail.setLayoutParams(params);

                } else { // grid view
                    // In grid mode the badge is a quarter of the smaller of card width and card
                    // height: 1080/2 = 540 wide against 548 high gives 540, so the badge is 135
                    // px. The thumbnail keeps the size from its layout.
                    int size = viewWidth / gridColCount;
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size, (int) (((double) viewHeight) / (vColCount + 0.5)));
                    params.addRule(RelativeLayout.CENTER_IN_PARENT);
                    card.setLayoutParams(params);

                    if (size >= (int) (((double) viewHeight) / (vColCount + 0.5))) {
                        size = (int) (((double) viewHeight) / (vColCount + 0.5));
                    }
                    size /= 4;
                    params = new RelativeLayout.LayoutParams(size, size);
                    params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.ArchiveItem_thumbnail);
                    params.addRule(RelativeLayout.ALIGN_END, R.id.ArchiveItem_thumbnail);
                    typeThumbnail.setLayoutParams(params);
                }

                // Only the list layout has description, date and size views; bind code reads them
                // only when currentMode is true.
                descript = null;

                if (currentMode) {
                    descript = itemView.findViewById(R.id.ArchiveItem_description);
                    date = itemView.findViewById(R.id.ArchiveItem_date);
                    fileSize = itemView.findViewById(R.id.ArchiveItem_size);
                }
            }
        }

        /**
         * Flips the like flag, saves it and updates the heart icon on this row; the list itself is
         * not re-queried.
         */
        private void favoriteAction(ViewHolder holder) {
            Table_File file = holder.tablefile;
            file.setIsLike(!file.getIsLike());
            DBManager.getInstance(getApplicationContext()).getFileDao().update(file);
            if (file.getIsLike()) {
                holder.like.setVisibility(View.VISIBLE);
            } else {
                holder.like.setVisibility(View.INVISIBLE);
            }
        }

        /**
         * A tap on the card does the most urgent pending step first: clear a removed row, then
         * offer an update, then start a download. Only a row with none of these opens.
         */
        private View.OnClickListener onEnterClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ViewHolder viewHolder = (ViewHolder) v.getTag();
                if (viewHolder.clear.getVisibility() == View.VISIBLE) {
                    onClearClick.onClick(viewHolder.clear);
                } else if (viewHolder.update.getVisibility() == View.VISIBLE) {
                    onUpdateClick.onClick(viewHolder.update);
                } else if (viewHolder.download.getVisibility() == View.VISIBLE) {
                    onDownloadClick.onClick(viewHolder.download);
                } else {
                    // Opening anything first leaves search mode, which relists the current folder.
                    if (searchButton.isSelected()) {
                        onSearchClick.onClick(searchButton);
                    }
                    // Every open, including entering a folder, is stored as a "Click" action
                    // record.
                    syncAction(viewHolder.tablefile.getFile_id(), "Click");
                    // Entering a folder stops running downloads in the attached rows, since they
                    // are about to show other rows, and clears the favorite filter; the downloaded
                    // filter stays as it is.
                    if (viewHolder.tablefile.getType().equals("folder")) {
                        currentParentFolder = viewHolder.tablefile.getId();
                        stopAllCurrentDownload();
                        if (heart_filters[HEART_FAVORITE]) {
                            heart_filters[HEART_FAVORITE] = false;
                            heartPopupMenu.getMenu().findItem(R.id.archive_filter_favorite).setChecked(false);
                        }
                        refreshFileList(true);
                    } else {
                        // Reached while a download is running, because the running download hides
                        // the download button; such taps do nothing.
                        if (viewHolder.tablefile.getFile_needDownload()) {
                            return;
                        }

                        boolean useOffice = false;
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();

                        switch (viewHolder.tablefile.getFile_extension()) {
                            case "avi":
                            case "wmv":
                            case "mp4":
                            case "mpeg":
                            case "mpg":
                                bundle.putInt("TYPE", MediaActivity.TYPE_VIDEO);
                                bundle.putString("FilePath", viewHolder.tablefile.getFile_path());
                                break;
                            case "png":
                            case "jpg":
                            case "jpeg":
                                bundle.putInt("TYPE", MediaActivity.TYPE_PHOTO);
                                // Builds the gallery from every downloaded PNG or JPEG row in the
                                // current list, chosen by MIME type. For rows [a.jpg, b.png not
                                // downloaded, a folder, c.jpg tapped] the images are [a, c] and
                                // position is 1; if the tapped file is not in the list, position
                                // stays 0.
                                int current_position = 0;
                                ArrayList<String> images = new ArrayList<>();
                                for (int i = 0; i < fileList.size(); i++) {
                                    Table_File file = fileList.get(i);
                                    if (!file.getType().equals("folder")) {
                                        if (file.getMime_type().equals("image/png") || file.getMime_type().equals("image/jpeg")) {
                                            if (!file.getFile_needDownload()) {
                                                File f = new File(file.getFile_path());
                                                Uri content = FileProvider.getUriForFile(ArchiveActivity.this.getApplicationContext(), ArchiveActivity.this.getPackageName() + ".fileprovider", f);
                                                images.add(content.toString());
                                                if (file.getId().equals(viewHolder.tablefile.getId())) {
                                                    current_position = images.indexOf(content.toString());
                                                }
                                            }
                                        }
                                    }
                                }
                                bundle.putInt("position", current_position);
                                bundle.putStringArrayList("images", images);
                                break;
                            case "pdf":
                                bundle.putInt("TYPE", MediaActivity.TYPE_PDF);
                                bundle.putString("FilePath", viewHolder.tablefile.getFile_path());
                                break;
                            case "docx":
                            case "doc":
                            case "docm":
                            case "dotx":
                            case "dot":
                            case "dotm":
                            case "xlsx":
                            case "xlsm":
                            case "xltx":
                            case "xltm":
                            case "xlsb":
                            case "xls":
                            case "xlt":
                            case "xlam":
                            case "pptx":
                            case "pptm":
                            case "ppsx":
                            case "ppsm":
                            case "potx":
                            case "potm":
                            case "ppam":
                            case "pot":
                            case "pps":
                            case "ppa":
                            case "mdb":
                            case "accdb":
                            case "mpp":
                            case "mpt":
                            case "mpx":
                            case "mpd":
                            case "mht":
                            case "xps":
                            case "one":
                            case "onetoc2":
                            case "onepkg":
                            case "vsd":
                            case "vss":
                            case "vst":
                            case "pst":
                            case "ost":
                            case "emf":
                                useOffice = true;
                                break;
                            case "zip":
                                // Only a zip whose row type is "book" opens in the catalog reader.
                                if (viewHolder.tablefile.getType().equals("book")) {
                                    stopAllCurrentDownload();
                                    intent = new Intent();
                                    bundle.putString("FilePath", viewHolder.tablefile.getFile_path());
                                    intent.putExtras(bundle);
                                    intent.setClass(ArchiveActivity.this, CatalogReaderActivity.class);
                                    startActivity(intent);
                                    return;
                                }
                                break;
                            // Any extension not listed above is handed to another app through the
                            // system viewer.
                            default:
                                useOffice = true;
                                break;
                        }


                        // The file is shared through the FileProvider URI with a read grant and
                        // its stored MIME type; if no app accepts it, a toast is shown instead.
                        if (useOffice) {
                            stopAllCurrentDownload();
                            intent = new Intent(Intent.ACTION_VIEW);
                            File f = new File(viewHolder.tablefile.getFile_path());
                            Uri contentUri = FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".fileprovider", f);
                            intent.setDataAndType(contentUri, viewHolder.tablefile.getMime_type());
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            try {
                                startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                Toast.makeText(getApplicationContext(), R.string.Message_video_error, Toast.LENGTH_SHORT).show();
                            }
                            return;
                        }
                        stopAllCurrentDownload();
                        intent.putExtras(bundle);
                        intent.setClass(ArchiveActivity.this, MediaActivity.class);
                        // On Lollipop and above the card is the shared element named
                        // "card_content" in the transition to MediaActivity.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(ArchiveActivity.this, viewHolder.card, "card_content");
                            startActivity(intent, options.toBundle());
                        } else {
                            startActivity(intent);
                        }
                    }
                }
            }


        };

        /**
         * The download button's selected state means "running": a tap on a selected button stops
         * the download, a tap on an unselected one starts it.
         */
        private View.OnClickListener onDownloadClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!StaticMethodPack.isNetworkConnecting(getApplicationContext())) {
                    Toast.makeText(getApplicationContext(), R.string.Message_please_connect_to_internet, Toast.LENGTH_SHORT).show();
                    return;
                }

                ViewHolder viewHolder = (ViewHolder) v.getTag();
                if (v.isSelected()) {
                    // Stopping disables the button and hides the bar; a 201 message for the URL
                    // re-enables the button in the handler.
                    viewHolder.download.setEnabled(false);
                    viewHolder.progress.setVisibility(View.INVISIBLE);
                    viewHolder.downloadRunnable.stopDownload();
                } else {
                    // Only the bytes not yet on disk count. With 2 GB free, 1.5 GB already planned
                    // and an 800 MB file of which 100 MB is stored, 1.5 + 0.7 = 2.2 GB is at least
                    // 2 GB, so the download is refused and the free space is shown in GB.
                    long nextSize = currentDownloadSize + (viewHolder.tablefile.getSize() - viewHolder.tablefile.getCurrentSize());
                    if (nextSize >= availableBytes) {
                        String message = ArchiveActivity.this.getString(R.string.Message_not_enough_space);
                        double availableSpace = (double) availableBytes / Math.pow(1024, 3);
                        message += String.format(Locale.getDefault(), "%.02f", (float) availableSpace) + " gb";
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                        // No download started, so the button stays unselected.
                        return;
                    } else {
                        // Seeding the map with the stored bytes lets progress messages add to it,
                        // so a resumed download of 300 of 1000 bytes starts its bar at 30.
                        url_progressMap.put(viewHolder.tablefile.getFile_url(), viewHolder.tablefile.getCurrentSize());
                        currentDownloadSize += viewHolder.tablefile.getSize() - viewHolder.tablefile.getCurrentSize();
                        // The runnable gets the activity's handler, so its 107 and 201 messages
                        // come back to ArchiveActivityHandler.
                        viewHolder.downloadRunnable = new FileDownloadRunnable(getApplicationContext(), handler, viewHolder.tablefile);
                        executor.execute(viewHolder.downloadRunnable);
                        syncAction(viewHolder.tablefile.getFile_id(), "Download");

                        int progress = (int) ((double) viewHolder.tablefile.getCurrentSize() / (double) viewHolder.tablefile.getSize() * 100);
                        viewHolder.progress.setProgress(progress);
                        viewHolder.progress.setVisibility(View.VISIBLE);
                    }
                }

                // Flips the running state only after a download was actually started or stopped;
                // the early returns above leave it unchanged.
                v.setSelected(!v.isSelected());
            }
        };

        /**
         * Opens the action sheet for this row. Favorite is offered as add or remove according to
         * the current flag, and delete only for a downloaded file that is not a folder.
         */
        private View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                final ViewHolder holder = (ViewHolder) v.getTag();
                ArchiveActionPage actionPage = new ArchiveActionPage();
                Bundle bundle = new Bundle();
                ArrayList<Integer> layout_res = new ArrayList<>();
                if (holder.tablefile.getIsLike()) {
                    layout_res.add(R.id.ArchiveAction_remove_Favorite);
                } else {
                    layout_res.add(R.id.ArchiveAction_add_Favorite);
                }

                if (!holder.tablefile.getFile_needDownload() && !holder.tablefile.getType().equals("folder")) {
                    layout_res.add(R.id.ArchiveAction_delete_File);
                }

                bundle.putIntegerArrayList("VisibleRes", layout_res);
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                // Any earlier sheet with the same "dialog" tag is removed in the same transaction,
                // so only one sheet is shown at a time.
                Fragment fragment = getSupportFragmentManager().findFragmentByTag("dialog");
                if (fragment != null) {
                    fragmentTransaction.remove(fragment);
                }

                actionPage.setArguments(bundle);
                actionPage.setOnArchiveActionSelectListener(new ArchiveActionPage.OnArchiveActionSelectListener() {
                    @Override
                    public void onArchiveActionSelect(int option) {
                        switch (option) {
                            case ArchiveActionPage.ARCHIVE_ACTION_ADD_FAVORITE:
                            case ArchiveActionPage.ARCHIVE_ACTION_REMOVE_FAVORITE:
                                favoriteAction(holder);
                                break;
                            // Deleting removes the local file and resets the row to "needs
                            // download" with no bytes stored, so the download button returns; the
                            // cached thumbnail is kept.
                            case ArchiveActionPage.ARCHIVE_ACTION_DELETE_FILE:
                                Table_File file = holder.tablefile;
                                Table_FileDao fileDao = DBManager.getInstance(getApplicationContext()).getFileDao();
                                File f = new File(file.getFile_path());
                                f.delete();

                                file.setFile_path("");
                                file.setFile_needDownload(true);
                                file.setCurrentSize(0);

                                fileDao.update(file);
                                holder.download.setTag(holder);
                                holder.download.setVisibility(View.VISIBLE);
                                break;
                        }
                    }
                });
                actionPage.show(fragmentTransaction, "dialog");
                // Consumed, so the release after the long press is not also taken as a tap.
                return true;
            }
        };

        /**
         * Asks before applying the server's newer values to a row whose update badge is shown.
         */
        private View.OnClickListener onUpdateClick = new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                new AlertDialog.Builder(ArchiveActivity.this)
                        .setMessage(R.string.Title_ask_for_update_archive_item)
                        .setPositiveButton(R.string.Message_Update_Now, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Offline, nothing is copied and the badge stays, since a new
                                // thumbnail could not be fetched.
                                if (!StaticMethodPack.isNetworkConnecting(getApplicationContext())) {
                                    Toast.makeText(
                                            getApplicationContext(),
                                            getText(R.string.Message_please_connect_to_internet),
                                            Toast.LENGTH_SHORT).show();
                                    return;
                                }

                                ViewHolder holder = (ViewHolder) v.getTag();
                                Table_FileDao fileDao = DBManager.getInstance(getApplicationContext()).getFileDao();
                                // Name, description and date are applied at once, but the
                                // thumbnail URL is copied into the old_ field only by the loader's
                                // success callback. If that fetch fails, the badge returns on the
                                // next bind.
                                holder.tablefile.setOld_name(holder.tablefile.getName());
                                holder.tablefile.setOld_description(holder.tablefile.getDescription());
                                holder.tablefile.setOld_date(holder.tablefile.getDate());

                                if (!holder.tablefile.getOld_thumbnail_url().equals(holder.tablefile.getThumbnail_url())) {
                                    imageLoader.displayImage(holder.tablefile.getThumbnail_url(), holder.thumbnail, loadingListener);
                                } else {
                                    holder.thumbnail.setEnabled(true);
                                    holder.download.setEnabled(true);
                                }
                                fileDao.update(holder.tablefile);

                                holder.name.setText(holder.tablefile.getOld_name());
                                if (currentMode) {
                                    holder.descript.setText(holder.tablefile.getOld_description());
                                    holder.date.setText(holder.tablefile.getOld_date());
                                    if (holder.tablefile.getType().equals("folder")) {
                                        holder.fileSize.setText("");
                                    } else {
                                        double size = (double) holder.tablefile.getSize() / Math.pow(1024, 2);
                                        holder.fileSize.setText(String.format(Locale.getDefault(), "%.02fmb", (float) size));
                                    }
                                }
                                // v is the update icon, so hiding it removes the badge from this
                                // row.
                                v.setVisibility(View.GONE);
                            }
                        })
                        .setNegativeButton(R.string.Message_Update_Later, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ViewHolder holder = (ViewHolder) v.getTag();
                                onEnterClick.onClick(holder.thumbnail);
                            }
                        })
                        .show();
            }
        };

        /**
         * Removes a row the server no longer lists (recursively for a folder), then re-queries
         * with the current search term, if any.
         */
        private View.OnClickListener onClearClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewHolder holder = (ViewHolder) v.getTag();
                if (holder.tablefile.getType().equals("folder")) {
                    clearFolder(holder.tablefile);
                } else {
                    clearFile(holder.tablefile);
                }
                if (searchButton.isSelected()) {
                    refreshFileList(true, searchContent.getText().toString());
                } else {
                    refreshFileList(true);
                }
            }
        };

        /**
         * Depth first: every child of this folder within the same button is cleared, subfolders
         * through the same method, and only then is the folder row deleted.
         */
        private void clearFolder(Table_File folder) {
            Table_FileDao fileDao = DBManager.getInstance(getApplicationContext()).getFileDao();
            Property button_property = Table_FileDao.Properties.Button_id;
            Property path_property = Table_FileDao.Properties.Parent_id;
            List<Table_File> list = fileDao.queryBuilder().where(button_property.eq(button_id), path_property.eq(folder.getId())).list();
            for (Table_File file : list) {
                if (file.getType().equals("folder")) {
                    clearFolder(file);
                } else {
                    clearFile(file);
                }
            }
            fileDao.delete(folder);
        }

        /**
         * Several rows can point to the same server file id. The file on disk is deleted only when
         * none of those rows is still alive; this row is deleted in any case.
         */
        private void clearFile(Table_File file) {
            Table_FileDao fileDao = DBManager.getInstance(getApplicationContext()).getFileDao();
            Property file_id_property = Table_FileDao.Properties.File_id;
            List<Table_File> list = fileDao.queryBuilder().where(file_id_property.eq(file.getFile_id())).list();
            boolean isUsed = false;
            for (Table_File record : list) {
                if (record.getIsAlive()) {
                    isUsed = true;
                    break;
                }
            }

            if (!isUsed && file.getFile_path() != null) {
                File f = new File(file.getFile_path());
                if (f.exists()) {
                    f.delete();
                }
            }

            fileDao.delete(file);
        }
    }

    /**
     * Ignored until init has built the layout manager. Otherwise it flips the mode, sets the span
     * count for it and rebinds every row, which brings in holders of the other layout.
     */
    private View.OnClickListener changeModeClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (gridLayoutManager == null) {
                return;
            }
            currentMode = !v.isSelected();
            if (currentMode) {
                gridLayoutManager.setSpanCount(listColCount);
            } else {
                gridLayoutManager.setSpanCount(gridColCount);
            }
            v.setSelected(currentMode);
            recyclerView.getAdapter().notifyItemRangeChanged(0, fileList.size());
        }
    };

    private View.OnClickListener onSearchClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            // A selected button means search is open. Clearing the text also fires the text
            // watcher while the button is still selected, so the folder is listed twice.
            if (v.isSelected()) {
                searchButton.setImageResource(R.drawable.button_click_archivesearch);
                searchContent.setText("");
                manager.hideSoftInputFromWindow(searchContent.getWindowToken(), 0);

                refreshFileList(true);
            } else {
                // Opening search empties the list so nothing shows until a term is typed, then
                // forces the keyboard up.
                fileList = new ArrayList<>();
                if (recyclerView.getAdapter() != null) recyclerView.getAdapter().notifyDataSetChanged();
                searchButton.setImageResource(R.drawable.button_click_archiveclear);
                searchContent.requestFocus();
                manager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);


            }
            v.setSelected(!v.isSelected());
        }
    };

    /**
     * While search is open, every edit re-runs the query; deleting all text lists the current
     * folder rather than nothing.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (recyclerView.getAdapter() == null || !searchButton.isSelected()) {
                return;
            }
            if (searchContent.getText().length() > 0) {
                refreshFileList(true, searchContent.getText().toString());
            } else {
                refreshFileList(true);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };
    private View.OnClickListener onFilterClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            popupMenu.show();
        }
    };

    /**
     * Reopens the filter popup after it closes because of an item click, using the flag set in
     * onFilterItemClick.
     */
    private PopupMenu.OnDismissListener onFilterMenuDismiss = new PopupMenu.OnDismissListener() {
        @Override
        public void onDismiss(PopupMenu menu) {
            if (needMenuOpen) {
                popupMenu.show();
                needMenuOpen = false;
            }
        }
    };

    private PopupMenu.OnMenuItemClickListener onFilterItemClick = new PopupMenu.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            // Set before anything else so the dismiss that follows this click reopens the popup.
            needMenuOpen = true;
            item.setChecked(!item.isChecked());
            switch (item.getItemId()) {
                case R.id.archive_filter_catalog:
                    display_filters[FILTER_CATALOG] = item.isChecked();
                    break;
                case R.id.archive_filter_image:
                    display_filters[FILTER_IMAGE] = item.isChecked();
                    break;
                case R.id.archive_filter_video:
                    display_filters[FILTER_VIDEO] = item.isChecked();
                    break;
                case R.id.archive_filter_office:
                    display_filters[FILTER_OFFICE] = item.isChecked();
                    break;
                case R.id.archive_filter_pdf:
                    display_filters[FILTER_PDF] = item.isChecked();
                    break;
                case R.id.archive_filter_folder:
                    display_filters[FILTER_Folder] = item.isChecked();
                    break;
            }

            // Re-queries at once so the list follows each toggle, keeping the search term when
            // search is open.
            if (!searchButton.isSelected()) {
                refreshFileList(true);
            } else {
                refreshFileList(true, searchContent.getText().toString());
            }

            return false;
        }
    };

    private View.OnClickListener onHeartClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            heartPopupMenu.show();
        }
    };

    /**
     * The two heart items work like radio buttons that can also both be off: checking one unchecks
     * the other, both in the menu and in heart_filters.
     */
    private PopupMenu.OnMenuItemClickListener onHeartItemClick = new PopupMenu.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            item.setChecked(!item.isChecked());
            switch (item.getItemId()) {
                case R.id.archive_filter_favorite:
                    heart_filters[HEART_FAVORITE] = item.isChecked();
                    if (item.isChecked()) {
                        heart_filters[HEART_Downloaded] = false;
                        heartPopupMenu.getMenu().findItem(R.id.archive_filter_downloaded).setChecked(false);
                    }
                    break;
                case R.id.archive_filter_downloaded:
                    heart_filters[HEART_Downloaded] = item.isChecked();
                    if (item.isChecked()) {
                        heart_filters[HEART_FAVORITE] = false;
                        heartPopupMenu.getMenu().findItem(R.id.archive_filter_favorite).setChecked(false);
                    }
                    break;
            }

            if (!searchButton.isSelected()) {
                refreshFileList(true);
            } else {
                refreshFileList(true, searchContent.getText().toString());
            }
            return false;
        }
    };

    /**
     * Runs on the executor thread; the finally block always posts MESSAGE_CHECKED, so the loading
     * dialog is dismissed whether the request succeeded, returned nothing or held bad JSON.
     */
    private Runnable checkArchives = new Runnable() {
        @Override
        public void run() {
            Connecter connecter = Connecter.getInstance();
            try {
                String path;
                if (token == null) {
                    path = "app/button/" + button_id;
                } else {
                    path = "app/button/" + button_id + "?token=" + token;
                }
                String content = connecter.getJSONContent(path);
                // No answer: the stored list is shown, as offline (finally still posts the message).
                if (content == null) return;
                JSONObject archiveReceive = new JSONObject(content);

                // The server's default view is stored; init selects list mode only when this is
                // "list".
                String default_mode = archiveReceive.getString("browse");
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("defaultMode", default_mode);
                editor.apply();

                JSONArray array = archiveReceive.getJSONArray("archive");

                Table_FileDao fileDao = DBManager.getInstance(getApplicationContext()).getFileDao();
                // Every stored row of this button is first marked not alive; rows in the answer
                // are marked alive again below, so any row the server dropped ends up showing the
                // clear icon.
                List<Table_File> list = fileDao.queryBuilder().where(Table_FileDao.Properties.Button_id.eq(button_id)).list();
                for (Table_File file : list) {
                    file.setIsAlive(false);
                }
                fileDao.updateInTx(list);

                for (int i = 0; i < array.length(); i++) {
                    JSONObject jsonObject = array.getJSONObject(i);
                    // The server id becomes the row's primary key. A new row is inserted first
                    // with its fixed fields, so the common update below works for new and existing
                    // rows alike.
                    Long file_id = jsonObject.getLong("id");
                    Table_File file = fileDao.load(file_id);
                    boolean isNew = file == null;

                    if (isNew) {
                        file = new Table_File();
                        file.setId(file_id);
                        file.setButton_id(button_id);
                        file.setIsAlive(true);
                        file.setIsLike(false);
                        file.setType(jsonObject.getString("type"));
                        fileDao.insert(file);
                    } else {
                        file.setIsAlive(true);
                    }

                    // Current server values overwrite name, description, date, parent and order.
                    // The old_ fields are left alone, which is what makes the update badge appear
                    // for changed rows.
                    file.setName(jsonObject.getString("name"));
                    file.setDescription(jsonObject.getString("description"));
                    file.setDate(jsonObject.getString("updated_at"));
                    file.setParent_id(jsonObject.getLong("parent_path_id"));
                    file.setOrder(jsonObject.getInt("order"));

                    String tempThumbnailUrl = jsonObject.getString("thumbnail_public_url");
                    if (file.getThumbnail_url() == null || !file.getThumbnail_url().equals(tempThumbnailUrl)) {
                        file.setThumbnail_url(tempThumbnailUrl);
                    }

                    if (file.getType().equals("folder")) {
                        file.setFile_extension("folder");

                    } else {
                        String tempFileUrl = jsonObject.getString("archive_public_url");
                        // File details are set only the first time a row gets a URL; later changes
                        // to URL, size or MIME type on the server are not copied.
                        if (file.getFile_url() == null) {
                            file.setFile_id(jsonObject.getLong("file_id"));
                            file.setFile_url(tempFileUrl);
                            file.setCurrentSize(0);
                            file.setSize(jsonObject.getInt("size"));
                            file.setMime_type(jsonObject.getString("mime_type"));
                            // The extension is the text after the URL's last dot:
                            // ".../report.final.pdf" gives "pdf", and a URL without any dot gives
                            // the whole URL.
                            String extension = tempFileUrl.substring(tempFileUrl.lastIndexOf(".") + 1);
                            file.setFile_extension(extension);
                            file.setFile_needDownload(true);
                        }
                    }

                    fileDao.update(file);
                }

            } catch (JSONException e) {
                // A parse error stops the loop; rows already written keep their changes, and rows
                // not reached stay marked not alive.
                e.printStackTrace();
            } finally {
                handler.obtainMessage(MESSAGE_CHECKED).sendToTarget();
            }
        }

    };


    /**
     * Builds fileList from three parts: a base condition (favorite, downloaded, folder children or
     * name search), ascending server order, and one exclusion per unchecked type. greenDAO joins
     * successive where calls with AND.
     */
    private void refreshFileList(boolean notify, @Nullable String keyword) {
        // Locks the activity, the same monitor used by the synchronized methods below, so the
        // no-keyword overload can call in while already holding it.
        synchronized (this) {
            Table_FileDao fileDao = DBManager.getInstance(ArchiveActivity.this).getFileDao();
            Property button_property = Table_FileDao.Properties.Button_id;
            Property path_property = Table_FileDao.Properties.Parent_id;
            Property type_property = Table_FileDao.Properties.File_extension;
            Property name_property = Table_FileDao.Properties.Name;
            // Loaded only for the title; at the top level no folder row normally has id 0, so the
            // title falls back to firstName.
            Table_File folder = fileDao.load(currentParentFolder);
            QueryBuilder<Table_File> qb = fileDao.queryBuilder();

            //初步選篩選愛心
            if (heart_filters[HEART_FAVORITE]) {
                // Liked records of this button; the folder climb below then limits them to the
                // current subtree.
                qb = qb.where(Table_FileDao.Properties.IsLike.eq(true), button_property.eq(button_id));
                currentFolderName.setText(R.string.Title_favorite_file);
            } else if (heart_filters[HEART_Downloaded]) {
                qb = qb.where(button_property.eq(button_id), Table_FileDao.Properties.File_needDownload.eq(false), Table_FileDao.Properties.Type.notEq("folder"));
                currentFolderName.setText(R.string.Text_Filter_Downloaded);
            } else {
                //如果目前沒有按關鍵字，則主要會篩選區域
                if (keyword == null) {
                    // Without a keyword only the direct children of the current folder are
                    // selected.
                    qb = qb.where(button_property.eq(button_id), path_property.eq(currentParentFolder));
                    if (folder != null) {
                        currentFolderName.setText(folder.getOld_name());
                    } else {
                        currentFolderName.setText(firstName);
                    }
                } else { //如果有按關鍵字則篩選自定義字
                    // A fresh builder matches names containing the keyword anywhere in this button
                    // through SQL LIKE. The search uses the server name rather than the old_ name
                    // on screen, and a % or _ typed by the user acts as a wildcard.
                    qb = fileDao.queryBuilder()
                            .where(button_property.eq(button_id), name_property.like("%" + keyword + "%"));
                    currentFolderName.setText("");
                }
            }

            //新增排序,正序為ASC，逆序為DSC
            qb = qb.orderAsc(Table_FileDao.Properties.Order);
            //未勾選的類型從結果中排除
            for (int i = 0; i < FILTER_COUNT; i++) {
                if (!display_filters[i]) {
                    switch (i) {
                        case FILTER_CATALOG:
                            break;
                        case FILTER_IMAGE:
                            // Exclusions test the stored file extension; a row's extension comes
                            // from the text after the last dot of its file URL.
                            qb = qb.where(
                                    type_property.notEq("png"),
                                    type_property.notEq("jpg"),
                                    type_property.notEq("jpeg")
                            );
                            break;
                        case FILTER_VIDEO:
                            qb = qb.where(
                                    type_property.notEq("mp4"),
                                    type_property.notEq("wmv"),
                                    type_property.notEq("avi"),
                                    type_property.notEq("mpeg"),
                                    type_property.notEq("mpg"));
                            break;
                        case FILTER_OFFICE:
                            qb = qb.where(
                                    type_property.notEq("doc"),
                                    type_property.notEq("dot"),
                                    type_property.notEq("docx"),
                                    type_property.notEq("dotx"),
                                    type_property.notEq("docm"),
                                    type_property.notEq("dotm"),
                                    type_property.notEq("xls"),
                                    type_property.notEq("xlt"),
                                    type_property.notEq("xlsx"),
                                    type_property.notEq("xltx"),
                                    type_property.notEq("xlsm"),
                                    type_property.notEq("xltm"),
                                    type_property.notEq("xlam"),
                                    type_property.notEq("xlsb"),
                                    type_property.notEq("ppt"),
                                    type_property.notEq("pot"),
                                    type_property.notEq("pps"),
                                    type_property.notEq("ppa"),
                                    type_property.notEq("pptx"),
                                    type_property.notEq("potx"),
                                    type_property.notEq("ppsx"),
                                    type_property.notEq("ppam"),
                                    type_property.notEq("pptm"),
                                    type_property.notEq("potm"),
                                    type_property.notEq("ppsm")
                            );
                            break;
                        case FILTER_PDF:
                            qb = qb.where(type_property.notEq("pdf"));
                            break;
                        case FILTER_Folder:
                            qb = qb.where(type_property.notEq("folder"));
                            break;
                    }
                }
            }


            if (searchContent == null) {
                fileList = qb.list();
            } else {
                // keep only files located below the current folder
                List<Table_File> tempList = qb.list();
                fileList = new ArrayList<>();
                long currentParentId;
                for (Table_File file : tempList) {
                    currentParentId = file.getParent_id();
                    // Climbs parent ids until reaching the current folder or the top level (0).
                    // With current folder 7, a file under folder 12 whose parent is 7 is kept,
                    // while one whose chain runs 12 → 3 → 0 is dropped; at the top level every row
                    // is kept.
                    while (currentParentId != currentParentFolder && currentParentId != 0) {
                        currentParentId = fileDao.load(currentParentId).getParent_id();
                    }
                    if (currentParentId == currentParentFolder) {
                        fileList.add(file);
                    }
                }
                tempList.clear();
            }

            // Adapter notification is skipped until init has attached an adapter; init's first
            // call also passes false.
            if (notify && recyclerView.getAdapter() != null) {
                recyclerView.getAdapter().notifyDataSetChanged();
            }

            // The empty-favorites message is shown only for an empty result while the favorite
            // filter is on, and cleared on any refresh with that filter off.
            if (heart_filters[HEART_FAVORITE] && fileList.size() == 0) {
                noFavorite.setVisibility(View.VISIBLE);
            }

            if (!heart_filters[HEART_FAVORITE] && noFavorite.getVisibility() == View.VISIBLE) {
                noFavorite.setVisibility(View.GONE);
            }
        }
    }

    private synchronized void refreshFileList(boolean notify) {
        refreshFileList(notify, null);
    }

    /**
     * Uses only cached fixes, without requesting updates. When both providers are enabled the GPS
     * fix replaces the network one, and either call may leave location null.
     */
    private synchronized void getLocation() {
        if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

            LocationManager lms = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            boolean isGPSEnabled = lms.isProviderEnabled(LocationManager.GPS_PROVIDER);
            boolean isNetworkEnabled = lms.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            if (isNetworkEnabled) location = lms.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (isGPSEnabled) location = lms.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        }
    }

    /**
     * Stores one action record for the file with the last known location and a local timestamp,
     * then, when online, passes just that record to syncActions.
     */
    private synchronized void syncAction(Long file_id, String action) {
        Table_ActionRecord actionRecord = new Table_ActionRecord();
        actionRecord.setFile_id(String.valueOf(file_id));
        actionRecord.setAction(action);

        // One more try to read a location before falling back to "-1".
        if (location == null) {
            getLocation();
        }
        String longitude = (location == null ? "-1" : String.valueOf(location.getLongitude()));
        String latitude = (location == null ? "-1" : String.valueOf(location.getLatitude()));
        actionRecord.setLongitude(longitude);
        actionRecord.setLatitude(latitude);

        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        // Calendar months count from 0, so both branches convert to 1 to 12; the month alone is
        // zero-padded in the text below, March giving "03", while day, hour, minute and second are
        // not.
        int month = c.get(Calendar.MONTH);
        if (month < 10) {
            month = (month + 1);
        } else {
            month = (month + 1);
        }
        int day = c.get(Calendar.DAY_OF_MONTH);
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);
        int second = c.get(Calendar.SECOND);
        String synctime = year + "/" + (month < 10 ? "0" + month : String.valueOf(month)) + "/" + day + "-" + hour + ":" + minute + ":" + second;
        actionRecord.setDate(synctime);
        // The record is inserted before any sync attempt, so it stays stored when the device is
        // offline.
        DBManager.getInstance(getApplicationContext()).getActionRecordDao().insert(actionRecord);

        if (StaticMethodPack.isNetworkConnecting(getApplicationContext())) {
            Collection<Table_ActionRecord> set = new HashSet<>();
            set.add(actionRecord);
            syncActions(set);
        }
    }

    /**
     * Joins each field of the given records into one string, each value followed by "&": file ids
     * 5 and 9 give "5&9&". Afterwards the given records are deleted from the action table in one
     * transaction.
     */
    private void syncActions(Iterable<Table_ActionRecord> iterable) {
        synchronized (this) {
            // Offline, nothing is removed, so the stored records reach this method again at the
            // next onCreate.
            if (!StaticMethodPack.isNetworkConnecting(getApplicationContext())) {
                return;
            }
            try {
                JSONObject data = new JSONObject();
                StringBuilder file_id = new StringBuilder("");
                StringBuilder action = new StringBuilder("");
                StringBuilder longitude = new StringBuilder("");
                StringBuilder latitude = new StringBuilder("");
                StringBuilder date = new StringBuilder("");
                for (Table_ActionRecord item : iterable) {
                    file_id.append(item.getFile_id()).append("&");
                    action.append(item.getAction()).append("&");
                    longitude.append(item.getLongitude()).append("&");
                    latitude.append(item.getLatitude()).append("&");
                    date.append(item.getDate()).append("&");
                }
                data.put(SYNCFIELD_FILE_ID, file_id.toString());
                data.put(SYNCFIELD_ACTION, action.toString());
                data.put(SYNCFIELD_LONGITUDE, longitude.toString());
                data.put(SYNCFIELD_LATITUDE, latitude.toString());
                data.put(SYNCFIELD_DATE, date.toString());

                DBManager.getInstance(getApplicationContext()).getActionRecordDao().deleteInTx(iterable);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only attached rows with a running download and a runnable are stopped. Each URL is removed
     * from url_progressMap, so later progress messages for it are ignored.
     */
    private void stopAllCurrentDownload() {
        int count = recyclerView.getChildCount();
        for (int i = 0; i < count; i++) {
            View view = recyclerView.getChildAt(i);
            MyArchiveAdapter.ViewHolder holder = (MyArchiveAdapter.ViewHolder) recyclerView.getChildViewHolder(view);
            if (url_progressMap.containsKey(holder.tablefile.getFile_url()) && holder.downloadRunnable != null) {
                holder.downloadRunnable.stopDownload();
                holder.progress.setVisibility(View.INVISIBLE);
                url_progressMap.remove(holder.tablefile.getFile_url());
            }
        }
    }
}
