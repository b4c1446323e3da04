/*
 * Renews a session with BankID. init launches the BankID flow, and when the screen resumes, an
 * AsyncTask sends the stored BankID reference and the social security number to the authenticate
 * call off the main thread. It then reports success or failure to the listener on the main thread.
 */
package com.ralvavio.hce.screens.other;

import android.os.AsyncTask;
import android.util.Log;

import com.ralvavio.hce.communication.Communication;
import com.ralvavio.hce.communication.objects.RequestAuthenticate;
import com.ralvavio.hce.communication.objects.ResponseVerifyLoginOrRegister;
import com.ralvavio.hce.libs.BankID;
import com.ralvavio.hce.screens.Screen;
import com.ralvavio.hce.util.Storage;

public class RefreshSessionViaBankIdScreen extends Screen {

	private ResponseVerifyLoginOrRegister responseIdentify;
	/**
	 * Static, so the constructor's value is shared by every instance and a later instance
	 * overwrites it.
	 */
	private static String ssn = null;
	private Listener listener;
	public RefreshSessionViaBankIdScreen(String SSN, Listener listener) {
		this.ssn = SSN;
		this.listener = listener;
	}
	
	@Override
	public void init() {
		BankID.startBankID();
	}
	
	public void resume() {
		Log.i("ApplicationInfo","Resume got called, time to go to next screen");
		new AuthenticateOperation().execute("");
	}
	
	
	
	private class AuthenticateOperation extends
	AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {

			String refValue = null;
			if (Storage.getKey("BANKID_REFERENCE") != null){
				refValue = Storage.getKey("BANKID_REFERENCE");
			}

			if(refValue != null){
				Log.i("ApplicationInfo","Authenticating, ssn saved: "+(ssn != null));

				// A null number is sent as an empty string rather than skipping the call.
				String socialSecurityNumber = ssn == null ? "" : ssn;
				responseIdentify = Communication.authenticate(socialSecurityNumber, new RequestAuthenticate(refValue, "IDENTIFY"));
			}
			else{
				Log.i("ApplicationInfo","Verify login or registered got called, without having SIN or bankID reference, handle this!");
			}

			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// responseIdentify is not assigned when no reference was stored, so on a first run
			// that case ends in onAuthFail.
			if (responseIdentify != null && responseIdentify.isSuccessfull()) {
				listener.onAuthSuccess();
			} else {
				listener.onAuthFail();
			}

		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onProgressUpdate(Void... values) {
		}

	}
	
	public interface Listener {
		public void onAuthSuccess();
		public void onAuthFail();
	}

}
