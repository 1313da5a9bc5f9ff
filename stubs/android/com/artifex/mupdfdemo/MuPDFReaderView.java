// Stand-in for MuPDF's MuPDFReaderView: not served by any registry; shows one page view of its
// adapter at a time and turns to the next or previous page on a horizontal fling.
package com.artifex.mupdfdemo;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.FrameLayout;

public class MuPDFReaderView extends FrameLayout {
    private final GestureDetector gestureDetector;
    private Adapter adapter;
    private int current;

    public MuPDFReaderView(Context context) {
        super(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (Math.abs(velocityX) > Math.abs(velocityY)) {
                    showPage(velocityX < 0 ? current + 1 : current - 1);
                }
                return true;
            }
        });
    }

    public void setAdapter(Adapter adapter) {
        this.adapter = adapter;
        current = 0;
        showPage(0);
    }

    private void showPage(int index) {
        if (adapter == null || index < 0 || index >= adapter.getCount()) {
            return;
        }
        current = index;
        View old = getChildCount() > 0 ? getChildAt(0) : null;
        View page = adapter.getView(index, old, this);
        if (page != old) {
            removeAllViews();
            addView(page, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }
}
