/*
 * Runs a registration screen where the user types a personal number on the app's numeric keypad,
 * accepts the license with a checkbox and sends an identify request in the background. init
 * inflates the layout and wires every listener, and the connect button and the keypad's done key
 * both lead to register. register pads a 10-character number to 12, validates it, stores it in
 * Manager.SIN and starts IdentifyRequestOperation. A response with a non-empty reference is stored
 * and leads to AuthenticateScreen; anything else shows a status-code message. The layout height
 * recorded on first draw is reused by numKeyAnimationDone to fit the scroll view above the keypad.
 */
package com.ralvavio.hce.screens.registration;

import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ralvavio.hce.R;
import com.ralvavio.hce.card_swipe_adapter.PurchaseHelper;
import com.ralvavio.hce.communication.Communication;
import com.ralvavio.hce.communication.CommunicationHelper;
import com.ralvavio.hce.communication.objects.ResponseIdentify;
import com.ralvavio.hce.screens.Screen;
import com.ralvavio.hce.util.Manager;
import com.ralvavio.hce.util.NumKeyboard;
import com.ralvavio.hce.util.Storage;
import com.ralvavio.hce.util.UserUtil;

import java.lang.reflect.Method;
import java.util.Calendar;

public class ConnectScreen extends Screen {
	private static final String TAG = ConnectScreen.class.getSimpleName();
	private RelativeLayout mainLayout;
	private Button connect;
	private EditText sinInput;
	private CheckBox licenseCheckbox;
	/**
	 * Chooses in init between Manager.setMainLayout with 3 and the overload without it.
	 */
	private boolean animate = true;
	/**
	 * Written once by the pre-draw listener and stays 0 until the layout is first drawn, so
	 * numKeyAnimationDone before that sizes the scroll view from 0.
	 */
	private int mainLayoutHeight = 0;

	public ConnectScreen() {
	}

	public ConnectScreen(boolean animate) {
		this.animate = animate;
	}

	public boolean hideMenu() {
		return true;
	}

