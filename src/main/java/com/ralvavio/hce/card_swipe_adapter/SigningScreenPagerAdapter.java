/*
 * Drives a signing tutorial pager of four pages, each a SigningScreenPageFragment created with its
 * position in a bundle. On page selection, it looks up views in Manager's activity. For pages 1 to
 * 3 it shows exactly one of three tab images and hides the top-left image. For page 0 it hides all
 * three tabs and shows the top-left image instead. It then highlights the indicator circle that
 * matches the position.
 */
package com.ralvavio.hce.card_swipe_adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralvavio.hce.R;
import com.ralvavio.hce.util.Manager;

public class SigningScreenPagerAdapter extends FragmentStatePagerAdapter implements ViewPager.OnPageChangeListener {
    /**
     * The page count is fixed and does not follow the size of the text lists. The fragment clamps
     * its indices, so surplus pages repeat the last text.
     */
    private static final int NUM_PAGES = 4;
    private static final String TAG = Manager.class.getSimpleName();

    public SigningScreenPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {

        SigningScreenPageFragment screenSlidePageFragment = new SigningScreenPageFragment();

        Bundle bundle = new Bundle();
        bundle.putInt("position", position);

        screenSlidePageFragment.setArguments(bundle);
        return screenSlidePageFragment;
    }

    @Override
    public int getCount() {
        return NUM_PAGES;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        LinearLayout linearLayout = (LinearLayout) Manager.getActivity().findViewById(R.id.start_page_circle_linear_layout);
        ImageView iv1 = (ImageView) Manager.getActivity().findViewById(R.id.tab);
        ImageView iv2 = (ImageView) Manager.getActivity().findViewById(R.id.tab2);
        ImageView iv3 = (ImageView) Manager.getActivity().findViewById(R.id.tab3);
        ImageView imageView = (ImageView) Manager.getActivity().findViewById(R.id.start_page_image_view_top_left);
        // Position 1 shows tab, 2 shows tab2 and 3 shows tab3. Each hides the other two and the
        // top-left image.
        switch(position){
            case 1:
                iv1.setVisibility(View.VISIBLE);
                iv2.setVisibility(View.GONE);
                iv3.setVisibility(View.GONE);
                imageView.setVisibility(View.GONE);
                break;
            case 2:
                iv1.setVisibility(View.GONE);
                iv2.setVisibility(View.VISIBLE);
                iv3.setVisibility(View.GONE);
                imageView.setVisibility(View.GONE);
                break;
            case 3:
                iv1.setVisibility(View.GONE);
                iv2.setVisibility(View.GONE);
                iv3.setVisibility(View.VISIBLE);
                imageView.setVisibility(View.GONE);
                break;
            // Position 0 reaches this branch. Here every tab is hidden and only the top-left image
            // is visible.
            default:
                iv1.setVisibility(View.GONE);
                iv2.setVisibility(View.GONE);
                iv3.setVisibility(View.GONE);
                imageView.setVisibility(View.VISIBLE);
                break;
        }
        // Circles are restyled only when the position has a matching child view.
        if (position < linearLayout.getChildCount()) {
            for (int j = 0; j < linearLayout.getChildCount(); j++) {
                ImageView imageView2 = (ImageView) linearLayout.getChildAt(j);
                if (j == position) {
                    imageView2.setBackgroundResource(R.drawable.selected_circle);
                } else {
                    imageView2.setBackgroundResource(R.drawable.unselected_circle);
                }
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
