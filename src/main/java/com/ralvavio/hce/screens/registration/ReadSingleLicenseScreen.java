/*
 * Shows the terms and conditions on their own, together with an accept button. init installs the
 * layout, shows the action bar without icons and a loading indicator, and wires accept to set
 * NEW_SIGN_IN_PROGRESS and start an AuthenticateScreen. It also starts one background task that
 * fetches the TAC text. When the text is non-empty, the task fills the topic and body and hides
 * the loading indicator. If no text comes back, the indicator stays up.
 */
package com.ralvavio.hce.screens.registration;

import android.os.AsyncTask;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvavio.hce.R;
import com.ralvavio.hce.communication.Communication;
import com.ralvavio.hce.communication.objects.RetrieveLicenseResponse;
import com.ralvavio.hce.screens.Screen;
import com.ralvavio.hce.util.Manager;
import com.ralvavio.hce.util.Storage;

public class ReadSingleLicenseScreen extends Screen {

    private Screen backScreen;

    private LayoutInflater inflater;
    private RelativeLayout mainLayout;

    private static final String TAG = ReadSingleLicenseScreen.class.getSimpleName();

    private static String TAC = "TAC";

    public ReadSingleLicenseScreen(Screen backScreen) {
        super();
        this.backScreen = backScreen;
    }

    @Override
    public String title() {
        return Manager.getText(R.string.license_title);
    }



    @Override
    public void init() {
        inflater = Manager.getInflater();
        mainLayout = (RelativeLayout) inflater.inflate(R.layout.read_single_license_screen, null);
        Manager.setMainLayout(mainLayout);

        Manager.showActionBarWithoutIcons();

        Manager.showLoading();

        Button accept = (Button) mainLayout.findViewById(R.id.accept_button);
        accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The flag is stored before the next screen starts, so it is already set when that
                // screen runs.
                Storage.setFlag("NEW_SIGN_IN_PROGRESS");

                Manager.startScreen(new AuthenticateScreen("SIGN", true, true));
            }
        });

        // The accept button is wired before this fetch, so it responds even while the text is
        // still loading.
        new GetLicenseOperation().execute(TAC);

    }

    /**
     * Background task fetching the terms and conditions text
     */
    private class GetLicenseOperation extends AsyncTask<String, Void, String> {

        RetrieveLicenseResponse response;

        @Override
        protected String doInBackground(String... params) {

            Log.i(TAG, "Getting licenses");
            // Runs off the UI thread; the result is kept in the field for onPostExecute.
            response = Communication.getLicense(params[0]);
            return params[0];
        }

        @Override
        protected void onPostExecute(final String result) {
            Log.i(TAG, "Done testing something");

            // If license communication succeeded
            if (response.getText() != null && !response.getText().equals("")) {

                // The topic is always the TAC title here, whatever key the task returned.
                TextView topic = (TextView) mainLayout.findViewById(R.id.topic);
                topic.setText(Manager.getText(R.string.license_TAC));

                final TextView breadView = (TextView) mainLayout.findViewById(R.id.bread_view);

                // The response is rendered as HTML markup.
                breadView.setText(Html.fromHtml(response.getText()));


                // This is the only place the loading indicator shown in init is hidden.
                Manager.hideLoading();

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
