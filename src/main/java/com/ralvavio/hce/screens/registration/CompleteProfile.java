/*
 * Shows a registration screen that asks the user for the profile details the server reported as
 * missing (names, email, phone with country code, policy acceptance, marketing opt-in) and submits
 * them. init inflates the layout and either sets it up at once or first loads the stored user and
 * a country spinner in background tasks, then setUpTheScreen reveals the requested inputs,
 * pre-fills them and wires the listeners. On save, donePressed validates, sendInformation fills
 * the shared request object and SendCompleteProfileOperation posts it. Depending on the reply, the
 * screen moves on to signing, PIN setup, finished registration or an error screen. The goingBack
 * flag, set before most navigations, tells destroy whether to restore the action bar and menu.
 */
package com.ralvavio.hce.screens.registration;

import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.ralvavio.hce.CustomFrameLayout;
import com.ralvavio.hce.R;
import com.ralvavio.hce.adapters.CustomSpinnerAdapter;
import com.ralvavio.hce.async_tasks.CreateSpinnerForPhone;
import com.ralvavio.hce.async_tasks.response_listeners.CreateSpinnerListener;
import com.ralvavio.hce.communication.Communication;
import com.ralvavio.hce.communication.CommunicationHelper;
import com.ralvavio.hce.communication.JsonResponse;
import com.ralvavio.hce.communication.objects.CompleteProfileRequest;
import com.ralvavio.hce.communication.objects.ResponseVerifyLoginOrRegister;
import com.ralvavio.hce.communication.objects.RetrieveUserResponse;
import com.ralvavio.hce.screens.Screen;
import com.ralvavio.hce.screens.other.ErrorMessageScreen;
import com.ralvavio.hce.util.CardUtil;
import com.ralvavio.hce.util.Configuration;
import com.ralvavio.hce.util.Manager;
import com.ralvavio.hce.util.ProfilePhoneNumberHelper;
import com.ralvavio.hce.util.Storage;
import com.ralvavio.hce.vo.WalletUser;

public class CompleteProfile extends Screen implements CreateSpinnerListener {
    private static final String TAG = CompleteProfile.class.getSimpleName();
    /**
     * Compared as a string with a skinning resource text, so only a resource value of exactly
     * "true" turns on the path that loads and pre-fills user data.
     */
    private static String SHOW_USER_DATA = "true";
    /**
     * Accepts one or more letters from any script, plus space, dot, apostrophe and hyphen:
     * "Anne-Marie O'Neil" matches, while "John2" or an empty string does not.
     */
    public static String REGEX_WITHOUT_NUMBERS_AND_SPECIAL_CHARACTERS = "^[\\p{L} .'-]+$";
    /**
     * A single instance is reused for every save attempt, so a field set by an earlier press keeps
     * its value unless a later pass overwrites it.
     */
    private CompleteProfileRequest completeProfileRequest = new CompleteProfileRequest();
    /**
     * Holds the server's list of missing inputs; setUpTheScreen, sendInformation and the submit
     * result handler all walk this list by its string keys.
     */
    private ResponseVerifyLoginOrRegister responseVerifyLoginOrRegister;
    private CustomFrameLayout mainLayout;
    private LayoutInflater inflater;
    private Button saveButton;
    private boolean goingBack = false;
    /**
     * Stays null until SendGetUserOperation loads a user or the read-more link builds one; a
     * non-null value switches on pre-fill, change highlighting, disabling of provisioned names and
     * sending every field.
     */
    private WalletUser walletUser = null;
    private Spinner spCompleteProfileCountries;
    private EditText lastNameView, firstNameView, emailView, phoneNumberView;
    private CheckBox licenceCheckBox, optInCheckBox;
    private AsyncTask atCreateSpinner;
    /**
     * Created only in onCreateSpinnerFinish; while it is null, validateInput fails and donePressed
     * shows the phone error.
     */
    private ProfilePhoneNumberHelper profilePhoneNumberHelper;

