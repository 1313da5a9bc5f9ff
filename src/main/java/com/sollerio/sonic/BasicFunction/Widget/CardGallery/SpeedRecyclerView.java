package com.sollerio.sonic.BasicFunction.Widget.CardGallery;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * A RecyclerView whose flings are slowed down, so a swipe through the card gallery moves gently.
 */
public class SpeedRecyclerView extends RecyclerView {

    private static final float FLING_SCALE = 0.5f;

    public SpeedRecyclerView(Context context) {
        super(context);
    }

    public SpeedRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean fling(int velocityX, int velocityY) {
        return super.fling((int) (velocityX * FLING_SCALE), (int) (velocityY * FLING_SCALE));
    }
}
