/*
 * Shows one media item chosen by the "TYPE" extra: a horizontal card gallery of image URIs, a
 * looping video, or a PDF rendered with MuPDF. On Lollipop and later, a fresh launch waits for the
 * shared-element enter transition to end before calling init, and a recreated activity calls init
 * at once. The gallery's CardAdapter registers itself as ImageLoader's default loading listener to
 * show and hide each card's progress bar. That listener is cleared on back press and on destroy. A
 * Timer counts ticks from onCreate until onDestroy, which sends the total to Google Analytics as a
 * timing hit.
 */
package com.sollerio.sonic.BasicFunction.Acitvity;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.transition.Transition;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.artifex.mupdfdemo.FilePicker;
import com.artifex.mupdfdemo.MuPDFCore;
import com.artifex.mupdfdemo.MuPDFPageAdapter;
import com.artifex.mupdfdemo.MuPDFReaderView;
import com.devbrackets.android.exomedia.listener.OnCompletionListener;
import com.devbrackets.android.exomedia.listener.OnErrorListener;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;
import com.devbrackets.android.exomedia.ui.widget.EMVideoView;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.sollerio.sonic.BasicFunction.Widget.CardGallery.CardAdapterHelper;
import com.sollerio.sonic.BasicFunction.Widget.CardGallery.CardScaleHelper;
import com.sollerio.sonic.BasicFunction.Widget.CardGallery.SpeedRecyclerView;
import com.sollerio.sonic.BasicFunction.Widget.ScaleImageView;
import com.sollerio.sonic.GATools.GATools;
import com.sollerio.sonic.R;
import com.sollerio.sonic.StaticMethodPack;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MediaActivity extends AppCompatActivity implements FilePicker.FilePickerSupport, OnPreparedListener, OnCompletionListener, OnErrorListener {
    public static final int TYPE_PHOTO = 0;
    public static final int TYPE_VIDEO = 1;
    public static final int TYPE_PDF = 2;

    private SpeedRecyclerView recyclerView;
    private CardAdapter cardAdapter;

    private EMVideoView videoPlayer;
    private TextView desText;

    private Bundle enterBundle;
    private String name;

    public static GoogleAnalytics analytics;
    public static Tracker tracker;
    public volatile long usetime = 0;
    private volatile boolean startflag = false;
    private Timer timer;
    /**
     * Set only in the PDF branch of init, so it stays null for photos and videos; onDestroy checks
     * for null before releasing it.
     */
    private MuPDFCore core;

    private Calendar calendar = Calendar.getInstance();
    private int hour = calendar.get(Calendar.HOUR_OF_DAY);
    private int minute = calendar.get(Calendar.MINUTE);
    public String appname = "【範例公司測試版APP】-";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        findViewById(R.id.Media_btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MediaActivity.this.onBackPressed();
            }
        });

        enterBundle = getIntent().getExtras();

        // When the activity is recreated (savedInstanceState not null), no enter transition plays,
        // so init is called directly instead of waiting for the transition listener.
        if (savedInstanceState == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                findViewById(R.id.toolbar).setTransitionName("card_content");
                getWindow().getSharedElementEnterTransition().addListener(transitionListener);
            } else {
                init(enterBundle);
            }
        } else {
            init(enterBundle);
        }

        analytics = GoogleAnalytics.getInstance(this);
        analytics.setLocalDispatchPeriod(1800);

        tracker = analytics.newTracker("UA-00000000-0");
        tracker.enableExceptionReporting(true);
        tracker.enableAdvertisingIdCollection(true);
        tracker.enableAutoActivityTracking(false);

        timer = new Timer();
        timer.schedule(task,0,1);
        startflag = true;
        GATools.screenListener(this,appname+"圖片、影片多媒體模式");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // As in the catalogue reader, the flag is cleared before the timer stops so that a tick in
        // progress cannot change usetime after the hit is built.
        startflag = false;
        timer.cancel();
        tracker.send(new HitBuilders.TimingBuilder().setCategory("用戶觀看多媒體檔案時間(圖片、影片)").setValue(usetime).setVariable("使用時間").setLabel("Media Time").build());
        // The shared loader's listener is cleared here too, for a screen that ends without a back
        // press.
        ImageLoader.getInstance().setDefaultLoadingListener(null);
        if (core != null) core.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // ImageLoader is a process-wide singleton, so leaving the adapter registered would keep
        // sending loading callbacks to this activity's views after it has gone.
        ImageLoader.getInstance().setDefaultLoadingListener(null);
        super.onBackPressed();
    }

    /**
     * Bound to the main looper because it is created during construction on the main thread; the
     * tick messages it receives with what = 1 do nothing.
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

    private Transition.TransitionListener transitionListener = new Transition.TransitionListener() {
        @Override
        public void onTransitionStart(Transition transition) {

        }

        @Override
        public void onTransitionEnd(Transition transition) {
            // The listener is added only on Lollipop and later, so this branch always runs.
            // Removing the listener afterwards means init runs once, even if the window plays that
            // transition again.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                init(enterBundle);
                getWindow().getSharedElementEnterTransition().removeListener(transitionListener);
            }
        }

        @Override
        public void onTransitionCancel(Transition transition) {

        }

        @Override
        public void onTransitionPause(Transition transition) {
        }

        @Override
        public void onTransitionResume(Transition transition) {

        }

    };

    private void init(Bundle extras) {
        // A missing "TYPE" extra, or any value other than 0 or 1, falls through to the PDF branch.
        int type = extras.getInt("TYPE", TYPE_PDF);

        if (type == TYPE_PHOTO) {
            int position = extras.getInt("position", 0);
            ArrayList<String> list = extras.getStringArrayList("images");
            recyclerView = findViewById(R.id.Media_imageContainer);
            recyclerView.removeAllViews();
            recyclerView.setVisibility(View.VISIBLE);

            cardAdapter = new CardAdapter(list);
            // Horizontal swiping is turned off while any attached card is being zoomed, so pinch
            // and pan gestures move the image rather than the list.
            LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false) {
                @Override
                public boolean canScrollHorizontally() {
                    return !cardAdapter.isScaling();
                }
            };

            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(cardAdapter);

            CardScaleHelper mCardScaleHelper = new CardScaleHelper();
            // The starting card comes from the "position" extra, and 0 is used when it is absent.
            mCardScaleHelper.setCurrentItemPos(position);

            mCardScaleHelper.attachToRecyclerView(recyclerView);
        } else if (type == TYPE_VIDEO) {
            desText = findViewById(R.id.Media_txt_des);
            desText.setText(getText(R.string.Message_loading));
            desText.setVisibility(View.VISIBLE);
            videoPlayer = findViewById(R.id.Media_videoContainer);
            videoPlayer.setVisibility(View.VISIBLE);

            videoPlayer.setOnPreparedListener(this);
            videoPlayer.setOnCompletionListener(this);
            videoPlayer.setOnErrorListener(this);
            // The same "FilePath" string is logged and then parsed as a URI, so it can be a file
            // path or a stream address.
            Log.e("video path", extras.getString("FilePath"));
            videoPlayer.setVideoURI(Uri.parse(extras.getString("FilePath")));

        } else {
            RelativeLayout layout = findViewById(R.id.Media_PDFContent);
            layout.setVisibility(View.VISIBLE);

            String path = extras.getString("FilePath", null);
            if (path == null) {
                Toast.makeText(getApplicationContext(), R.string.Message_Something_Error, Toast.LENGTH_SHORT).show();
                onBackPressed();
                return;
            }

            // If MuPDFCore cannot open the file, the error is only logged; the PDF area is already
            // visible but stays empty.
            try {
                MuPDFReaderView mDocReaderView = new MuPDFReaderView(this);
                core = new MuPDFCore(this, path);
                mDocReaderView.setAdapter(new MuPDFPageAdapter(this, this, core));

                layout.addView(mDocReaderView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }


    @Override
    public void onPrepared() {
        // The loading text and toolbar are hidden once the video can play, so playback fills the
        // screen.
        desText.setVisibility(View.GONE);
        findViewById(R.id.toolbar).setVisibility(View.GONE);
        videoPlayer.start();
    }

    @Override
    public void onCompletion() {
        desText.setVisibility(View.VISIBLE);
        // Shows the text again and restarts the video, so playback loops for as long as the
        // activity is open.
        videoPlayer.restart();
    }

    @Override
    public boolean onError() {
        Toast.makeText(this, R.string.Message_video_error, Toast.LENGTH_SHORT).show();
        return false;
    }

    @Override
    public void performPickFor(FilePicker filePickerCallback) {

    }


    private class CardAdapter extends RecyclerView.Adapter<CardAdapter.ViewHolder> implements ImageLoadingListener {
        private List<String> images = new ArrayList<>();
        private CardAdapterHelper mCardAdapterHelper = new CardAdapterHelper();
        private ImageLoader imageLoader;

        CardAdapter(List<String> images) {
            this.images = images;
            // initImageLoader returns at once if the loader is already set up, so building a new
            // adapter does not configure the loader again.
            StaticMethodPack.initImageLoader(MediaActivity.this);
            imageLoader = ImageLoader.getInstance();
            imageLoader.setDefaultLoadingListener(this);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_media, parent, false);
            mCardAdapterHelper.onCreateViewHolder(parent, v);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            mCardAdapterHelper.onBindViewHolder(holder.itemView, position, getItemCount());
            imageLoader.displayImage(images.get(position), holder.mImageView);
        }

        @Override
        public int getItemCount() {
            return images.size();
        }

        private boolean isScaling() {
            // getChildAt returns null for any index at or beyond the number of attached children.
            // For example, with 10 images and 3 cards attached, indices 3 to 9 give null and are
            // skipped, so only on-screen cards are checked.
            for (int i = 0, count = getItemCount(); i < count; i++) {
                View itemView = recyclerView.getChildAt(i);
                if (itemView != null) {
                    ScaleImageView cardImageView = itemView.findViewById(R.id.media_card_content);
                    if (cardImageView.isScaling()) {
                        return true;
                    }
                }
            }
            return false;
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            private ScaleImageView mImageView;
            private ProgressBar progressBar;

            private ViewHolder(View view) {
                super(view);
                mImageView = view.findViewById(R.id.media_card_content);
                progressBar = view.findViewById(R.id.media_card_progress);

                // The tag links the image view back to its holder, because ImageLoader callbacks
                // receive only the view; the listener uses it to reach the matching progress bar.
                mImageView.setTag(this);
            }
        }

        @Override
        public void onLoadingStarted(String s, View view) {
            // The default listener gets callbacks from every ImageLoader call in the app, so views
            // without a ViewHolder tag are ignored here and in the other callbacks.
            if (!(view.getTag() instanceof ViewHolder)) {
                return;
            }
            ViewHolder holder = (ViewHolder) view.getTag();
            holder.progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onLoadingFailed(String s, View view, FailReason failReason) {
            if (!(view.getTag() instanceof ViewHolder)) {
                return;
            }
            ViewHolder holder = (ViewHolder) view.getTag();
            holder.progressBar.setVisibility(View.GONE);
            Toast.makeText(getApplicationContext(), getText(R.string.Message_video_error), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onLoadingComplete(String s, View view, Bitmap bitmap) {
            if (!(view.getTag() instanceof ViewHolder)) {
                return;
            }
            ViewHolder holder = (ViewHolder) view.getTag();
            holder.progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onLoadingCancelled(String s, View view) {
            if (!(view.getTag() instanceof ViewHolder)) {
                return;
            }
            ViewHolder holder = (ViewHolder) view.getTag();
            holder.progressBar.setVisibility(View.GONE);
        }
    }
}
