/*
 * Lets the user create a new delivery address or edit an existing one and sends it to the server.
 * init builds the form, fills it from the address being edited or from the wallet user's profile,
 * and fills the country spinner from the device locales. The save button leads to donePressed,
 * where validateInput copies the fields into walletAddress before AddShippingOperation sends it in
 * the background. Its onPostExecute then picks the next screen or shows an error dialog. The
 * delete path asks for confirmation and runs RemoveShippingOperation. init must run first, since
 * every other method reads mainLayout and the country data it builds.
 */
package com.ralvavio.hce.screens.settings;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Switch;

import com.ralvavio.hce.CustomFrameLayout;
import com.ralvavio.hce.R;
import com.ralvavio.hce.communication.Communication;
import com.ralvavio.hce.communication.CommunicationHelper;
import com.ralvavio.hce.communication.JsonResponse;
import com.ralvavio.hce.communication.objects.AddShippingAddressRequestWs;
import com.ralvavio.hce.screens.Screen;
import com.ralvavio.hce.screens.purchase.ChooseDeliveryAddressScreen;
import com.ralvavio.hce.util.CardUtil;
import com.ralvavio.hce.util.Manager;
import com.ralvavio.hce.util.PurchaseUtil;
import com.ralvavio.hce.util.UserUtil;
import com.ralvavio.hce.vo.WalletAddress;
import com.ralvavio.hce.vo.WalletShippingAddress;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

/**
 * User can add or edit a delivery address
 */

public class AddDeliveryAddressScreen extends Screen implements AdapterView.OnItemSelectedListener {
	private static final String TAG = AddDeliveryAddressScreen.class.getSimpleName();
	
	/**
	 * Set only by the registration constructor; onPostExecute uses it to choose between the
	 * address list and the registration flow after saving.
	 */
	private boolean throughRegistration = false;
	
	/**
	 * Read only in init's new-address branch, to decide whether the default switch starts on.
	 */
	private boolean gotShippingAddresses;
	/**
	 * Starts as an empty address, so gotAddress is false and the screen is in add mode unless the
	 * edit constructor supplies one with an id.
	 */
	private WalletShippingAddress walletAddress = new WalletShippingAddress();
	/**
	 * Set by back so that destroy does not restore the action bar and menu items when the user
	 * goes back.
	 */
	private boolean navigatingBack = false;
	/**
	 * Holds the message of the last failed check in validateInput. It is never reset to null, so a
	 * later failure that sets no message shows the previous one again.
	 */
	private String errorMessage = null;
	/**
	 * Kept so validateInput can turn the spinner's display name back into an ISO country code.
	 */
	private Locale[] locales;
	private LayoutInflater inflater;
	private CustomFrameLayout mainLayout;
	/**
	 * Display names of countries whose state field is hidden, filled in init and checked by
	 * onItemSelected.
	 */
	private ArrayList<String> countryNamesWithoutState;
	/**
	 * Target of back, and of AddCardScreen at the end of registration.
	 */
	private Screen previousScreen;

	/**
	 * Static, so the value is shared by every instance; init sets it true in edit mode, and
	 * prepareMenu shows the delete and preferred icons only when it is true.
	 */
	private static boolean isCreated;

	/**
	 * Only the three-argument constructor sets this; it is passed on to
	 * ChooseDeliveryAddressScreen when purchase information is already downloaded.
	 */
	private Screen previousMainScreen;
	
	/**
	 * Constructor if it is opened without address (new address)
	 */
	public AddDeliveryAddressScreen() {
		gotShippingAddresses = false;
	}
	
	/**
	 * Constructor if it is opened with address (edit address)
	 * @param walletAddress the address
	 * @param previousScreen
	 */
	public AddDeliveryAddressScreen(WalletShippingAddress walletAddress, Screen previousScreen) {
		this.walletAddress = walletAddress;
		// A supplied address implies the user already has addresses; init only reads this flag in
		// the new-address branch.
		this.gotShippingAddresses = true;
		this.previousScreen = previousScreen;
	}
	
