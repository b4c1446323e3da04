/*
 * Runs a screen that picks its layout by the WALLET_COUNTRY string. For "NO" it offers two forms:
 * a full national ID for BankID, or a short birth number plus phone number for mobile BankID.
 * Every other country gets a single field, which is checked locally only for "FI". Each path calls
 * authenticate, which records phone, provider and number in Redirect and GcmIntentService. It then
 * starts SignOperation when typeOfAuthentication is "SIGN", or register and
 * IdentifyRequestOperation when it is null or "IDENTIFY". Both tasks pass their response to
 * handleRegistrationResult, which opens WebViewScreen at the redirect URL when a reference comes
 * back and shows a status message otherwise.
 */
package com.ralvavio.hce.screens.registration;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ralvavio.hce.R;
import com.ralvavio.hce.communication.Communication;
import com.ralvavio.hce.communication.CommunicationHelper;
import com.ralvavio.hce.communication.objects.ResponseIdentify;
import com.ralvavio.hce.gcm.GcmIntentService;
import com.ralvavio.hce.libs.Redirect;
import com.ralvavio.hce.screens.Screen;
import com.ralvavio.hce.screens.settings.WebViewScreen;
import com.ralvavio.hce.util.FinishPersonNumberValidation;
import com.ralvavio.hce.util.Manager;
import com.ralvavio.hce.util.NorwegianPersonNumberValidation;
import com.ralvavio.hce.util.NumKeyboard;
import com.ralvavio.hce.util.Storage;

public class ConnectScreenRedirect extends Screen {
	private static final String TAG = ConnectScreenRedirect.class.getSimpleName();
	private RelativeLayout mainLayout;
	private boolean animate = true;
	private int mainLayoutHeight = 0;
	/**
	 * Null or "IDENTIFY" selects the identify flow and "SIGN" the sign flow in authenticate.
	 */
	private String typeOfAuthentication;

	public ConnectScreenRedirect() {
	}

	public ConnectScreenRedirect(boolean animate) {
		this.animate = animate;
	}

	public ConnectScreenRedirect(boolean animate, String typeOfAuthentication) {
		this.animate = animate;
		this.typeOfAuthentication = typeOfAuthentication;
	}

	public String title() {
		return Manager.getText(R.string.app_name);
	}

	public boolean hideMenu() {
		return true;
	}

	public void init() {
		LayoutInflater inflater = Manager.getInflater();

		//Checks if wallet is created in Norway and sets layout
		if (Manager.getText(R.string.WALLET_COUNTRY).equals("NO")) {
			mainLayout = (RelativeLayout) inflater.inflate(R.layout.bank_id_no_picker, null);
			// The tag false means the height is not yet recorded; only this Norwegian branch
			// registers the height listener, so mainLayoutHeight stays 0 for other countries.
			mainLayout.setTag(false);

			//Records the layout height once it is first drawn
			ViewTreeObserver obs = mainLayout.getViewTreeObserver();
			obs.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

				@Override
				public boolean onPreDraw() {
					if (mainLayout.getTag().equals(false)) {
						Log.i(TAG, "Drawing");
						mainLayoutHeight = mainLayout.getHeight();
						mainLayout.setTag(true);
						mainLayout.getViewTreeObserver().removeOnPreDrawListener(this);
					}
					return true;
				}

			});

			//Set button for BankID registration
			Button connectWithBankID = (Button) mainLayout.findViewById(R.id.bankid_continue_button);
			connectWithBankID.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					EditText ssnInput = (EditText) mainLayout.findViewById(R.id.ssn_edit_text_normal);
					String ssnString = ssnInput.getText().toString();

					// A wrong length gets its own message; any other validation failure shows the
					// generic invalid-number text.
					NorwegianPersonNumberValidation.Result result = NorwegianPersonNumberValidation.Validate(ssnString);

