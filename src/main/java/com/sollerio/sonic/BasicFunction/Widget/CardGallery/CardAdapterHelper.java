package com.sollerio.sonic.BasicFunction.Widget.CardGallery;

import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * Sizes the cards of a horizontal card gallery: each card is as wide as the list minus room for a
 * slice of each neighbour, and the first and last cards get a wide outer margin so that they too
 * can sit in the middle.
 */
public class CardAdapterHelper {

    /** Margin on each side of a card, in dp; two cards are 2 * PAGE_PADDING apart. */
    static final int PAGE_PADDING = 10;
    /** Width of the neighbouring cards left visible beside the centred card, in dp. */
    static final int SHOW_SIDE_CARD = 15;

    public void onCreateViewHolder(ViewGroup parent, View itemView) {
        int parentWidth = parent.getWidth() > 0 ? parent.getWidth() : parent.getResources().getDisplayMetrics().widthPixels;
        ViewGroup.LayoutParams params = itemView.getLayoutParams();
        params.width = parentWidth - 2 * sideSpace(parent.getResources());
        itemView.setLayoutParams(params);
    }

    public void onBindViewHolder(View itemView, int position, int itemCount) {
        Resources resources = itemView.getResources();
        int padding = dp(resources, PAGE_PADDING);
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) itemView.getLayoutParams();
        params.leftMargin = position == 0 ? sideSpace(resources) : padding;
        params.rightMargin = position == itemCount - 1 ? sideSpace(resources) : padding;
        itemView.setLayoutParams(params);
    }

    /** Room between the list's edge and the centred card. */
    static int sideSpace(Resources resources) {
        return dp(resources, SHOW_SIDE_CARD + 2 * PAGE_PADDING);
    }

    static int dp(Resources resources, int value) {
        return (int) (value * resources.getDisplayMetrics().density + 0.5f);
    }
}