	public void init() {
		LayoutInflater inflater = Manager.getInflater();
		Manager.hideActionBar();
		Manager.showDefaultStatusBar();

		mainLayout = (RelativeLayout) inflater.inflate(R.layout.connect_screen,
				null);

		// The tag false means the height is not yet recorded; the pre-draw listener flips it to
		// true.
		mainLayout.setTag(false);

		sinInput = (EditText) mainLayout.findViewById(R.id.sin_input);
		licenseCheckbox = (CheckBox) mainLayout
				.findViewById(R.id.licence_check_box);
		connect = (Button) mainLayout.findViewById(R.id.connect_button);
		
		// The button starts disabled, and only checking the license checkbox enables it.
		PurchaseHelper.disableButton(connect);
		
		ViewTreeObserver obs = mainLayout.getViewTreeObserver();
		obs.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

			@Override
			public boolean onPreDraw() {
				// Records the height only on the first pre-draw, and the listener then removes
				// itself so later draws do no work.
				if (mainLayout.getTag().equals(false)) {
					Log.i(TAG, "Drawing");
					mainLayoutHeight = mainLayout.getHeight();
					mainLayout.setTag(true);
					mainLayout.getViewTreeObserver().removeOnPreDrawListener(this);
				}
				return true;
			}

		});

		sinInput.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Binds the keypad again only when it is not already showing, so tapping the field
				// after the keypad was hidden brings it back.
				if (!NumKeyboard.isShowing()) {
					NumKeyboard
							.setUp(sinInput, 12, false);	
				}
			}
		});

		NumKeyboard.setUp(sinInput, 12, false);
		
		sinInput.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				TextView enterPinHint = (TextView) mainLayout.findViewById(R.id.enter_sin);
				// The hint shows only while the field is empty.
				if (s.length() == 0) {
					enterPinHint.setVisibility(View.VISIBLE);
				} else {
					enterPinHint.setVisibility(View.INVISIBLE);
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		});

		// Stops the system soft keyboard from opening on focus so only NumKeyboard is used; below
		// Lollipop the method is reached by reflection and any exception is swallowed.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			sinInput.setShowSoftInputOnFocus(false);
		} else {
			try {
				Method method = EditText.class.getMethod(
						"setShowSoftInputOnFocus", boolean.class);
				method.setAccessible(true);
				method.invoke(sinInput, false);
			} catch (Exception e) {
				// ignore
			}
		}

		licenseCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
				// The connect button's enabled state follows the checkbox in both directions.
				if (checked) {
					PurchaseHelper.enableButton(connect);
				} else {
					PurchaseHelper.disableButton(connect);
				}
			}
		});

		connect.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				NumKeyboard.hide();
				register(sinInput.getText().toString());
			}
		});

		ImageView closeImageView = (ImageView) mainLayout
				.findViewById(R.id.close_icon_image_view);
		closeImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NumKeyboard.hide();

				StartScreen startScreen = new StartScreen();
				Manager.startScreen(startScreen, 4);
			}
		});

		TextView termsTextView = (TextView) mainLayout
				.findViewById(R.id.connect_with_mobileBID);
		termsTextView.setPaintFlags(termsTextView.getPaintFlags()
				| Paint.UNDERLINE_TEXT_FLAG);

		termsTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				NumKeyboard.hide();
				Manager.showActionBar();

				// Shows the action bar, which init hid, before opening the license screen.
				Manager.startScreen(new ReadLicenseScreen(true));
			}
		});

		if (animate) {
			Manager.setMainLayout(mainLayout, 3);
		} else {
			Manager.setMainLayout(mainLayout);
		}
		
		getPermissions();

	}

	private void getPermissions()
	{
		Log.i(TAG, "Requesting permissions");
	}
	
	public void resume() {
		Log.i(TAG, "Resume is called");

		// Binds the keypad to the input again on each resume, with the same arguments as init.
		NumKeyboard.setUp(sinInput,
				12, false);
	}

	/**
	 * The keypad's done key registers only once the license is accepted; otherwise it just closes
	 * the keypad, matching the disabled connect button.
	 */
	public void doneFromNumKey(String value) {
		if (licenseCheckbox.isChecked()) {
			register(value);
		} else {
			NumKeyboard.hide();
		}
	}

	/**
	 * A 10-character value is widened to 12 by prefixing the century, so with a current year of
	 * 2024 "8501011234" becomes "198501011234"; if the first two characters are not a number the
	 * transform returns null and the invalid-number dialog is shown, and other lengths go to
	 * validateSSN unchanged.
	 */
	private void register(String value) {
	
		if (value.length() == 10) {
			value = getTransformedSSNInto12Chars(value);
		}

		if (value != null && !value.isEmpty()) {
			if (UserUtil.validateSSN(value)) {
				Manager.showLoading();

				// The number is kept in Manager.SIN before the request starts.
				Manager.SIN = value;
				new IdentifyRequestOperation().execute(value);
				
			} else {
				String message = Manager.getText(R.string.connect_error_invalid_ssn);
				Manager.showDialog(message);
			}
		} else {
			
			String message = Manager.getText(R.string.connect_error_invalid_ssn);
			Manager.showDialog(message);
		}
	}

	/**
	 * The two-digit year picks the century: a year greater than the current two-digit year falls
	 * in the previous century, an equal or smaller one in the current century, so in 2024 "05..."
	 * gives "2005..." and "85..." gives "1985...". Needs at least two characters, which holds
	 * because register calls it only for length 10.
	 */
	private static String getTransformedSSNInto12Chars(String ssn) {

		int year;
		try {
			year = Integer.parseInt(ssn.substring(0, 2));
		} catch (NumberFormatException nfe) {
			Log.i(TAG, "Wrong ssn format");
			return null;
		}

		int currentYear = Calendar.getInstance().get(Calendar.YEAR);
		int currentYearShort = currentYear % 100;

		int currentCentury = currentYear / 100;

		int centuryForSSN = currentCentury;

		if (year > currentYearShort) {
			centuryForSSN = centuryForSSN - 1;
		}

		return centuryForSSN + ssn;
	}

	/**
	 * Back first closes a visible keypad; only when it is already hidden does it finish the
	 * activity.
	 */
	public void back() {
		RelativeLayout keyBoard = (RelativeLayout) Manager.getActivity()
				.findViewById(R.id.keyboard);

		if (keyBoard.getVisibility() == View.VISIBLE) {
			NumKeyboard.hide();
		} else {
			Manager.getActivity().finish();
		}
	}

	/**
	 * The scroll view height is derived from the first-draw height: that height minus the keyboard
	 * height when the keyboard is shown, and that height itself when hidden.
	 */
	public void numKeyAnimationDone(boolean visible) {
		// For example, a first-draw height of 1600 px and a keypad height of 600 px give a 1000 px
		// scroll view while the keypad is shown.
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
	 * Calls Communication.identify off the main thread and keeps the response and number in fields
	 * for onPostExecute to read on the main thread; the returned String is always null and unused.
	 */
	private class IdentifyRequestOperation extends
			AsyncTask<String, Void, String> {

		ResponseIdentify response = null;
		String sin = null;

		@Override
		protected String doInBackground(String... params) {
			sin = params[0];
			response = Communication.identify(sin);

			Log.i(TAG, "Sending init login request");

			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// Success needs a non-null, non-empty reference; otherwise the message comes from the
			// server status code, or from 0 when the response or code is missing, and loading is
			// hidden only on this failure path.
			if (response != null && response.getReference() != null
					&& !response.getReference().equals("")) {
				Log.i(TAG, "Starting bankID");

				// Stores the reference and the startup screen in Storage before moving to
				// AuthenticateScreen.
				Storage.setKey("BANKID_REFERENCE", response.getReference());
				Storage.setKey(
						"BANKID_STARTUP_SCREEN",
						Manager.AUTHENTICATE_SCREEN);

				Manager.startScreen(new AuthenticateScreen(
						"IDENTIFY", sin));
			} else {
				Manager.showDialog(response != null && response.getStatusCodeFromServer() != null
                        ? CommunicationHelper.getMessageFromStatusCode(response.getStatusCodeFromServer())
                        : CommunicationHelper.getMessageFromStatusCode(0));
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
