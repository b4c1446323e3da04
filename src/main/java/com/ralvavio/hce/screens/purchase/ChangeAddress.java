/*
 * Edits a User's first name, last name, address, zip and city. init fills the fields from the
 * user, focuses the first-name field with the keyboard shown, and wires both the Done action on
 * the city field and the save button to donePressed. donePressed checks the current text, writes
 * it into the same User object and moves to PurchaseScreen(2); invalid input only shows a toast.
 * The User constructor must be used, because populateInformation reads the user in init and the
 * no-argument constructor leaves it null.
 */
package com.ralvavio.hce.screens.purchase;

import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvavio.hce.R;
import com.ralvavio.hce.screens.Screen;
import com.ralvavio.hce.util.Manager;
import com.ralvavio.hce.vo.User;

/**
 * Change address screen. In this screen the {@link User} can change first name,
 * last name, address, ZIP code and city.
 *
 */
public class ChangeAddress extends Screen {

    private static final String TAG = ChangeAddress.class.getSimpleName();

    /** Reference to the main layout. */
    private LinearLayout mainLayout;

    /** Reference to the {@link LayoutInflater}. */
    private LayoutInflater inflater;

    /** Reference to the {@link User}. */
    private User user;

    /**
     * Constructor.
     */
    public ChangeAddress() {

    }

    /**
     * Constructor.
     *
     * @param user
     */
    public ChangeAddress(User user) {
        // Edits are written into this same object through its setters, so whoever holds the
        // reference sees them.
        this.user = user;

    }

    @Override
    public void init() {
        inflater = Manager.getInflater();
        mainLayout = (LinearLayout) inflater.inflate(R.layout.change_address_purchase_screen, null);
        // Fills the fields before focusing, so setSelection below uses the length of the filled-in
        // text.
        populateInformation();
        // Looks up R.id.name, the field populateInformation fills with the first name, focuses it
        // and puts the cursor after its text.
        final EditText city = (EditText) mainLayout.findViewById(R.id.name);
        city.requestFocus();
        Manager.showVirturalKeyboard();
        city.setSelection(city.getText().length());

        EditText cityText = (EditText) mainLayout.findViewById(R.id.city);
        cityText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                boolean handled = false;
                // Done on the city field submits like the save button; other IME actions return
                // false and keep their default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    donePressed();
                    handled = true;
                }
                return handled;
            }
        });

        Button save = (Button) mainLayout.findViewById(R.id.save);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                donePressed();

            }
        });

        Manager.setMainLayout(mainLayout, 1);
    }

    private void donePressed() {
        // Input is saved only after the whole form passes validation, so the User never gets a mix
        // of valid and invalid values.
        if (validateInput()) {
            saveInput();
            Manager.hideVirtualKeyboard();
            Manager.startScreen(new PurchaseScreen(2), 2);
        } else {
            showErrorForInput();
        }
    }

    /**
     * Method which populate the user information on the screen.
     */
    private void populateInformation() {

        EditText firstNameView = (EditText) mainLayout.findViewById(R.id.name);
        firstNameView.setText(user.getFirstName());

        EditText lastNameView = (EditText) mainLayout.findViewById(R.id.last_name);
        lastNameView.setText(user.getLastName());

        EditText addressView = (EditText) mainLayout.findViewById(R.id.address);
        addressView.setText(user.getAddress());

        EditText zipView = (EditText) mainLayout.findViewById(R.id.zip);
        zipView.setText(user.getZip());

        EditText cityView = (EditText) mainLayout.findViewById(R.id.city);
        cityView.setText(user.getCity());

    }

    /**
     * Save the updated information from the user on the {@link User} object.
     */
    private void saveInput() {

        EditText firstNameView = (EditText) mainLayout.findViewById(R.id.name);
        String firstName = firstNameView.getText().toString().trim();
        user.setFirstName(firstName);

        EditText lastNameView = (EditText) mainLayout.findViewById(R.id.last_name);
        String lastName = lastNameView.getText().toString().trim();
        user.setLastName(lastName);

        EditText addressView = (EditText) mainLayout.findViewById(R.id.address);
        String address = addressView.getText().toString().trim();
        user.setAddress(address);

        EditText zipView = (EditText) mainLayout.findViewById(R.id.zip);
        // Unlike the other fields, the zip is stored without trimming, matching validateInput,
        // which also measures it untrimmed.
        String zip = zipView.getText().toString();
        user.setZip(zip);

        EditText cityView = (EditText) mainLayout.findViewById(R.id.city);
        String city = cityView.getText().toString().trim();
        user.setCity(city);

    }

    /**
     * Something is wrong with input.
     */
    private void showErrorForInput() {
        Log.i(TAG, "Something wrong.");
        // One general message is shown, whichever field failed.
        Manager.showToast(Manager.getText(R.string.shipping_addresses_add_valid_information));

    }

    /**
     * Validate the input.
     *
     * @return True if is valid. False otherwise.
     */
    private boolean validateInput() {
        // first name
        EditText firstNameView = (EditText) mainLayout.findViewById(R.id.name);
        String firstName = firstNameView.getText().toString().trim();
        // Lengths are checked on the text as it will be saved: trimmed, except the zip. First name
        // needs at least 2 characters; every other field needs at least 3.
        if (firstName.equals("") || firstName.length() <= 1) {
            // Example: "  Al " trims to "Al", length 2, and passes; "A" has length 1 and fails.
            return false;
        }

        // last name
        EditText lastNameView = (EditText) mainLayout.findViewById(R.id.last_name);
        String lastName = lastNameView.getText().toString().trim();
        if (lastName.equals("") || lastName.length() <= 2) {
            return false;
        }

        // address
        EditText addressView = (EditText) mainLayout.findViewById(R.id.address);
        String address = addressView.getText().toString().trim();
        if (address.equals("") || address.length() <= 2) {
            return false;
        }

        // zip
        EditText zipView = (EditText) mainLayout.findViewById(R.id.zip);
        String zip = zipView.getText().toString();
        // Not trimmed, so " 12" counts as 3 characters and passes, while "12" fails.
        if (zip.equals("") || zip.length() <= 2) {
            return false;
        }

        // city
        EditText cityView = (EditText) mainLayout.findViewById(R.id.city);
        String city = cityView.getText().toString().trim();
        if (city.equals("") || city.length() <= 2) {
            return false;
        }

        // Reached only when all five fields pass their checks, tested in order with the first
        // failure returning at once.
        return true;
    }

    @Override
    public void back() {
        Manager.goBack(2);
    }
}
