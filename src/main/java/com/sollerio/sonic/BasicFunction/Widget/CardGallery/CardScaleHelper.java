package com.sollerio.sonic.BasicFunction.Widget.CardGallery;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Makes a horizontal RecyclerView a card gallery: one card at a time snaps to the middle, and the
 * cards shrink the further they are from the middle. Cards are sized by CardAdapterHelper.
 */
public class CardScaleHelper {

    /** Scale of a card one card width or more away from the middle. */
    private static final float SIDE_SCALE = 0.9f;

    private RecyclerView recyclerView;
    private int currentItemPos;

    /** The card to start on; call before attachToRecyclerView. */
    public void setCurrentItemPos(int currentItemPos) {
        this.currentItemPos = currentItemPos;
    }

    public void attachToRecyclerView(final RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        new PagerSnapHelper().attachToRecyclerView(recyclerView);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                scaleCards();
            }
        });
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                // The card's margin box starts one page padding left of the card, except the
                // first card's, whose wide left margin already centres it.
                int offset = currentItemPos == 0 ? 0 : CardAdapterHelper.sideSpace(recyclerView.getResources())
                        - CardAdapterHelper.dp(recyclerView.getResources(), CardAdapterHelper.PAGE_PADDING);
                ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(currentItemPos, offset);
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        scaleCards();
                    }
                });
            }
        });
    }

    private void scaleCards() {
        float center = recyclerView.getWidth() / 2f;
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View card = recyclerView.getChildAt(i);
            if (card.getWidth() == 0) {
                continue;
            }
            float distance = Math.abs((card.getLeft() + card.getRight()) / 2f - center);
            float fraction = Math.min(1f, distance / card.getWidth());
            float scale = 1f - (1f - SIDE_SCALE) * fraction;
            card.setScaleX(scale);
            card.setScaleY(scale);
        }
    }
}
