// Stand-in for ExoMedia's OnErrorListener: not served in this API; told by the EMVideoView
// stand-in that its video can't be read.
package com.devbrackets.android.exomedia.listener;

public interface OnErrorListener {
    /** Returns whether the error was handled. */
    boolean onError();
}
