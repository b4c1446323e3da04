/*
 * Lets the user add a gift card of one chosen type. The screen shows the type's image and name and
 * a number field. It checks the entered number by generating a barcode in the type's format, then
 * sends an add request built from the number, the chain id and the locale's country code. The add
 * button stays disabled while the request runs. Success marks the gift card list for refresh and
 * opens it; failure shows a status-code message and re-enables the button. init must run before
 * the response callbacks, since it creates the views they use.
 */
package com.ralvavio.hce.screens.giftCards;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.ralvavio.hce.CustomFrameLayout;
import com.ralvavio.hce.R;
import com.ralvavio.hce.RoundedCornersTransformation;
import com.ralvavio.hce.async_tasks.AddGiftCard;
import com.ralvavio.hce.async_tasks.response_listeners.AddGiftCardListener;
import com.ralvavio.hce.communication.CommunicationHelper;
import com.ralvavio.hce.communication.model.AppGiftCardType;
import com.ralvavio.hce.communication.objects.RequestAddCard;
import com.ralvavio.hce.screens.Screen;
import com.ralvavio.hce.screens.purchase.ChoosePayCardScreen;
import com.ralvavio.hce.util.DeviceUtil;
import com.ralvavio.hce.util.Manager;
import com.squareup.picasso.Picasso;

public class AddGiftCardScreen extends Screen implements AddGiftCardListener {
    private static final String TAG = ChoosePayCardScreen.class.getSimpleName();
    private static int PADDING_WIDTH = 150;
    private static int PADDING_HEIGHT = 100;
    /**
     * Image target size, computed once at class load from the 150 and 100 values through
     * DeviceUtil.getDensityPixels, then passed to Picasso's resize.
     */
    private static int IMAGE_WIDTH = DeviceUtil.getDensityPixels(PADDING_WIDTH);
    private static int IMAGE_HEIGHT = DeviceUtil.getDensityPixels(PADDING_HEIGHT);
    private CustomFrameLayout mainLayout;
    private EditText etCardNumber;
    private Button btnAddCard;
    private TextView tvAddGiftCard;
    private ImageView imageView;
    private AppGiftCardType choosenCard;

    public AddGiftCardScreen (AppGiftCardType choosenCard) {
        this.choosenCard = choosenCard;
    }

    @Override
    public String title() {
        return choosenCard.getName();
    }

    @Override
    public void init() {
        // setupView has to come first because every following step works on the views it finds.
        setupView();
        setImage(imageView);
        setText(tvAddGiftCard);
        setCardShade(imageView);
        btnOnClick(btnAddCard);
    }

    private void setText(TextView tvAddGiftCard) {
        String cardName = choosenCard.getName();
        String message = Manager.getText(R.string.add_gift_card_tv_text, cardName);
        tvAddGiftCard.setText(message);
    }

    private void setCardShade(ImageView imageView) {
        imageView.setBackgroundResource(R.drawable.card_shade);
    }


    private void btnOnClick(Button btnAddCard) {
        btnAddCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String cardNumber = etCardNumber.getText().toString();
                // Only a number that passes the barcode check is sent; anything else, including an
                // empty field, just shows a toast.
                if(isCardNumberValidate(cardNumber)) {
                    String countryCode = Manager.getCountryCodeFromLocale();
                    RequestAddCard body = new RequestAddCard(cardNumber ,choosenCard.getChainId());
                    Manager.hideVirtualKeyboard();
                    new AddGiftCard(countryCode, body, AddGiftCardScreen.this).execute();
                    // Disabled to stop a second request while this one runs;
                    // addGiftCardResponseFail turns it back on, and success leaves the screen.
                    btnAddCard.setEnabled(false);

                }else {
                    String errorMessage = Manager.getText(R.string.gift_cards_add_error);
                    Manager.showToast(errorMessage);
                }



            }
        });
    }

    /**
     * A null or empty number is rejected at once. Otherwise the result is read from the static
     * QrCodeGenerator.isNumberValidate flag right after getBarcode. The barcode call must
     * therefore run first, so that the flag reflects this number.
     */
    private boolean isCardNumberValidate(String cardNumber) {
        boolean isNumberValidate = false;
        if(cardNumber != null && !cardNumber.isEmpty()) {
            BarcodeFormat format;
            format = QrCodeGenerator.getFormat(choosenCard.getBarcodeType());
            QrCodeGenerator.getBarcode(cardNumber, format);
            if( QrCodeGenerator.isNumberValidate) {
                isNumberValidate = true;
            }
        }

        return isNumberValidate;
    }

    private void setImage(ImageView imageView) {

        // Loads the type's CDN image, resized and with rounded corners, showing an hourglass while
        // loading and an error icon if loading fails.
        Picasso.with(Manager.getActivity())
                .load(choosenCard.getCdnUrl())
                .resize(IMAGE_WIDTH, IMAGE_HEIGHT)
                .transform(new RoundedCornersTransformation())
                .placeholder(R.drawable.hourglass)
                .error(R.drawable.status_error)
                .into(imageView);
    }

    private void setupView() {
        mainLayout = (CustomFrameLayout) Manager.getInflater().inflate(R.layout.add_gift_card, null);

        imageView = (ImageView) mainLayout.findViewById(R.id.ivAddGiftCard);
        btnAddCard = (Button) mainLayout.findViewById(R.id.btnAddGiftCard);
        etCardNumber = (EditText) mainLayout.findViewById(R.id.etAddGiftCard);
        tvAddGiftCard = (TextView) mainLayout.findViewById(R.id.tvAddGiftCard);

        Manager.setMainLayout(mainLayout, null);
    }


    @Override
    public boolean hideMenu() {
        return true;
    }

    @Override
    public void back() {
        Manager.goBack(null);
    }

    @Override
    public void addGiftCardResponseSuccess() {
        // The static refresh flag is set before GiftCardsScreen is created and started, so the new
        // screen sees it.
        GiftCardsScreen.isRefreshNeeded = true;
        Manager.startScreen(new GiftCardsScreen());
    }

    @Override
    public void addGiftCardResponseFail(Integer statusCode) {
        // The toast text comes from the server status code, so each failure code maps to its own
        // message.
        String errorMessage = CommunicationHelper.getMessageFromStatusCode(statusCode);
        Manager.showToast(errorMessage);
        btnAddCard.setEnabled(true);
    }
}
