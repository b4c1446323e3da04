/*
 * Lists card types a user can apply for as a payment card through ChooseCardListAdapter in the
 * choose_card layout. Tapping one opens CreditApplicationScreen for that type, with a new
 * PaymentCardsScreen as its return target. Back goes directly to a new PaymentCardsScreen. The
 * same cardsToApply list backs both the adapter and the click lookup.
 */
package com.ralvavio.hce.screens.purchase;

import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ralvavio.hce.R;
import com.ralvavio.hce.adapters.ChooseCardListAdapter;
import com.ralvavio.hce.communication.model.CardType;
import com.ralvavio.hce.screens.Screen;
import com.ralvavio.hce.screens.settings.PaymentCardsScreen;
import com.ralvavio.hce.util.Manager;

import java.util.ArrayList;

public class ChoosePayCardScreen extends Screen {
    private static final String TAG = ChoosePayCardScreen.class.getSimpleName();

    private LinearLayout mainLayout = null;
    /**
     * Caller-supplied list, shared by the adapter and the click handler, so a list position maps
     * to the same card type.
     */
    private ArrayList<CardType> cardsToApply = null;
    private  ListView lvCardsToChoose = null;


    public ChoosePayCardScreen(ArrayList<CardType> cardsToApply) {
        this.cardsToApply = cardsToApply;
    }

    @Override
    public String title() {
        return Manager.getActivity().getString(R.string.payment_screen_apply_for_card);
    }

    @Override
    public void init() {
        mainLayout = (LinearLayout) Manager.getInflater().inflate(R.layout.choose_card, null);
        lvCardsToChoose = (ListView) mainLayout.findViewById(R.id.lv_cards_to_choose);

        Manager.showActionBar();
        Manager.hideTabs();

        ChooseCardListAdapter adapter = new ChooseCardListAdapter(Manager.getActivity(),
                R.layout.choose_card_item, cardsToApply);
        lvCardsToChoose.setAdapter(adapter);
        lvCardsToChoose.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The position indexes cardsToApply directly, matching the adapter's order.
                CardType selectedCardType = cardsToApply.get(position);
                Manager.startScreen(new CreditApplicationScreen(selectedCardType, new PaymentCardsScreen()));
            }
        });
        Manager.setMainLayout(mainLayout, null);
    }

    @Override
    public boolean hideMenu() {
        return true;
    }

    @Override
    public void back() {
        Manager.startScreen(new PaymentCardsScreen());
    }
}
