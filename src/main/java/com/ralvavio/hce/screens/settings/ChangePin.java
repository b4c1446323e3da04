/*
 * Lets the user enter a new PIN of at least four characters on the numeric keyboard and sends it
 * to the server after a signing step. savePINCode starts GetCertOperation to fetch a certificate.
 * createChangePinRequest uses that certificate to derive a key, builds a RequestMobilePin and
 * starts a SignRequestOperation on the SHA-256 of its JSON. The signing reference is only picked
 * up in resume, which starts ChangePinOperation with it, so the flow depends on the screen
 * resuming after signing. The PIN value, certificate response, request and sign operation are
 * fields shared across these steps, and when the skinning flag disables PIN change a plain message
 * screen is shown instead.
 */
package com.ralvavio.hce.screens.settings;

import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sylatix.mcbp.api.RegistrationRequestParameters;
import com.ralvavio.hce.R;
import com.ralvavio.hce.async_tasks.SignRequestOperation;
import com.ralvavio.hce.communication.Communication;
import com.ralvavio.hce.communication.CommunicationHelper;
import com.ralvavio.hce.communication.JsonResponse;
import com.ralvavio.hce.communication.objects.RequestMobilePin;
import com.ralvavio.hce.communication.objects.RetrieveConfigurationPkCertResponseWs;
import com.ralvavio.hce.communication.security.SecurityGenerator;
import com.ralvavio.hce.screens.Screen;
import com.ralvavio.hce.screens.other.ErrorMessageScreen;
import com.ralvavio.hce.util.CardUtil;
import com.ralvavio.hce.util.DeviceUtil;
import com.ralvavio.hce.util.Manager;
import com.ralvavio.hce.util.NumKeyboard;
import com.ralvavio.hce.util.Skinning;

/**
 * Change the Pin in this screen.
 */
public class ChangePin extends Screen {

    private static final String TAG = ChangePin.class.getSimpleName();
    private RelativeLayout mainLayout;
    private LayoutInflater inflater;
    /**
     * Set by savePINCode only once the length check passes, and read later by
     * createChangePinRequest.
     */
    private String value = "";
    private SignRequestOperation signOperation;
    /**
     * Filled on the background thread by GetCertOperation, then read in its onPostExecute and in
     * createChangePinRequest.
     */
    private RetrieveConfigurationPkCertResponseWs responsePkCert;
    /**
     * Built before signing and sent unchanged by ChangePinOperation once the signing reference
     * arrives, so the object sent is the one whose JSON was hashed.
     */
    private RequestMobilePin changePinRequest;
    @Override
    public String title() {
        return Manager.getText(R.string.change_pin_title);
    }

