/*
 * Shows FAQ help text fetched from the server. init inflates the layout, shows a loading indicator
 * and starts an AsyncTask that requests the "WALLET_FAQ" text in the background through
 * Communication.getLicense. When it finishes, on the UI thread, non-empty text is rendered as HTML
 * along with a version label. Otherwise an ErrorMessageScreen opens with the server status code,
 * or 0 when no status is known.
 */
package com.ralvavio.hce.screens.settings;

import android.os.AsyncTask;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvavio.hce.R;
import com.ralvavio.hce.communication.Communication;
import com.ralvavio.hce.communication.objects.RetrieveLicenseResponse;
import com.ralvavio.hce.screens.Screen;
import com.ralvavio.hce.screens.other.ErrorMessageScreen;
import com.ralvavio.hce.util.Manager;

public class HelpScreen extends Screen {

    private static final String TAG = HelpScreen.class.getSimpleName();
    private Screen backScreen = null;
    private LinearLayout mainLayout;
    private TextView information = null;
    private LayoutInflater inflater;

    @Override
    public String title() {
        return Manager.getText(R.string.menu_help);
    }

    @Override
    public void init() {
        inflater = Manager.getInflater();
        mainLayout = (LinearLayout) inflater.inflate(R.layout.help_screen, null);
        Manager.setMainLayout(mainLayout);
        Manager.getActivity().showActionBar();

        Manager.showLoading();
        // The loading indicator is hidden only when text arrives; on failure the error screen
        // replaces this one.
        new GetRichTextOperation().execute("WALLET_FAQ");

    }

    @Override
    public void back() {
        Manager.showAppropriateScreen();
    }

    @Override
    public void returnFromSync(boolean requestIsSuccessfull, int statusCodeFromServer) {
        super.returnFromSync(requestIsSuccessfull, statusCodeFromServer);
        // After the base handling, the action bar is shown again.
        Manager.showActionBar();
    }

    /****************************************************
     *                   Operations
     ****************************************************/

    /**
     * ASync operation to get Rich Text FAQ
     */
    private class GetRichTextOperation extends AsyncTask<String, Void, String> {

        /**
         * Set in doInBackground and read in onPostExecute; AsyncTask makes the background write
         * visible to the UI-thread read.
         */
        RetrieveLicenseResponse response;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {
            Log.i(TAG, "Getting licenses");

            response = Communication.getLicense(params[0]);

            return params[0];
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }

        @Override
        protected void onPostExecute(String mapNumber) {
            // A null response, null text and empty text all count as failure.
            if (response != null && response.getText() != null && !response.getText().equals("")) {
                Manager.hideLoading();

                information = (TextView) mainLayout.findViewById(R.id.help_text);
                information.setText(Html.fromHtml(response.getText()));

                TextView versionText = (TextView) mainLayout.findViewById(R.id.version_text);
                versionText.setText("Version 2.2.27");

            } else {
                // error
                Manager.startScreen(new ErrorMessageScreen(Manager.getFirstScreen(), (response != null && response.getStatusCodeFromServer() != null ? response.getStatusCodeFromServer().intValue() : 0)));
            }
        }
    }

    /****************************************************
     *                  Operations end
     ****************************************************/
}