	/**
	 * Constructor if it is opened without address (new address)
	 * @param gotShippingAddresses
	 * @param previousScreen
	 */
	public AddDeliveryAddressScreen(boolean gotShippingAddresses, Screen previousScreen) {
		this.gotShippingAddresses = gotShippingAddresses;
		this.previousScreen = previousScreen;
	}
	/**
	 * Constructor if it is opened without address (new address)
	 * @param gotShippingAddresses
	 * @param previousScreen
	 * @param previousMainScreen
	 */
	public AddDeliveryAddressScreen(boolean gotShippingAddresses, Screen previousScreen, Screen previousMainScreen) {
		this.gotShippingAddresses = gotShippingAddresses;
		this.previousScreen = previousScreen;
		this.previousMainScreen = previousMainScreen;
	}
	
	/**
	 * Constructor if it is opened as a part of registration
	 */
	public AddDeliveryAddressScreen(boolean throughRegistration, boolean gotShippingAddresses, Screen previousScreen) {
		// throughRegistration changes where onPostExecute goes after a successful save.
		this.throughRegistration = throughRegistration;
		this.gotShippingAddresses = gotShippingAddresses;
		this.previousScreen = previousScreen;
	}

	/**
	 * Edit title if an address is being edited, otherwise add title
	 * @return
	 */
	@Override
	public String title() {
		return gotAddress() ? Manager.getText(R.string.shipping_addresses_edit_title) : Manager.getText(R.string.shipping_addresses_add_title);
	}
	
	private boolean gotAddress() {
		// An address counts as existing only when it has a server id; this also guards against a
		// null address passed to the edit constructor.
		return walletAddress != null && walletAddress.getId() != null;
	}

	@Override
	public boolean hideMenu() {
		return true;
	}
	
