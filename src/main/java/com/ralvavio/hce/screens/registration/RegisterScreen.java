/*
 * Registers this device with the backend in two chained background tasks. init stores the hashed
 * device id under FINGERPRINT and, if the pin has at least four characters, starts
 * GetCertOperation, whose onPostExecute saves the backend certificate in certString and starts
 * RegisterOperation. RegisterOperation builds the encrypted pin and generated key from that
 * certificate, sends them, and keeps the reply in the shared response field. On the UI thread it
 * then calls storeRegisterInformation, which initializes McbpApi and registers the mobile keyset.
 * A failure at any step opens ErrorMessageScreen with the server status code, or 0 when there is
 * none.
 */
package com.ralvavio.hce.screens.registration;

import android.content.Context;
import android.content.SharedPreferences;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;

import com.sylatix.mcbp.api.McbpApi;
import com.sylatix.mcbp.api.MpaManagementApi;
import com.sylatix.mcbp.api.RegistrationRequestParameters;
import com.sylatix.mobile_api.bytes.ByteArray;
import com.ralvavio.hce.R;
import com.ralvavio.hce.communication.Communication;
import com.ralvavio.hce.communication.objects.RequestRegister;
import com.ralvavio.hce.communication.objects.ResponseRegister;
import com.ralvavio.hce.communication.objects.RetrieveConfigurationPkCertResponseWs;
import com.ralvavio.hce.communication.security.CertificateUtil;
import com.ralvavio.hce.screens.Screen;
import com.ralvavio.hce.screens.other.ErrorMessageScreen;
import com.ralvavio.hce.util.DeviceUtil;
import com.ralvavio.hce.util.Manager;
import com.ralvavio.hce.util.Storage;

import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;

public class RegisterScreen extends Screen {

	private static final String TAG = RegisterScreen.class.getSimpleName();
	/**
	 * Written by RegisterOperation.doInBackground and read afterwards on the UI thread by
	 * onPostExecute and storeRegisterInformation; null means no reply, an invalid certificate, or
	 * a failed call.
	 */
	private ResponseRegister response = null;

	private LayoutInflater inflater;
	/**
	 * Set only by the one-argument constructor; with the no-argument constructor it stays null and
	 * init never starts the network steps.
	 */
	private String mobilePin = null;
	/**
	 * PEM text of the backend certificate, set by GetCertOperation.onPostExecute just before
	 * RegisterOperation starts, so it is in place when createRegisterParams reads it.
	 */
	private String certString;

	public RegisterScreen() {
	}

	public RegisterScreen(String mobilePin) {
		this.mobilePin = mobilePin;
	}

	@Override
	public boolean hideMenu() {
		return true;
	}

	/**
	 * Fetches the backend certificate and then registers the device with the
	 * pin.
	 */
	public void init() {
		Log.i(TAG, "Init called.");
		inflater = Manager.getInflater();

		Manager.showLoading();
		// The hashed device id is stored under FINGERPRINT before any request, because
		// RegisterOperation sends it and storeRegisterInformation passes it to McbpApi.initialize.
		createFingerPrint();

		// Only the length is checked: a null pin or one of three characters or fewer leaves the
		// loading indicator shown and starts nothing. The empty string passed to execute is not
		// read by doInBackground.
		if (mobilePin != null && mobilePin.length() >= 4) { // simple pin check
			new GetCertOperation().execute(new String[] { "" });
		} else {
			Log.i(TAG, "No mobilePin");
		}
	}

	private void createFingerPrint() {
		Storage.setKey("FINGERPRINT", DeviceUtil.getDeviceIDHashed());
	}

