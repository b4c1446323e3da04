/*
 * doInBackground only calls the server, while onPostExecute, on the main thread, does all the
 * writing, so Configuration and Storage are changed from one thread. A null or unsuccessful
 * response changes nothing and leaves the earlier configuration and stored flags in place.
 */
package com.ralvavio.hce.util;

import android.os.AsyncTask;

import com.ralvavio.hce.communication.Communication;
import com.ralvavio.hce.communication.objects.RetrieveConfigurationResponseWs;
import com.ralvavio.hce.vo.Keys;

/**
 * Fetches the wallet configuration. A successful answer becomes the current configuration and its
 * flags are stored, so the next start begins with them.
 */
public class GetAllConfig extends AsyncTask<String, Void, RetrieveConfigurationResponseWs> {

    @Override
    protected RetrieveConfigurationResponseWs doInBackground(String... params) {
        return Communication.retrieveConfigurationResponseWs();
    }

    @Override
    protected void onPostExecute(RetrieveConfigurationResponseWs response) {
        // The null check comes first, so isSuccessfull is never called on a missing response.
        if (response != null && response.isSuccessfull()) {
            Configuration.retrieveConfigurationResponseWs = response;
            // The response is kept in memory first, then the four flags are written one by one,
            // each under its own Keys entry.
            Storage.setFlagWithValue(Keys.DISPLAY_OPT_IN, response.isDisplayOptIn());
            Storage.setFlagWithValue(Keys.HIDE_CARD_BRAND_LOGO_ON_PROVISIONED_CARDS, response.isHideCardBrandLogoOnProvisionedCards());
            Storage.setFlagWithValue(Keys.SHOW_CARD_BRAND_LOGO_ON_CARDS, response.isShowCardBrandLogoOnCards());
            Storage.setFlagWithValue(Keys.ACTIVATE_HIDE_CARDS, response.isActivateHideCards());
        }
    }
}
