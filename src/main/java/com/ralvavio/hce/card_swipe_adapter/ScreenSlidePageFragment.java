/*
 * Builds each page of the card pager by returning a card layout that already exists instead of
 * inflating one. Page 0 is a placeholder add-card card, created lazily and cached in HCE. Every
 * later page shows the stored card one index lower. Click and touch listeners on the returned
 * layout either open the add-card screen, wrapped around a new purchase screen, or move the pager
 * that is looked up through Manager's activity. On finger-up, the touch handler uses the
 * horizontal touch position against the screen width to choose between opening that screen,
 * jumping to the next page, or staying.
 */
package com.ralvavio.hce.card_swipe_adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ralvavio.hce.R;
import com.ralvavio.hce.screens.purchase.PurchaseScreen;
import com.ralvavio.hce.screens.settings.AddCardScreen;
import com.ralvavio.hce.util.DeviceUtil;
import com.ralvavio.hce.util.HCE;
import com.ralvavio.hce.util.Manager;
import com.ralvavio.hce.vo.WalletCard;

public class ScreenSlidePageFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The position comes from the bundle set in the adapter's getItem.
        int pos = getArguments().getInt("position");
        RelativeLayout rootView;
        if (pos == 0) {
            // The placeholder is rebuilt only when it is missing or has no layout. Storing it in
            // HCE lets recreated fragments for page 0 reuse the same layout object.
            if (HCE.getAddCardCard() == null || HCE.getAddCardCard().getRootLayout() == null) {
                WalletCard walletCard = new WalletCard();
                walletCard.setCard(null);
                walletCard.setCardHolderName("Förnamn Efternamn");
                walletCard.setExpMonth(0);
                walletCard.setExpYear(0);
                walletCard.setTruncatedCardNr("**** **** **** ****");
                walletCard.setAlias("Skapa nytt kort");
                walletCard.createLayout(true);
                HCE.setAddCardCard(walletCard);
            }
            rootView = HCE.getAddCardCard().getRootLayout();
        } else {
            // Pages are offset by one from the card list, so page 1 shows card index 0 and page 3
            // shows card index 2.
            rootView = HCE.getCardByPosition(pos - 1).getRootLayout();
        }

        // With a null layout, no listeners are attached and the fragment returns no view.
        if (rootView != null) {
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        ViewPager viewpager = (ViewPager) Manager.getActivity().findViewById(R.id.myviewpager);
                        Log.i("ScreenSlidePageFragment", "This is the pos and currentItem: " + String.valueOf(pos) + " " + String.valueOf(viewpager.getCurrentItem()));
                        // A tap on the add-card page opens the add-card screen only when that page
                        // is already current. A tap on any other page just scrolls the pager to
                        // it.
                        if (pos == 0 && viewpager.getCurrentItem() == 0) {
                            Manager.startScreen(new AddCardScreen(new PurchaseScreen()));
                        } else {
                            viewpager.setCurrentItem(pos);
                        }
                    } catch (final Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            rootView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        // Set to next page if touch is larger than 70% of distance between pager pages
                        int cardPixelWidth = DeviceUtil.getDensityPixels(302);
                        int distanceBetweenPagerPages = DeviceUtil.getDeviceWidth() - cardPixelWidth;
                        // The right-hand edge strip is 70% of the gap between screen width and
                        // card width, truncated. If getDensityPixels(302) gave 906 on a 1080-pixel
                        // screen, the gap is 174 and the strip is 121, so touches with x above 959
                        // count as hitting the next page.
                        int distance = (int) (distanceBetweenPagerPages * 0.7);
                        ViewPager viewpager = (ViewPager) Manager.getActivity().findViewById(R.id.myviewpager);
                        // On the current add-card page, the add-card screen opens unless the touch
                        // is in the right strip and a card exists to move to. With zero cards, 1 >
                        // 0 holds, so every touch opens it.
                        if (pos == 0 && viewpager.getCurrentItem() == 0 && (!(motionEvent.getX() > (DeviceUtil.getDeviceWidth() - distance)) || (pos + 1) > HCE.getCards().size())) {
                            Manager.startScreen(new AddCardScreen(new PurchaseScreen()));
                        } else {
                            //There are 1 more pages than cards in the store, so to make sure that the right one is select for the card being touched, we both need the condition that the pagenr + 1 has to be smaller or equal to total number of cards to jump a page, and the currently active position is the same as the current in store
                            viewpager.setCurrentItem(pos != HCE.getCurrentIndex() ? pos : ((motionEvent.getX() > (DeviceUtil.getDeviceWidth() - distance)) && (pos + 1) <= HCE.getCards().size() ? (pos + 1) : pos));
                        }

                    }
                    // Returning true consumes every touch event, so in Android the click listener
                    // above is not reached through touch input.
                    return true;
                }
            });
        }
        return rootView;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i("ScreenSlidePageFragment", "Destroying a fragment");
    }
}