	/**
	 * Static, so the parameters can be built without a screen instance. Throws RuntimeException on
	 * a null certificate, and returns null after showing the certificate error dialog when the PEM
	 * cannot be parsed or the certificate is outside its validity dates; callers must check for
	 * null.
	 */
	public static RegistrationRequestParameters createRegisterParams(String certString, String mobilePin) {

		Log.i(TAG, "store certificate information");
		if (certString == null) {
			throw new RuntimeException("Did not get certificate from backend");
		}
		X509Certificate xCert = null;
		byte[] certData = null;
		try {
			Certificate cert = CertificateUtil.loadX509PEMCertificate(certString);
			xCert = (X509Certificate) cert;
			// checkValidity compares the validity dates with the current time and throws the
			// expired or not-yet-valid exception caught below.
			xCert.checkValidity();
			// Only the encoded public key goes to the registration call, not the whole
			// certificate.
			certData = cert.getPublicKey().getEncoded();
		} catch (CertificateExpiredException | CertificateNotYetValidException e) {
			Manager.showCertificateErrorDialog();
			return null;
		} catch (CertificateException e) {
			Manager.showCertificateErrorDialog();
			return null;
		}
		Log.i(TAG, "Cert valid to " + xCert.getNotAfter().toString());

		// This method returns an object of RegistrationRequestParameters that
		// holds an encrypted mobilePin and a random generated key (RGK),
		// created from the public key of the certificate that we received
		// from the backend, the mobilePin and the device id.
		RegistrationRequestParameters registrationRequestParameters = MpaManagementApi.getRegistrationRequestParameters(
				certData, mobilePin.getBytes(), DeviceUtil.getDeviceID());

		// Logs only the lengths of the generated key and the encrypted pin, not their bytes.
		Log.i(TAG, "Created RGK : "
				+ registrationRequestParameters.getRandomGeneratedKey().getLength());
		Log.i(TAG, "Created encrypted pin : "
				+ registrationRequestParameters.getNewMobilePin().getLength());
		Log.i(TAG,
				"We have stored certificate in RegistrationRequestParameters now and created a encrypted Pin with RGK");

		return registrationRequestParameters;
	}

