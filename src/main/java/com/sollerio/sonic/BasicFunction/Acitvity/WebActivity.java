/*
 * Shows the URL passed in the launching intent inside a WebView with its own back/forward history,
 * a repeating connectivity check and a usage counter reported to analytics. onCreate reads the
 * "title" and "url" extras, sets up the WebView with webViewClient, and wires the close, previous
 * and next buttons. webViewClient pushes each in-page navigation onto prevPages and clears
 * nextPages, while the two button listeners move currentUrl between the stacks. checkConnection
 * reruns every 3 seconds on handler, and task adds to usetime until onDestroy stops both and sends
 * the total.
 */
package com.sollerio.sonic.BasicFunction.Acitvity;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.sollerio.sonic.GATools.GATools;
import com.sollerio.sonic.R;
import com.sollerio.sonic.StaticMethodPack;

import java.net.URISyntaxException;
import java.util.Calendar;
import java.util.Locale;
import java.util.Stack;
import java.util.Timer;
import java.util.TimerTask;

public class WebActivity extends AppCompatActivity {
    public static GoogleAnalytics analytics;
    public static Tracker tracker;
    /**
     * Count of timer ticks while startflag is true; volatile because the Timer thread writes it
     * and onDestroy reads it on the main thread.
     */
    public volatile long usetime=0;
    private WebView webView;

    /**
     * URL the WebView was last told to load; prevPages holds the URLs before it (top is where Prev
     * returns) and nextPages the URLs after it.
     */
    private String currentUrl;
    private Stack<String> prevPages;
    private Stack<String> nextPages;

    /**
     * Gates counting in task; set true only after the timer is scheduled in onCreate, and false in
     * onDestroy before the timer is cancelled.
     */
    private volatile boolean startflag=false;
    private Timer timer;
    private Calendar calendar = Calendar.getInstance();
    private int hour = calendar.get(Calendar.HOUR_OF_DAY);
    private int minute = calendar.get(Calendar.MINUTE);
    private String name;
    public String appname="【示範商號測試版APP】-";

