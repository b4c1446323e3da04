/*
 * Supplies the card pager with one page per stored card plus a leading add-card page, each a
 * ScreenSlidePageFragment that carries its position in a bundle. As the page-change listener, it
 * records the selected index in HCE, where the fragment's touch logic compares against it. It also
 * highlights the matching indicator circle and hands the selected card to Manager, or null for the
 * add-card page. Returning POSITION_NONE and no saved state makes the pager rebuild pages from
 * current HCE data. removeFragments drops existing page fragments from the manager.
 */
package com.ralvavio.hce.card_swipe_adapter;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralvavio.hce.R;
import com.ralvavio.hce.util.HCE;
import com.ralvavio.hce.util.Manager;
import com.ralvavio.hce.vo.WalletCard;

import java.util.List;

public class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter implements ViewPager.OnPageChangeListener {

    private static final String TAG = ScreenSlidePagerAdapter.class.getSimpleName();
    /**
     * The fragment manager is kept so removeFragments can find and remove page fragments later.
     */
    private FragmentManager fragmentManager;

    public ScreenSlidePagerAdapter(FragmentManager fm) {
        super(fm);
        this.fragmentManager = fm;
        // Field initializers run before the constructor body, so this true overrides the false
        // given at the declaration below.
        firstPageSelect = true;
    }

    @Override
    public Fragment getItem(int position) {
        ScreenSlidePageFragment screenSlidePageFragment = new ScreenSlidePageFragment();

        Bundle bundle = new Bundle();
        bundle.putInt("position", position);

        screenSlidePageFragment.setArguments(bundle);
        return screenSlidePageFragment;
    }

    @Override
    public int getCount() {
        // The extra page is the add-card page, so with no cards the pager still has one page.
        return HCE.getCards().size() + 1;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    private boolean firstPageSelect = false;

    @Override
    public void onPageSelected(int position) {
        Log.i(TAG, "Setting index to: " + String.valueOf(position));
        HCE.setCurrentIndex(position);
        LinearLayout linearLayout = (LinearLayout) Manager.getActivity().findViewById(R.id.purchase_screen_circles_linear_layout);
        // Circles are updated only when the position has a matching child; otherwise all
        // indicators keep their previous state.
        if (position < linearLayout.getChildCount()) {
            for (int j = 0; j < linearLayout.getChildCount(); j++) {
                ImageView imageView = (ImageView) linearLayout.getChildAt(j);
                if (j == position) {
                    imageView.setBackgroundResource(R.drawable.purchase_selected_circle);
                } else {
                    imageView.setBackgroundResource(R.drawable.unselected_circle);
                }
            }
        }
        WalletCard card = null;
        // Page 0 is the add-card page and passes null as the card.
        if (position != 0) {
            card = HCE.getCardByPosition(position - 1);
        }
        Manager.setCardExtraInformation(card);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Always reports pages as changed, so the pager recreates them when the data set changes.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public Parcelable saveState() {
        // No adapter state is saved, so pages are created afresh instead of restored.
        return null;
    }

    public void removeFragments() {
        //remove old fragments
        if (fragmentManager != null && fragmentManager.getFragments() != null) {
            // All card page fragments are removed in one transaction. Commit only schedules it, so
            // the removal happens asynchronously.
            FragmentTransaction ft = fragmentManager.beginTransaction();
            List<Fragment> fragments = fragmentManager.getFragments();
            for (Fragment fragment : fragments) {
                if (fragment instanceof ScreenSlidePageFragment) {
                    ft.remove(fragment);
                }
            }
            ft.commit();
        }
    }
}
