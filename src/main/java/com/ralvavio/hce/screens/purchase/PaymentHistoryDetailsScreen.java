/*
 * Shows a fixed payment-history details layout. The Transaction passed to the constructor is
 * stored, but init only inflates payment_history_details_layout and installs it with the value 1.
 * Back starts a new PaymentHistoryScreen with its loading animation turned off and passes the
 * value 2.
 */
package com.ralvavio.hce.screens.purchase;

import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.ralvavio.hce.R;
import com.ralvavio.hce.screens.Screen;
import com.ralvavio.hce.util.Manager;
import com.ralvavio.hce.vo.Transaction;

public class PaymentHistoryDetailsScreen extends Screen {

    private static final String TAG = PaymentHistoryDetailsScreen.class.getSimpleName();
    private LinearLayout mainLayout;
    //region member variables
    private final Transaction paymentHistory;
    private LayoutInflater inflater;
//endregion

    @Override
    public boolean hideMenu() {
        return true;
    }

    public PaymentHistoryDetailsScreen(Transaction paymentHistory) {
        this.paymentHistory = paymentHistory;
    }

    @Override
    public String title() {
        return "Payment history";
    }

    @Override
    public void init() {
        inflater = Manager.getInflater();
        mainLayout = (LinearLayout) inflater.inflate(R.layout.payment_history_details_layout, null);
        Manager.setMainLayout(mainLayout, Integer.valueOf(1));
    }

    @Override
    public void back() {
        // A new list screen is created each time instead of returning to an earlier instance.
        PaymentHistoryScreen paymentHistoryScreen = new PaymentHistoryScreen();
        paymentHistoryScreen.setAnimateOnLoading(false);
        Manager.startScreen(paymentHistoryScreen, Integer.valueOf(2));
    }


}
