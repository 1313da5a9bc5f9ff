// Stand-in for ExoMedia's EMVideoView: not served in this API; plays through the platform's
// VideoView, and itself reports prepared for a readable video source and an error otherwise.
package com.devbrackets.android.exomedia.ui.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.devbrackets.android.exomedia.listener.OnCompletionListener;
import com.devbrackets.android.exomedia.listener.OnErrorListener;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;

import java.io.File;
import java.io.InputStream;

public class EMVideoView extends FrameLayout {
    private final VideoView videoView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnPreparedListener onPreparedListener;
    private OnCompletionListener onCompletionListener;
    private OnErrorListener onErrorListener;

    public EMVideoView(Context context) {
        this(context, null);
    }

    public EMVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        videoView = new VideoView(context);
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (onCompletionListener != null) {
                    onCompletionListener.onCompletion();
                }
            }
        });
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    /**
     * Hands the source to the platform view and posts onPrepared when it is a readable file
     * (a path, file:// or content:// URI), onError otherwise.
     */
    public void setVideoURI(Uri uri) {
        videoView.setVideoURI(uri);
        final boolean readable = isReadable(uri);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (readable) {
                    if (onPreparedListener != null) {
                        onPreparedListener.onPrepared();
                    }
                } else if (onErrorListener != null) {
                    onErrorListener.onError();
                }
            }
        });
    }

    public void start() {
        videoView.start();
    }

    /** Plays again from the beginning. */
    public void restart() {
        videoView.seekTo(0);
        videoView.start();
    }

    private boolean isReadable(Uri uri) {
        String scheme = uri.getScheme();
        if (scheme == null || "file".equals(scheme)) {
            File file = new File(uri.getPath());
            return file.isFile() && file.canRead();
        }
        if ("content".equals(scheme)) {
            try {
                InputStream in = getContext().getContentResolver().openInputStream(uri);
                if (in == null) {
                    return false;
                }
                in.close();
                return true;
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }
}
