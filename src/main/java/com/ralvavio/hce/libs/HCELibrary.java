/*
 * Bootstraps the payment SDK for the app and reacts to its wallet events. setUp stores the service
 * URL in the "URL" preferences, copies it into DefaultCmsConfiguration and starts a background
 * fetch of a Firebase token cached under GCM_REGISTRATION_TOKEN. mcbpInitialize hands the SDK an
 * Intent that reopens MainActivity. Once addWalletEventListener registers mEventListener, the
 * SDK's callbacks drive several follow-ups: activating and replenishing new cards, re-digitizing
 * on 401, keeping PIN state in DataManager and refreshing the card screens. The static preferences
 * field is shared between setUp and the token task, which loads it itself if setUp has not run.
 */
package com.ralvavio.hce.libs;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;
import android.os.AsyncTask;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.firebase.iid.FirebaseInstanceId;
import com.sylatix.mcbp.api.McbpCardApi;
import com.sylatix.mcbp.api.McbpNotificationApi;
import com.sylatix.mcbp.api.McbpWalletApi;
import com.sylatix.mcbp.card.McbpCard;
import com.sylatix.mcbp.configuration.DefaultCmsConfiguration;
import com.sylatix.mcbp.exceptions.AlreadyInProcessException;
import com.sylatix.mcbp.init.DefaultMcbpInitializer;
import com.sylatix.mcbp.init.McbpInitializer;
import com.sylatix.mcbp.listeners.MdesCmsDedicatedPinChangeResult;
import com.sylatix.mcbp.listeners.MdesCmsDedicatedTaskStatus;
import com.sylatix.mcbp.listeners.MdesCmsDedicatedWalletEventListener;
import com.sylatix.mcbp.utils.exceptions.datamanagement.InvalidInput;
import com.sylatix.mcbp.utils.exceptions.mcbpcard.InvalidCardStateException;
import com.sylatix.walletservices.mdes.DeviceInfo;
import com.ralvavio.hce.MainActivity;
import com.ralvavio.hce.R;
import com.ralvavio.hce.communication.Communication;
import com.ralvavio.hce.communication.JsonResponse;
import com.ralvavio.hce.communication.objects.RedigitalizeResponseWs;
import com.ralvavio.hce.communication.objects.RegisterPushTokenRequestWs;
import com.ralvavio.hce.gcm.GcmIntentService;
import com.ralvavio.hce.screens.purchase.PurchaseScreen;
import com.ralvavio.hce.screens.settings.PaymentCardsScreen;
import com.ralvavio.hce.util.CardDatabaseHelper;
import com.ralvavio.hce.util.CardUtil;
import com.ralvavio.hce.util.HCE;
import com.ralvavio.hce.util.Manager;
import com.ralvavio.hce.util.Storage;
import com.ralvavio.hce.vo.WalletCard;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class HCELibrary {

	/**
	 * Preferences key for the cached Firebase token; once a value is stored, later registrations
	 * reuse it instead of asking Firebase again.
	 */
	public static final String GCM_REGISTRATION_TOKEN = "GCM_REGISTRATION_TOKEN";
	/**
	 * Shared "URL" preferences; null until setUp or the token task loads them from the current
	 * activity.
	 */
	private static SharedPreferences preferences = null;
	private static final String TAG = HCELibrary.class.getSimpleName();
	/**
	 * Service base URL; setUp persists it and pushes it into the SDK configuration, so any change
	 * must happen before setUp runs.
	 */
	public static String url = "https://services.sylatix.com/mdes";
	public static final DataManager mDataManager = DataManager.INSTANCE;
	public static String allowHostName = "sylatix.com";

	/**
	 * Requires Manager.getActivity() to be non-null. The URL is written with apply(), so the disk
	 * write is asynchronous while DefaultCmsConfiguration.URL is set at once; the token task
	 * starts last, after preferences is assigned.
	 */
	public static void setUp() {
		preferences = Manager.getActivity().getSharedPreferences("URL",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = preferences.edit();
		edit.putString("url", url);
		edit.apply();
		DefaultCmsConfiguration.URL = url;
        registerGcmToken();
	}

	/**
	 * Both branches build the same callback Intent (new task, single top, targeting MainActivity).
	 * They differ only in the Context and Application used: the current activity's when Manager
	 * has one, otherwise the caller's arguments.
	 */
	public static void mcbpInitialize(Context con, Application application){
		if(Manager.getActivity()!=null){
			Intent callbackServiceIntent = new Intent(Manager.getActivity(),
					MainActivity.class);
			callbackServiceIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			McbpInitializer.setup(Manager.getActivity().getApplication(), callbackServiceIntent);
		}else{
			Intent callbackServiceIntent = new Intent(con,
					MainActivity.class);
			callbackServiceIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			McbpInitializer.setup(application, callbackServiceIntent);
		}
        Log.i(TAG, "Sending initialize to McbpInitializer");
    }
    /**
     * Builds a DeviceInfo from Build constants and system services. The name comes from MODEL, the
     * type from MANUFACTURER and the serial number from FINGERPRINT; nfcCapable is "true" only
     * when the NFC manager returns a default adapter, "false" otherwise.
     */
    public static DeviceInfo getDeviceInfoJson(Context context) {
		DeviceInfo deviceInfo = new DeviceInfo();
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String deviceId = tm.getDeviceId();

		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		wifiManager.getConnectionInfo();

		NfcManager nfc = (NfcManager) context.getSystemService(Context.NFC_SERVICE);
		NfcAdapter adapter = nfc.getDefaultAdapter();

		deviceInfo.setDeviceName(Build.MODEL);
		deviceInfo.setDeviceType(Build.MANUFACTURER);
		deviceInfo.setImei(deviceId);
		deviceInfo.setMsisdn(Build.DEVICE);
		deviceInfo.setNfcCapable(adapter== null?"false":"true");
		deviceInfo.setOsName("ANDROID");
		deviceInfo.setSerialNumber(Build.FINGERPRINT);

		return deviceInfo;
	}

	/**
	 * Fetches the push token off the UI thread. doInBackground only sets gcmRegistrationToken and
	 * always returns null, so onPostExecute, which runs on the UI thread, reads the field rather
	 * than its argument and persists it when non-null.
	 */
	private static class GcmRegistrationOperation extends
			AsyncTask<String, Void, String> {
		String gcmRegistrationToken;

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(String... params) {

			// Lazily loads the preferences when setUp has not run; this needs a current activity
			// from Manager.
			if (preferences == null) {
				preferences = Manager.getActivity().getSharedPreferences("URL",
						Context.MODE_PRIVATE);
			}
			String token = preferences.getString(GCM_REGISTRATION_TOKEN, null);
			// A cached token skips the Firebase call; onPostExecute writes it back unchanged.
			if (token != null) {
				gcmRegistrationToken = token;
			} else {
				// If Play services do not report SUCCESS, or the fetch throws IOException, the
				// token stays null and nothing is stored, so the next registration tries again.
				if (GooglePlayServicesUtil
						.isGooglePlayServicesAvailable(Manager.getActivity()) == ConnectionResult.SUCCESS) {
					try {
						String gcm = FirebaseInstanceId.getInstance().getToken(Manager.getText(R.string.GCM_PROD), "FCM");
						gcmRegistrationToken = gcm;
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			if (gcmRegistrationToken != null) {
				preferences
						.edit()
						.putString(GCM_REGISTRATION_TOKEN, gcmRegistrationToken)
						.apply();
				Log.i(TAG, "GCM Token" + ":->" + "received");
			}
		}

		@Override
		protected void onProgressUpdate(Void... values) {
		}

	}
	/**
	 * Fire-and-forget; doInBackground ignores the string argument.
	 */
	private static void registerGcmToken() {
		GcmRegistrationOperation gcmOperation = new GcmRegistrationOperation();
		gcmOperation.execute("");
	}

	/**
	 * Callbacks the SDK invokes for wallet events once addWalletEventListener registers this
	 * object. Every handler returns true except onRegistrationCompleted, which returns false.
	 */
	private static MdesCmsDedicatedWalletEventListener mEventListener = new MdesCmsDedicatedWalletEventListener() {

		@Override
		public boolean onRegistrationCompleted() {
			return false;
		}

		@Override
		public boolean onRegistrationFailure(int mRetries, int errorCode) {
			Log.i(TAG, "onRegistrationFailure");
			return true;
		}

		@Override
		public boolean onCardAdded(String tokenUniqueReference) {
			Log.i(TAG, "onCardAdded");
			// cardId stays null if the lookup throws InvalidInput, and that null is then passed to
			// saveSetPinState.
			String cardId = null;
			try {
				cardId = McbpInitializer.getInstance().getLdeRemoteManagementService().getCardIdFromTokenUniqueReference
						(tokenUniqueReference);
			} catch (InvalidInput invalidInput) {
				invalidInput.printStackTrace();
			}
			// For the Mdes protocol, the digitized-card details are cleared and the new card is
			// marked as needing a PIN.
			if(McbpInitializer.getInstance().getRemoteProtocol() == DefaultMcbpInitializer.RemoteProtocol.Mdes){
				mDataManager.clearDigitizedCardDetails();
				mDataManager.saveSetPinState(cardId);
			}
			Log.i(TAG, "Activating card before getting suks");
			// Activation comes before replenishment; a replenish rejected for card state or an
			// in-flight request is only logged.
			McbpCardApi.activateCard(tokenUniqueReference);
			try {
				McbpCardApi.replenishForCard(tokenUniqueReference);
			} catch (InvalidCardStateException | AlreadyInProcessException e) {
				e.printStackTrace();
			}

			// Only the purchase and payment-cards screens are rebuilt with the new card.
			if(Manager.getCurrentScreen().getClass() == PurchaseScreen.class
					|| Manager.getCurrentScreen().getClass() == PaymentCardsScreen.class){
				Log.i(TAG, "Purchase screen, update it with new card profile, cards currently saved in the sdk: " + String.valueOf(HCE.getCards().size()));
				HCE.prepareCards(true);
			}
			return true;
		}

		@Override
		public boolean onCardAddedFailure(String tokenUniqueReference,
				int retries, int errorCode) {
			Log.i(TAG, "onCardAddedFailure retries: " + retries + " and errorCode: " + errorCode);
			// A 403 with a pending push payload replays that payload through the SDK, and a 401
			// re-digitizes the matching stored card; other codes are only logged.
			if (GcmIntentService.getLatestData() != null
					&& errorCode == 403) {
				McbpNotificationApi.handleNotification(GcmIntentService.getLatestData());
			} else if (errorCode == 401) {
				Log.i(TAG, "401, trying to send a request to backend");
				final CardDatabaseHelper cardDatabaseHelper = new CardDatabaseHelper(Manager.getActivity());
				final List<WalletCard> savedWalletCards = cardDatabaseHelper.getAllWalletCards();

				// Each stored card whose token reference matches gets its own delayed thread;
				// cards without a token are skipped.
				for(final WalletCard walletCard : savedWalletCards) {
					if (walletCard.getToken() != null && walletCard.getToken().getTokenUniqueReference().equals(tokenUniqueReference)) {
						Log.i(TAG, "Found the card with the correct token");
						// Redigitize the card in the background after a short delay
						Thread thread = new Thread() {
							@Override
							public void run() {
								try {
									// Waits five seconds before calling the backend. An interrupt
									// ends the wait early and restores the interrupt flag, and the
									// request is still sent.
									Thread.sleep(5000);
								} catch (InterruptedException e) {
									Thread.currentThread().interrupt();
								}

								RedigitalizeResponseWs redigitalizeResponse = Communication.reDigitalize(walletCard.getCardReference());
								if (redigitalizeResponse != null && redigitalizeResponse.isSuccessfull()) {
									WalletCard card = redigitalizeResponse.getCard();
									// The returned card is stored under its token reference, or
									// under an empty reference when it has no token or reference,
									// and then the card list is reloaded from the server.
									String ref = card.getToken() != null && card.getToken().getTokenUniqueReference() != null
											? card.getToken().getTokenUniqueReference() : "";
									Log.i(TAG, "Response is successfull, saving this card: " + card.toString() + " over this card: " + walletCard.toString());
									cardDatabaseHelper.addWalletCard(card, ref);
									CardUtil.getCardsFromServer(null, false, null, false);
								}
							}
						};

						thread.start();
					}
				}
			}

			return true;
		}

		@Override
		public boolean onPaymentTokensReceived(String tokenUniqueReference,
				int creditsReceived) {
			Log.i(TAG, "onPaymentTokensReceived");
				// Replenish the next other card that has no payments left
				for(int i = 0; i<HCE.getCards().size(); i++){
					boolean empty = false;
					if(HCE.getCards().get(i).getCard() != null && HCE.getCards().get(i).getMcbpCard() != null && HCE.getCards().get(i).getMcbpCard().numberPaymentsLeft() == 0){
						empty = true;
					}
					if(HCE.getCards().get(i).getToken() != null && empty && !HCE.getCards().get(i).getToken().getTokenUniqueReference().equals(tokenUniqueReference)){
						Log.i(TAG, "Found next card to try and get SUKS for : "+HCE.getCards().get(i).getPanWithSpaces());
						try {
							McbpCardApi.replenishForCard(HCE.getCards().get(i).getToken().getTokenUniqueReference());
						} catch (InvalidCardStateException | AlreadyInProcessException e) {
							e.printStackTrace();
						}
						// The loop stops after the first request whether or not it threw, so later
						// empty cards wait for the next token callback.
						break;
					}
				}
			return true;
		}

		@Override
		public boolean onPaymentTokensReceivedFailure(
				String tokenUniqueReference, int credits, int errorCode) {
			Log.i(TAG, "onPaymentTokensReceivedFailure with error code : " + errorCode);
			return true;
		}

		@Override
		public boolean onCardPinChanged(String tokenUniqueReference, MdesCmsDedicatedPinChangeResult cmsDedicatedPinChangeResult, int mRetries) {
			Log.i(TAG, "onCardPinChanged");
			// A successful card PIN change clears the pending set-PIN state that onCardAdded or
			// onCardPinReset recorded.
			mDataManager.removeSetPinStateByTokenUniqueReference(tokenUniqueReference);
			return true;
		}

		@Override
		public boolean onCardPinChangedFailure(String tokenUniqueReference,
				int mRetries, int errorCode) {
			Log.i(TAG, "onCardPinChangedFailure");
			return true;
		}

		@Override
		public boolean onCardPinReset(String tokenUniqueReference) {
			Log.i(TAG, "onCardPinReset");
			// A card PIN reset marks the card as needing a PIN again.
			mDataManager.saveSetPinStateFromTokenUniqueReference(tokenUniqueReference);
			return true;
		}

		@Override
		public boolean onCardPinResetFailure(String tokenUniqueReference,
				int mRetries, int errorCode) {
			Log.i(TAG, "onCardPinResetFailure");
			return true;
		}

		@Override
		public boolean onWalletPinChange(
				MdesCmsDedicatedPinChangeResult cmsDedicatedPinChangeResult, int mRetries) {
			Log.i(TAG, "onWalletPinChange");
			// The wallet PIN flag is set only when the result's string form equals "Success",
			// ignoring case; any other result leaves it unchanged.
			if (cmsDedicatedPinChangeResult.toString().equalsIgnoreCase(
					"Success")) {
				mDataManager.setWalletPin(true);
			}
			return true;
		}

		@Override
		public boolean onWalletPinChangeFailure(int mRetries, int errorCode) {
			Log.i(TAG, "onWalletPinChangeFailure");
			return true;
		}

		@Override
		public boolean onWalletPinReset() {
			Log.i(TAG, "onWalletPinReset");
			mDataManager.setWalletPin(false);
			return true;
		}

		@Override
		public boolean onWalletPinResetFailure(int mRetries, int errorCode) {
			Log.i(TAG, "onWalletPinResetFailure");
			return true;
		}

		@Override
		public boolean onCardDelete(String tokenUniqueReference) {
			Log.i(TAG, "onCardDelete");
			// Only raises a flag in DataManager; the card itself is not removed here.
			mDataManager.setDeleteReceived(true);
			return true;
		}

		@Override
		public boolean onCardDeleteFailure(String tokenUniqueReference,
				int mRetries, int errorCode) {
			Log.i(TAG, "onCardDeleteFailure");
			return true;
		}

		@Override
		public boolean onTaskStatusReceived(
				MdesCmsDedicatedTaskStatus taskStatus) {
			Log.i(TAG, "onTaskStatusReceived");
			return true;
		}

		@Override
		public boolean onTaskStatusReceivedFailure(int mRetries, int errorCode) {
			Log.i(TAG, "onTaskStatusReceivedFailure");
			return true;
		}

		@Override
		public boolean onSystemHealthCompleted() {
			Log.i(TAG, "onSystemHealthCompleted");
			return true;
		}

		@Override
		public boolean onSystemHealthFailure(int errorCode) {
			Log.i(TAG, "onSystemHealthFailure");
			return true;
		}
	};

	public static void addWalletEventListener() {
		McbpWalletApi.addWalletEventListener(mEventListener);
	}

	/**
	 * Copies the stream one byte at a time until read() returns -1. The stream is not closed, so
	 * the caller keeps ownership of it.
	 */
	public static byte[] toByteArray(InputStream is) throws IOException {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		int b = is.read();
		while (b != -1) {
			os.write(b);
			b = is.read();
		}
		return os.toByteArray();
	}

	/**
	 * Passes straight through to the SDK wallet's card list.
	 */
	public static ArrayList<McbpCard> getCards() {
		return McbpWalletApi.getCards();
	}

	/**
	 * An instance method, unlike the rest of the class, because the task it starts is an inner
	 * class. The stored PUSH_KEY is only logged as present or absent; the task fetches a fresh
	 * token itself.
	 */
	public void registerPushToken() {
		String token = Storage.getKey("PUSH_KEY");
		Log.i(TAG, "Token to register: " + (token != null ? "present" : "none"));
		RegisterRalvavioPushOperation registerPushTokenOperation = new RegisterRalvavioPushOperation();
		registerPushTokenOperation.execute("");
	}

	/**
	 * Fetches a Firebase token for the sender-id resource and registers it with the backend;
	 * onPostExecute sets PUSH_TOKEN_SENT only on a successful response. An IOException from the
	 * fetch leaves response null, so no flag is set.
	 */
	private class RegisterRalvavioPushOperation extends
			AsyncTask<String, Void, String> {

		JsonResponse response = null;

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				String tokenKey = null;
				if ("PROD".equals("PROD")) {
					tokenKey = Manager.getText(R.string.RALVAVIO_GCM_PROD);
				} else if ("PROD".equals("QA")) {
					tokenKey = Manager.getText(R.string.RALVAVIO_GCM_TEST);
				} else if ("PROD".equals("DEV")) {
					tokenKey = Manager.getText(R.string.RALVAVIO_GCM_TEST);
				}
				String token = FirebaseInstanceId.getInstance().getToken(tokenKey, "FCM");
				Log.i(TAG, "Got token: " + (token != null ? "present" : "none") + " Registered to this tokenkey: " + tokenKey);
				RegisterPushTokenRequestWs request = new RegisterPushTokenRequestWs();
				request.setPushToken(token);
				response = Communication
						.registerPushToken(request);
			} catch (IOException e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			if (response != null) {
				if (response.isSuccessfull()) {
					Storage.setFlag("PUSH_TOKEN_SENT");
				}
			}
		}

		@Override
		protected void onProgressUpdate(Void... values) {
		}

	}
}