    private Handler timerHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what){

            }

        }
    };
    /**
     * Runs on the Timer's background thread; with the 1 ms fixed-delay period set in onCreate each
     * run adds one, so usetime counts ticks, and late runs are not made up.
     */
    private TimerTask task=new TimerTask() {
        @Override
        public void run() {
            if(startflag) usetime+=1;
        }
    };
    private Handler handler;
    /**
     * Runs on the main thread: when offline it shows the disconnect overlay with a
     * language-specific image, and when online it reloads only if the overlay was showing, then
     * hides it. It re-posts itself at the end, so the loop lasts until onDestroy removes it.
     */
    private Runnable checkConnection=new Runnable() {
        @Override
        public void run() {
            if(!StaticMethodPack.isNetworkConnecting(WebActivity.this)){
                findViewById(R.id.disconnect_layout).setVisibility(View.VISIBLE);
                    // Chinese-language locales get the _ch image; every other language gets _en.
                    if(Locale.getDefault().getLanguage().equals(Locale.CHINESE.getLanguage())){
                        findViewById(R.id.disconnect_layout).setBackgroundResource(R.drawable.disconnect_ch);
                    }
                    else{
                        findViewById(R.id.disconnect_layout).setBackgroundResource(R.drawable.disconnect_en);
                    }
            }else{
                // Checking visibility first limits the reload to the first check after
                // reconnecting; later online checks find the overlay INVISIBLE and leave the page
                // alone.
                if(findViewById(R.id.disconnect_layout).getVisibility()==View.VISIBLE){
                    webView.reload();
                }
                findViewById(R.id.disconnect_layout).setVisibility(View.INVISIBLE);
            }
            Log.e("run","run");
            handler.postDelayed(this,3000);
        }
    };

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        // Only the background is picked here; the overlay's visibility is first set by
        // checkConnection three seconds later.
        if(!StaticMethodPack.isNetworkConnecting(this)){
            if(Locale.getDefault().getLanguage().equals(Locale.CHINESE.getLanguage())){
                findViewById(R.id.disconnect_layout).setBackgroundResource(R.drawable.disconnect_ch);
            }
            else{
                findViewById(R.id.disconnect_layout).setBackgroundResource(R.drawable.disconnect_en);
            }
        }
        // checkConnection re-posts through this field, so it must be assigned before the first post.
        handler=new Handler();
        handler.postDelayed(checkConnection,3000);

        // The title extra is optional; without it the layout's own title text stays.
        String title = getIntent().getStringExtra("title");
        if (title != null) {
            TextView titleTv = findViewById(R.id.Web_title);
            titleTv.setText(title);
        }

        currentUrl = getIntent().getStringExtra("url");

        // finish() only ends the activity after onCreate returns, so the statements below still
        // run.
        if (currentUrl == null) {
            Toast.makeText(getApplicationContext(), R.string.Message_Something_Error, Toast.LENGTH_SHORT).show();
            finish();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // The status bar color can be set only from Lollipop on; 0xCC000000 is black at alpha
            // 0xCC, about 80% opacity.
            window.setStatusBarColor(0xCC000000);
        }

        prevPages = new Stack<>();
        nextPages = new Stack<>();

        webView = findViewById(R.id.Web_webview);
        WebSettings webSettings = webView.getSettings();
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setJavaScriptEnabled(true);
        // Link clicks inside the page go through webViewClient and are recorded in the stacks; the
        // loadUrl call below is not routed through it, so the first page adds no history.
        webView.setWebViewClient(webViewClient);
        webView.loadUrl(currentUrl);

        findViewById(R.id.Web_imbtn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        findViewById(R.id.Web_btn_next).setOnClickListener(OnNextPageClick);
        findViewById(R.id.Web_btn_prev).setOnClickListener(OnPrevPageClick);
        // Hits are dispatched every 1800 seconds; automatic activity tracking is off, so the
        // screen view comes from GATools.screenListener with a name built from appname, the title
        // extra and a fixed suffix.
        analytics = GoogleAnalytics.getInstance(this);
        analytics.setLocalDispatchPeriod(1800);
        tracker = analytics.newTracker("UA-XXXXXXXX-X");
        tracker.enableExceptionReporting(true);
        tracker.enableAdvertisingIdCollection(true);
        tracker.enableAutoActivityTracking(false);
        // No initial delay and a 1 ms period; ticks before startflag turns true on the next line
        // are not counted.
        timer=new Timer();
        timer.schedule(task,0,1);
        startflag=true;
        GATools.screenListener(this,appname+title+"(網頁模式)");
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Polling and counting stop before the report, so the value sent is final; tracker is the
        // static one set by the latest onCreate.
        handler.removeCallbacks(checkConnection);
        startflag=false;
        timer.cancel();
        tracker.send(new HitBuilders.TimingBuilder()
                .setCategory("用戶於網頁模式使用時間")
                .setValue(usetime)
                .setVariable("使用時間")
                .setLabel("Web Time")
                .build());
    }


    /**
     * Steps back one page: the current URL goes onto nextPages and the top of prevPages is loaded.
     * The button disables itself once prevPages is empty, keeping pop off an empty stack. E.g.
     * prev [A,B], current C gives prev [A], current B, next [C]. loadUrl here bypasses
     * webViewClient, so nothing is pushed twice.
     */
    private View.OnClickListener OnPrevPageClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            nextPages.push(currentUrl);
            currentUrl = prevPages.pop();
            webView.loadUrl(currentUrl);
            if (prevPages.size() == 0)
                view.setEnabled(false);

            findViewById(R.id.Web_btn_next).setEnabled(true);
        }
    };

    /**
     * Mirror of OnPrevPageClick: the current URL goes onto prevPages, the top of nextPages is
     * loaded, the button disables itself when nextPages empties, and Prev is re-enabled.
     */
    private View.OnClickListener OnNextPageClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            prevPages.push(currentUrl);
            currentUrl = nextPages.pop();
            webView.loadUrl(currentUrl);
            if (nextPages.size() == 0)
                view.setEnabled(false);

            findViewById(R.id.Web_btn_prev).setEnabled(true);
        }
    };

    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.startsWith("intent://")) {
                try {
                    Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    if (intent != null) {
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        // Intent.setSelector exists only from API 15, hence the version check.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                            intent.setSelector(null);
                        }

                        PackageManager packageManager = getPackageManager();

                        ResolveInfo info = packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);

                        if (info != null) {
                            startActivity(intent);
                        } else {
                            String fallbackUrl = intent.getStringExtra("browser_fallback_url");

                            // The page-supplied fallback is limited to http(s) browser links as well.
                            Uri fallbackUri = fallbackUrl == null ? null : Uri.parse(fallbackUrl);
                            if (fallbackUri != null && ("http".equalsIgnoreCase(fallbackUri.getScheme()) || "https".equalsIgnoreCase(fallbackUri.getScheme()))) {
                                Intent fallbackIntent = new Intent(Intent.ACTION_VIEW, fallbackUri);
                                fallbackIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                                try {
                                    startActivity(fallbackIntent);
                                } catch (ActivityNotFoundException e) {
                                    Toast.makeText(getApplicationContext(), R.string.Message_video_error, Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(getApplicationContext(), R.string.Message_video_error, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), R.string.Message_Something_Error, Toast.LENGTH_SHORT).show();
                }
            } else {
                // Returning the default lets WebView load the current URL itself without adding a
                // duplicate history entry.
                if (url.equals(currentUrl))
                    return super.shouldOverrideUrlLoading(view, url);

                // A new navigation drops forward history: prev [A], current B, next [C], then
                // clicking D gives prev [A,B], current D, next [].
                prevPages.push(currentUrl);
                nextPages.clear();
                view.loadUrl(url);
                currentUrl = url;

                findViewById(R.id.Web_btn_prev).setEnabled(true);
                findViewById(R.id.Web_btn_next).setEnabled(false);
            }
            // True tells WebView this URL was handled here, both loaded URLs and intent URLs, so
            // it does not load it again.
            return true;
        }
    };

}
