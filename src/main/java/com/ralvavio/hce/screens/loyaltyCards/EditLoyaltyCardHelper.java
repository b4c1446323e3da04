/*
 * Shows a dialog for changing the number of an existing loyalty card and sends the change to the
 * server. showDialog builds the dialog with the current number filled in. Save renders the typed
 * number as a barcode in the card type's format and, if QrCodeGenerator reports it valid, closes
 * the dialog and runs UpdateLoyaltyCard with this helper as listener. The number and bitmap from
 * the last Save are kept in fields until the reply comes; on success they are written to the card
 * object and to QrCodeLoyaltyCardScreen, and the list refresh flag is set.
 */
package com.ralvavio.hce.screens.loyaltyCards;

import android.graphics.Bitmap;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.google.zxing.BarcodeFormat;
import com.ralvavio.hce.MainActivity;
import com.ralvavio.hce.R;
import com.ralvavio.hce.async_tasks.UpdateLoyaltyCard;
import com.ralvavio.hce.async_tasks.response_listeners.UpdateLoyaltyCardListener;
import com.ralvavio.hce.card_swipe_adapter.PurchaseHelper;
import com.ralvavio.hce.communication.model.AppLoyaltyCard;
import com.ralvavio.hce.communication.objects.RequestUpdateLoyaltyCard;
import com.ralvavio.hce.dialogs.DialogHelper;
import com.ralvavio.hce.screens.giftCards.QrCodeGenerator;
import com.ralvavio.hce.util.Manager;

public class EditLoyaltyCardHelper implements UpdateLoyaltyCardListener {
    private static final String TAG = EditLoyaltyCardHelper.class.getSimpleName();
    /**
     * Both fields are set by generateBarcode on each Save click and read later in
     * onSuccessUpdateLoyaltyCard, so a reply applies the values from the latest Save.
     */
    private String newCardNumber;
    private Bitmap bitmap;
    private AppLoyaltyCard choosenCard;

    public EditLoyaltyCardHelper(AppLoyaltyCard choosenCard) {
        this.choosenCard = choosenCard;
    }

    public void showDialog() {
        RelativeLayout dialog = (RelativeLayout) Manager.getInflater().inflate(R.layout.change_barcode_number, null);
        final EditText etCardNumber = (EditText) dialog.findViewById(R.id.etCardNumber);
        final Button btnSave = (Button) dialog.findViewById(R.id.btnSave);
        Button btnCancel = (Button) dialog.findViewById(R.id.btnCancel);

        // Save starts disabled, and the text is filled in before the change listener is attached,
        // so Save stays disabled until the user edits the field to a non-empty value.
        PurchaseHelper.disableButton(btnSave);

        AlertDialog.Builder builder = new AlertDialog.Builder(Manager.getActivity());
        builder.setView(dialog);
        setTextToEt(etCardNumber);
        final AlertDialog alertDialog = builder.create();
        DialogHelper.setPositionOfDialog(alertDialog, MainActivity.DIALOG_MARGIN_TOP);
        setOnChangeListener(etCardNumber, btnSave);
        alertDialog.show();
        setOnClickOnSaveButton(btnSave, etCardNumber, alertDialog);
        setOnClickOnCancelButton(btnCancel, alertDialog);
    }

    private void setTextToEt(EditText etCardNumber) {
        String cardNumber = choosenCard.getCardNr();
        etCardNumber.setText(cardNumber);
        // Places the cursor after the last character, so typing appends to the current number.
        etCardNumber.setSelection(cardNumber.length());
    }

    private void setOnChangeListener(EditText etCardNumber, final Button btnSave) {
        etCardNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Any non-empty text enables Save and only an empty field disables it; whether the
                // number is valid is checked on click, not while typing.
                if (charSequence.length() > 0) {
                    PurchaseHelper.enableButton(btnSave);
                } else {
                    PurchaseHelper.disableButton(btnSave);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    private void setOnClickOnCancelButton(Button cancelButton, final AlertDialog alertDialog) {
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }

    private void setOnClickOnSaveButton(Button saveButton, final EditText etCardNumber, final AlertDialog alertDialog) {
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                generateBarcode(etCardNumber);
                // The result comes from the flag that the barcode call in generateBarcode has just
                // set on QrCodeGenerator, so generateBarcode must run first.
                if (QrCodeGenerator.isNumberValidate) {
                    alertDialog.dismiss();
                    // The dialog closes before the request is sent, so a later failure shows only
                    // as a toast.
                    sendRequest(newCardNumber);
                } else {
                    showError();
                }
            }
        });
    }

    private void generateBarcode(EditText etCardNumber) {
        newCardNumber = etCardNumber.getText().toString();
        BarcodeFormat format = QrCodeGenerator.getFormat(choosenCard.getLoyaltyCardType().getBarcodeType());
        bitmap = QrCodeGenerator.getBarcode(newCardNumber, format);
    }

    private void showError() {
        String cardName = choosenCard.getLoyaltyCardType().getName();
        String errorMessage = Manager.getText(R.string.qr_code_loyalty_card_error_message, cardName);
        Manager.showToast(errorMessage);
    }

    private void sendRequest(String newCardNumber) {
        RequestUpdateLoyaltyCard requestUpdateLoyaltyCard = new RequestUpdateLoyaltyCard(newCardNumber);
        int loyaltyCardId = choosenCard.getId();
        new UpdateLoyaltyCard(this, loyaltyCardId, requestUpdateLoyaltyCard).execute();
    }

    @Override
    public void onSuccessUpdateLoyaltyCard() {
        // Updating the shared card object in place means any screen holding it sees the new
        // number; the refresh flag makes the card list reload on its next init.
        choosenCard.setCardNr(newCardNumber);
        LoyaltyCardsScreen.isRefreshCardsNeeded = true;
        QrCodeLoyaltyCardScreen.setImage(bitmap);
        QrCodeLoyaltyCardScreen.setNumber(newCardNumber);
        String message = Manager.getText(R.string.qr_code_loyalty_card_update);
        Manager.showToast(message);
    }

    @Override
    public void onFailUpdateLoyaltyCard() {
        // Nothing stored changes on failure; the card keeps its old number.
        String cardName = choosenCard.getLoyaltyCardType().getName();
        String errorMessage = Manager.getText(R.string.update_loyalty_card_error_message, cardName);
        Manager.showToast(errorMessage);
    }
}
