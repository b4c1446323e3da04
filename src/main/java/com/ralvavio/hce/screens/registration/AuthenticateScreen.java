/*
 * Runs the bank identity login or registration screen and hands off to the next step. On init it
 * does one of three things: it authenticates with a stored BankID reference, it launches BankID
 * for an existing reference, or it runs SignOperation to get a reference (or opens a redirect
 * connect screen). SignOperation saves the reference and startup screen in Storage and starts
 * BankID or a web view; when the app returns, resume runs AuthenticateOperation. On success that
 * stores kd and user id and chooses the next screen; on failure it shows a status message and
 * returns to the previous screen. Both outcomes then clear the stored reference and may continue a
 * pending payment.
 */
package com.ralvavio.hce.screens.registration;

import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvavio.hce.MainActivity;
import com.ralvavio.hce.R;
import com.ralvavio.hce.communication.Communication;
import com.ralvavio.hce.communication.CommunicationHelper;
import com.ralvavio.hce.communication.objects.RequestAuthenticate;
import com.ralvavio.hce.communication.objects.ResponseIdentify;
import com.ralvavio.hce.communication.objects.ResponseVerifyLoginOrRegister;
import com.ralvavio.hce.libs.BankID;
import com.ralvavio.hce.libs.Redirect;
import com.ralvavio.hce.screens.Screen;
import com.ralvavio.hce.screens.settings.WebViewScreen;
import com.ralvavio.hce.util.GetAllCardGraphics;
import com.ralvavio.hce.util.Manager;
import com.ralvavio.hce.util.PurchaseUtil;
import com.ralvavio.hce.util.Storage;

public class AuthenticateScreen extends Screen {

	/**
	 * Set by AuthenticateOperation.doInBackground and read in its onPostExecute; stays null when
	 * no BANKID_REFERENCE is stored, which sends onPostExecute into the failure branch.
	 */
	private ResponseVerifyLoginOrRegister authenticateResponse;

	private final static String TAG=AuthenticateScreen.class.getSimpleName();
	private LinearLayout mainLayout;
	private LayoutInflater inflater;
	/**
	 * signAfterRegistration is set only by the four-argument constructor; when true, init skips
	 * launching BankID directly even if a reference is already stored.
	 */
	private boolean registered=true 
					, backFromBankID=false,signAfterRegistration=false;

	private final String typeOfAuthentication;
	/**
	 * Static, so it is shared by every instance: the two-argument constructor sets it, the boolean
	 * constructors reset it to null, and a successful authentication that returned kd and user id
	 * clears it. When null, an empty string is sent instead.
	 */
	private static String ssn=null;
	private TextView information=null;
	public static boolean signAndAuthenticateInProgress=false;
	
	/**
	 * Each constructor clears the pending purchase flag except the four-argument one, which sets
	 * it so that onPostExecute calls PurchaseUtil.handlePayment after authenticating.
	 */
	public AuthenticateScreen(String typeOfAuthentication){
		this.typeOfAuthentication=typeOfAuthentication;
		PurchaseUtil.setSignAndAuthenticateInProgress(false);
	}
	
	public AuthenticateScreen(String typeOfAuthentication,String ssn){
		this.typeOfAuthentication=typeOfAuthentication;
		AuthenticateScreen.ssn=ssn;
		PurchaseUtil.setSignAndAuthenticateInProgress(false);
	}
	
	public AuthenticateScreen(String typeOfAuthentication,boolean registered){
		this.typeOfAuthentication=typeOfAuthentication;
		this.registered=registered;
		ssn=null;
		PurchaseUtil.setSignAndAuthenticateInProgress(false);
	}

	public AuthenticateScreen(String typeOfAuthentication,boolean registered,boolean signAfterRegistration){
		this.typeOfAuthentication=typeOfAuthentication;
		this.registered=registered;
		this.signAfterRegistration=signAfterRegistration;
		ssn=null;
		PurchaseUtil.setSignAndAuthenticateInProgress(true);
	}
	
	@Override
	public boolean hideMenu(){
		return true;
	}
	

