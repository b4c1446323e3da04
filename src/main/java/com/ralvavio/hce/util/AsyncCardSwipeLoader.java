/*
 * Rebuilds the swipeable card pager. The background step clears the old pager through the activity
 * and creates a fresh ScreenSlidePagerAdapter. onPostExecute runs on the UI thread. It looks up
 * the ViewPager and attaches the adapter, then sets an overlapping page margin, picks the page
 * from HCE's current index and registers the adapter as the page-change listener. Failures in that
 * UI step are caught and printed.
 */
package com.ralvavio.hce.util;

import android.os.AsyncTask;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;

import com.ralvavio.hce.R;
import com.ralvavio.hce.card_swipe_adapter.ScreenSlidePagerAdapter;
import com.ralvavio.hce.vo.ScalePageTransformer;

public class AsyncCardSwipeLoader extends AsyncTask<Integer, Integer, PagerAdapter> {

    public static final Integer CARDS = 0;

    private static final String TAG =  AsyncCardSwipeLoader.class.getSimpleName();
    @Override
    protected PagerAdapter doInBackground(Integer... params) {
        Log.i(TAG, "AsyncCardSwipeLoader started");
        try {

            // An IllegalStateException while clearing is ignored, so a new adapter is still built
            // and returned.
            Manager.getActivity().clearUpCardSwipePager();

        } catch (IllegalStateException illegalException) {
        }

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

            try {
                // Setting null first detaches the old adapter before the new one is attached.
                pager.setAdapter(null);

                pager.setAdapter(result);

                int cardPixelWidth = DeviceUtil.getDensityPixels(302);
                // Example: on a 1080 px wide screen at density 3, 302 dp is 906 px. The free space
                // is then 174 px and distance is (int) 121.8 = 121, so the margin is -121 px.
                int distanceBetweenPagerPages = DeviceUtil.getDeviceWidth() - cardPixelWidth;
                // Pages overlap by 70% of the free space beside the card
                int distance = (int) (distanceBetweenPagerPages * 0.7);


                pager.setPageMargin(-distance);


                Log.i(AsyncCardSwipeLoader.class.getSimpleName(), "Trying to set the current item to the HCECurrentIndex: " + (HCE.getCurrentIndex() <= HCE.getCards().size()) + " " + String.valueOf(HCE.getCurrentIndex()));
                // An index up to and including the card count is used as is. Past that, page 1 is
                // selected, or page 0 when there are no cards.
                if (HCE.getCurrentIndex() <= HCE.getCards().size()){
                    pager.setCurrentItem(HCE.getCurrentIndex());
                }
                else {
                    pager.setCurrentItem((HCE.getCards().size() < 1) ? 0 : 1);
                }
                pager.clearOnPageChangeListeners();
                // The cast holds because doInBackground always returns a ScreenSlidePagerAdapter.
                // Clearing the listeners first prevents duplicate registrations on repeated runs.
                pager.addOnPageChangeListener((ScreenSlidePagerAdapter)result);

                pager.setOffscreenPageLimit(2);
                pager.setPageTransformer(true,new ScalePageTransformer());

            }
            catch (Exception e) {
                e.printStackTrace();
            }

        }
    }
}
