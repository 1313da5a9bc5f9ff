/*
 * Keeps a scrollable tab row in step with a ViewPager: setViewPager builds one TextView per page
 * and registers a page listener. While pages scroll, the listener slides the TabStrip underline
 * and scrolls the row to keep the current tab centred; on selection it recolours the tab texts.
 * All colours come from the TabColorizer; without one, no dividers or underline are drawn and
 * every tab stays grey. setViewPager needs a pager that already has its adapter.
 */
package com.sollerio.sonic.CustomizeFunction.SlidingTab;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tabs, one per page of a ViewPager, titled with the adapter's page titles. Tapping a tab
 * selects its page; the selected tab follows the pager, is written in its indicator colour and
 * underlined with it. Dividers between tabs take the colorizer's divider colours.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * Asked per tab position: the indicator colour for the selected tab's text and underline, the
     * divider colour for the line right of tab i.
     */
    public interface TabColorizer {
        int getIndicatorColor(int position);

        int getDividerColor(int position);
    }

    /**
     * Colour of unselected tabs, and of every tab when no colorizer is set.
     */
    private static final int TEXT_COLOR = 0xFF666666;

    private final TabStrip tabStrip;
    private ViewPager viewPager;
    private TabColorizer tabColorizer;

    /**
     * A single listener instance, so setViewPager can remove it from an earlier pager before
     * adding it to the new one.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            tabStrip.onPageScrolled(position, positionOffset);
            // positionOffset runs from 0 to 1 as the pager moves from position toward position +
            // 1.
            scrollToTab(position, positionOffset);
        }

        @Override
        public void onPageSelected(int position) {
            // Text colour changes only here, on selection, while the underline slides
            // continuously.
            selectTab(position);
        }
    };

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Lets the strip stretch to the full width when the tabs together are narrower.
        setFillViewport(true);
        tabStrip = new TabStrip(context);
        addView(tabStrip, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setCustomTabColorizer(TabColorizer tabColorizer) {
        this.tabColorizer = tabColorizer;
        // Redraws dividers and underline in the new colours; tab text keeps its colour until the
        // next selection.
        tabStrip.invalidate();
    }

    /**
     * Builds one tab per page of the pager's adapter. Each tab is at least width / page count wide,
     * so a few tabs share the given width and many tabs scroll.
     */
    public void setViewPager(ViewPager pager, int width) {
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(pageChangeListener);
        }
        viewPager = pager;
        // Drops the tabs of an earlier call so that repeated calls add no duplicates.
        tabStrip.removeAllViews();

        PagerAdapter adapter = pager.getAdapter();
        int count = adapter.getCount();
        int padding = dp(12);
        for (int i = 0; i < count; i++) {
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine();
            tab.setPadding(padding, padding, padding, padding);
            // For example, width 720 with 3 pages gives each tab at least 240 px; longer titles
            // widen their tab and make the row scroll.
            tab.setMinWidth(width / count);
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Goes through the pager, whose listener then moves the underline and
                    // recolours the tabs.
                    viewPager.setCurrentItem(position);
                }
            });
            tabStrip.addView(tab, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        pager.addOnPageChangeListener(pageChangeListener);
        // Draws the underline and colours for the page already showing, since the listener reports
        // only later changes.
        tabStrip.onPageScrolled(pager.getCurrentItem(), 0f);
        selectTab(pager.getCurrentItem());
    }

    private void selectTab(int position) {
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            TextView tab = (TextView) tabStrip.getChildAt(i);
            tab.setTextColor(i == position && tabColorizer != null ? tabColorizer.getIndicatorColor(i) : TEXT_COLOR);
        }
    }

    /**
     * Scrolls so that the selected tab, moved on by the pager's scroll offset, sits in the middle.
     */
    private void scrollToTab(int position, float positionOffset) {
        View tab = tabStrip.getChildAt(position);
        if (tab == null) {
            return;
        }
        // For example, a tab at left 300 and 200 wide, offset 0.5, in a 720 px view: 300 + 100 -
        // 260 = 140; HorizontalScrollView clamps values past either end.
        int x = tab.getLeft() + (int) (positionOffset * tab.getWidth()) - (getWidth() - tab.getWidth()) / 2;
        scrollTo(x, 0);
    }

    private int dp(int value) {
        // Rounds to the nearest pixel; 3 dp at density 1.5 gives 5 px.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Holds the tabs and draws the dividers and the indicator line under the selected tab.
     */
    private class TabStrip extends LinearLayout {
        private final Paint paint = new Paint();
        private int selectedPosition;
        private float selectionOffset;

        TabStrip(Context context) {
            super(context);
            // A LinearLayout skips onDraw by default; this turns drawing on for the dividers and
            // underline.
            setWillNotDraw(false);
        }

        void onPageScrolled(int position, float offset) {
            selectedPosition = position;
            selectionOffset = offset;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            int count = getChildCount();
            if (count == 0 || tabColorizer == null) {
                return;
            }
            int height = getHeight();

            // count - 1 dividers, none after the last tab, each 1 dp wide over the middle half of
            // the height.
            for (int i = 0; i < count - 1; i++) {
                View tab = getChildAt(i);
                paint.setColor(tabColorizer.getDividerColor(i));
                canvas.drawRect(tab.getRight(), height / 4, tab.getRight() + dp(1), height * 3 / 4, paint);
            }

            // Clamped so that a position past the last tab falls back to the last one.
            View selected = getChildAt(Math.min(selectedPosition, count - 1));
            float left = selected.getLeft();
            float right = selected.getRight();
            if (selectionOffset > 0f && selectedPosition < count - 1) {
                View next = getChildAt(selectedPosition + 1);
                // Slides both edges linearly toward the next tab; at offset 0.5 each edge is
                // halfway between the two tabs' edges.
                left += selectionOffset * (next.getLeft() - left);
                right += selectionOffset * (next.getRight() - right);
            }
            // Keeps the colour of selectedPosition for the whole slide and changes it only when
            // the position changes.
            paint.setColor(tabColorizer.getIndicatorColor(selectedPosition));
            // 3 dp tall, flush with the bottom of the strip.
            canvas.drawRect(left, height - dp(3), right, height, paint);
        }
    }
}
