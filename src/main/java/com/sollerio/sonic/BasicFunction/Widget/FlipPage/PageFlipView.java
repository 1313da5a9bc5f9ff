package com.sollerio.sonic.BasicFunction.Widget.FlipPage;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;

import com.sollerio.sonic.BasicFunction.Acitvity.CatalogReaderActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows the pages of an unpacked catalogue one at a time, each scaled to fit. The pages are the
 * files of CatalogReaderActivity.imagePathArrayList (names relative to the folder of the
 * activity's "FilePath" zip; folder entries are skipped). A horizontal finger drag slides the page
 * aside and shows its neighbour; released past a fifth of the width it turns the page. It does not
 * take touches itself: the activity feeds onFingerDown/Move/Up.
 */
public class PageFlipView extends View {

    public interface OnDrawEndListener {
        /** Called after each draw with the index (0-based) of the page shown. */
        void OnDrawEnd(int pageIndex);
    }

    /** The page being shown. */
    public class PageRender {
        /** The page shown, counted from 1. */
        public int getPageNo() {
            return pageIndex + 1;
        }
    }

    private final PageRender pageRender = new PageRender();
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final List<File> pages = new ArrayList<>();
    /** Decoded pages, only the shown one and its neighbours. */
    private final SparseArray<Bitmap> bitmaps = new SparseArray<>();
    private OnDrawEndListener onDrawEndListener;
    private int pageIndex;
    private boolean dragging;
    private float downX, dragX;

    public PageFlipView(Context context) {
        super(context);
    }

    public PageFlipView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnDrawEndListener(OnDrawEndListener onDrawEndListener) {
        this.onDrawEndListener = onDrawEndListener;
    }

    public PageRender getPageRender() {
        return pageRender;
    }

    public void onResume() {
        loadPages();
        invalidate();
    }

    public void onPause() {
        for (int i = 0; i < bitmaps.size(); i++) {
            bitmaps.valueAt(i).recycle();
        }
        bitmaps.clear();
    }

    public void onFingerDown(float x, float y) {
        dragging = true;
        downX = x;
        dragX = 0;
    }

    public void onFingerMove(float x, float y) {
        if (dragging) {
            dragX = x - downX;
            invalidate();
        }
    }

    public void onFingerUp(float x, float y) {
        if (!dragging) {
            return;
        }
        dragging = false;
        float dx = x - downX;
        if (dx < -getWidth() / 5f && pageIndex < pages.size() - 1) {
            pageIndex++;
        } else if (dx > getWidth() / 5f && pageIndex > 0) {
            pageIndex--;
        }
        dragX = 0;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (pages.isEmpty()) {
            loadPages();
        }
        if (pages.isEmpty() || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        keepNeighbours();
        drawPage(canvas, pageIndex, dragX);
        if (dragX < 0 && pageIndex < pages.size() - 1) {
            drawPage(canvas, pageIndex + 1, dragX + getWidth());
        } else if (dragX > 0 && pageIndex > 0) {
            drawPage(canvas, pageIndex - 1, dragX - getWidth());
        }
        if (onDrawEndListener != null) {
            onDrawEndListener.OnDrawEnd(pageIndex);
        }
    }

    private void loadPages() {
        String zipPath = getContext() instanceof Activity ? ((Activity) getContext()).getIntent().getStringExtra("FilePath") : null;
        if (!pages.isEmpty() || zipPath == null || CatalogReaderActivity.imagePathArrayList == null) {
            return;
        }
        File dir = new File(zipPath).getParentFile();
        for (String name : CatalogReaderActivity.imagePathArrayList) {
            File file = new File(dir, name);
            if (file.isFile()) {
                pages.add(file);
            }
        }
    }

    /** Drops decoded pages that are not the shown one or a neighbour. */
    private void keepNeighbours() {
        for (int i = bitmaps.size() - 1; i >= 0; i--) {
            if (Math.abs(bitmaps.keyAt(i) - pageIndex) > 1) {
                bitmaps.valueAt(i).recycle();
                bitmaps.removeAt(i);
            }
        }
    }

    /** Draws a page fitted and centred in the view, moved right by offsetX. */
    private void drawPage(Canvas canvas, int index, float offsetX) {
        Bitmap bitmap = bitmaps.get(index);
        if (bitmap == null) {
            bitmap = decode(pages.get(index).getPath());
            if (bitmap == null) {
                return;
            }
            bitmaps.put(index, bitmap);
        }
        float scale = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
        float w = bitmap.getWidth() * scale, h = bitmap.getHeight() * scale;
        float left = (getWidth() - w) / 2 + offsetX, top = (getHeight() - h) / 2;
        canvas.drawBitmap(bitmap, null, new RectF(left, top, left + w, top + h), paint);
    }

    /** Decodes a picture at the largest power-of-two reduction that still covers the view. */
    private Bitmap decode(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        options.inSampleSize = 1;
        while (options.outWidth / (options.inSampleSize * 2) >= getWidth()
                && options.outHeight / (options.inSampleSize * 2) >= getHeight()) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }
}
