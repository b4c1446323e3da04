/*
 * Shows the settings layout and sends back navigation home. The inner AsyncTask works off the main
 * thread: it asks the remote management handler for a session, identified by the device ID and a
 * provider ID read from a resource, then reads the wallet's cards and logs how many there are.
 */
package com.ralvavio.hce.screens.settings;

import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.sylatix.mcbp.api.McbpWalletApi;
import com.sylatix.mcbp.card.McbpCard;
import com.sylatix.mcbp.remotemanagement.mdes.CmsDRequestEnum;
import com.sylatix.mcbp.remotemanagement.mdes.CmsDRequestHolder;
import com.sylatix.mcbp.remotemanagement.mdes.RemoteManagementHandler;
import com.sylatix.mcbp.remotemanagement.mdes.RemoteManagementResponseHolder;
import com.ralvavio.hce.R;
import com.ralvavio.hce.screens.Screen;
import com.ralvavio.hce.util.DeviceUtil;
import com.ralvavio.hce.util.Manager;

import java.util.ArrayList;

public class SettingsScreen extends Screen {

    private static final String TAG = SettingsScreen.class.getSimpleName();
    private LayoutInflater inflater;
    private LinearLayout mainLayout;

    @Override
    public void init() {
        inflater = Manager.getInflater();
        mainLayout = (LinearLayout) inflater.inflate(R.layout.settings_screen, null);
        // Inflated with no parent and attached here with animation value 3, the same value
        // PaymentCardsScreen passes when it animates.
        Manager.setMainLayout(mainLayout, Integer.valueOf(3));
    }

    @Override
    public void back() {
        Manager.goBackHome();
    }

    /**
     * doInBackground always returns null, so onPostExecute always gets null and only logs. The
     * pre-execute and progress hooks do nothing.
     */
    private class TestOperation extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            Log.i(TAG, "Getting session something");
            CmsDRequestHolder cmsDRequest = new CmsDRequestHolder();
            // The request type asks for a session, and the device ID serves as the payment app
            // instance ID.
            cmsDRequest.mDRequestEnum = CmsDRequestEnum.REQUEST_SESSION;
            cmsDRequest.mPaymentAppInstanceId = DeviceUtil.getDeviceID();
            cmsDRequest.mPaymentAppProviderId = Manager.getText(R.string.PAYMENT_APP_PROVIDER_ID);
            // The response is null-checked before use, and a null response is only logged.
            RemoteManagementResponseHolder remoteManagementResponseHolder = RemoteManagementHandler.getInstance().execute(null, cmsDRequest);
            if (remoteManagementResponseHolder != null) {
                remoteManagementResponseHolder.toString();
            } else {
                Log.i(TAG, "remoteManagementResponseHolder is null");
            }

		  /*Now get all the cards:*/
            final ArrayList<McbpCard> cards = McbpWalletApi.getCards();
            Log.i(TAG, "Got this many cards: " + cards.size());

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            Log.i(TAG, "Done testing something");
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onProgressUpdate(Void... values) {

        }
    }


}
