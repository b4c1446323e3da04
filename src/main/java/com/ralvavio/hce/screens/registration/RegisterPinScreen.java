/*
 * Collects a PIN twice using the app's numeric keyboard, compares the two entries, and on success
 * marks the user as registered before moving to RegisterScreen with the PIN. init resolves the
 * tint colors, wires both fields to NumKeyboard with watchers that toggle their hints, and records
 * the layout height on the first pre-draw. Both the create button and the keyboard's done key call
 * validateData. validateData leads to checkIfPasswordAreTheSame and then to register, which
 * accepts lengths from 4 to 8. numKeyAnimationDone resizes the scroll view from the recorded
 * height, so the scroll view shrinks by the keyboard height while the keyboard is shown.
 */
package com.ralvavio.hce.screens.registration;

import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ralvavio.hce.R;
import com.ralvavio.hce.screens.Screen;
import com.ralvavio.hce.util.Manager;
import com.ralvavio.hce.util.NumKeyboard;
import com.ralvavio.hce.util.Storage;
import com.ralvavio.hce.util.UserUtil;

/**
 * A screen for creating pincode
 */

public class RegisterPinScreen extends Screen {

    private static final String TAG = RegisterPinScreen.class.getSimpleName();
    private LayoutInflater inflater;
    private RelativeLayout mainLayout;
    private boolean animate = true;
    private ScrollView scrollView;
    /**
     * Resolved in init and read by changeTintColor, so they must be set before its first call.
     */
    private int tintColorEnabled;
    private int tintColorDisabled;
    private EditText pinInput;
    private EditText pinInputRepeat;
    /**
     * Stays 0 until the first pre-draw records the real height; numKeyAnimationDone computes from
     * whatever value it holds.
     */
    private int mainLayoutHeight = 0;

    public RegisterPinScreen(boolean animate) {
        super();
        this.animate = animate;
    }

    public RegisterPinScreen() {
        super();
    }

    @Override
    public boolean hideMenu() {
        return true;
    }

    Button done = null;

