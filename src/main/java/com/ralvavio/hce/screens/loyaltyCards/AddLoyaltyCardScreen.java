/*
 * Lets the user type a number for one chosen loyalty card type and register it with the server.
 * init builds the layout, loads the type's image, fills the prompt and wires the add button. A
 * click checks the number by trying to render it as a barcode in the type's format, then runs the
 * AddLoyaltyCard task with this screen as its listener. The task reports back through the two
 * response callbacks, which either return to the card list with a refresh requested or show the
 * error and allow another try.
 */
package com.ralvavio.hce.screens.loyaltyCards;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.ralvavio.hce.CustomFrameLayout;
import com.ralvavio.hce.R;
import com.ralvavio.hce.RoundedCornersTransformation;
import com.ralvavio.hce.async_tasks.AddLoyaltyCard;
import com.ralvavio.hce.async_tasks.response_listeners.AddLoyaltyCardListener;
import com.ralvavio.hce.communication.CommunicationHelper;
import com.ralvavio.hce.communication.model.AppLoyaltyCardType;
import com.ralvavio.hce.communication.objects.RequestAddLoyaltyCard;
import com.ralvavio.hce.screens.Screen;
import com.ralvavio.hce.screens.giftCards.QrCodeGenerator;
import com.ralvavio.hce.screens.purchase.ChoosePayCardScreen;
import com.ralvavio.hce.util.DeviceUtil;
import com.ralvavio.hce.util.Manager;
import com.squareup.picasso.Picasso;

public class AddLoyaltyCardScreen extends Screen implements AddLoyaltyCardListener {
    private static final String TAG = ChoosePayCardScreen.class.getSimpleName();
    private static int PADDING_WIDTH = 150;
    private static int PADDING_HEIGHT = 100;
    /**
     * The image size is worked out once, when the class loads, by passing 150 and 100 through
     * DeviceUtil.getDensityPixels; setImage uses it to resize the card picture.
     */
    private static int IMAGE_WIDTH = DeviceUtil.getDensityPixels(PADDING_WIDTH);
    private static int IMAGE_HEIGHT = DeviceUtil.getDensityPixels(PADDING_HEIGHT);
    private AppLoyaltyCardType choosenCard;
    private CustomFrameLayout mainLayout;
    private ImageView imageView;
    private Button btnAddCard;
    private EditText etCardNumber;
    private TextView tvAddGiftCard;

    public AddLoyaltyCardScreen(AppLoyaltyCardType choosenCard) {
        this.choosenCard = choosenCard;
    }

    @Override
    public String title() {
        return choosenCard.getName();
    }

    @Override
    public void init() {
        // setupView must run first, because it assigns the view fields that every later step uses.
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
            public void onClick(View view) {
                String cardNumber = etCardNumber.getText().toString();
                int appCardTypeId = choosenCard.getId();
                // An empty or unrenderable number never reaches the server; the user gets a toast
                // instead.
                if (isCardNumberValidate(cardNumber)) {
                    RequestAddLoyaltyCard body = new RequestAddLoyaltyCard(cardNumber, appCardTypeId);
                    Manager.hideVirtualKeyboard();
                    new AddLoyaltyCard(body, AddLoyaltyCardScreen.this).execute();
                    // Disabling the button stops repeated taps from sending the same card again
                    // while the request runs; addLoyaltyCardResponseFail turns it back on.
                    btnAddCard.setEnabled(false);
                } else {
                    String errorMessage = Manager.getText(R.string.loyalty_cards_add_error);
                    Manager.showToast(errorMessage);
                }
            }
        });
    }

    /**
     * Returns false for null or empty text without touching the generator; otherwise the answer is
     * whatever flag the barcode attempt left on QrCodeGenerator.
     */
    private boolean isCardNumberValidate(String cardNumber) {
        boolean isNumberValidate = false;
        if (cardNumber != null && !cardNumber.isEmpty()) {
            BarcodeFormat format = QrCodeGenerator.getFormat(choosenCard.getBarcodeType());
            // Generating the barcode sets QrCodeGenerator.isNumberValidate as a side effect
            QrCodeGenerator.getBarcode(cardNumber, format);
            if (QrCodeGenerator.isNumberValidate) {
                isNumberValidate = true;
            }
        }
        return isNumberValidate;
    }

    private void setImage(ImageView imageView) {
        // The picture comes from the type's CDN URL and is scaled to the fixed size with rounded
        // corners; an hourglass shows while it loads and an error icon shows if the load fails.
        Picasso.with(Manager.getActivity()).load(choosenCard.getCdnUrl())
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
    public void addLoyaltyCardResponseSuccess() {
        // Setting the flag makes the new LoyaltyCardsScreen fetch the cards again in its init, so
        // the added card appears in the grid.
        LoyaltyCardsScreen.isRefreshCardsNeeded = true;
        Manager.startScreen(new LoyaltyCardsScreen());
    }

    @Override
    public void addLoyaltyCardResponseFail(Integer statusCode) {
        // The button is re-enabled so the user can correct the number and retry.
        String errorMessage = CommunicationHelper.getMessageFromStatusCode(statusCode);
        Manager.showToast(errorMessage);
        btnAddCard.setEnabled(true);
    }
}
