/*
 * Builds one page of a card pager. newInstance stores the page position and a scale in the
 * fragment arguments, and onCreateView reads them back and looks up the card at that position
 * through HCE. It then fills a card layout with CardUtil, places it inside a MyLinearLayout and
 * scales it. Tapping the card switches the purchase type to HCE_NFC when no purchase is available.
 */
package com.ralvavio.hce.card_swipe_adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ralvavio.hce.MainActivity;
import com.ralvavio.hce.R;
import com.ralvavio.hce.util.CardUtil;
import com.ralvavio.hce.util.HCE;
import com.ralvavio.hce.util.Manager;
import com.ralvavio.hce.util.PurchaseUtil;

public class MyFragment extends Fragment {

    private static final String TAG = MyFragment.class.getSimpleName();

    /**
     * Fragment.instantiate attaches the bundle as the fragment's arguments, which is where
     * onCreateView reads "pos" and "scale" back.
     */
    public static Fragment newInstance(MainActivity context, int pos, float scale) {
        Bundle b = new Bundle();
        b.putInt("pos", pos);
        b.putFloat("scale", scale);

        return Fragment.instantiate(context, MyFragment.class.getName(), b);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no parent container the fragment shows no view, so returning null here skips the
        // card lookup and the inflation.
        if (container == null) {
            return null;
        }
        int position = getArguments().getInt("pos");

        Log.i(TAG, "Creating Fragment for this card: " + HCE.getCardByPosition(position).getCardHolderName());
        LinearLayout linearLayout = (LinearLayout) inflater.inflate(R.layout.card_fragment, container, false);

        MyLinearLayout root = (MyLinearLayout) linearLayout.findViewById(R.id.root);

        RelativeLayout featureLayout = (RelativeLayout) View.inflate(Manager.getActivity(), R.layout.card, null);

        CardUtil cardUtil = new CardUtil();
        cardUtil.customizeCard(featureLayout, HCE.getCardByPosition(position));

        root.addView(featureLayout);

        float scale = getArguments().getFloat("scale");
        // The scale is applied to the MyLinearLayout wrapper, so the card layout inside it is
        // scaled as well.
        root.setScaleBoth(scale);

        featureLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any exception from the purchase check is only printed, so a tap does not crash
                // the page.
                try {
                    if (!PurchaseUtil.isPurchaseAvailable()) {
                        PurchaseUtil.setPurchaseType(PurchaseUtil.HCE_NFC);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        return linearLayout;

    }

}