    @Override
    public void init() {
        inflater = Manager.getInflater();

        mainLayout = (RelativeLayout) inflater.inflate(R.layout.register_pin_screen, null);

        pinInput = (EditText) mainLayout.findViewById(R.id.pin_input);
        tintColorEnabled = ContextCompat.getColor(Manager.getActivity(), R.color.tintEnabled);
        tintColorDisabled = ContextCompat.getColor(Manager.getActivity(), R.color.tintDisabled);
        pinInputRepeat = (EditText) mainLayout.findViewById(R.id.pin_input_repeat);
        final TextView enterPinHintRepeat = (TextView) mainLayout.findViewById(R.id.enter_pin_repeat);
        final TextView enterPinHint = (TextView) mainLayout.findViewById(R.id.enter_pin);
        // The first field starts highlighted as the active one and the repeat field as inactive.
        changeTintColor(pinInput, pinInputRepeat);

        // Record the layout height once, on the first draw
        mainLayout.setTag(false);
        // The tag serves as a one-shot flag: the height is recorded on the first pre-draw only.
        // The listener then removes itself, and returning true lets every draw proceed.
        ViewTreeObserver obs = mainLayout.getViewTreeObserver();
        obs.addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {

                        // The cast relies on the setTag(false) made before this listener is added;
                        // that call must stay ahead of the listener.
                        if(!(boolean) mainLayout.getTag()) {

                            Log.i(TAG, "Drawing");
                            mainLayoutHeight = mainLayout.getHeight();
                            mainLayout.setTag(true);
                            mainLayout.getViewTreeObserver().removeOnPreDrawListener(this);
                        }

                        return true;
                    }
                });




        Manager.hideActionBar();

        scrollView = (ScrollView) mainLayout.findViewById(R.id.register_pin_screen_scroll_view);

        // Both fields are attached to NumKeyboard here, and each click handler calls setUp again
        // for the field that was tapped.
        NumKeyboard.setUp(pinInputRepeat, 12, true);
        pinInputRepeat.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The hint shows only while the field is empty. The first typed digit hides it and
                // scrolls the scroll view to its bottom coordinate.
                if (s.length() == 0) {
                    enterPinHintRepeat.setVisibility(View.VISIBLE);
                } else {
                    enterPinHintRepeat.setVisibility(View.INVISIBLE);
                    scrollView.scrollTo(0, scrollView.getBottom());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });


        NumKeyboard.setUp(pinInput, 12, true);
        pinInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() == 0) {
                    enterPinHint.setVisibility(View.VISIBLE);
                } else {
                    enterPinHint.setVisibility(View.INVISIBLE);
                    scrollView.scrollTo(0, scrollView.getBottom());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // A tap highlights this field, dims the other, scrolls down, and attaches the keyboard to
        // this field.
        pinInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeTintColor(pinInput, pinInputRepeat);
                scrollView.scrollTo(0, scrollView.getBottom());
                NumKeyboard.setUp(pinInput, 12, true);
            }
        });

        pinInputRepeat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeTintColor(pinInputRepeat, pinInput);
                scrollView.scrollTo(0, scrollView.getBottom());
                NumKeyboard.setUp(pinInputRepeat, 12, true);
            }
        });

        Button connect = (Button) mainLayout.findViewById(R.id.create_pin_button);
        connect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                validateData();
            }
        });

        ImageView closeImageView = (ImageView) mainLayout.findViewById(R.id.close_icon_image_view);
        closeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden before leaving, so it does not remain over StartScreen.
                NumKeyboard.hide();

                StartScreen startScreen = new StartScreen();
                Manager.startScreen(startScreen, 4);

            }
        });


        Manager.setMainLayout(mainLayout, null);

    }


    private void validateData() {
        // True only when both fields are empty. If just one is empty, the comparison runs instead:
        // "" against "1234" differs, so the mismatch toast is shown.
        if (areFieldsEmpty()) {
            Manager.showToast(Manager.getText(R.string.error_message_pin_validate));
        } else {
            checkIfPasswordAreTheSame();
        }
    }

    private boolean areFieldsEmpty() {
        String pinInputValue = pinInput.getText().toString();
        String pinInputRepeatValue = pinInputRepeat.getText().toString();

        return pinInputValue.isEmpty() && pinInputRepeatValue.isEmpty();
    }

    private void checkIfPasswordAreTheSame() {
        // Equal entries such as "1234" and "1234" go on to register; "1234" against "1243" shows
        // the mismatch toast and keeps the user here.
        if (pinInput.getText().toString().equals(pinInputRepeat.getText().toString())) {
            register(pinInput.getText().toString());
            NumKeyboard.hide();
        } else {
            Manager.showToast(Manager.getText(R.string.register_pin_error));
        }
    }

    private void changeTintColor(EditText focusable, EditText notFocusable){
        // SRC_ATOP tints the background drawable of each field: the enabled color for the active
        // field and the disabled color for the other.
        focusable.getBackground().setColorFilter(tintColorEnabled, PorterDuff.Mode.SRC_ATOP);
        notFocusable.getBackground().setColorFilter(tintColorDisabled, PorterDuff.Mode.SRC_ATOP);
    }

    @Override
    public void doneFromNumKey(String value) {
        // The typed value is ignored; the keyboard's done key runs the same check as the create
        // button, reading both fields directly.
        validateData();
    }

    private void register(String value) {

        // Accepts lengths from 4 to 8: "123" and "123456789" get the length dialog, while "1234"
        // and "12345678" pass.
        if( value != null && value.length() > 3 && value.length() < 9){

            NumKeyboard.clear();

            // The menu and both registration flags are set before the next screen starts, and that
            // screen receives the PIN.
            Manager.getActivity().showMenu();
            Storage.setFlag("REGISTERED");
            Storage.setFlag("REGISTERED_PIN");

            Log.i(TAG, "Pincode created");

            Manager.startScreen(new RegisterScreen(value));
        } else {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(Manager.getActivity());
            alertDialog.setMessage(Manager.getText(R.string.create_pin_length));
            alertDialog.setCancelable(true);

            alertDialog.setPositiveButton(Manager.getText(R.string.connect_no_bank_id_ok), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            final AlertDialog alertDialogToShow = alertDialog.create();
            // The dialog is kept in UserUtil's open-alert list while it is shown and is removed
            // from it when dismissed, whether by the OK button or by cancelling.
            alertDialogToShow.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (UserUtil.getOpenAlerts().contains(alertDialogToShow)) {
                        UserUtil.getOpenAlerts().remove(alertDialogToShow);
                    }
                }
            });

            alertDialogToShow.show();

            UserUtil.getOpenAlerts().add(alertDialogToShow);
        }

    }

    @Override
    public void back() {
        // The first back press closes the numeric keyboard if it is visible; only a press with the
        // keyboard hidden leaves the screen.
        RelativeLayout keyBoard = (RelativeLayout) Manager.getActivity().findViewById(R.id.keyboard);
        if (keyBoard.getVisibility() == View.VISIBLE) {
            NumKeyboard.hide();
        } else {
            Manager.startScreen(Manager.getConnectScreenBasedOnAuthentication(false), 2);
        }
    }

    @Override
    public void numKeyAnimationDone(boolean visible) {
        ScrollView registerPinScrollView = (ScrollView) mainLayout.findViewById(R.id.register_pin_screen_scroll_view);
        RelativeLayout.LayoutParams registerPinScrollViewRelativeLayoutLayoutParams;
        // The scroll view height is the recorded layout height minus the keyboard height when the
        // keyboard shows, and the recorded layout height when hidden. Example: a 1800 px layout
        // with a 600 px keyboard gives 1200 px shown and 1800 px hidden.
        if (visible) {
            // A new params object with full width replaces the current one on each call, so the
            // height follows the latest visibility.
            registerPinScrollViewRelativeLayoutLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, mainLayoutHeight - NumKeyboard.getHeight());
        } else {
            registerPinScrollViewRelativeLayoutLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, mainLayoutHeight);
        }
        registerPinScrollView.setLayoutParams(registerPinScrollViewRelativeLayoutLayoutParams);
    }
}