    @Override
    public void init() {
        inflater = Manager.getInflater();

        // When the skinning flag is set, the screen shows only the disabled message and none of
        // the listeners below are created.
        if (!Skinning.value(R.string.skinning_disable_change_pin)) {
            mainLayout = (RelativeLayout) inflater.inflate(R.layout.change_pin, null);

            final EditText pinInputNew = (EditText) mainLayout.findViewById(R.id.pin_input);
            pinInputNew.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping the field binds the shared keyboard to it again with the same
                    // arguments as at start, and lifts the content above the keyboard.
                    NumKeyboard.setUp(pinInputNew, 8, false);
                    setMarginBottom(true);
                }
            });

            NumKeyboard.setUp(pinInputNew, 8, false);
            NumKeyboard.show();
            setMarginBottom(true);

            // Shows the hint only while the field is empty, e.g. deleting the last digit brings it
            // back.
            pinInputNew.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    TextView enterPinNewtHint = (TextView) mainLayout.findViewById(R.id.enter_pin_text);
                    if (s.length() == 0) {
                        enterPinNewtHint.setVisibility(View.VISIBLE);
                    } else {
                        enterPinNewtHint.setVisibility(View.INVISIBLE);
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

            Button connectButton = (Button) mainLayout.findViewById(R.id.connect_button);
            connectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the field again instead of using the value field, which savePINCode
                    // updates only after the length check.
                    EditText pinInputNew = (EditText) mainLayout.findViewById(R.id.pin_input);
                    String value = pinInputNew.getText().toString();
                    savePINCode(value);
                    NumKeyboard.hide();
                    setMarginBottom(false);
                }
            });

            TextView forgotPinCodeTextView = (TextView) mainLayout.findViewById(R.id.forgot_pin_code_text_view);
            forgotPinCodeTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Manager.showDialog(Manager.getText(com.ralvavio.hce.R.string.change_pin_forgotten_pin_dialog));
                }
            });

            Manager.setMainLayout(mainLayout, Integer.valueOf(3));
        } else {
            disablePinScreen();
        }
    }

    private void disablePinScreen() {
        mainLayout = (RelativeLayout) inflater.inflate(R.layout.simple_message_screen, null);
        Manager.setMainLayout(mainLayout);
        Manager.getActivity().showActionBar();
        TextView information = (TextView) mainLayout.findViewById(R.id.message);
        information.setText(Manager.getText(R.string.change_pin_disabled));
    }

    /**
     * Adds a bottom margin, 270 converted by DeviceUtil.getDensityPixels, while the keyboard is
     * shown and removes it when the keyboard hides; callers pair true with showing the keyboard
     * and false with hiding it.
     */
    private void setMarginBottom(boolean setMargin) {
        ScrollView scrollView = (ScrollView) mainLayout.findViewById(R.id.scroll_view_change_pin);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) scrollView.getLayoutParams();

        if (setMargin) {
            layoutParams.bottomMargin = DeviceUtil.getDensityPixels(270);
            layoutParams.setMargins(0, 0, 0, layoutParams.bottomMargin);
        } else {
            layoutParams.bottomMargin = 0;
            layoutParams.setMargins(0, 0, 0, 0);
        }
        scrollView.setLayoutParams(layoutParams);
    }

    private void savePINCode(String value) {
        NumKeyboard.clear();
        // Shorter entries get a dialog, e.g. "123" is refused while "1234" starts the certificate
        // fetch.
        if (value.length() >= 4) {
            Manager.showLoading();
            this.value = value;
            GetCertOperation certOperation = new GetCertOperation();
            certOperation.execute("");
        } else {
            Log.i(TAG, "Pin is not long enough");
            Manager.showDialog(Manager.getText(R.string.create_pin_length));
        }
    }

    private void createChangePinRequest()
    {
        // The key derived from the certificate and the PIN is sent as hex next to the PIN, and
        // only the SHA-256 of the request's JSON is passed to the sign operation.
        RegistrationRequestParameters registrationRequestParameters =
                DeviceUtil.createRegisterParams(responsePkCert.getCertificateData(), value);
        changePinRequest = new RequestMobilePin(value, registrationRequestParameters.getRandomGeneratedKey().toHexString());
        String gsonString = new Gson().toJson(changePinRequest);
        Log.i(TAG, "Json of changePinRequest created");
        signOperation = new SignRequestOperation(SecurityGenerator.getSHA256(gsonString));
        signOperation.execute();
    }

    private void showMessageWrongResponse(JsonResponse response)
    {
        // Stays 0 when there is no response or no status, so CommunicationHelper still receives a
        // code to map to a message.
        int statusCode = 0;

        if (null != response && null != response.getStatusCodeFromServer()) {
            statusCode = response.getStatusCodeFromServer();
        }

        final String message = CommunicationHelper.getMessageFromStatusCode(statusCode);
        Manager.showToast(message);
    }

    @Override
    public void back() {
        // If the keyboard is open, back only closes it; a second press leaves the screen.
        RelativeLayout keyBoard = (RelativeLayout) Manager.getActivity().findViewById(R.id.keyboard);
        if (keyBoard.getVisibility() == View.VISIBLE) {
            NumKeyboard.hide();
            setMarginBottom(false);
        } else {
            Manager.showAppropriateScreen();
        }
    }

    @Override
    public void destroy() {
        NumKeyboard.hide();
    }

    @Override
    public void doneFromNumKey(String value) {
        Log.i(TAG, "value entered");
        setMarginBottom(false);
        savePINCode(value);
    }

    @Override
    public void resume() {
        // Any open keyboard is closed on resume, whether or not a change request follows.
        RelativeLayout keyBoard = (RelativeLayout) Manager.getActivity().findViewById(R.id.keyboard);
        if (keyBoard.getVisibility() == View.VISIBLE) {
            NumKeyboard.hide();
            setMarginBottom(false);
        }
        if (!Skinning.value(R.string.skinning_disable_change_pin)) {
            Log.i(TAG, "Resume got called, time to go to next screen");
            // A non-empty reference from the sign operation means signing has produced a result,
            // and the change request is sent; without a sign operation or a reference, resume does
            // nothing more.
            if (signOperation != null && signOperation.getBankIdReference() != null  && !signOperation.getBankIdReference().equals(""))
            {
                new ChangePinOperation().execute(signOperation.getBankIdReference());
            } else {
                Log.i(TAG, "Did not have a bankId reference");
            }
        }
    }

    private class GetCertOperation extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            // The action bar stays hidden through the flow and is shown again on certificate
            // failure or when ChangePinOperation finishes.
            Manager.hideActionBar();
        }

        @Override
        protected String doInBackground(String... arg0) {
            Log.i(TAG, "Retrieve certificate");
            responsePkCert = Communication.retrieveConfigurationPkCertResponseWs();
            Log.i(TAG, "Got this response from get cert : " + String.valueOf(responsePkCert));
            return "";
        }

        @Override
        protected void onPostExecute(String responseCode) {

            if (responsePkCert != null
                    && responsePkCert.getCertificateData() != null) {
                createChangePinRequest();
            } else {
                Manager.showActionBar();
                // A null screen is passed to the error screen, and the status code falls back to 0
                // when no status came back.
                Manager.startScreen(new ErrorMessageScreen(
                        null,
                        (responsePkCert == null || responsePkCert
                                .getStatusCodeFromServer() == null ? 0
                                : responsePkCert.getStatusCodeFromServer())));
            }
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }
    }

    private class ChangePinOperation extends AsyncTask<String, Void, String>
    {
        JsonResponse response = null;

        @Override
        protected void onPreExecute()
        {
        }

        @Override
        protected String doInBackground(String... params)
        {
            // params[0] is the signing reference passed in by resume.
            response = Communication.changePin(changePinRequest, params[0]);
            Log.i(TAG, "Send change pin request");
            return null;
        }

        @Override
        protected void onProgressUpdate(Void ... values)
        {
        }

        @Override
        protected void onPostExecute(String result)
        {
            Manager.hideLoading();
            Manager.showActionBar();
            if(response.isSuccessfull())
            {
                // Clearing the reference and dropping the operation stops a later resume from
                // sending the same request again.
                signOperation.setBankIdReference(null);
                signOperation = null;
                Log.i(TAG, Manager.getText(R.string.change_pin_success));
                Manager.showDialog(Manager.getText(R.string.change_pin_success));
                EditText pinInputNew = (EditText) mainLayout.findViewById(R.id.pin_input);
                pinInputNew.setText("");
                CardUtil.getCardsFromServer(null,false,null,false);
            }
            else
            {
                // signOperation keeps its reference here, so the next resume sends the request
                // again.
                showMessageWrongResponse(response);
            }
        }
    }
}
