/*
 * Feeds the start tutorial pager with StartScreenPageFragments, each created with its position in
 * a bundle. The page count is the number of StartScreen tutorial texts, plus one intro page when
 * it is shown and not turned off by the skin flag. On selection, it highlights the indicator
 * circle of the current page.
 */
package com.ralvavio.hce.card_swipe_adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralvavio.hce.R;
import com.ralvavio.hce.screens.registration.StartScreen;
import com.ralvavio.hce.util.Manager;

public class StartScreenPagerAdapter extends FragmentStatePagerAdapter implements ViewPager.OnPageChangeListener {

    /**
     * This fixed count is used only while the tutorial text list is null.
     */
    private static final int NUM_PAGES = 3;

    public StartScreenPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {

        StartScreenPageFragment screenSlidePageFragment = new StartScreenPageFragment();

        Bundle bundle = new Bundle();
        bundle.putInt("position", position);

        screenSlidePageFragment.setArguments(bundle);
        return screenSlidePageFragment;
    }

    @Override
    public int getCount() {
        int numPagesTemp = 0;
        if (StartScreen.isShowFirstPage() && !Manager.getActivity().getResources().getText(R.string.skinning_no_first_screen_tutorial).equals("true")) {
            numPagesTemp++;
        }
        // With four texts and the intro page shown, the count is 5. With the intro page hidden it
        // is 4. With no list yet it is 3.
        return (StartScreen.getTutorialStrings() != null) ? (StartScreen.getTutorialStrings().size() + numPagesTemp) : NUM_PAGES;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        LinearLayout linearLayout = (LinearLayout) Manager.getActivity().findViewById(R.id.start_page_circle_linear_layout);
        // Circles are updated only when the position has a matching child view.
        if (position < linearLayout.getChildCount()) {
            for (int j = 0; j < linearLayout.getChildCount(); j++) {
                ImageView imageView = (ImageView) linearLayout.getChildAt(j);
                if (j == position) {
                    imageView.setBackgroundResource(R.drawable.selected_circle);
                } else {
                    imageView.setBackgroundResource(R.drawable.unselected_circle);
                }
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