	@Override
	public void init() {
		inflater=Manager.getInflater();

		Log.i(TAG,"AuthenticateScreen started");
		
		Manager.showLoading();
		String bankIdReference=null;
		if(Storage.getKey("BANKID_REFERENCE")!=null){
			bankIdReference=Storage.getKey("BANKID_REFERENCE");
		}
				
		// Branch order matters: AUTHENTICATE wins even if a reference exists. A stored reference
		// with a non-redirect method then launches BankID directly. SIGN without that reference
		// signs first. Any other type leaves the loading indicator shown and does nothing.
		if(typeOfAuthentication.equals("AUTHENTICATE")){
			new AuthenticateOperation().execute("");
		}else if(bankIdReference!=null && !signAfterRegistration
				&& !Manager.getText(R.string.AUTHENTICATION_METHOD).equals("REDIRECT")){
			Log.i(TAG,"Got a bankIdReference starting bankId with this: "+bankIdReference);
			BankID.startBankID();
		}else if(typeOfAuthentication.equals("SIGN")){
			if(Manager.getText(R.string.AUTHENTICATION_METHOD).equals("REDIRECT")){
				Manager.startScreen(new ConnectScreenRedirect(true,"SIGN"));
			}else{
				Log.i(TAG,"Dont have a bankId reference time to start a sign operation to get it then start bankid");
				new SignOperation().execute("");
			}
		}
	}
	
	@Override
	public void resume(){
		Log.i(TAG,"Resume got called, time to go to next screen");
		// Always authenticates whatever the type, relying on the BANKID_REFERENCE that
		// SignOperation stored before BankID or the web view took over.
		new AuthenticateOperation().execute("");
	}
	
	@Override
	public void back(){		
		// Leaves the screen only for users not yet registered; for registered users back is
		// ignored.
		if(!Storage.getFlag("REGISTERED")){
			Manager.startScreen(new StartScreen(),4);
		}
	}

	private class SignOperation extends AsyncTask<String,Void,String>{
		ResponseIdentify response=null;
		@Override
		protected void onPreExecute(){
		}
		
		@Override
		protected void onProgressUpdate(Void... values){
		}
		
		@Override
		protected String doInBackground(String... params) {	
			// The sign request is always sent with an empty identity number.
			String sin="";
			if(Manager.getText(R.string.AUTHENTICATION_METHOD).equals("REDIRECT")){
				response=Communication.signRedirect(sin,Redirect.getPhoneNr(),Redirect.getProvider());
			}else
				response=Communication.sign(sin);
			Log.i(TAG,"Sending init login request");
			return null;
		}
		
		@Override
		protected void onPostExecute(String result){
			// A usable reference is stored together with this screen as the BankID startup screen,
			// so the app can return here; a null response or an empty reference shows the message
			// for the server status, or for status 0 when there is none.
			if(response!=null && response.getReference()!=null && !response.getReference().equals("")){
				Storage.setKey("BANKID_REFERENCE", response.getReference());
				Storage.setKey("BANKID_STARTUP_SCREEN",Manager.AUTHENTICATE_SCREEN);
				if(Manager.getText(R.string.AUTHENTICATION_METHOD).equals("REDIRECT")){
					Manager.startScreen(new WebViewScreen(response.getRedirectUrl()));
				}else{
				Log.i(TAG,"Starting bankID");
				BankID.startBankID();
				}
			}else{
				Manager.hideLoading();
				Manager.showDialog(CommunicationHelper.getMessageFromStatusCode(response != null && response.getStatusCodeFromServer() != null ? response.getStatusCodeFromServer() : 0));
			}
		}
	}
	private class AuthenticateOperation extends AsyncTask<String,Void,String>{
		
		
		@Override
		protected void onPreExecute(){
		}
		
		@Override
		protected void onProgressUpdate(Void... values){
		}
		
		@Override
		protected String doInBackground(String... params) {
			String bankIdReference=null;
			
			if(Storage.getKey("BANKID_REFERENCE")!=null){
				bankIdReference=Storage.getKey("BANKID_REFERENCE");
			}
			if(bankIdReference!=null){
				if(Manager.getText(R.string.AUTHENTICATION_METHOD).equals("REDIRECT")){
					Log.i(TAG,"This is the saved value of the ssn: "+(ssn!=null?"<set>":"null"));
					String sin="";
					if(ssn!=null){
						sin=ssn;
					}
					authenticateResponse=Communication.authenticateRedirect(sin, new RequestAuthenticate(bankIdReference,Redirect.getCurrentTypeOfAuthentication()));
				}else{
					String sin="";
					if(ssn!=null){
						sin=ssn;
					}
					authenticateResponse=Communication.authenticate(sin, new RequestAuthenticate(bankIdReference,typeOfAuthentication));
				}
				Log.i(TAG,"Sending verify login or register request : "+authenticateResponse.toString());

			}else{
				Log.i(TAG,"Verify login or registered got called, without having SIN or bankID reference, handle this!");
				//TODO: out of here. This should not happen!!!!!
			}
				
			return null;
		}
		
