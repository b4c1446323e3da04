/*
 * Handles incoming Firebase push messages and sends them down one of two paths. Messages that
 * carry a "customData" entry but no "payload" entry are resolved through the app's own server by
 * push id. Depending on the result, the service updates a stored card's token status and refreshes
 * the open screen, or it posts a system notification, or it starts the payment flow. Messages with
 * "payload" are handed to McbpNotificationApi after the SDK is initialized, with mEventListener
 * attached only for the length of that call. Static fields keep the last payload and the latest
 * ssn, phone and provider, so other classes can read them through the static getters.
 */
package com.ralvavio.hce.gcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.sylatix.mcbp.api.McbpApi;
import com.sylatix.mcbp.api.McbpCardApi;
import com.sylatix.mcbp.api.McbpNotificationApi;
import com.sylatix.mcbp.api.McbpWalletApi;
import com.sylatix.mcbp.init.DefaultMcbpInitializer;
import com.sylatix.mcbp.init.McbpInitializer;
import com.sylatix.mcbp.listeners.MdesCmsDedicatedPinChangeResult;
import com.sylatix.mcbp.listeners.MdesCmsDedicatedTaskStatus;
import com.sylatix.mcbp.listeners.MdesCmsDedicatedWalletEventListener;
import com.sylatix.mcbp.utils.exceptions.datamanagement.InvalidInput;
import com.ralvavio.hce.MainActivity;
import com.ralvavio.hce.R;
import com.ralvavio.hce.communication.Communication;
import com.ralvavio.hce.communication.objects.PushNotificationMessage;
import com.ralvavio.hce.libs.DataManager;
import com.ralvavio.hce.libs.HCELibrary;
import com.ralvavio.hce.screens.purchase.PurchaseScreen;
import com.ralvavio.hce.screens.settings.PaymentCardsScreen;
import com.ralvavio.hce.util.CardDatabaseHelper;
import com.ralvavio.hce.util.HCE;
import com.ralvavio.hce.util.Manager;
import com.ralvavio.hce.util.PurchaseUtil;
import com.ralvavio.hce.util.UserUtil;
import com.ralvavio.hce.vo.WalletCard;

import java.util.Map;

public class GcmIntentService extends FirebaseMessagingService {

	public static final String GCM_ID = "YOUR_GCM_SENDER_ID";
	/*
	We verkrijgen data uit de gcm notificatie. We verwachten het veeld "payload"
	 */
	public static final String MESSAGE_TAG = "payload";
	private static final String RNS_MESSAGE_ID = "id";

	/**
	 * Last payload string passed to the SDK. It is static, so it outlives this service instance,
	 * and it stays null until the first payload message arrives.
	 */
	private static String latestData = null;

	/**
	 * These three fields are written together, and only when the server's customData has a
	 * non-null ssn. A later message without one leaves the old values in place.
	 */
	private static String currentSSN = null;
	private static String currentPhoneNr = null;
	private static String currentProvider = null;


	private static final String TAG = GcmIntentService.class.getSimpleName();

