/*
 * Holds member card pages for a ViewPager and reacts to page changes. Callers add each fragment
 * together with its WalletCard, keeping two lists whose indexes match, so a page position also
 * finds its card. When a page is selected, the indicator circles are updated, the optional
 * listener gets the position for the purchase button, and the card is passed to
 * Manager.setCardExtraInformation.
 */
package com.ralvavio.hce.card_swipe_adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralvavio.hce.R;
import com.ralvavio.hce.util.Manager;
import com.ralvavio.hce.vo.WalletCard;

import java.util.ArrayList;
import java.util.List;

public class PagerAdapterForMemberCard extends FragmentStatePagerAdapter implements ViewPager.OnPageChangeListener {

    public static final String CARD = "Card";
    /**
     * Same order and length as cards; addFragment is the only method that appends to both lists.
     */
    private List<Fragment> mFragmentList = new ArrayList<>();
    private List<WalletCard> cards = new ArrayList<>();
    private PurchaseButtonStateListener listener;

    public PagerAdapterForMemberCard(FragmentManager fm) {
        super(fm);
    }

    public PagerAdapterForMemberCard(FragmentManager fm, PurchaseButtonStateListener listener) {
        super(fm);
        this.listener = listener;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragmentList.get(position);
    }

    public void addFragment(Fragment fragment, WalletCard card) {
        mFragmentList.add(fragment);
        cards.add(card);
        notifyDataSetChanged();
    }

    /**
     * Clears both lists together so they stay aligned; unlike addFragment, it does not call
     * notifyDataSetChanged.
     */
    public void resetData() {
        mFragmentList.clear();
        cards.clear();
    }

    @Override
    public int getCount() {
        return mFragmentList.size();
    }

    public WalletCard getCardByPosition(int position) {
        return  cards.get(position);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        setBackgroundForImages(position);
        // The listener is optional, because the one-argument constructor leaves it null.
        if (listener != null) {
            setButtonState(position);
        }
        Manager.setCardExtraInformation(cards.get(position));
    }

    private void setButtonState(int position) {
        listener.changeButtonState(position);
    }

    /**
     * Marks the indicator circle at position as selected and all the others as unselected; a
     * position at or past the number of circles leaves them unchanged. For example, with three
     * circles, position 1 selects the middle one and position 3 changes nothing.
     */
    public static void setBackgroundForImages(int position) {
        LinearLayout linearLayout = (LinearLayout) Manager.getActivity().findViewById(R.id.purchase_screen_circles_linear_layout);
        if (position < linearLayout.getChildCount()) {
            for (int i = 0; i < linearLayout.getChildCount(); i++) {
                ImageView imageView = (ImageView) linearLayout.getChildAt(i);
                if (i == position) {
                    imageView.setBackgroundResource(R.drawable.purchase_selected_circle);
                }
                else {
                    imageView.setBackgroundResource(R.drawable.unselected_circle);
                }
            }
        }

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

}
