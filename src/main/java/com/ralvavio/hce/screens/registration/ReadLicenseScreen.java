/*
 * Shows a screen that lists license texts as expandable cards. init inflates the screen layout,
 * installs it as the main layout, and then starts one background task for each of the three
 * license keys. Each task fetches its text through Communication.getLicense off the UI thread.
 * When the returned text is non-empty, the task appends a titled card to the scroll container.
 * Each card carries a read-more toggle that switches the body between a fixed 135 density-pixel
 * height and its full height. back uses the supplied screen if there is one; otherwise it chooses
 * the next screen from the REGISTERED flag.
 */
package com.ralvavio.hce.screens.registration;

import android.os.AsyncTask;
import android.os.Build;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvavio.hce.R;
import com.ralvavio.hce.communication.Communication;
import com.ralvavio.hce.communication.objects.RetrieveLicenseResponse;
import com.ralvavio.hce.screens.Screen;
import com.ralvavio.hce.util.DeviceUtil;
import com.ralvavio.hce.util.Manager;
import com.ralvavio.hce.util.Storage;

/**
 * Screen for reading the license agreements
 */
public class ReadLicenseScreen extends Screen {
    private static final String TAG = ReadLicenseScreen.class.getSimpleName();

    /**
     * Each key is sent as the request parameter and is also returned as the task result, so
     * onPostExecute compares against these constants to choose the card title.
     */
    private static String COOKIE_POLICY = "COOKIE_POLICY";
    private static String PRIVACY_POLICY = "PRIVACY_POLICY";
    private static String TAC = "TAC";

    /**
     * Returned by hideMenu, so the menu is hidden while this is true; both constructors overwrite
     * the default.
     */
    private boolean registration = true;
    /**
     * Null when the one-argument constructor is used, which makes back fall through to the
     * REGISTERED flag check.
     */
    private Screen backScreen;
    private LayoutInflater inflater;
    private LinearLayout mainLayout;

    public ReadLicenseScreen(boolean registration) {
        this.registration = registration;
    }

    public ReadLicenseScreen(boolean registration, Screen backScreen) {
        this.registration = registration;
        this.backScreen = backScreen;
    }

    @Override
    public String title() {
        return Manager.getText(R.string.license_title);
    }

    @Override
    public boolean hideMenu() {
        return registration;
    }

    @Override
    public void init() {
        inflater = Manager.getInflater();

        // Inflated without a parent; the tasks later look up scroll_view_licenses inside it, so it
        // must be set before they are started below.
        mainLayout = (LinearLayout) inflater.inflate(R.layout.read_license_screen, null);

        Manager.setMainLayout(mainLayout);

        // The three tasks are independent. A request that returns null or empty text adds no card
        // and shows no message, and the other cards still appear.
        new GetLicenseOperation().execute(COOKIE_POLICY);
        new GetLicenseOperation().execute(PRIVACY_POLICY);
        new GetLicenseOperation().execute(TAC);

    }

    @Override
    public void destroy() {

    }

    @Override
    public void back() {
        // An explicit back screen wins. Without one, a registered user gets whatever screen
        // Manager.showAppropriateScreen picks, and anyone else is sent back with goBack(2).
        if (backScreen != null) {
            Manager.startScreen(backScreen);
        } else {
            if (Storage.getFlag("REGISTERED")) {
                Manager.showAppropriateScreen();
            } else {
                Manager.goBack(2);
            }
        }
    }

    @Override
    public void returnFromSync(boolean requestIsSuccessfull, int errorCode) {
        super.returnFromSync(requestIsSuccessfull, errorCode);
        // Runs after the base handling so the action bar is shown again once the sync result has
        // been processed.
        Manager.showActionBar();
    }

    /**
     * Background task fetching a license text and adding it as a card
     */
    private class GetLicenseOperation extends AsyncTask<String, Void, String> {

        /**
         * Set in doInBackground and read in onPostExecute; each task instance holds its own
         * response.
         */
        RetrieveLicenseResponse response;

        @Override
        protected String doInBackground(String... params) {

            Log.i(TAG, "Getting licenses");
            response = Communication.getLicense(params[0]);
            // Returns the key rather than the text, so onPostExecute can tell which license this
            // task fetched.
            return params[0];
        }

        @Override
        protected void onPostExecute(final String result) {
            Log.i(TAG, "Done testing something");

            // A one-element array lets the anonymous click listener flip the expanded state, which
            // a final boolean local could not do; it starts collapsed.
            final boolean[] fullScreen = new boolean[]{false};

            final LinearLayout licenseLayout = (LinearLayout) inflater.inflate(R.layout.read_license, null);
            // If license communication succeeded
            if (response.getText() != null && !response.getText().equals("")) {

                RelativeLayout card_relative_layout = (RelativeLayout) licenseLayout.findViewById(R.id.card_relative_layout);
                // Below API 21 the card gets the shadow drawable as its background; from API 21
                // on, the layout's own background is kept.
                if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP)
                    card_relative_layout.setBackgroundResource(R.drawable.shadow);


                TextView topic = (TextView) licenseLayout.findViewById(R.id.topic);
                // A key matching none of the three constants leaves the topic text as it is in the
                // layout.
                if (result.equals(COOKIE_POLICY))
                    topic.setText(Manager.getText(R.string.license_COOKIE_POLICY));
                else if (result.equals(PRIVACY_POLICY))
                    topic.setText(Manager.getText(R.string.license_PRIVACY_POLICY));
                else if (result.equals(TAC))
                    topic.setText(Manager.getText(R.string.license_TAC));


                final TextView breadView = (TextView) licenseLayout.findViewById(R.id.bread_view);

                // The license body is rendered as HTML markup.
                breadView.setText(Html.fromHtml(response.getText()));

                LinearLayout scrollViewLicenses = (LinearLayout) mainLayout.findViewById(R.id.scroll_view_licenses);
                scrollViewLicenses.addView(licenseLayout);

                LinearLayout read_more_listener = (LinearLayout) licenseLayout.findViewById(R.id.read_more_listener);
                read_more_listener.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TextView card_more_options_text_view = (TextView) licenseLayout.findViewById(R.id.card_more_options_text_view);
                        ViewGroup.LayoutParams params = breadView.getLayoutParams();


                        // The first tap expands, because the state starts false. Expanded sets
                        // wrap-content height and the active label; the next tap collapses back to
                        // 135 dp, converted to pixels by DeviceUtil.getDensityPixels.
                        if(fullScreen[0]){
                            params.height = DeviceUtil.getDensityPixels(135);
                            card_more_options_text_view.setText(Manager.getText(R.string.connect_read_more));

                        }else{
                            params.height = LinearLayout.LayoutParams.WRAP_CONTENT;

                            card_more_options_text_view.setText(Manager.getText(R.string.license_read_more_active));
                        }

                        fullScreen[0] = !fullScreen[0];

                        // Setting the params object back on the view is what makes the new height
                        // take effect.
                        breadView.setLayoutParams(params);
                    }
                });
            }
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected void onProgressUpdate(Void... values) {

        }
    }
}
