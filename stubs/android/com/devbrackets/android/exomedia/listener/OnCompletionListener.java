// Stand-in for ExoMedia's OnCompletionListener: not served in this API; told by the EMVideoView
// stand-in that playback reached the end.
package com.devbrackets.android.exomedia.listener;

public interface OnCompletionListener {
    void onCompletion();
}
