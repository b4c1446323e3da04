/*
 * Checkout confirmation screen that shows the store name, the amount and a done button over a
 * background image sized to its container. init shows a loading indicator and starts completing
 * the purchase unless PurchaseUtil already reports PURCHASE_DONE. updateScreen fills the views,
 * hides the loading indicator and only then attaches the layout, so init alone leaves just the
 * indicator visible. The done button resets the purchase and then either finishes the activity or
 * refreshes cards and moves on. destroy clears the loaded image.
 */
package com.ralvavio.hce.screens.purchase;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvavio.hce.R;
import com.ralvavio.hce.screens.Screen;
import com.ralvavio.hce.util.CardUtil;
import com.ralvavio.hce.util.CurrencyConverter;
import com.ralvavio.hce.util.DeviceUtil;
import com.ralvavio.hce.util.Manager;
import com.ralvavio.hce.util.PurchaseUtil;
import com.squareup.picasso.Picasso;

public class PurchaseDoneScreen extends Screen {
	private static final String TAG = PurchaseDoneScreen.class.getSimpleName();


	private LayoutInflater inflater;
	private RelativeLayout mainLayout;

	@Override
	public boolean hideMenu(){
		return true;
	}

	@Override
	public boolean isCloseNavigation(){
		return true;
	}

	@Override
	public String title() {
		return Manager.getText(R.string.masterpass_confirm_checkout_title);
	}

	@Override
	public void init() {
		inflater = Manager.getInflater();
		mainLayout = (RelativeLayout) inflater.inflate(R.layout.purchase_done_screen_layout, null);

		Manager.showLoading();
		// Prevents completing the same purchase twice, for example when init runs again after
		// completion.
		if (PurchaseUtil.state != PurchaseUtil.PURCHASE_DONE){
			PurchaseUtil.completePurchase();
		}
	}
	public void updateScreen(){
		Manager.hideLoading();
		TextView storeNameTextView = (TextView) mainLayout.findViewById(R.id.complete_purchase_master_pass_store_name_text_view);
		// A null store name is shown as an empty string.
		storeNameTextView.setText(PurchaseUtil.getStore() != null ? PurchaseUtil.getStore() : "");

		String amountAndCurrencyStringToShow = CurrencyConverter.amountWithCurrency(PurchaseUtil.getAmount(), PurchaseUtil.getCurrencyCode());
		TextView amountTextView = ((TextView) mainLayout.findViewById(R.id.complete_purchase_master_pass_amount_text_view));
		amountTextView.setText(amountAndCurrencyStringToShow);

		Button doneButton = (Button) mainLayout.findViewById(R.id.complete_purchase_master_pass_done_button);
		doneButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Log.i(TAG, "Purchase type is : " + PurchaseUtil.getPurchaseType());
				// App-to-app and masterpass-on-phone purchases close the activity. Every other
				// type refreshes cards from the server and lets Manager choose the next screen.
				// Both branches reset the purchase first.
				if (PurchaseUtil.isPurchaseType(PurchaseUtil.APP_TO_APP) ||
						PurchaseUtil.isPurchaseType(PurchaseUtil.MASTERPASS_ON_PHONE)) {
					PurchaseUtil.resetPurchase();
					Manager.getActivity().finish();
				}else {
					PurchaseUtil.resetPurchase();
					CardUtil.getCardsFromServer(null, false, null, false);
					Manager.showAppropriateScreen();
				}
			}
		});
		final ImageView backgroundImageView= ((ImageView) mainLayout.findViewById(R.id.complete_purchase_browser_image_view));
		// The tag is a Boolean flag marking whether the image has been loaded. It starts as false.
		backgroundImageView.setTag(new Boolean(false));
		ViewTreeObserver obs = backgroundImageView.getViewTreeObserver();
		obs.addOnPreDrawListener(
				new ViewTreeObserver.OnPreDrawListener() {
					@Override
					public boolean onPreDraw() {
						if (!(Boolean) backgroundImageView.getTag()){
							try {
								// The parent's size is only known once layout has run, which is
								// why this happens in onPreDraw. For example, a 1080x600 parent
								// with getDensityPixels returning 120 and 60 gives 960x540.
								int width = ((RelativeLayout) backgroundImageView.getParent()).getWidth() - DeviceUtil.getDensityPixels(40);
								int height = ((RelativeLayout) backgroundImageView.getParent()).getHeight() - DeviceUtil.getDensityPixels(20);
								Log.i(TAG, "This is the width and height of the image: " + width + "x" + height);
								Picasso.with(Manager.getActivity()).load(R.drawable.browser)
										.resize(width, height)
										.into(backgroundImageView);
							} catch (Exception e) {
								// Failures are only printed. The flag is still set below, so the
								// load is not retried.
								e.printStackTrace();
							}
							backgroundImageView.setTag(new Boolean(true));
							backgroundImageView.getViewTreeObserver().removeOnPreDrawListener(this);
						}
						// Returning true lets every draw proceed. The listener removes itself
						// after the first pass.
						return true;
					}
				});
		// The layout is attached after the pre-draw listener is registered, so the listener fires
		// on its first draw.
		Manager.setMainLayout(mainLayout, 1);
	}

	@Override
	public void back() {
		Manager.startScreen(new PurchaseScreen(), 2);
	}

	@Override
	public void destroy(){

		ImageView backgroundImageView = (ImageView) mainLayout.findViewById(R.id.complete_purchase_browser_image_view);
		// Clearing the drawable drops the view's reference to the loaded bitmap when the screen is
		// destroyed.
		backgroundImageView.setImageDrawable(null);

	}
}
