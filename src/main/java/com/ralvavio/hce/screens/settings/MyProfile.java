/*
 * Shows the signed-in user's profile (first and last name, email, phone with a country spinner,
 * preferred delivery address) and saves edits to it. init builds the layout and fills the fields
 * from the cached wallet user. It also starts two background tasks: one builds the country
 * adapter, the other fetches the user from the server and refreshes the form. The spinner callback
 * creates profilePhoneNumberHelper, which validation and saving both depend on. The response field
 * is shared by the fetch, the cache fallback and the delivery-address click. Save validates the
 * input and sends an UpdateProfileRequest; on success the cached wallet user takes the typed
 * values.
 */
package com.ralvavio.hce.screens.settings;

import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.ralvavio.hce.CustomFrameLayout;
import com.ralvavio.hce.R;
import com.ralvavio.hce.adapters.CustomSpinnerAdapter;
import com.ralvavio.hce.async_tasks.CreateSpinnerForPhone;
import com.ralvavio.hce.async_tasks.UpdateProfileAsync;
import com.ralvavio.hce.async_tasks.response_listeners.CreateSpinnerListener;
import com.ralvavio.hce.communication.Communication;
import com.ralvavio.hce.communication.CommunicationHelper;
import com.ralvavio.hce.communication.objects.CompleteProfileRequest;
import com.ralvavio.hce.communication.objects.ResponseVerifyLoginOrRegister;
import com.ralvavio.hce.communication.objects.RetrieveUserResponse;
import com.ralvavio.hce.communication.objects.UpdateProfileRequest;
import com.ralvavio.hce.screens.Screen;
import com.ralvavio.hce.screens.purchase.ChooseDeliveryAddressScreen;
import com.ralvavio.hce.screens.registration.CompleteProfile;
import com.ralvavio.hce.util.CardUtil;
import com.ralvavio.hce.util.Manager;
import com.ralvavio.hce.util.ProfilePhoneNumberHelper;
import com.ralvavio.hce.vo.WalletUser;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MyProfile extends Screen implements CreateSpinnerListener, UpdateProfileAsync.UpdateProfileListener {
	private static final String TAG = MyProfile.class.getSimpleName();
    public static String EMAIL_REGEX = "[a-zA-Z0-9\\.\\-_]{1,50}@[A-Za-z0-9\\.\\-]{1,50}\\.[A-Za-z]{2,}";

	private EditText
			// my profile
			emailView, lastNameView, firstNameView ;
    private EditText phoneNumberView;
    private Spinner spMyProfileCountries;

	private CustomFrameLayout mainLayout;
	private LayoutInflater inflater;
	private RetrieveUserResponse response;
	private ResponseVerifyLoginOrRegister responseVerifyLoginOrRegister;
	private CompleteProfileRequest completeProfileRequest;
	private View.OnFocusChangeListener onFocusChangeListener;

    private ProfilePhoneNumberHelper profilePhoneNumberHelper;

    /**
     * When true, the user fetch opens ChooseDeliveryAddressScreen instead of filling the form.
     */
    private boolean goIntoDeliveryAddressesScreen = false;
    private boolean animate = true;
	/**
	 * Non-null while a save request is in flight; onUpdateProfileResponse clears it so the next
	 * save can start.
	 */
	private AsyncTask updateProfileAsyncTask;
    private AsyncTask atGetUser;
    private AsyncTask atSetSpinner;

    /**
     * Holds the message of the last failed check; showErrorForInput falls back to a generic text
     * only while it is still null.
     */
    private String errorMessage = null;

	public MyProfile() {
	}

    /**
     * Only the value 1 keeps the entry animation; any other value turns it off.
     */
    public MyProfile(int animate){
        this.animate = animate == 1;
    }
	
	public MyProfile(boolean goIntoDeliveryAddressesScreen){
		
		this.goIntoDeliveryAddressesScreen = goIntoDeliveryAddressesScreen;
	}


	@Override
	public String title() {
		return Manager.getText(R.string.profile_title);
	}



	@Override
	public void init() {

		

		createView();
		// Runs on the thread pool, so it does not queue behind GetUserOperation, which uses
		// execute() and the default serial executor. It ends in onCreateSpinnerFinish.
		atSetSpinner = new CreateSpinnerForPhone(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
        setVisibilityForET();
		setUpView();
		setFocusChangeListener();
		prepareMenu();
        // Fills the form from the cached user before the fetch starts, so the fields show at once
        // and response has a fallback until the fetch overwrites it.
        setUser();
        atGetUser = new GetUserOperation().execute("");
	}



	private void createView() {

		inflater = Manager.getInflater();
        mainLayout = (CustomFrameLayout) inflater.inflate(R.layout.my_profile, null);
		// my profile
		phoneNumberView = (EditText) mainLayout.findViewById(R.id.phone_nr);

		emailView = (EditText) mainLayout.findViewById(R.id.email);
		lastNameView = (EditText) mainLayout.findViewById(R.id.last_name);
		firstNameView = (EditText) mainLayout.findViewById(R.id.name);
        spMyProfileCountries = (Spinner)mainLayout.findViewById(R.id.spMyProfileCountries);

		// Passes 3 when animate is set, otherwise null.
		Manager.setMainLayout(mainLayout, animate ? 3 : null);
	}

	


	private void setUpView() {
		onFocusChangeListener = new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				// Moves the cursor to the end of the text whenever a field gains focus.
				if (hasFocus) {
					((EditText) view).setSelection(((EditText) view).getText().length());
				}
			}
		};

		
		RelativeLayout shippingAddresses = (RelativeLayout) mainLayout.findViewById(R.id.delivery_information_layout);
		shippingAddresses.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Manager.hideVirtualKeyboard();
				// Hands over whatever response holds now: the fetched user, the one built from the
				// cache, or null if neither exists yet.
				Manager.startScreen(new ChooseDeliveryAddressScreen(response, true, Manager.getCurrentScreen()));

			}
		});

		mainLayout.findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (validateInput()) {
					Manager.hideVirtualKeyboard();
					sendUpdateProfileRequest();
				} else {
					// Shows the message set by whichever check failed in validateInput.
					showErrorForInput();
				}
			}
		});
	}
	


	private void setVisibilityForET() {
		firstNameView.setVisibility(View.VISIBLE);
		lastNameView.setVisibility(View.VISIBLE);
		emailView.setVisibility(View.VISIBLE);
		phoneNumberView.setVisibility(View.VISIBLE);
	}



	private void setFocusChangeListener() {
	
			firstNameView.setOnFocusChangeListener(onFocusChangeListener);
			lastNameView.setOnFocusChangeListener(onFocusChangeListener);
			emailView.setOnFocusChangeListener(onFocusChangeListener);
			phoneNumberView.setOnFocusChangeListener(onFocusChangeListener);
	
		
	}
	


    private void setUser() {
        // Without a cached user the loading indicator stays up until updateScreen hides it after
        // the fetch. response is built from the cache only if the fetch has not already set it.
        if(CardUtil.getWalletUser() != null){
            setUpUserData(CardUtil.getWalletUser());
            if(response == null){
                response = new RetrieveUserResponse();
                response.setUser(CardUtil.getWalletUser());
            }
        } else {
            Manager.showLoading();
        }
    }


    private void updateScreen(){
        // Loading is hidden in both branches; the fields change only when a user arrived.
        if(response != null && response.getUser() != null){
            setUpUserData(response.getUser());
            Manager.hideLoading();
        }else {
            Manager.hideLoading();
        }
    }

    private void setUpUserData(WalletUser user){
        Log.i(TAG, "Got user: " + user.toString());

        // destroy nulls mainLayout, so a fetch finishing after the screen is gone skips the view
        // updates.
        if(mainLayout != null){
            firstNameView.setText(user.getFirstName());
            // Provisioned names are shown but cannot be edited.
            firstNameView.setEnabled(!user.isFirstnameProvisioned());

            lastNameView.setText(user.getLastName());
            lastNameView.setEnabled(!user.isLastnameProvisioned());

            emailView.setText(user.getEmail());

            TextView deliveryInformationView = (TextView) mainLayout.findViewById(R.id.delivery_address);
            if (user.getPreferredAddress() != null) {
                // Uses the address display name when it is non-empty, otherwise the recipient
                // name.
                deliveryInformationView.setText((user.getPreferredAddress().getDisplayName() != null && !user.getPreferredAddress().getDisplayName().isEmpty()) ? user.getPreferredAddress().getDisplayName() : user.getPreferredAddress().getRecipientName());
            } else {
                deliveryInformationView.setText(Manager.getText(R.string.profile_shipping_address_missing));
                deliveryInformationView.setTextSize(12.0f);
            }

            // Moves focus off the first-name field onto the header, so no input keeps focus after
            // the data loads.
            firstNameView.clearFocus();
            TextView yourProfileText = (TextView) mainLayout.findViewById(R.id.complete_profile_header_text_view);
            yourProfileText.requestFocus();

        }
    }


  //Manage my profile methods
	private void sendUpdateProfileRequest() {
        // Only reached after validateInput passed, which requires profilePhoneNumberHelper to
        // exist. Opt-in is always sent as false.
        UpdateProfileRequest request = new UpdateProfileRequest.Builder()
                .setEmail(getEmail())
                .setFirstName(getFirstName())
                .setLastName(getLastName())
                .setPhoneNr(profilePhoneNumberHelper.getPhoneWithCountryCode())
                .setOptIn(false)
                .build();

        Manager.showLoading();
        // A new task starts only when none is pending.
        if (updateProfileAsyncTask == null) {
            updateProfileAsyncTask = new UpdateProfileAsync(request, this).execute();
        }
        Manager.hideVirtualKeyboard();

	}

    /**
     * Called only after a successful save; it copies the current field values into the cached user
     * and does nothing when no user is cached.
     */
    private void updateUser(){
        WalletUser walletUser = CardUtil.getWalletUser();
        if (walletUser == null) {
            return;
        }
        walletUser.setPhoneNr(profilePhoneNumberHelper.getPhoneWithCountryCode());
        walletUser.setFirstName(getFirstName());
        walletUser.setLastName(getLastName());
        walletUser.setEmail(getEmail());
    }


    private void onUpdateProfileResponse() {
        Manager.hideLoading();
        updateProfileAsyncTask = null;
    }

    @Override
    public void onUpdateProfileSuccess() {
        onUpdateProfileResponse();
        updateUser();
        Manager.showSnackBar(Manager.getText(R.string.profile_notification_updated), false);
    }

    @Override
    public void onUpdateProfileFail(Integer errorCode) {
        onUpdateProfileResponse();
        Manager.showDialog(CommunicationHelper.getMessageFromStatusCode(errorCode));
    }
	
	private class GetUserOperation extends AsyncTask<String, Void, String>{

		@Override
		protected void onPreExecute() {
			
		}

		@Override
		protected String doInBackground(String... params) {
			Log.i(TAG, "Retrieve user data");
			
			// Runs on a background thread and replaces the shared response field; the result can
			// be null or unsuccessful, which onPostExecute checks.
			response = Communication.getUser();
			
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
	
			// In this branch the cache and the form are left untouched.
			if (goIntoDeliveryAddressesScreen) {
				Manager.startScreen(new ChooseDeliveryAddressScreen(response, false, Manager.getCurrentScreen()));
			
			} else {
	
				
				if (response != null && response.isSuccessfull() && response.getUser() != null) {
					CardUtil.setWalletUser(response.getUser());
                    // The helper exists only once the spinner task has finished. If that task is
                    // not done yet, onCreateSpinnerFinish applies the number itself.
                    if(profilePhoneNumberHelper != null)
                        profilePhoneNumberHelper.setNumberWithCountry();
				}
                updateScreen();
				
			}
			
			
			
		}

		@Override
		protected void onProgressUpdate(Void... values) {
		
			
		}
		
	}

    private String getEmail() {
        return emailView.getText().toString();
    }

    private String getLastName() {
        return lastNameView.getText().toString();
    }

    private String getFirstName() {
        return firstNameView.getText().toString();
    }

    private void showErrorForInput() {
        // Keeps any message a validator already set; only the null case gets the generic text.
        if(errorMessage == null)
            errorMessage = Manager.getText(R.string.error_shippingaddress_incorrect_values);

        Log.i(TAG, "Something wrong.");
        Manager.showToast(errorMessage);
    }

    private boolean validateInput() {
        // Checks run in order: email, phone, first name, last name. The first failure leaves its
        // message in errorMessage. A missing phone helper counts as an invalid phone.
        boolean result = false;
        if (isEmailValid()) {
            if(profilePhoneNumberHelper != null && profilePhoneNumberHelper.isPhoneValid()) {
                if (isFirstNameValid() && isLastNameValid()) {
                    result = true;
                }
            } else {
                errorMessage = Manager.getText(R.string.error_message_bad_phonenr);
            }
        }
        return result;
    }

    private boolean isEmailValid() {
        boolean retVal = true;
        String email = emailView.getText().toString();
        
        Pattern pattern  = Pattern.compile(EMAIL_REGEX);
        Matcher matcher = pattern.matcher(email);
        
        if (!matcher.matches()) {
            retVal = false;
            Log.i(TAG, "email wrong." + email);

            errorMessage = Manager.getText(R.string.error_message_bad_email);
        }

        return retVal;
    }

    private boolean isLastNameValid() {
        String lName = lastNameView.getText().toString();

        boolean isLastNameValid = true;
        // Fails when the name is empty or does not fully match the pattern shared with
        // CompleteProfile.
        if ( (lName.equals("")) || !lName.matches(CompleteProfile.REGEX_WITHOUT_NUMBERS_AND_SPECIAL_CHARACTERS) ) {
            isLastNameValid = false;

            Log.i(TAG, "lName wrong.");

            errorMessage = Manager.getText(R.string.error_message_bad_lastname);
        }
        return isLastNameValid;
    }

    private boolean isFirstNameValid() {
        String fName = firstNameView.getText().toString();

        boolean isFirstNameValid = true;
        if ( (fName.equals("")) || !fName.matches(CompleteProfile.REGEX_WITHOUT_NUMBERS_AND_SPECIAL_CHARACTERS) ) {
            isFirstNameValid = false;

            Log.i(TAG, "fName wrong.");

            errorMessage = Manager.getText(R.string.error_message_bad_firstname);
        }
        return isFirstNameValid;
    }

	@Override
    public void onCreateSpinnerFinish(CustomSpinnerAdapter adapter) {
        spMyProfileCountries.setAdapter(adapter);
        // The helper ties the adapter, spinner and phone field together and is what validation and
        // saving read the phone from.
        profilePhoneNumberHelper = new ProfilePhoneNumberHelper(adapter, spMyProfileCountries, phoneNumberView);
        profilePhoneNumberHelper.setNumberWithCountry();
    }

	@Override
	public void prepareMenu() {
		// my profile
		Log.i(TAG, "Prepare menu, setting reset button visible");
        // Shows the reset icon; destroy hides it again.
        Manager.showMenuIcon(R.id.reset);

	}
	


		@Override
		public void back() {
			Manager.showAppropriateScreen();
		}

		@Override
		public void destroy() {
            // Cancels a pending save. The spinner and fetch tasks are always set in init, so they
            // are cancelled without a null check. The views are then released, and nulling
            // mainLayout turns later setUpUserData calls into no-ops.
            if (updateProfileAsyncTask != null && !updateProfileAsyncTask.isCancelled()) {
                updateProfileAsyncTask.cancel(true);
            }
            atSetSpinner.cancel(true);
            atGetUser.cancel(true);
            if (mainLayout != null) {
            	Manager.hideMenuItems(R.id.reset);
                mainLayout.setVisibility(View.GONE);
                mainLayout.removeAllViews();
                mainLayout = null;
                inflater = null;
            }
        }

}