    /**
     * The response is needed by setUpTheScreen and sendInformation, which read its missing-info
     * list without a null check.
     */
    public CompleteProfile(ResponseVerifyLoginOrRegister responseVerifyLoginOrRegister) {
        this.responseVerifyLoginOrRegister = responseVerifyLoginOrRegister;
    }

    public CompleteProfile() {
        //DO nothing
    }

    @Override
    public void init() {
        //Check if we have to show the user data or no.
        if (Manager.getText(R.string.skinning_show_user_data_on_complete_profile_screen).equals(SHOW_USER_DATA)) {
            Manager.showLoading();
            setupViews();
            // executeOnExecutor runs the spinner task on the thread pool, so it does not queue
            // behind the user fetch below, which uses the default serial execute. The task is kept
            // so destroy can cancel it.
            atCreateSpinner = new CreateSpinnerForPhone(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
            // setUpTheScreen is not called here; SendGetUserOperation.onPostExecute calls it after
            // the user request ends, whether the request succeeded or not.
            new SendGetUserOperation().execute("");
        } else {
            setupViews();
            setUpTheScreen();
        }
    }

    private void setUpTheScreen() {
        //Make sure the registered flag is cleared.
        Storage.clearFlag("REGISTERED");

        disableEditTextIfItsNeeded();
        addTextChangeListeners();

        // With nothing missing and no loaded user, only the save button is wired: no inputs are
        // made visible and no licence, opt-in or close handlers are set.
        if (responseVerifyLoginOrRegister.getMissingInfo().size() == 0 && walletUser == null) {
            saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    donePressed();
                }
            });
        } else {
            // Each key from the server reveals its input. All four policy keys show the same
            // licence row and read-more text, so one checkbox covers every policy the server asks
            // for.
            for (int i = 0; i < responseVerifyLoginOrRegister.getMissingInfo().size(); i++) {
                String inputKey = responseVerifyLoginOrRegister.getMissingInfo().get(i).toString();
                Log.i(TAG, "Input required for : " + inputKey);
                if (inputKey.equals("FIRST_NAME")) {
                    firstNameView.setVisibility(View.VISIBLE);
                } else if (inputKey.equals("LAST_NAME")) {
                    lastNameView.setVisibility(View.VISIBLE);
                } else if (inputKey.equals("EMAIL")) {
                    emailView.setVisibility(View.VISIBLE);
                } else if (inputKey.equals("PHONENR")) {
                    phoneNumberView.setVisibility(View.VISIBLE);
                } else if (inputKey.equals("NEED_COOKIE_POLICY")) {
                    RelativeLayout cookie = (RelativeLayout) mainLayout.findViewById(R.id.licence_relative_layout);
                    cookie.setVisibility(View.VISIBLE);
                    TextView licenseTextView = (TextView) mainLayout.findViewById(R.id.read_more_text_view);
                    licenseTextView.setVisibility(View.VISIBLE);
                } else if (inputKey.equals("ACCEPT_POLICY")) {
                    RelativeLayout policy = (RelativeLayout) mainLayout.findViewById(R.id.licence_relative_layout);
                    policy.setVisibility(View.VISIBLE);
                    TextView licenseTextView = (TextView) mainLayout.findViewById(R.id.read_more_text_view);
                    licenseTextView.setVisibility(View.VISIBLE);
                } else if (inputKey.equals("NEED_PRIVACY_POLICY")) {
                    RelativeLayout privacyPolicy = (RelativeLayout) mainLayout.findViewById(R.id.licence_relative_layout);
                    privacyPolicy.setVisibility(View.VISIBLE);
                    TextView licenseTextView = (TextView) mainLayout.findViewById(R.id.read_more_text_view);
                    licenseTextView.setVisibility(View.VISIBLE);
                } else if (inputKey.equals("NEED_SIGN")) {
                    RelativeLayout privacyPolicy = (RelativeLayout) mainLayout.findViewById(R.id.licence_relative_layout);
                    privacyPolicy.setVisibility(View.VISIBLE);
                    TextView licenseTextView = (TextView) mainLayout.findViewById(R.id.read_more_text_view);
                    licenseTextView.setVisibility(View.VISIBLE);
                }
            }

            TextView termsTextView = (TextView) mainLayout.findViewById(R.id.connect_with_mobileBID);
            termsTextView.setPaintFlags(termsTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            termsTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View return_home) {
                    Manager.showActionBar();
                    Manager.startScreen(new ReadLicenseScreen(true));
                }
            });
            saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    donePressed();
                }
            });

            //Add the user data on the edit texts
            if (walletUser != null) {
                if (walletUser.getFirstName() != null) {
                    firstNameView.setText(walletUser.getFirstName());
                }
                if (walletUser.getLastName() != null) {
                    lastNameView.setText(walletUser.getLastName());
                }
                if (walletUser.getEmail() != null) {
                    emailView.setVisibility(View.VISIBLE);
                    emailView.setText(walletUser.getEmail());
                }
                if (walletUser.getPhoneNr() != null) {
                    phoneNumberView.setVisibility(View.VISIBLE);
                }

                // The opt-in box is pre-checked only when the configuration shows opt-in; a null
                // opt-in value leaves the box as it was.
                if (Configuration.retrieveConfigurationResponseWs.isDisplayOptIn()) {
                    if (walletUser.getOptIn() != null) {
                        optInCheckBox.setChecked(walletUser.getOptIn());
                    }
                }
            }

            //Check box licence
            CheckBox licenceCheckBoxTerms = (CheckBox) mainLayout.findViewById(R.id.licence_check_box);
            // Looks up the licence checkbox by the same id that setupViews used for
            // licenceCheckBox and keeps licenceCheckBox in step with each change.
            licenceCheckBoxTerms.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                    licenceCheckBox.setChecked(checked);
                }
            });

            //Read more text view
            TextView licenseTextView = (TextView) mainLayout.findViewById(R.id.read_more_text_view);
            // Captured so the anonymous listener can pass this screen instance to
            // ReadLicenseScreen.
            final CompleteProfile profile = this;
            licenseTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View return_home) {
                    // Copies the current form values and checkbox states into walletUser before
                    // leaving, so the typed data is kept while the licence text is shown. If no
                    // user was loaded, creating one here makes every walletUser != null branch
                    // apply on any later setup of this instance.
                    if (walletUser == null) {
                        walletUser = new WalletUser();
                    }
                    walletUser.setFirstName(firstNameView.getText().toString());
                    walletUser.setLastName(lastNameView.getText().toString());
                    walletUser.setEmail(emailView.getText().toString());
                    walletUser.setPhoneNr(phoneNumberView.getText().toString());
                    walletUser.setOptIn(optInCheckBox.isChecked());
                    walletUser.setAcceptedPolicies(licenceCheckBox.isChecked());
                    Manager.startScreen(new ReadLicenseScreen(true, profile));
                }
            });

            // When a text field gains focus, the cursor moves to the end of its text. The checkbox
            // gets the same listener, but the instanceof check makes it do nothing there.
            View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus && v instanceof EditText) {
                        EditText editText = (EditText) v;
                        editText.setSelection(editText.getText().length());
                    }
                }
            };
            firstNameView.setOnFocusChangeListener(onFocusChangeListener);
            lastNameView.setOnFocusChangeListener(onFocusChangeListener);
            emailView.setOnFocusChangeListener(onFocusChangeListener);
            phoneNumberView.setOnFocusChangeListener(onFocusChangeListener);
            licenceCheckBox.setOnFocusChangeListener(onFocusChangeListener);

            //The close icon (top right corner)
            ImageView closeImageView = (ImageView) mainLayout.findViewById(R.id.close_icon_image_view);
            closeImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View return_home) {
                    // Set before navigating so destroy skips showing the action bar and menu on
                    // the way back to the start screen.
                    goingBack = true;
                    StartScreen startScreen = new StartScreen();
                    Manager.startScreen(startScreen, Integer.valueOf(4));
                }
            });

            //Hide or not the optIn field
            RelativeLayout optInRelativeLayout = (RelativeLayout) mainLayout.findViewById(R.id.opt_in_relative_layout);
            // When opt-in is hidden by configuration, sendInformation also sends false instead of
            // reading the checkbox.
            if (Configuration.retrieveConfigurationResponseWs.isDisplayOptIn()) {
                optInRelativeLayout.setVisibility(View.VISIBLE);
                if (walletUser != null) {
                    if (walletUser.getOptIn() != null) {
                        optInCheckBox.setChecked(walletUser.getOptIn());
                    }
                }

                TextView optInTextView = (TextView) mainLayout.findViewById(R.id.opt_in_text_view);
                // Tapping the label toggles the checkbox, so the whole text acts as a hit area for
                // it.
                optInTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View return_home) {
                        optInCheckBox.setChecked(!optInCheckBox.isChecked());
                    }
                });
            } else {
                optInRelativeLayout.setVisibility(View.GONE);
            }
        }
    }

    private void addTextChangeListeners() {
        // Listeners are attached only when a user was loaded, since they compare the text with
        // that user's stored values.
        if (walletUser != null) {
            addTextChangeListener(firstNameView, walletUser.getFirstName());
            addTextChangeListener(lastNameView, walletUser.getLastName());
            addTextChangeListener(emailView, walletUser.getEmail());
            addTextChangeListener(phoneNumberView, walletUser.getPhoneNr());
        }
    }

    private void addTextChangeListener(final EditText editText, final String walletProperty) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each change compares the whole text with the value captured when the listener
                // was attached. With a stored first name "Ana", typing "Anab" gives the first
                // colour, and deleting back to "Ana" restores the second.
                if (!s.toString().equals(walletProperty)) {
                    editText.setTextColor(Color.parseColor("#ff3385"));
                } else {
                    editText.setTextColor(Color.parseColor("#444849"));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void setupViews() {
        inflater = Manager.getInflater();
        // Inflated with a null parent; Manager.setMainLayout below is what puts the layout on
        // screen.
        mainLayout = (CustomFrameLayout) inflater.inflate(R.layout.complete_profile, null);

        lastNameView = (EditText) mainLayout.findViewById(R.id.last_name);
        firstNameView = (EditText) mainLayout.findViewById(R.id.name);
        spCompleteProfileCountries = (Spinner) mainLayout.findViewById(R.id.spCompleteProfileCountries);
        emailView = (EditText) mainLayout.findViewById(R.id.email);
        phoneNumberView = (EditText) mainLayout.findViewById(R.id.phone_nr);
        licenceCheckBox = (CheckBox) mainLayout.findViewById(R.id.licence_check_box);
        optInCheckBox = (CheckBox) mainLayout.findViewById(R.id.opt_in_check_box);
        saveButton = (Button) mainLayout.findViewById(R.id.save);

        // Every field below must be found before setUpTheScreen or the background task callbacks
        // use them.
        Manager.setMainLayout(mainLayout, Integer.valueOf(1));
        Manager.hideActionBar();
    }

    private void disableEditTextIfItsNeeded() {
        //Disable the first name and last name if they are provisioned
        if (walletUser != null) {
            if (walletUser.isFirstnameProvisioned()) {
                disableEditText(firstNameView);
            }
            if (walletUser.isLastnameProvisioned()) {
                disableEditText(lastNameView);
            }
        }
    }

    private void disableEditText(EditText view) {
        // Disabled and made non-focusable together so that provisioned names cannot be edited or
        // reached by focus.
        view.setEnabled(false);
        view.setFocusable(false);
    }

    private void donePressed() {
        // Both checks are required before anything is sent. The loading indicator shown here is
        // not hidden in this class when the submit finishes; the next screen takes over.
        if (validateInput() && validateLicensePolicy()) {
            Manager.hideVirtualKeyboard();
            Manager.showLoading();
            sendInformation();
        } else {
            // Error toasts are chosen separately. An unchecked licence gives its own toast, and
            // then a phone that passes the helper check gives the generic input toast while any
            // other phone gives the phone toast. A fully valid form with an unchecked licence
            // therefore shows both the licence toast and the input toast.
            if (!validateLicensePolicy()) {
                showErrorForLicense();
            }
            if (profilePhoneNumberHelper != null && profilePhoneNumberHelper.isPhoneValid()) {
                showErrorForInput();
            } else {
                showErrorForPhone();
            }
        }
    }

    private void showErrorForPhone() {
        Manager.showToast(Manager.getText(R.string.error_message_bad_phonenr));
    }

    private void sendInformation() {
        // First copies only the values the server asked for, each keyed by its missing-info
        // string.
        for (int i = 0; i < responseVerifyLoginOrRegister.getMissingInfo().size(); i++) {
            String inputKey = responseVerifyLoginOrRegister.getMissingInfo().get(i).toString();
            if (inputKey.equals("EMAIL")) {
                Log.i(TAG, "Sending " + emailView.getText().toString());
                completeProfileRequest.setEmail(emailView.getText().toString());
            } else if (inputKey.equals("PHONENR")) {
                Log.i(TAG, "Sending " + phoneNumberView.getText().toString());
                completeProfileRequest.setPhoneNr(phoneNumberView.getText().toString());
            } else if (inputKey.equals("NEED_COOKIE_POLICY")) {
                CheckBox cookiePolicy = (CheckBox) mainLayout.findViewById(R.id.licence_check_box);
                Log.i(TAG, "Sending NEED_COOKIE_POLICY " + cookiePolicy.isChecked());
                // The cookie and privacy acceptance flags are sent as true here, and only the
                // checkbox state is logged. ACCEPT_POLICY sends the checkbox state itself, which
                // validateLicensePolicy has already required to be checked.
                completeProfileRequest.setAcceptsCookiePolicy(true);
            } else if (inputKey.equals("ACCEPT_POLICY")) {
                CheckBox policy = (CheckBox) mainLayout.findViewById(R.id.licence_check_box);
                Log.i(TAG, "Sending ACCEPT_POLICY " + policy.isChecked());
                completeProfileRequest.setAcceptsPolicy(policy.isChecked());
            } else if (inputKey.equals("NEED_PRIVACY_POLICY")) {
                CheckBox privacyPolicy = (CheckBox) mainLayout.findViewById(R.id.licence_check_box);
                Log.i(TAG, "Sending NEED_PRIVACY_POLICY " + privacyPolicy.isChecked());
                completeProfileRequest.setAcceptsPrivacyPolicy(true);
            } else if (inputKey.equals("NEED_SIGN")) {
                CheckBox privacyPolicy = (CheckBox) mainLayout.findViewById(R.id.licence_check_box);
                Log.i(TAG, "Sending NEED_PRIVACY_POLICY " + privacyPolicy.isChecked());
                completeProfileRequest.setAcceptsPrivacyPolicy(true);
            } else if (inputKey.equals("FIRST_NAME")) {
                Log.i(TAG, "Sending " + firstNameView.getText().toString());
                completeProfileRequest.setFirstName(firstNameView.getText().toString());
            } else if (inputKey.equals("LAST_NAME")) {
                Log.i(TAG, "Sending " + lastNameView.getText().toString());
                completeProfileRequest.setLastName(lastNameView.getText().toString());
            }
        }
        //Set the data to the object, for opt in
        if (Configuration.retrieveConfigurationResponseWs.isDisplayOptIn()) {
            //If it s displayed , we send the value from the checkbox.
            completeProfileRequest.setOptIn(optInCheckBox.isChecked());
        } else {
            //If is not displayed from configuration WS, we send false as default value.
            completeProfileRequest.setOptIn(false);
        }
        //If the user is present, we send all the fields.
        if (walletUser != null) {
            Log.i(TAG, "Sending " + emailView.getText().toString());
            completeProfileRequest.setEmail(emailView.getText().toString());
            Log.i(TAG, "Sending " + phoneNumberView.getText().toString());
            completeProfileRequest.setPhoneNr(profilePhoneNumberHelper.getPhoneWithCountryCode());
            Log.i(TAG, "Sending " + firstNameView.getText().toString());
            completeProfileRequest.setFirstName(firstNameView.getText().toString());
            Log.i(TAG, "Sending " + lastNameView.getText().toString());
            completeProfileRequest.setLastName(lastNameView.getText().toString());
        }

        // The network call runs off the main thread, and the result handler navigates from the
        // main thread.
        new SendCompleteProfileOperation().execute("");
    }

    private void showErrorForInput() {
        Log.i(TAG, "Something wrong.");
        Manager.showToast(Manager.getText(R.string.error_shippingaddress_incorrect_values));
    }

    private void showErrorForLicense() {
        Log.i(TAG, "Something wrong.");
        Manager.showToast(Manager.getText(R.string.user_needs_to_sign_license));
    }

    private boolean validateInput() {
        // Input passes only when the email has more than two characters (for example "a@b"), the
        // phone helper exists and accepts the number, and both names are non-empty and match the
        // letters-only pattern.
        EditText editView = emailView;
        String email = editView.getText().toString();
        // Requiring profilePhoneNumberHelper != null means saving cannot succeed until the country
        // spinner task has finished.
        if (!email.equals("") && email.length() > 2 && profilePhoneNumberHelper != null && profilePhoneNumberHelper.isPhoneValid()) {
            String firstNameString = firstNameView.getText().toString();
            Log.i(TAG, "FirstNameString: " + firstNameString);
            if (!firstNameString.equals("") && firstNameString.matches(REGEX_WITHOUT_NUMBERS_AND_SPECIAL_CHARACTERS)) {
                String lastNameString = lastNameView.getText().toString();
                if (!lastNameString.equals("") && lastNameString.matches(REGEX_WITHOUT_NUMBERS_AND_SPECIAL_CHARACTERS)) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean validateLicensePolicy() {
        // Reads the shared licence checkbox, the only acceptance control for every policy key.
        CheckBox licenseCheckbox = (CheckBox) mainLayout.findViewById(R.id.licence_check_box);
        return licenseCheckbox.isChecked();
    }

    @Override
    public void resume() {
        Log.i(TAG, "Got resume call from bank id");
    }

    @Override
    public void back() {
        // The flag stops destroy from re-showing the menu while leaving for the start screen.
        goingBack = true;
        Manager.startScreen(new StartScreen());
    }

    @Override
    public void onCreateSpinnerFinish(CustomSpinnerAdapter customSpinnerAdapter) {
        spCompleteProfileCountries.setAdapter(customSpinnerAdapter);
        profilePhoneNumberHelper = new ProfilePhoneNumberHelper(customSpinnerAdapter, spCompleteProfileCountries, phoneNumberView);
        profilePhoneNumberHelper.setNumberWithCountry();
    }


    @Override
    public void destroy() {
        // Cancels the spinner task in case the screen is destroyed before it finishes.
        if (atCreateSpinner != null) {
            atCreateSpinner.cancel(true);
        }
        Manager.hideVirtualKeyboard();
        // goingBack marks a navigation that should not bring back the action bar and menu. It is
        // reset afterwards so the next destroy of this instance defaults to showing them.
        if (!goingBack) {
            Log.i(TAG, "destroy called, and from there showing the menu is called.");
            Manager.getActivity().showActionBar();
            Manager.getActivity().showMenu();
        } else {
            goingBack = false;
        }
    }

    @Override
    public boolean hideMenu() {
        return true;
    }

    private class SendCompleteProfileOperation extends AsyncTask<String, Void, String> {
        /**
         * Written on the background thread in doInBackground and read in onPostExecute on the main
         * thread.
         */
        private JsonResponse jsonResponse;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }

        @Override
        protected String doInBackground(String... params) {
            Log.i(TAG, "Retrieve checkout data");
            // Sends the request with an empty second argument; the result is stored in the field
            // for onPostExecute.
            jsonResponse = Communication.completeProfile(completeProfileRequest, "");
            return null;
        }

        @Override
        protected void onPostExecute(String result) {

            if (jsonResponse != null && jsonResponse.isSuccessfull()) {
                // A NEED_SIGN key in the missing-info list sends the user to BankID signing.
                // Before that, the stored BankID reference and startup-screen keys are cleared so
                // signing starts fresh.
                boolean needSign = false;
                for (int j = 0; j < responseVerifyLoginOrRegister.getMissingInfo().size(); j++) {
                    if (responseVerifyLoginOrRegister.getMissingInfo().get(j).toString().equals("NEED_SIGN")) {
                        //Clean up the stored BankID state
                        Storage.setKey("BANKID_REFERENCE", null);
                        Storage.setKey("BANKID_STARTUP_SCREEN", null);
                        needSign = true;
                        //Go to the bank id page.
                        goingBack = true;
                        Manager.startScreen(new AuthenticateScreen("SIGN", true));
                    }
                }
                // Without signing, devices flagged NO_NFC finish registration here by setting the
                // REGISTERED flag that setUpTheScreen cleared. Other devices continue to PIN
                // setup.
                if (!needSign) {
                    if (Storage.getFlag("NO_NFC")) {
                        //Set the registered flag manually after the complete profile call.
                        Log.i(TAG, "No signing needed, setting registered flag");
                        Storage.setFlag("REGISTERED");
                        Manager.setUpAfterRegistration();
                    } else {
                        //Proceed to the set pin screen.
                        goingBack = true;
                        Manager.startScreen(new RegisterPinScreen(false), Integer.valueOf(2));
                    }
                }
            } else {
                //Show the error message from the server
                Manager.startScreen(new ErrorMessageScreen(new CompleteProfile(responseVerifyLoginOrRegister), jsonResponse == null || jsonResponse.getStatusCodeFromServer() == null ? 0 : jsonResponse.getStatusCodeFromServer()));
            }
        }
    }

    private class SendGetUserOperation extends AsyncTask<String, Void, String> {

        private RetrieveUserResponse retrieveUserResponse;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }

        @Override
        protected String doInBackground(String... params) {
            Log.i(TAG, "Retrieve checkout data");
            // The user record is fetched in the background and kept in the field for
            // onPostExecute.
            retrieveUserResponse = Communication.getUser();
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // Only a successful response that includes a user sets walletUser and shares it
            // through CardUtil. If the spinner task finished first, the phone and country are set
            // again now that the user is known.
            if (retrieveUserResponse != null && retrieveUserResponse.isSuccessfull() && retrieveUserResponse.getUser() != null) {
                walletUser = retrieveUserResponse.getUser();
                CardUtil.setWalletUser(walletUser);
                if (profilePhoneNumberHelper != null) {
                    profilePhoneNumberHelper.setNumberWithCountry();
                }
            } else {
                //Show the error message from the server
                Manager.showDialog(CommunicationHelper.getMessageFromStatusCode(retrieveUserResponse == null ? 0 : retrieveUserResponse.getStatusCodeFromServer()));
            }
            // Runs on both outcomes, so the loading indicator shown in init is always hidden and
            // the screen is always set up, with or without user data.
            Manager.hideLoading();
            setUpTheScreen();
        }
    }
}