	@Override
	public void init() {
		inflater = Manager.getInflater();
		mainLayout = (CustomFrameLayout) inflater.inflate(R.layout.add_delivery_method, null);
		Manager.setMainLayout(mainLayout, 1);
		Manager.hideTabs();
		
		Button save = (Button) mainLayout.findViewById(R.id.save);
		// Save is re-enabled each time the screen is initialised, because a click disables it.
		save.setEnabled(true);
		save.setClickable(true);
		save.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Disabling first stops a second submit while one is running; donePressed
				// re-enables it on validation failure and onPostExecute does so after the request.
				v.setEnabled(false);
				v.setClickable(false);
				donePressed();
			}
		});
		
		// Edit mode fills the form from walletAddress. Add mode fills name and phone from the
		// wallet user's profile, but only when first name and phone are present.
		if (gotAddress()) {
			this.isCreated = true;
			populateScreen();
		} else {
			this.isCreated = false;
			if (CardUtil.getWalletUser() != null && CardUtil.getWalletUser().getFirstName() != null && CardUtil.getWalletUser().getPhoneNr() != null) {
					EditText name = (EditText) mainLayout.findViewById(R.id.name);
					name.setText(CardUtil.getWalletUser().getFirstName() + " " +CardUtil.getWalletUser().getLastName());
					EditText phone = (EditText) mainLayout.findViewById(R.id.phone_nr);
					phone.setText(CardUtil.getWalletUser().getPhoneNr());
					
					Switch defaultSwitch = (Switch) mainLayout.findViewById(R.id.default_switch);
					// A user with no addresses gets the new one as default. For example,
					// gotShippingAddresses false gives a checked switch.
					defaultSwitch.setChecked(!gotShippingAddresses);
					// Even with existing addresses, the switch is turned on when none of them is
					// marked preferred. Example: two saved addresses, both not preferred, gives a
					// checked switch.
					if (gotShippingAddresses && CardUtil.getWalletUser().getShippingAddresses() != null) {
						boolean thereIsAPreferredWalletShippingAddress = false;
						for (WalletShippingAddress walletShippingAddress: CardUtil.getWalletUser().getShippingAddresses()) {
							if (walletShippingAddress.isPreferred()) {
								thereIsAPreferredWalletShippingAddress = true;
							}
						}
						if (!thereIsAPreferredWalletShippingAddress) {
							defaultSwitch.setChecked(true);
						}
					} 
			}
		}
		
		//Add countries
		this.countryNamesWithoutState = new ArrayList<String>();
		// Each distinct non-blank display country name becomes one spinner entry. Several locales
		// can share a country, so duplicates are skipped.
		Spinner countrySpinner = (Spinner) mainLayout.findViewById(R.id.country_spinner);
		ArrayList<String> countries = new ArrayList<String> ();
	    Locale[] locales = Locale.getAvailableLocales();
	    String nameOfDefaultCountry = null;
		this.locales = locales;
	    for (Locale locale : locales) {
	    	String countryName = locale.getDisplayCountry();
	    	// Language-only locales have an empty display country and are left out.
	    	if (countryName.trim().length()>0 && !countries.contains(countryName)) {
	    		countries.add(countryName);
	    		try {
	    			// Locales with country code SE or NO add their names to the no-state list.
	    			if (locale.getCountry().equals("SE")) {
	    				countryNamesWithoutState.add(countryName);
	    			} else if (locale.getCountry().equals("NO")) {
	    				countryNamesWithoutState.add(countryName);
	    			}

					// With a saved country, the default name is the display name of the locale
					// whose code matches it. Otherwise the address country is set to the
					// WALLET_COUNTRY string on each loop pass.
					if (walletAddress != null  && walletAddress.getAddress() != null && 
							walletAddress.getAddress().getCountry() != null && !walletAddress.getAddress().getCountry().isEmpty()) {
						if (locale.getCountry().equals(walletAddress.getAddress().getCountry())) {
							nameOfDefaultCountry = countryName;
						}
					} else {
						if (walletAddress.getAddress() == null) {
							walletAddress.setAddress(new WalletAddress());
						}
						walletAddress.getAddress().setCountry(Manager.getText(R.string.WALLET_COUNTRY));
					}
	    		} catch (Exception e) {
	    			// Any exception for one locale is logged, and the loop goes on with the rest.
	    			Log.i(TAG, countryName + " does not have a countryCode" + e.toString());
	    		}
	    	}
	    }
	    // The list is sorted by display name, so spinner positions do not follow locale order;
	    // validateInput maps back by name, not by position.
	    Collections.sort(countries);
	    ArrayAdapter<String> countryAdapter = new ArrayAdapter<String>(Manager.getActivity(),
	            R.layout.spinner_item, countries);
	    countryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    countrySpinner.setAdapter(countryAdapter);
	    // The initial selection is set before the listener is attached.
	    countrySpinner.setSelection(countries.indexOf(nameOfDefaultCountry), false);
	    countrySpinner.setOnItemSelectedListener(this);
	    
	    //If state should be visible or not
	    EditText state = (EditText) mainLayout.findViewById(R.id.state);
	    Log.i(TAG, "walletAddressAddressCountry: " + walletAddress.getAddress().getCountry());
	    // The state field's first visibility follows the default country, with the same rule as
	    // onItemSelected.
	    if (countryNamesWithoutState.contains(nameOfDefaultCountry)) {
	    	Log.i(TAG, "Setting state field visibility to gone");
			state.setVisibility(View.GONE);
	    } else {
	    	Log.i(TAG, "Setting state field visibility to visible");
	    	state.setVisibility(View.VISIBLE);
	    }
	}

	private void populateScreen() {
		// Runs only in edit mode, so the delete and preferred icons are set up together with the
		// filled fields.
		prepareMenu();
		
		Button save = (Button) mainLayout.findViewById(R.id.save);
		save.setText(Manager.getText(R.string.shipping_address_button_save));
		//Populate fields
		EditText alias = (EditText) mainLayout.findViewById(R.id.alias);
		alias.setText(walletAddress.getDisplayName());
		EditText name = (EditText) mainLayout.findViewById(R.id.name);
		name.setText(walletAddress.getRecipientName());
		EditText phone = (EditText) mainLayout.findViewById(R.id.phone_nr);
		phone.setText(walletAddress.getRecipientPhoneNr());
		
		EditText address = (EditText) mainLayout.findViewById(R.id.address);
		// Assumes the edited address has an address part; getAddress is dereferenced without a
		// null check.
		address.setText(walletAddress.getAddress().getStreet());
		EditText address2 = (EditText) mainLayout.findViewById(R.id.address2);
		address2.setText(walletAddress.getAddress().getStreet2());
		EditText address3 = (EditText) mainLayout.findViewById(R.id.address3);
		address3.setText(walletAddress.getAddress().getStreet3());
		
		EditText zip = (EditText) mainLayout.findViewById(R.id.zip);
		zip.setText(walletAddress.getAddress().getZip());
		EditText city = (EditText) mainLayout.findViewById(R.id.city);
		city.setText(walletAddress.getAddress().getCity());
		EditText state = (EditText) mainLayout.findViewById(R.id.state);
		state.setText(walletAddress.getAddress().getState());
		
		// A provisioned address keeps every field locked except alias, which has its own flag
		// below.
		if (walletAddress.isProvisioned()) {
			Log.i(TAG, "The walletaddress is provisioned, so it is not possible to change it");
			name.setEnabled(false);
			phone.setEnabled(false);
			address.setEnabled(false);
			address2.setEnabled(false);
			address3.setEnabled(false);
			zip.setEnabled(false);
			city.setEnabled(false);
			state.setEnabled(false);
			Spinner countrySpinner = (Spinner) mainLayout.findViewById(R.id.country_spinner);
			countrySpinner.setEnabled(false);
		}
		
		if (walletAddress.isAliasProvisioned()) {
			alias.setEnabled(false);
		}

		RelativeLayout defaultRelativeLayout = (RelativeLayout) mainLayout.findViewById(R.id.default_relative_layout);
		// The default switch row is hidden when editing, so validateInput leaves the preferred
		// flag unchanged; setAsDefault is the edit-mode way to make the address preferred.
		defaultRelativeLayout.setVisibility(View.GONE);
		
		// When a field gains focus, the cursor moves to the end of its text.
		View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
				
				@Override
				public void onFocusChange(View view, boolean b) {
					if (b) {
						((EditText) view).setSelection(((EditText) view).getText().length());
					}
				}
			};
			
			alias.setOnFocusChangeListener(onFocusChangeListener);
			name.setOnFocusChangeListener(onFocusChangeListener);
			phone.setOnFocusChangeListener(onFocusChangeListener);
			address.setOnFocusChangeListener(onFocusChangeListener);
			address2.setOnFocusChangeListener(onFocusChangeListener);
			address3.setOnFocusChangeListener(onFocusChangeListener);
			zip.setOnFocusChangeListener(onFocusChangeListener);
			city.setOnFocusChangeListener(onFocusChangeListener);
			state.setOnFocusChangeListener(onFocusChangeListener);
	}
	
	/**
	 * Asks for confirmation first. Only the positive button shows the loading view and starts the
	 * removal.
	 */
	public void removeDeliveryAddress() {
		//Show alert and fire remove-service
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(Manager.getActivity());
		alertDialog.setMessage(Manager.getText(R.string.shipping_addresses_edit_alert_body));
		alertDialog.setCancelable(true);
		
		alertDialog.setPositiveButton(Manager.getText(R.string.shipping_addresses_edit_alert_delete),
	    new DialogInterface.OnClickListener() {
	    	public void onClick(DialogInterface dialog, int which) {
	    		Manager.showLoading();
	    		// The string argument is not read by RemoveShippingOperation.
	    		new RemoveShippingOperation().execute("");
		    } 
	    });
		 
		alertDialog.setNegativeButton(Manager.getText(R.string.shipping_addresses_edit_alert_cancel), new DialogInterface.OnClickListener() {
	
           public void onClick(DialogInterface dialog, int id) {
            	dialog.dismiss();
           }
       });
		final AlertDialog alertDialogToShow = alertDialog.create();
		alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				if (UserUtil.getOpenAlerts().contains(alertDialogToShow)) {
					UserUtil.getOpenAlerts().remove(alertDialogToShow);
				}
			}
		});
		alertDialogToShow.show();
		// The dialog goes into UserUtil's open-alert list; the dismiss listener above takes this
		// same dialog out of that list.
		UserUtil.getOpenAlerts().add(alertDialogToShow);
	}

	private void donePressed() {
		// Loading and keyboard hiding happen only for valid input. On failure the save button is
		// re-enabled and a toast is shown.
		if (validateInput()) {
			Manager.showLoading();
			Manager.hideVirtualKeyboard();
			sendInformation();
		} else {
			Button save = (Button) mainLayout.findViewById(R.id.save);
			save.setEnabled(true);
			save.setClickable(true);
			showErrorForInput();
		}
	}

	private void sendInformation() {
		// Shared by save and setAsDefault; the task decides between add and edit from
		// walletAddress's id.
		new AddShippingOperation().execute("");
	}
	
	@Override
	public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
		Log.i(TAG, "Selected an item, this item: " + adapterView.getItemAtPosition(i));
		// Hides the state field for countries in countryNamesWithoutState and shows it for all
		// others. validateInput reads this visibility to decide whether state is required.
		if (adapterView.getItemAtPosition(i) != null) {
			if (countryNamesWithoutState.contains(adapterView.getItemAtPosition(i))) {
				EditText state = (EditText) mainLayout.findViewById(R.id.state);
				state.setVisibility(View.GONE);
			} else {
				EditText state = (EditText) mainLayout.findViewById(R.id.state);
				state.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> adapterView) {
		Log.i(TAG, "No item selected");
	}

	private void showErrorForInput() {
		Log.i(TAG, "Something wrong.");
		// Falls back to the generic message only when no check has set one yet.
		if (errorMessage == null) {
			errorMessage = Manager.getText(R.string.shipping_addresses_add_valid_information);
		}
		Manager.showToast(errorMessage);
	}

	/**
	 * Reads the fields into the address, stopping at the first invalid field
	 */
	private boolean validateInput() {
		// A fresh address part each call means values from an earlier attempt do not survive. The
		// checks stop at the first failure, leaving walletAddress partly updated.
		walletAddress.setAddress(new WalletAddress());
		EditText aliasView = (EditText) mainLayout.findViewById(R.id.alias);
		String alias = aliasView.getText().toString();
		// Alias is optional and stored as typed, empty included.
		walletAddress.setDisplayName(alias);
		
		EditText nameView = (EditText) mainLayout.findViewById(R.id.name);
		String name = nameView.getText().toString();
		// Name, phone, street and city are required. Street 2, street 3 and zip are optional and
		// stored as null when empty.
		if (name.equals("") || name.isEmpty()) {
			errorMessage = Manager.getText(R.string.error_message_bad_name);
			return false;
		} else {
			walletAddress.setRecipientName(name);
		}

		EditText phoneView = (EditText) mainLayout.findViewById(R.id.phone_nr);
		String phone = phoneView.getText().toString();
		if (phone.equals("") || phone.isEmpty()) {
			errorMessage = Manager.getText(R.string.error_message_bad_phonenr);
			return false;
		} else {
			walletAddress.setRecipientPhoneNr(phone);
		}
		
		EditText addressView = (EditText) mainLayout.findViewById(R.id.address);
		String address = addressView.getText().toString();
		if (address.equals("") || address.isEmpty()) {
			errorMessage = Manager.getText(R.string.error_message_bad_street);
			return false;
		} else {
			walletAddress.getAddress().setStreet(address);
		}
		
		EditText addressView2 = (EditText) mainLayout.findViewById(R.id.address2);
		String address2 = addressView2.getText().toString();
		if (address2.equals("") || address2.isEmpty()) {
			walletAddress.getAddress().setStreet2(null);
		} else {
			walletAddress.getAddress().setStreet2(address2);
		}
		
		EditText addressView3 = (EditText) mainLayout.findViewById(R.id.address3);
		String address3 = addressView3.getText().toString();
		if (address3.equals("") || address3.isEmpty()) {
			walletAddress.getAddress().setStreet3(null);
		} else {
			walletAddress.getAddress().setStreet3(address3);
		}
		
		EditText zipView = (EditText) mainLayout.findViewById(R.id.zip);
		String zip = zipView.getText().toString();
		if (zip.equals("") || zip.isEmpty()) {
			walletAddress.getAddress().setZip(null);
		} else {
			walletAddress.getAddress().setZip(zip);
		}
		
		EditText cityView = (EditText) mainLayout.findViewById(R.id.city);
		String city = cityView.getText().toString();
		if (city.equals("") || city.isEmpty()) {
			errorMessage = Manager.getText(R.string.error_message_bad_city);
			return false;
		} else {
			walletAddress.getAddress().setCity(city);
		}
		
		EditText stateView = (EditText) mainLayout.findViewById(R.id.state);
		String state = stateView.getText().toString();
		// State is required only while visible. An empty visible state fails without setting a
		// message of its own, and a hidden state is not written.
		if (state.equals("") && stateView.getVisibility() == View.VISIBLE) {
			return false;
		} else {
			if (stateView.getVisibility() == View.VISIBLE) {
				walletAddress.getAddress().setState(state);
			}
		}
		
		Spinner countrySpinner = (Spinner) mainLayout.findViewById(R.id.country_spinner);
		String selectedCountryName = (String) countrySpinner.getSelectedItem();
		String isoLocaleNameToSave = null;
		// Each locale whose display country equals the selected name sets the code, so the last
		// match wins. With no match the country is saved as null.
		for (Locale localeToCheck: locales) {
			if (localeToCheck.getDisplayCountry().equals(selectedCountryName)) {
				isoLocaleNameToSave = localeToCheck.getCountry();
			}
		}
		walletAddress.getAddress().setCountry(isoLocaleNameToSave);
		
		RelativeLayout defaultRelativeLayout = (RelativeLayout) mainLayout.findViewById(R.id.default_relative_layout);
		// The preferred flag is taken from the switch only when its row is visible, which happens
		// only in add mode.
		if (defaultRelativeLayout.getVisibility() != View.GONE) {
			Switch defaultSwitch = (Switch) mainLayout.findViewById(R.id.default_switch);
			walletAddress.setPreferred(defaultSwitch.isChecked());
		}
		
		return true;
	}
	
	/**
	 * Shows action bar and menu unless navigating back
	 */
	@Override
	public void destroy() {
		// Restoring the action bar and hiding the delete and preferred icons is skipped when
		// leaving through back.
		if (!navigatingBack) {
			Manager.getActivity().showActionBar();
			Manager.getActivity().showMenu();
			if (Manager.getActivity().getMenu() != null) {
				Manager.getActivity().getMenu().close();
			}
			Manager.hideMenuItems(R.id.delete);
			Manager.hideMenuItems(R.id.preferred);
		}
		Manager.hideVirtualKeyboard();
	}
	
	@Override
	public void prepareMenu() {
		Log.i(TAG, "Prepare menu, setting delete button visible, is provisioned: " + walletAddress.isProvisioned());
		// Icons are shown only in edit mode. Delete is hidden for provisioned addresses, and
		// preferred is hidden for an address that is already preferred.
		if (this.isCreated) {
			boolean showdelete = true;
			boolean showPrefered = true;
			if (walletAddress != null) {
				if (walletAddress.isProvisioned()){
					showdelete = false;
				} 
				if (walletAddress.isPreferred()){
					showPrefered = false;
				} 
			}
			if (showdelete) {
				Manager.showMenuIcon(R.id.delete);
			}
			if (showPrefered) {
				Manager.showMenuIcon(R.id.preferred);
			}
		}
	}

	@Override
	public void back() {
		//Hide keyboard
		View view = Manager.getActivity().getCurrentFocus();
		// The keyboard is hidden only when a view has focus, since its window token is needed.
		if (view != null) {
			InputMethodManager imm = (InputMethodManager)Manager.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
		// Set before starting the previous screen so that destroy, when it runs, sees it.
		navigatingBack = true;
		Manager.startScreen(this.previousScreen);
	}
	
	private class RemoveShippingOperation extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(String... arg) {
			Log.i(TAG, "Sending AddShippingOperation data");
			
			// Deletes by the address id. The response is not read, so onPostExecute always goes to
			// the list with the deleted message.
			Communication.removeDeliveryAddress(walletAddress.getId());
			
			return null;
		}
		
		@Override
		protected void onPostExecute(String content) {
			Log.i(TAG, "Added address");
			Manager.startScreen(new ChooseDeliveryAddressScreen(Manager.getText(R.string.shipping_address_deleted), Manager.getCurrentScreen()), true);
		}

		@Override
		protected void onProgressUpdate(Void... values) {
		}
	}
	
	private class AddShippingOperation extends AsyncTask<String, Void, String> {
		private boolean addingDeliveryMethod;
		/**
		 * Shadows the screen's errorMessage and holds only the server error for this request; null
		 * means success.
		 */
		private String errorMessage = null;
		
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(String... arg) {
			// Decided here from the id: an id means edit, no id means add. The add-or-updated
			// confirmation text depends on it.
			addingDeliveryMethod = walletAddress == null || walletAddress.getId() == null;
			
			if (walletAddress != null && walletAddress.getId() != null) {
				Log.i(TAG, "Sending EditShipping data");
				JsonResponse jsonResponse = Communication.editDeliveryAddress(new AddShippingAddressRequestWs(walletAddress));
				if (jsonResponse == null || !jsonResponse.isSuccessfull()) {
					// A missing response or a missing status code maps to code 0 before it is
					// turned into a message.
					errorMessage = CommunicationHelper.getMessageFromStatusCode((jsonResponse == null || jsonResponse.getStatusCodeFromServer() == null) ? 0 : jsonResponse.getStatusCodeFromServer());
				}
			} else {
				Log.i(TAG, "Sending AddShippingOperation data");
				JsonResponse jsonResponse = Communication.addDeliveryAddress(new AddShippingAddressRequestWs(walletAddress));
				if (jsonResponse == null || !jsonResponse.isSuccessfull()) {
					errorMessage = CommunicationHelper.getMessageFromStatusCode((jsonResponse == null || jsonResponse.getStatusCodeFromServer() == null) ? 0 : jsonResponse.getStatusCodeFromServer());
				} 
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(String content) {
			// Save is re-enabled whatever the outcome, so the user can retry after an error.
			Button save = (Button) mainLayout.findViewById(R.id.save);
			save.setEnabled(true);
			save.setClickable(true);
			// With purchase information downloaded, this branch runs on any error or whenever not
			// registering. Example: registering, downloaded, no error gives (false || false), so
			// control falls to the else branch. Here the address is recorded and checkout data is
			// fetched again before ChooseDeliveryAddressScreen opens.
			if (PurchaseUtil.isPurchaseInformationDownloaded() && (errorMessage != null || !throughRegistration)) {
				PurchaseUtil.setShippingAddressAddedCheckForValid(walletAddress);
				Log.i(TAG, "setting setShippingAddressAddedCheckForValid to: " +  walletAddress.toString());
				Screen newScreen = new ChooseDeliveryAddressScreen(null, true, previousMainScreen);
				new PurchaseUtil.RetrieveCheckoutDataOperation(newScreen).execute();
			} else {
				Log.i(TAG, "Added address");
				if (errorMessage == null) {
					// Outside registration, success returns to the address list with the add or
					// updated message. During registration it moves on to checkout data when a
					// purchase is available, otherwise to AddCardScreen.
					if (!throughRegistration) {
						PurchaseUtil.setShippingAddressAddedCheckForValid(walletAddress);
						Log.i(TAG, "setting setShippingAddressAddedCheckForValid to: " +  walletAddress.toString());
						Manager.startScreen(new ChooseDeliveryAddressScreen(addingDeliveryMethod ? Manager.getText(R.string.shipping_address_add_confirm) : Manager.getText(R.string.shipping_address_updated), Manager.getCurrentScreen()), true);
					} else {
						if (PurchaseUtil.isPurchaseAvailable()) {
							new PurchaseUtil.RetrieveCheckoutDataOperation().execute("");
						} else {
							Manager.startScreen(new AddCardScreen(previousScreen));
						}
					}
				} else {
					// Loading is hidden only on this error path; the other paths start another
					// screen or operation instead.
					Manager.hideLoading();
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(Manager.getActivity());
					alertDialog.setMessage(errorMessage);
					alertDialog.setCancelable(true);
					alertDialog.setPositiveButton(Manager.getText(R.string.dialog_ok), new DialogInterface.OnClickListener() {
				    	public void onClick(DialogInterface dialog, int which) {
				    		dialog.dismiss();
					    } 
				    });
					final AlertDialog alertDialogToShow = alertDialog.create();
					alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						
						@Override
						public void onDismiss(DialogInterface dialogInterface) {
							if (UserUtil.getOpenAlerts().contains(alertDialogToShow)) {
								UserUtil.getOpenAlerts().remove(alertDialogToShow);
							}
						}
					});
					alertDialogToShow.show();
					UserUtil.getOpenAlerts().add(alertDialogToShow);
				}
			}
		}

		@Override
		protected void onProgressUpdate(Void... values) {
		}
	}


	public void setAsDefault() {
		Log.i(TAG, "Trying to set as preferred");
		// Marks the loaded address preferred and sends it without calling validateInput, so the
		// fields as loaded are what is sent. It has an id in edit mode, so the request is an edit.
		if (walletAddress != null) {
			walletAddress.setPreferred(true);
			this.sendInformation();
		}
	}

}