	/**
	 * Returns early on the customData path, so a message never runs both paths. A message with
	 * neither key falls through to the SDK path, where it only causes initialization and the
	 * listener add and remove.
	 */
	@Override
	public void onMessageReceived(RemoteMessage remoteMessage)
	{
		Map<String,String> data = remoteMessage.getData();
		if(data == null) {
			Log.d(TAG, "MESSAGE DOES NOT CONTAIN DATA");
		} else {
			if(!data.containsKey(MESSAGE_TAG)) {
				Log.d(TAG, "MESSAGE DOES NOT CONTAIN payload key");
				if(data.containsKey("customData")) {
					String customDataString = data.get("customData");
					Log.i(TAG,"This is the customData: " + customDataString);
					Gson gson = new Gson();
					CustomData customData = gson.fromJson(customDataString, CustomData.class);
					Context context;
					// The service itself is stored as the fallback context, so context is never
					// null here even when no activity is registered with Manager.
					Manager.setSecondaryContext(this);
					if(Manager.getActivity() != null) {
						context = Manager.getActivity();
					} else {
						context = Manager.getSecondaryContext();
					}

					Log.i(TAG,"Is MainActivity running " + (context == Manager.getActivity()) + " Or is it the secondary activity? " + (context == Manager.getSecondaryContext() ));

					// The server lookup by push id returns a message that can carry its own
					// customData. That inner customData, not the push-level one, supplies the ssn,
					// phone, provider and token status used below.
					PushNotificationMessage pushNotificationMessage = Communication.retrievePushNotificationMessage(customData.getPushNotificationId());
					Log.i(TAG,"PushNotificationMessage : " + pushNotificationMessage.toString());
					if( pushNotificationMessage.getCustomData() != null) {
						Log.i(TAG,"customData received");
						CustomData messageCustomData = gson.fromJson(pushNotificationMessage.getCustomData(),CustomData.class);
						Log.i(TAG,"This is the customData: " + messageCustomData);
						// Only ssn is checked, so phone and provider are copied even when they are
						// null.
						if( messageCustomData != null && messageCustomData.getSsn() != null) {
							setCurrentPhoneNr(messageCustomData.getPhoneNr());
							setCurrentProvider(messageCustomData.getProvider());
							setCurrentSSN(messageCustomData.getSsn());
						}
					}

					// The null check comes first because equals is called on the returned value
					// rather than on the literal.
					if(pushNotificationMessage.getPushedFunctionality() != null && pushNotificationMessage.getPushedFunctionality().equals("TOKENSTATUS")) {
						if(pushNotificationMessage.getCustomData() != null) {
							Gson gsonParser = new Gson();
							CustomData tokenStatusData = gsonParser.fromJson(pushNotificationMessage.getCustomData(), CustomData.class);
							// The local card object gets the new status first, and the SDK is then
							// told about it. Example: status "SUSPENDED" with ref R leads to
							// suspendCard(R), while "INACTIVE" and "DEACTIVATED" are only logged.
							// In every case the card is then saved.
							WalletCard card = HCE.getCardByTokenRef(tokenStatusData.getTokenUniqueReference());
							card.getToken().setStatus(tokenStatusData.getTokenStatus());
							if(tokenStatusData.getTokenStatus().equals("SUSPENDED")) {
								Log.i(TAG,"Set this token to suspended : " + tokenStatusData.getTokenUniqueReference());
								McbpCardApi.suspendCard(tokenStatusData.getTokenUniqueReference());
							} else if(tokenStatusData.getTokenStatus().equals("INACTIVE")) {
								Log.i(TAG,"Set this token to inactive : " + tokenStatusData.getTokenUniqueReference());
							} else if(tokenStatusData.getTokenStatus().equals("ACTIVE")) {
								Log.i(TAG,"Set this token to active : " + tokenStatusData.getTokenUniqueReference());
								McbpCardApi.activateCard(tokenStatusData.getTokenUniqueReference());
							} else if(tokenStatusData.getTokenStatus().equals("DEACTIVATED")) {
								Log.i(TAG,"Set this token to DEACTIVATED : " + tokenStatusData.getTokenUniqueReference());
							}
							// Stores the updated card under its token reference, whichever status
							// branch ran above.
							CardDatabaseHelper db = new CardDatabaseHelper(context);
							db.addWalletCard(card,tokenStatusData.getTokenUniqueReference());
							// The screen is refreshed only in the foreground. In the background
							// the saved card is picked up whenever the screen next reads it.
							if(Manager.isInForeground()) {
								// The match uses getClass(), so only these exact screen classes
								// are refreshed, not subclasses. Views are touched on the main thread.
								Manager.getActivity().runOnUiThread(new Runnable() {
									@Override
									public void run() {
								if (Manager.getCurrentScreen().getClass() == PurchaseScreen.class) {
									PurchaseScreen screen = (PurchaseScreen) Manager.getCurrentScreen();
									screen.updateScreen();
								} else if (Manager.getCurrentScreen().getClass() == PaymentCardsScreen.class) {
									PaymentCardsScreen screen = (PaymentCardsScreen) Manager.getCurrentScreen();
									screen.updateScreen();
								}
									}
								});
							}
						}
					} else {
						// Every open dialog is dismissed before the list is cleared, so no stale
						// alert stays on screen or in the list when the new push is handled.
						if(UserUtil.getOpenAlerts() != null && UserUtil.getOpenAlerts().size() > 0) {
							Log.i(TAG,"open alertsize before clearing: " + UserUtil.getOpenAlerts().size());
							for (AlertDialog alertDialog:UserUtil.getOpenAlerts()) {
								alertDialog.dismiss();
							}
							if(UserUtil.getOpenAlerts().size() > 0) {
								UserUtil.getOpenAlerts().clear();
							}
							Log.i(TAG,"open alertsize after clearing: " + UserUtil.getOpenAlerts().size());
						}
						// A notification is shown only when all three hold: the app is in the
						// background, no bank id flow is running, and the purchase type is not
						// MASTERPASS_ON_PHONE. Example: backgrounded with that type set still goes
						// to handlePayment, while backgrounded with any other type posts the
						// notification.
						if(!Manager.isInForeground() && !MainActivity.isBankIdInProgress && PurchaseUtil.getPurchaseType() != PurchaseUtil.MASTERPASS_ON_PHONE) {
							// A notification needs a successful lookup and non-empty text.
							// Otherwise nothing is shown and only a log line is written.
							if(pushNotificationMessage.isSuccessfull() && pushNotificationMessage.getMessage() != null && !pushNotificationMessage.getMessage().equals("")) {
								generateNotification(context, pushNotificationMessage.getMessage(), new Intent(context,MainActivity.class));
							} else {
								Log.i(TAG, "We could not retrieve push notification from server");
							}
						} else {
							Log.i(TAG,"Handle payment from GcmIntentService");
							// The on-phone type is read before startPurchase and written back
							// after it, so it holds whatever startPurchase does. Any other type is
							// replaced with MASTERPASS.
							boolean isMasterpassOnPhone = false;
							if(PurchaseUtil.isPurchaseType(PurchaseUtil.MASTERPASS_ON_PHONE)) {
								isMasterpassOnPhone = true;
							}
							if (!PurchaseUtil.isPurchaseAvailable()) {
								PurchaseUtil.startPurchase();
							}
							if (isMasterpassOnPhone) {
								PurchaseUtil.setPurchaseType(PurchaseUtil.MASTERPASS_ON_PHONE);
							} else {
								PurchaseUtil.setPurchaseType(PurchaseUtil.MASTERPASS);
							}

							// The state is set before handlePayment, so that call already sees the
							// screen as started.
							PurchaseUtil.state = PurchaseUtil.SCREEN_STARTED;
							PurchaseUtil.handlePayment();
						}
					}
					return;
				}
			}

			// Makes sure the SDK is initialized before the listener and notification calls below
			// use it, using application-level contexts instead of the service.
			if(!McbpApi.isInitialized()) {
				HCELibrary.mcbpInitialize(getApplicationContext(), getApplication());
			}

			// isListening records whether this call added mEventListener, so the finally block
			// removes only a listener it added itself. If another listener is already registered,
			// this one is not added at all.
			boolean isListening = false;
			try {
				if (McbpWalletApi.getWalletEventListeners().size() == 0) {
					isListening = true;
					McbpWalletApi.addWalletEventListener(mEventListener);
				}

				if (data.containsKey(MESSAGE_TAG)) {
					String dataFromGcm = data.get(MESSAGE_TAG);
					Log.d(TAG,"ANDROID_RNS;RECEIVED_DATA:([" + data + "])");
					// latestData is set before handleNotification, so it holds the payload even if
					// that call throws.
					setLatestData(dataFromGcm);
					// Send the Google cloud message to the Mobile Payment SDK.
					McbpNotificationApi.handleNotification(dataFromGcm);
				}
			} catch (NullPointerException e) {
				// Every caught error is only printed. Processing of the message stops, and the
				// finally block still detaches the listener.
				e.printStackTrace();
			} catch (ExceptionInInitializerError e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			} catch (NoClassDefFoundError e) {
				e.printStackTrace();
			} finally {
				if (isListening) {
					McbpWalletApi.removeWalletEventListener(mEventListener);
				}
			}
		}
	}