	/**
	 * Expects response to be non-null with mobile keys, which onPostExecute checks. Exceptions are
	 * printed and return false, so the caller shows the error screen instead of setUpAfterRegistration.
	 */
	private boolean storeRegisterInformation() {
		Log.i(TAG, "Registering mobile keys to MpaManagementApi");
		try {

			// McbpApi is initialized once per process; if it is already initialized, this step is
			// skipped.
			if (!McbpApi.isInitialized()) {
				Log.i(TAG,
						"Initialize McbpApi with deviceId: " + Storage.getKey("FINGERPRINT")
								+ " PaymentAppProviderId: "
								+ Manager.getText(R.string.PAYMENT_APP_PROVIDER_ID)
								+ " DeviceFingerPrint : "
								+ ByteArray.of(response.getSha256HexDeviceFingerprint()));
				// Initialize MasterCard Api for Contactless service
				// with the payment app provider id, the device fingerprint
				// and the device id
				McbpApi.initialize(Storage.getKey("FINGERPRINT"),
						Manager.getText(R.string.PAYMENT_APP_PROVIDER_ID),
						ByteArray.of(response.getSha256HexDeviceFingerprint()));
			} else {
				Log.i(TAG, "McbpAPI is already initialized");
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		// The action bar and menu are shown once McbpApi is ready, before the keyset registration
		// below; onPostExecute hides the action bar again afterwards.
		Manager.getActivity().showActionBar();
		Manager.getActivity().showMenu();

		Log.i(TAG, "Time to send registration to MPAManagementAPI");
		try {
			// Drops one trailing slash so the URL handed to MpaManagementApi.register ends without
			// it, e.g. "abc/" becomes "abc"; "abc//" keeps one slash.
			if (response.getRemoteManagementUrl().endsWith("/")) {
				response.setRemoteManagementUrl(response.getRemoteManagementUrl().substring(0,
						response.getRemoteManagementUrl().length() - 1));
			}

			// Without a transport key the keyset is not registered, and the error screen leads
			// back to a new StartScreen with the server status code, or 0 when none is given; the
			// method returns true on this path as well.
			if (response.getMobileKeys() != null && response.getMobileKeys().getTransportKey() != null) {

				// Register the mobile keyset provided by the backend
				MpaManagementApi.register(response.getMobileKeysetId(), response
						.getMobileKeys().getTransportKey(), response.getMobileKeys().getMacKey(), response
						.getMobileKeys().getDataEncryptionKey(), response.getRemoteManagementUrl());
				Log.i(TAG, "sent register request to MpaManagementApi.register");
			} else {
				Manager.smallReset();
				Manager.startScreen(new ErrorMessageScreen(new StartScreen(), response != null
						&& response.getStatusCodeFromServer() != null ? response.getStatusCodeFromServer().intValue() : 0));
			}

		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Runs after GetCertOperation has filled certString: it builds the encrypted pin and generated
	 * key, sends them with device details to the backend, then finishes or fails the registration
	 * on the UI thread.
	 */
	private class RegisterOperation extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(String... params) {

			// NFC support is sent as a flag: nfcAdapter is null on devices without NFC hardware.
			NfcManager nfcManager = (NfcManager) Manager.getActivity().getSystemService(Context.NFC_SERVICE);
			NfcAdapter nfcAdapter = nfcManager.getDefaultAdapter();

			SharedPreferences prefs = Manager.getActivity().getSharedPreferences("URL",
					Context.MODE_PRIVATE);
			// The push token may be absent, in which case null is sent in the request.
			String deviceToken = prefs.getString("GCM_REGISTRATION_TOKEN", null);

			RegistrationRequestParameters registerData = createRegisterParams(certString, mobilePin);
			// An invalid certificate clears response, so onPostExecute takes the error path.
			if (registerData == null) {
				response = null;
				return null;
			}
			response = Communication.register(new RequestRegister("PHONE", "DEVICE_MEMORY",
					Build.MODEL, nfcAdapter != null, deviceToken, registerData.getNewMobilePin()
							.toHexString(), registerData.getRandomGeneratedKey().toHexString(), Storage.getKey("FINGERPRINT")));

			Log.i(TAG, "Got this response from register : " + response);

			return null;
		}

		@Override
		protected void onProgressUpdate(Void... values) {
		}

		@Override
		protected void onPostExecute(String result) {

			// All three checks must pass before storeRegisterInformation runs, and &&
			// short-circuits so a null response never reaches it. On any failure state is reset
			// and the error screen opens with the server's status code, or 0.
			if (response != null && response.getMobileKeys() != null
					&& response.getMobileKeys().getDataEncryptionKey() != null && storeRegisterInformation()) {
				// Mobile Keys received from backend and stored, finish the registration
				Manager.setUpAfterRegistration();
			} else {
				Manager.smallReset();
				Manager.startScreen(new ErrorMessageScreen(Manager
						.getConnectScreenBasedOnAuthentication(true), response != null
						&& response.getStatusCodeFromServer() != null ? response.getStatusCodeFromServer().intValue() : 0));
			}

			// Runs on both paths, so the action bar shown by storeRegisterInformation is hidden
			// again.
			Manager.hideActionBar();
		}

	}

	/**
	 * First network step: fetches the backend public-key certificate and starts RegisterOperation
	 * only if the reply carries certificate data.
	 */
	private class GetCertOperation extends AsyncTask<String, Void, String> {

		/**
		 * Written in doInBackground and read in onPostExecute; AsyncTask runs the latter only
		 * after the former has finished.
		 */
		private RetrieveConfigurationPkCertResponseWs responsePkCert;

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(String... params) {
			responsePkCert = Communication.retrieveConfigurationPkCertResponseWs();

			Log.i(TAG, "Got this response from get cert : " + responsePkCert);

			return null;
		}

		@Override
		protected void onProgressUpdate(Void... values) {
		}

		@Override
		protected void onPostExecute(String result) {
			if (responsePkCert != null && responsePkCert.getCertificateData() != null) {
				certString = responsePkCert.getCertificateData();

				new RegisterOperation().execute(new String[] { "" });

			} else {
				// Unlike RegisterOperation's error path, no smallReset is called here. The status
				// code falls back to 0 when the response or its code is null.
				Manager.startScreen(new ErrorMessageScreen(Manager
						.getConnectScreenBasedOnAuthentication(true), responsePkCert != null
						&& responsePkCert.getStatusCodeFromServer() != null ? responsePkCert
						.getStatusCodeFromServer().intValue() : 0));
			}
		}
	}
}