					if(result.success)
					{
						// The full-ID path passes no phone number and mobile false.
						authenticate(ssnInput.getText().toString(), null, false);					
					}
					else
					{
						if(result.errorCode == NorwegianPersonNumberValidation.Result.WRONG_LENGTH)
						{
							Manager.showDialog(Manager.getText(R.string.error_message_incorrect_norwegian_id_length));	
						}
						else
						{
							Manager.showDialog(Manager.getText(R.string.connect_error_invalid_ssn));
						}
					}
				}
			});

			//Set button for next step in Mobile BankID registration
			Button connectWithMobileBankID = (Button) mainLayout.findViewById(R.id.mobile_bankid_continue_button);
			connectWithMobileBankID.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					EditText ssn_edit_text = (EditText) mainLayout.findViewById(R.id.ssn_edit_text);

					EditText phone_nr_edit_text = (EditText) mainLayout.findViewById(R.id.phone_nr_edit_text);
					
					String ssn_edit_textString = ssn_edit_text.getText().toString();
					// Only the birth number is validated here, and any failure shows the
					// birthdate-length message; the phone number is passed as typed.
					NorwegianPersonNumberValidation.Result result = NorwegianPersonNumberValidation.ValidateShort(ssn_edit_textString);

					if(result.success)
					{
						authenticate(ssn_edit_text.getText().toString(), phone_nr_edit_text.getText().toString(), true);
					}
					else
					{
						Manager.showDialog(Manager.getText(R.string.error_message_incorrect_norwegian_birthdate_length));	
					}
				}
			});
		}
		else{
			//Is not NO
			mainLayout = (RelativeLayout) inflater.inflate(R.layout.connect_screen, null);

			//Set "enter SIN" message to gone
			TextView enterSinMessage = (TextView) mainLayout.findViewById(R.id.enter_sin);
			enterSinMessage.setVisibility(View.GONE);
			
			//Continue button for countries other than Norway
			Button connectButton = (Button) mainLayout.findViewById(R.id.connect_button);

			connectButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					EditText ssnInput = (EditText) mainLayout.findViewById(R.id.sin_input);
					String ssnString = ssnInput.getText().toString();

					// Defaults to true, so for countries other than FI the input goes on without a
					// local check.
					boolean isSSNValid = true;
					
					if(Manager.getText(R.string.WALLET_COUNTRY).equals("FI")) {
						isSSNValid = FinishPersonNumberValidation.validate(ssnString);
					} 

					if(isSSNValid) {
						authenticate(ssnString, null, false);
					}
					else{
						Manager.showDialog(Manager.getText(R.string.connect_error_invalid_ssn));
					}
				}
			});
		}

		if (animate) {
			Manager.setMainLayout(mainLayout, 3);
		} else {
			Manager.setMainLayout(mainLayout);
		}

		getPermissions();

		//Resizes the layout when the soft keyboard is shown
		Manager.getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);	
	}

	private void getPermissions()
	{
		Log.i(TAG, "Requesting permissions");
	}

	/**
	 * The keypad's done key does nothing on this screen.
	 */
	public void doneFromNumKey(String value) {
	}

	private void register(final String personIdentificationNumber, final String phoneNr) 
	{
		// Loading is shown through runOnUiThread before the task starts; the phone number goes
		// first and the personal number second, matching params[0] and params[1] in
		// IdentifyRequestOperation.
		Manager.getActivity().runOnUiThread(new Runnable() {
			public void run() {
				Manager.showLoading();
			}
		});

		new IdentifyRequestOperation().execute(phoneNr, personIdentificationNumber);
	}

	public void back() {
		RelativeLayout keyBoard = (RelativeLayout) Manager.getActivity()
				.findViewById(R.id.keyboard);

		if (keyBoard.getVisibility() == View.VISIBLE) {
			NumKeyboard.hide();
		} else {
			// Once the keypad is hidden, a registered user goes home and anyone else returns to
			// StartScreen with 4.
			if(Storage.getFlag("REGISTERED"))
			{
				Manager.goBackHome();
			}
			else
			{
				Manager.startScreen(new StartScreen(), 4);
			}
		}
	}

	/**
	 * Sizes the scroll view as the first-draw height minus the keypad height while the keypad is
	 * shown, and the full height when hidden, for example 1600 - 600 = 1000 px.
	 */
	public void numKeyAnimationDone(boolean visible) {
		ScrollView connectScrollView = (ScrollView) mainLayout
				.findViewById(R.id.connect_screen_scroll_view);

		RelativeLayout.LayoutParams connectScrollViewRelativeLayoutLayoutParams;

		if (visible) {
			connectScrollViewRelativeLayoutLayoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, mainLayoutHeight
					- NumKeyboard.getHeight());
		} else {
			connectScrollViewRelativeLayoutLayoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, mainLayoutHeight);
		}

		connectScrollView
		.setLayoutParams(connectScrollViewRelativeLayoutLayoutParams);
	}


	/**
	 * Handles the authentication including webView
	 */
	public void authenticate(String ssn, String phoneNr, boolean mobile) 
	{
		Log.i(TAG, "Authenticate");

		// Redirect's provider is "BANKIDMOBILENO" or "BANKIDNO" in Norway and "RESURS" elsewhere,
		// while GcmIntentService at the next lines gets a provider chosen from mobile alone.
		Redirect.setPhoneNr(phoneNr);
		Redirect.setProvider(Manager.getText(R.string.WALLET_COUNTRY).equals("NO") ? (mobile?"BANKIDMOBILENO":"BANKIDNO") : "RESURS");

		//Temporarily saving ssn and provider
		GcmIntentService.setCurrentSSN(ssn);
		GcmIntentService.setCurrentPhoneNr(phoneNr);
		GcmIntentService.setCurrentProvider(mobile ? "BANKIDMOBILENO":"BANKIDNO");
		if(typeOfAuthentication != null && !typeOfAuthentication.equals("IDENTIFY")) {
			if(typeOfAuthentication.equals("SIGN")) {
				Redirect.setCurrentTypeOfAuthentication("SIGN");
				// SignOperation receives only the number and reads the phone and provider from
				// Redirect, so the setters above must run before it starts.
				new SignOperation().execute(ssn);	
			}
		}
		else {
			Redirect.setCurrentTypeOfAuthentication("IDENTIFY");
			register(ssn, phoneNr);
		}
	}

	/**
	 * Handles the result of the response from server
	 */
	private void handleRegistrationResult(ResponseIdentify responseIdentify) {

		// Success needs a non-null, non-empty reference, which is stored under both keys before
		// the web view opens; on failure the message comes from the server status code, or from 0
		// when it is missing, and loading is hidden.
		if (responseIdentify != null && responseIdentify.getReference() != null
				&& !responseIdentify.getReference().equals("")) 
		{
			Log.i(TAG, "Starting bankID");

			Storage.setKey("BANKID_REFERENCE", responseIdentify.getReference());
			//Save reference of bankID for checkout
			Storage.setKey("BANKID_REFERENCE_FOR_CHECKOUT", responseIdentify.getReference());

			Manager.startScreen(new WebViewScreen(responseIdentify.getRedirectUrl()));

		} else {
			Manager.showDialog(responseIdentify != null && responseIdentify.getStatusCodeFromServer() != null
					? CommunicationHelper.getMessageFromStatusCode(responseIdentify.getStatusCodeFromServer())
							: CommunicationHelper.getMessageFromStatusCode(0));
			Manager.hideLoading();
		}
	}

	/**
	 *	initiates an identify async task to start authentication process
	 */
	private class IdentifyRequestOperation extends
	AsyncTask<String, Void, String> {

		ResponseIdentify response = null;

		@Override
		protected String doInBackground(String... params) {

			Log.i(TAG, "Sending the identify request!");
			// Sets the type to IDENTIFY again and hands the number to AuthenticateScreen before
			// calling identifyRedirect with number, phone and provider.
			Redirect.setCurrentTypeOfAuthentication("IDENTIFY");


			String sin = params[1];

			AuthenticateScreen.setSsn(sin);

			response = Communication.identifyRedirect(sin, params[0], Redirect.getProvider());            
			Log.i(TAG, "Sending init login request");

			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			handleRegistrationResult(response);

		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onProgressUpdate(Void... values) {
		}
	}

	/**
	 * Initiates a sign async task to start the sign process
	 */
	private class SignOperation extends
	AsyncTask<String, Void, String> {

		/**
		 * Written in doInBackground and read in onPostExecute on the main thread; the String
		 * result is always null.
		 */
		ResponseIdentify response = null;

		@Override
		protected String doInBackground(String... params) {

			String sin = params[0];
			response = Communication.signRedirect(sin, Redirect.getPhoneNr(), Redirect.getProvider());

			Log.i(TAG, "Sending init login request");

			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			handleRegistrationResult(response);
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onProgressUpdate(Void... values) {
		}
	}

	@Override
	public void destroy() {
		// Closes any open system keyboard using the layout's window token, so mainLayout must
		// already have been built by init.
		InputMethodManager imm = (InputMethodManager) Manager.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mainLayout.getWindowToken(), 0);

	}
}
