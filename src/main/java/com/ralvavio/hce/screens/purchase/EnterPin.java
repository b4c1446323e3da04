/*
 * Collects a payment PIN with the app's numeric keyboard and passes its bytes to the PinListener
 * given in the constructor. The continue button and the keyboard's done key both go through
 * validatePinCode, which clears the keyboard and ignores empty input. Back first closes a visible
 * keyboard and otherwise returns to PurchaseScreen.
 */
package com.ralvavio.hce.screens.purchase;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sylatix.mcbp.card.cvm.PinListener;
import com.sylatix.mcbp.listeners.ProcessContactlessListener;
import com.sylatix.mobile_api.bytes.ByteArray;
import com.ralvavio.hce.R;
import com.ralvavio.hce.screens.Screen;
import com.ralvavio.hce.util.Manager;
import com.ralvavio.hce.util.NumKeyboard;

public class EnterPin extends Screen {
    private static final String TAG = EnterPin.class.getSimpleName();

    private LayoutInflater inflater;
    private LinearLayout mainLayout;
    /**
     * Receives each non-empty PIN as bytes; only the two-argument constructor sets it.
     */
    private PinListener pinListener;
    private ProcessContactlessListener processContactlessListener;

    @Override
    public String title() {
        return Manager.getText(R.string.pay_title);
    }

    @Override
    public boolean hideMenu() {
        return false;
    }

    @Override
    public boolean isCloseNavigation() {
        return true;
    }

    public EnterPin() {

    }

    public EnterPin(PinListener pinListener, ProcessContactlessListener processContactlessListener) {
        this.pinListener = pinListener;
        this.processContactlessListener = processContactlessListener;
    }

    @Override
    public void init() {
        inflater = Manager.getInflater();

        mainLayout = (LinearLayout) inflater.inflate(R.layout.enter_pin, null);

        final EditText pinInput = (EditText) mainLayout.findViewById(R.id.pin_input);
        NumKeyboard.setUp(pinInput, 8, false);

        pinInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NumKeyboard.show();
            }
        });

        Button connectButton = (Button) mainLayout.findViewById(R.id.continue_button);
        connectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is read before the keyboard is hidden, and validatePinCode clears the
                // keyboard afterwards.
                validatePinCode(pinInput.getText().toString());
                NumKeyboard.hide();
            }
        });

        Manager.setMainLayout(mainLayout, 1);

        pinInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                //no needed
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                TextView enterPinHint = (TextView) mainLayout.findViewById(R.id.enter_pin_text);
                // The hint shows only while the field is empty and is set to INVISIBLE rather than
                // GONE, so the layout does not shift.
                if (s.length() == 0) {
                    enterPinHint.setVisibility(View.VISIBLE);
                } else {
                    enterPinHint.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                //no needed
            }
        });
    }

    @Override
    public void back() {
        // The first back press only closes a visible keyboard; a press with the keyboard hidden
        // goes to PurchaseScreen.
        RelativeLayout keyBoard = (RelativeLayout) Manager.getActivity().findViewById(R.id.keyboard);
        if (keyBoard.getVisibility() == View.VISIBLE) {
            NumKeyboard.hide();
        } else {
            Manager.startScreen(new PurchaseScreen(), 1);
        }
    }

    @Override
    public void destroy() {
        // Hides the keyboard so it does not stay open over the next screen.
        NumKeyboard.hide();
    }

    @Override
    public void doneFromNumKey(String text) {
        validatePinCode(text);
    }

    private void validatePinCode(String text) {
        // The keyboard is cleared before the empty check, so even empty input resets it.
        NumKeyboard.clear();
        if (text == null || text.equals("")) {
            return;
        }

        // The PIN is converted with the default charset, so "1234" reaches the listener as four
        // bytes.
        pinListener.pinEntered(ByteArray.of(text.getBytes()));
    }

    @Override
    public void returnFromSync(boolean onLineSync, int newActive) {
        super.returnFromSync(onLineSync, newActive);

        // After a sync the action bar is shown again whenever the activity has one.
        if (Manager.getActivity().getSupportActionBar() != null) {
            Manager.getActivity().getSupportActionBar().show();
        }
    }
}
