/*
 * Shows one gift card's barcode and number full screen, opened from GiftCardsScreen with the card
 * and its chain type. init picks the barcode format from the type, inflates a layout chosen by
 * that format, encodes the card number, and then fills the image and text. If encoding fails, it
 * shows an error toast and starts a new GiftCardsScreen. A delete menu item is shown on entry and
 * hidden again in destroy.
 */
package com.ralvavio.hce.screens.giftCards;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.rongi.rotate_layout.layout.RotateLayout;
import com.google.zxing.BarcodeFormat;
import com.ralvavio.hce.R;
import com.ralvavio.hce.communication.model.AppGiftCard;
import com.ralvavio.hce.communication.model.AppGiftCardType;
import com.ralvavio.hce.screens.Screen;
import com.ralvavio.hce.util.Manager;

public class QrCodeGiftCardScreen extends Screen {
    private AppGiftCard choosenCard;
    private AppGiftCardType choosenType;
    private ImageView ivQrCodeGiftCard;
    private TextView tvQrCodeGiftCard;
    private Bitmap barcode;
    private BarcodeFormat format;
    private RotateLayout mainLayout;

    public QrCodeGiftCardScreen(AppGiftCardType choosenType, AppGiftCard choosenCard) {
        this.choosenCard = choosenCard;
        this.choosenType = choosenType;
    }

    @Override
    public String title() {
        return choosenCard.getName();
    }

    @Override
    public boolean hideMenu() {
        return true;
    }

    @Override
    public void prepareMenu() {
        Manager.showMenuIcon(R.id.gift_card_delete);
    }

    @Override
    public void init() {
        // Must run before setupViews, which picks the layout from format, and before
        // generateBarcode, which encodes with it.
        getFormat();
        String number = choosenCard.getCardNr();
        prepareMenu();
        setupViews();
        generateBarcode(number);
        setImage();
        setNumber(number);
    }

    private void getFormat() {
        String barcodeType = choosenType.getBarcodeType();
        format = QrCodeGenerator.getFormat(barcodeType);
    }

    public void setImage() {
        ivQrCodeGiftCard.setImageBitmap(barcode);
    }

    public void generateBarcode(String number) {
        // isNumberValidate is static and set by this call, so it has to be read immediately
        // afterwards.
        barcode = QrCodeGenerator.getBarcode(number, format);
        if(!QrCodeGenerator.isNumberValidate) {
            showErrorAndCloseScreen();
        }
    }

    private void showErrorAndCloseScreen() {
        String cardName = choosenCard.getName();
        // The error text is built from a string resource with the card's name filled in.
        String errorMessage = Manager.getText(R.string.qr_code_gift_card_error_message, cardName);
        Manager.showToast(errorMessage);
        Manager.startScreen(new GiftCardsScreen());
    }

    public void setNumber(String number) {
        tvQrCodeGiftCard.setText(number);
    }

    private void setupViews() {
        LayoutInflater inflater = Manager.getInflater();
        // QR codes get their own layout, and all other formats share one.
        if(format == BarcodeFormat.QR_CODE) {
            mainLayout = (RotateLayout)inflater.inflate(R.layout.qr_code_for_gift_card_qr_format,
                    null);
        } else {
            mainLayout = (RotateLayout)inflater.inflate(R.layout.qr_code_for_gift_card, null);
        }
        ivQrCodeGiftCard = (ImageView) mainLayout.findViewById(R.id.ivQrCodeGiftCard);
        tvQrCodeGiftCard = (TextView) mainLayout.findViewById(R.id.tvQrCodeGiftCard);
        Manager.setMainLayout(mainLayout, null);
    }

    @Override
    public void back() {
        Manager.goBack(null);
    }

    @Override
    public void destroy() {
        // Hides the delete item that prepareMenu showed, so it does not stay visible on the next
        // screen.
        Manager.hideMenuItems(R.id.gift_card_delete);
    }
}
