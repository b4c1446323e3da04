/*
 * State is shared through statics. The selected page goes into GiftCardsScreen.viewPagerPosition,
 * and the dot highlight is set through a static call on PagerAdapterForMemberCard. The only
 * instance state is the refresh layout passed in.
 */
package com.ralvavio.hce.screens.giftCards;

import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;

import com.ralvavio.hce.card_swipe_adapter.PagerAdapterForMemberCard;

/**
 * Gift-card pager listener: remembers the page, highlights its dot, and keeps pull-to-refresh off
 * while the pager is being swiped.
 */
public class OnPageChangeListener implements ViewPager.OnPageChangeListener {

    private SwipeRefreshLayout mainSwipeLayout;

    public OnPageChangeListener(SwipeRefreshLayout mainSwipeLayout) {
        this.mainSwipeLayout = mainSwipeLayout;
    }

    /**
     * Intentionally empty, since only the final selection and the scroll state matter here.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        GiftCardsScreen.viewPagerPosition = position;
        PagerAdapterForMemberCard.setBackgroundForImages(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Refresh is enabled only in SCROLL_STATE_IDLE. During DRAGGING and SETTLING it stays
        // disabled until the pager comes to rest.
        mainSwipeLayout.setEnabled(state == ViewPager.SCROLL_STATE_IDLE);
    }
}