	/**
	 * Builds a high-priority notification that opens the given intent when tapped and is cancelled
	 * on tap. It always uses notification id 0, so each new one replaces the previous one.
	 */
	private void generateNotification(Context context, String message, Intent intent) {
		String CHANNEL_ID = "ralvavio_masterpass_01";// The id of the channel.
		CharSequence name = "Masterpass checkout";// The user-visible name of the channel.
		Log.i(TAG,"Building the notification");
		int icon = R.drawable.shopping_cart_white;
		Bitmap largeImage =	BitmapFactory.decodeResource(getResources(), R.drawable.icon);

		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		NotificationCompat.Builder mBuilder =
				new NotificationCompat.Builder(context, CHANNEL_ID);

		Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

		// With CLEAR_TOP and SINGLE_TOP together, an existing MainActivity in the task is reused
		// and receives the intent, instead of a new instance being stacked on top.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.setAction(Intent.ACTION_VIEW);
		// With request code 0 and FLAG_UPDATE_CURRENT, one PendingIntent is reused and its extras
		// are replaced on each notification.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		mBuilder.setAutoCancel(true);
		mBuilder.setContentTitle(context.getString(R.string.app_name));
		mBuilder.setContentText(message);
		mBuilder.setSmallIcon(icon);
		mBuilder.setLargeIcon(largeImage);
		mBuilder.setContentIntent(contentIntent);
		mBuilder.setOngoing(false);
		mBuilder.setPriority(Notification.PRIORITY_HIGH);
		mBuilder.setSound(alarmSound);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			long[] v = {};
			mBuilder.setVibrate(v);
		}
		// On O and later a notification without a channel is not shown, so the channel is created
		// before notify. The platform accepts repeated creation of the same id.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			int importance = NotificationManager.IMPORTANCE_HIGH;
			NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);
			mChannel.enableVibration(true);
			mNotificationManager.createNotificationChannel(mChannel);
		}
		Notification notification = mBuilder.build();
		notification.contentIntent = contentIntent;
		mNotificationManager.notify(0, notification);
	}

	/**
	 * Wallet callbacks from the SDK while a payload is being handled. Three of them act and return
	 * true: card added, card pin reset and wallet pin reset. The rest only log or do nothing, and
	 * return false.
	 */
	private final MdesCmsDedicatedWalletEventListener mEventListener = new MdesCmsDedicatedWalletEventListener() {
		@Override
		public boolean onRegistrationCompleted() {
			return false;
		}

		@Override
		public boolean onRegistrationFailure(int retriesRemaining, int errorCode) {
			return false;
		}

		@Override
		public boolean onCardAdded(String tokenUniqueReference) {
			Log.i(TAG,"onCardAdded");
			// cardId stays null if the lookup throws InvalidInput, and it is then passed on as
			// null.
			String cardId = null;

			try {
				cardId = McbpInitializer.getInstance().getLdeRemoteManagementService().getCardIdFromTokenUniqueReference(tokenUniqueReference);
			} catch (InvalidInput invalidInput) {
				invalidInput.printStackTrace();
			}

			//We need to manually activate card since mdes does not do this as is stated in API
			if (McbpInitializer.getInstance().getRemoteProtocol() == DefaultMcbpInitializer.RemoteProtocol.Mdes) {
				// Under the Mdes protocol, cached digitized card details are cleared first and the
				// card is then marked as needing a pin.
				DataManager.INSTANCE.clearDigitizedCardDetails();
				DataManager.INSTANCE.saveSetPinState(cardId);
			}

			Log.i(TAG,"We need to manually activate card since mdes does not do this as is stated in API");

			return true;
		}

		@Override
		public boolean onCardAddedFailure(String tokenUniqueReference, int retriesRemaining, int errorCode) {
			Log.i(TAG,"onCardAddedFailure");
			return false;
		}

		@Override
		public boolean onPaymentTokensReceived(String tokenUniqueReference, int numberOfCredentialReceived) {
			Log.i(TAG,"onPaymentTokensReceived");
			return false;
		}

		@Override
		public boolean onPaymentTokensReceivedFailure(String tokenUniqueReference, int retriesRemaining, int errorCode) {
			Log.i(TAG,"onPaymentTokensReceivedFailure");
			return false;
		}

		@Override
		public boolean onCardPinChanged(String tokenUniqueReference, MdesCmsDedicatedPinChangeResult mdesCmsDedicatedPinChangeResult, int pinTriesRemaining) {
			Log.i(TAG,"onCardPinChanged");
			return false;
		}

		@Override
		public boolean onCardPinChangedFailure(String tokenUniqueReference, int retriesRemaining, int errorCode) {
			Log.i(TAG,"onCardPinChangedFailure");
			return false;
		}

		@Override
		public boolean onCardPinReset(String tokenUniqueReference) {
			Log.i(TAG,"onCardPinReset");
			// After a card pin reset, the card is again marked as needing a pin, looked up by its
			// token reference.
			DataManager.INSTANCE.saveSetPinStateFromTokenUniqueReference(tokenUniqueReference);
			return true;
		}

		@Override
		public boolean onCardPinResetFailure(String tokenUniqueReference, int retriesRemaining, int errorCode) {
			Log.i(TAG,"onCardPinResetFailure");
			return false;
		}

		@Override
		public boolean onWalletPinChange(MdesCmsDedicatedPinChangeResult mdesCmsDedicatedPinChangeResult, int pinTriesRemaining) {
			Log.i(TAG,"onWalletPinChange");
			return false;
		}

		@Override
		public boolean onWalletPinChangeFailure(int retriesRemaining, int errorCode) {
			Log.i(TAG,"onWalletPinChangeFailure");
			return false;
		}

		@Override
		public boolean onWalletPinReset() {
			Log.i(TAG,"onWalletPinReset");
			// After a wallet pin reset, the wallet is recorded as having no pin set.
			DataManager.INSTANCE.setWalletPin(false);
			return true;
		}

		@Override
		public boolean onWalletPinResetFailure(int retriesRemaining, int errorCode) {
			Log.i(TAG,"onWalletPinResetFailure");
			return false;
		}

		@Override
		public boolean onCardDelete(String tokenUniqueReference) {
			Log.i(TAG,"onCardDelete");
			return false;
		}

		@Override
		public boolean onCardDeleteFailure(String tokenUniqueReference, int retriesRemaining, int errorCode) {
			Log.i(TAG,"onCardDeleteFailure");
			return false;
		}

		@Override
		public boolean onTaskStatusReceived(MdesCmsDedicatedTaskStatus mdesCmsDedicatedTaskStatus) {
			Log.i(TAG,"onTaskStatusReceived");
			return false;
		}

		@Override
		public boolean onTaskStatusReceivedFailure(int retriesRemaining, int errorCode) {
			Log.i(TAG,"onTaskStatusReceivedFailure");
			return false;
		}

		@Override
		public boolean onSystemHealthCompleted() {
			Log.i(TAG,"onSystemHealthCompleted");
			return false;
		}

		@Override
		public boolean onSystemHealthFailure(int errorCode) {
			Log.i(TAG,"onSystemHealthFailure");
			return false;
		}
	};


	/**
	 * Returns the last payload handed to the SDK, or null if none has arrived since the process
	 * started.
	 */
	public static String getLatestData() {
		return latestData;
	}

	public static void setLatestData(String latestData) {
		GcmIntentService.latestData = latestData;
	}

	/**
	 * Gson target used for both the push-level and the server-level customData, with fields filled
	 * from JSON keys of the same names. Keys that are absent stay null. toString leaves out
	 * phoneNr and ssn, so logging this object does not print them.
	 */
	private class CustomData {
		private String pushNotificationId;
		private String tokenUniqueReference;
		private String tokenStatus;
		private String provider;
		private String phoneNr;
		private String ssn;

		public String getPushNotificationId() {
			return pushNotificationId;
		}

		public void setPushNotificationId(String pushNotificationId) {
			this.pushNotificationId = pushNotificationId;
		}

		public String getTokenUniqueReference() {
			return tokenUniqueReference;
		}

		public void setTokenUniqueReference(String tokenUniqueReference) {
			this.tokenUniqueReference = tokenUniqueReference;
		}

		public String getTokenStatus() {
			return tokenStatus;
		}

		public void setTokenStatus(String tokenStatus) {
			this.tokenStatus = tokenStatus;
		}

		public String getProvider() {
			return provider;
		}

		public void setProvider(String provider) {
			this.provider = provider;
		}

		public String getPhoneNr() {
			return phoneNr;
		}

		public void setPhoneNr(String phoneNr) {
			this.phoneNr = phoneNr;
		}

		public String getSsn() {
			return ssn;
		}

		public void setSsn(String ssn) {
			this.ssn = ssn;
		}

		@Override
		public String toString() {
			return "CustomData{" +
					"pushNotificationId='" + pushNotificationId + '\'' +
					", tokenUniqueReference='" + tokenUniqueReference + '\'' +
					", tokenStatus='" + tokenStatus + '\'' +
					", provider='" + provider + '\'' +
					'}';
		}
	}

	/**
	 * The ssn and phone setters log no value, while the provider setter logs the value it stores.
	 */
	public static void setCurrentSSN(String _currentSSN) {
		Log.i(TAG,"Setting SSN value");
		currentSSN = _currentSSN;
	}

	public static void setCurrentPhoneNr(String _currentPhoneNr) {
		Log.i(TAG,"Setting phone number value");
		currentPhoneNr = _currentPhoneNr;
	}

	public static void setCurrentProvider(String _currentProvider) {
		Log.i(TAG,"Setting value: " + _currentProvider);
		currentProvider = _currentProvider;
	}

	/**
	 * These getters return whatever the last qualifying push stored, or null if none has arrived
	 * in this process.
	 */
	public static String getCurrentSSN() {
		return currentSSN;
	}

	public static String getCurrentPhoneNr() {
		return currentPhoneNr;
	}

	public static String getCurrentProvider() {
		return currentProvider;
	}
}