		@Override
		protected void onPostExecute(String result){
			
			// Success needs both the server's success flag and a user id; anything else, including
			// a null response, goes to the failure branch.
			if(authenticateResponse!=null && authenticateResponse.isSuccessfull() &&authenticateResponse.getUserId()!=null){
				MainActivity.resetClickTime(System.currentTimeMillis());
				if(authenticateResponse.getKd()!=null && authenticateResponse.getUserId()!=null){
					Manager.setKd(authenticateResponse.getKd());
					Storage.setKey("kd", authenticateResponse.getKd());
					
					Manager.setPersonId(authenticateResponse.getUserId());
					Storage.setKey("user_id", authenticateResponse.getUserId());

					// Integer.parseInt throws NumberFormatException if the server returns a
					// non-numeric user id.
					Manager.getAppInfo().setPersonId(Integer.parseInt(authenticateResponse.getUserId()));
					Log.i(TAG,"Registered user id: " + authenticateResponse.getUserId());

					ssn=null;
				}
				//Login success //Registration success				
				if(Storage.getFlag("NEW_SIGN_IN_PROGRESS")){
					// When this flag is set, the registration routing below is skipped and card
					// graphics are downloaded instead.
					Storage.clearFlag("NEW_SIGN_IN_PROGRESS");
					new GetAllCardGraphics(true).execute(new String[]{""});
				}else{
					// Routing priority: NO_NFC marks the user REGISTERED, then completes the
					// profile or finishes setup; REGISTERED_PIN goes straight to setup; missing
					// profile fields open CompleteProfile; otherwise the user creates a PIN.
					if(Storage.getFlag(MainActivity.NO_NFC)){
						//No NFC
						Storage.setFlag("REGISTERED");
						if(authenticateResponse.getMissingInfo()!=null && authenticateResponse.getMissingInfo().size()>0){
							Manager.startScreen(new CompleteProfile(authenticateResponse));
						}else{
							Manager.setUpAfterRegistration();
						}
					}else if(Storage.getFlag("REGISTERED_PIN")){
						Manager.setUpAfterRegistration();
					}else if(authenticateResponse.getMissingInfo()!=null && authenticateResponse.getMissingInfo().size()>0){
						//Profile info missing, complete the profile first
						Manager.startScreen(new CompleteProfile(authenticateResponse));
					}else{
						//Profile complete, create pin
						Manager.startScreen(new RegisterPinScreen());
					}
				}
			}else{
				//Registration failed
				Log.i(TAG,"Registration failed");
				
				Manager.hideLoading();
				Manager.showDialog(authenticateResponse!=null && authenticateResponse.getStatusCodeFromServer()!=null?
					CommunicationHelper.getMessageFromStatusCode(authenticateResponse.getStatusCodeFromServer()):CommunicationHelper.getMessageFromStatusCode(0));
				// On failure the previous screen becomes current again, and resume() is called on
				// it so it can redraw.
				Manager.setCurrentScreen(Manager.getPreviousScreen());
				Manager.getCurrentScreen().resume();
			}
		
			// Cleared on both outcomes, so a later init cannot reuse a spent reference and
			// relaunch BankID.
			Storage.setKey("BANKID_REFERENCE",null);
			Storage.setKey("BANKID_STARTUP_SCREEN",null);
		
			
			
			Storage.clearFlag("NEW_SIGN_IN_PROGRESS");
			// A pending purchase continues whether or not authentication succeeded; the flags are
			// reset first, so the payment is handled only once.
			if(PurchaseUtil.isSignAndAuthenticateInProgress()){
				Log.i(TAG, "Handle payment from Authenticate Screen");
				PurchaseUtil.setSignAndAuthenticateInProgress(false);
				PurchaseUtil.setPurchaseInformationDownloaded(false);
				PurchaseUtil.handlePayment();
			}
			if(Storage.getFlag("InContactlessFlow")){
				Storage.clearFlag("InContactlessFlow");
			}

		}
	}

	/**
	 * Static accessors for the shared identity number that AuthenticateOperation sends with its
	 * request.
	 */
	public static String getSsn() {
		return ssn;
	}

	public static void setSsn(String ssn) {
		AuthenticateScreen.ssn = ssn;
	}	
}
