/*
 * Rebuilds the card pager in the same way as AsyncCardSwipeLoader, but with fewer guards. An
 * IllegalStateException from clearing the pager is not caught and propagates out of the background
 * step. The adapter is swapped without first being set to null. No current page is chosen, and
 * errors in the UI step are not caught.
 */
package com.ralvavio.hce.util;

import android.os.AsyncTask;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;

import com.ralvavio.hce.R;
import com.ralvavio.hce.card_swipe_adapter.ScreenSlidePagerAdapter;
import com.ralvavio.hce.vo.ScalePageTransformer;

public class AsyncSync extends AsyncTask<Integer, Integer, PagerAdapter> {
    private static final String TAG =  AsyncSync.class.getSimpleName();
    @Override
    protected PagerAdapter doInBackground(Integer... params) {
        Log.i(TAG, "AsyncCardSwipeLoader started");

        Manager.getActivity().clearUpCardSwipePager();

        return new ScreenSlidePagerAdapter(Manager.getActivity().getSupportFragmentManager());
    }

    @Override
    protected void onPreExecute() {

    }

    @Override
    protected void onProgressUpdate(Integer... progress) {

    }

    @Override
    protected void onPostExecute(PagerAdapter result) {
        Log.i(TAG, "Executed AsyncCardSwipeLoader");
        ViewPager pager= (ViewPager)Manager.getActivity().findViewById(R.id.myviewpager);
        if (pager != null){
            pager.getAdapter();

            pager.setAdapter(result);

            int cardPixelWidth = DeviceUtil.getDensityPixels(302);
            // This uses the same formula as AsyncCardSwipeLoader: 70% of the screen width left
            // beside a 302 dp card, applied as a negative margin.
            int distanceBetweenPagerPages = DeviceUtil.getDeviceWidth() - cardPixelWidth;
            // Pages overlap by 70% of the free space beside the card
            int distance = (int) (distanceBetweenPagerPages * 0.7);

            pager.setPageMargin(-distance);

            pager.clearOnPageChangeListeners();
            // The old listeners are removed before the new adapter is added, so repeated runs do
            // not stack page-change callbacks.
            pager.addOnPageChangeListener((ScreenSlidePagerAdapter) result);

            pager.setOffscreenPageLimit(2);
            pager.setPageTransformer(true, new ScalePageTransformer());

        }
    }
}
