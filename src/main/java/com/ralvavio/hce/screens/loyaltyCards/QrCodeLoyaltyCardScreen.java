/*
 * Shows a loyalty card's number as a scannable barcode. init picks the barcode format from the
 * card type, inflates one of two rotatable layouts depending on whether that format is QR,
 * generates the bitmap from the card number, and puts the bitmap and the number into the layout's
 * image and text views. The delete and edit menu icons are shown on init and hidden again on
 * destroy.
 */
package com.ralvavio.hce.screens.loyaltyCards;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.rongi.rotate_layout.layout.RotateLayout;
import com.google.zxing.BarcodeFormat;
import com.ralvavio.hce.R;
import com.ralvavio.hce.communication.model.AppLoyaltyCard;
import com.ralvavio.hce.screens.Screen;
import com.ralvavio.hce.screens.giftCards.QrCodeGenerator;
import com.ralvavio.hce.util.Manager;

public class QrCodeLoyaltyCardScreen extends Screen {
	
	/**
	 * Static so that the static setImage and setNumber can reach them; both stay null until
	 * setupViews runs, so those setters must be called only after it.
	 */
	private static TextView tvQrCodeGiftCard; 
	private static ImageView ivQrCodeGiftCard;
	private Bitmap barcode;
	private RotateLayout mainLayout;
	private AppLoyaltyCard choosenCard;
	private BarcodeFormat format;
	
	
	public QrCodeLoyaltyCardScreen(AppLoyaltyCard choosenCard) {
		super();
		this.choosenCard = choosenCard;
	}

	@Override
	public String title() {
		return choosenCard.getLoyaltyCardType().getName();
	}
	
	@Override
	public boolean hideMenu() {
		return true;
	}

	@Override
	public void prepareMenu() {
		Manager.showMenuIcon(R.id.loyalty_card_delete);
		Manager.showMenuIcon(R.id.loyalty_card_edit);
	}

	@Override
	public void init() {
		// The format must be known before setupViews chooses a layout and before generateBarcode
		// draws the bitmap.
		getFormat();
		String number = choosenCard.getCardNr();
		prepareMenu();
		setupViews();
		generateBarcode(number);
		setImage(barcode);
		setNumber(number);
	}

	private void getFormat() {
		String type = choosenCard.getLoyaltyCardType().getBarcodeType();
		format = QrCodeGenerator.getFormat(type);
	}
	
	public static void setImage(Bitmap barcode) {
		ivQrCodeGiftCard.setImageBitmap(barcode);
	}

	public void generateBarcode(String number) {
		barcode = QrCodeGenerator.getBarcode(number, format);
		// When the validation flag is false, a toast naming the card type is shown, yet init still
		// hands whatever bitmap came back to setImage.
		if(!QrCodeGenerator.isNumberValidate) {
			showError();
		}
	}

	private void showError() {
		String errorName = choosenCard.getLoyaltyCardType().getName();
		String errorMessage;
		errorMessage = Manager.getText(R.string.qr_code_loyalty_card_error_message, errorName);
		Manager.showToast(errorMessage);
		
	}
	
	public static void setNumber(String number) {
		tvQrCodeGiftCard.setText(number);
	}

	private void setupViews() {
		LayoutInflater inflater = Manager.getInflater();
		if(format == BarcodeFormat.QR_CODE) {
			mainLayout = (RotateLayout) inflater.inflate(R.layout.qr_code_for_gift_card_qr_format, null);
		} else {
			mainLayout = (RotateLayout) inflater.inflate(R.layout.qr_code_for_gift_card, null);
		}
		ivQrCodeGiftCard = (ImageView) mainLayout.findViewById(R.id.ivQrCodeGiftCard);
		tvQrCodeGiftCard = (TextView) mainLayout.findViewById(R.id.tvQrCodeGiftCard);
		Manager.setMainLayout(mainLayout,null);
	}
	
	@Override
	public void back() {
		Manager.goBack(null);
	}
	
	@Override
	public void destroy() {
		Manager.hideMenuItems(R.id.loyalty_card_delete);
		Manager.hideMenuItems(R.id.loyalty_card_edit);
	}
	
}
