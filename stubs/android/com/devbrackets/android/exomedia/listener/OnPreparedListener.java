// Stand-in for ExoMedia's OnPreparedListener: not served in this API; told by the EMVideoView
// stand-in that its video can be played.
package com.devbrackets.android.exomedia.listener;

public interface OnPreparedListener {
    void onPrepared();
}
