/*
 * Shows a server-supplied web page where the user adds a payment card, and reacts to the URLs that
 * page navigates to. init inflates the layout, shows a loading indicator and starts
 * GetCardUrlOperation. Its onPostExecute does one of three things: it loads the returned URL into
 * the WebView through updateScreen, offers a delivery-address dialog when the server reports
 * status 1295, or opens an error screen. RalvavioWebViewClient then handles the navigations passed
 * to it: it sends identification links to an external app, acts on the card success and failure
 * markers, and loads any other URL itself. The screen to return to is kept in a static field so
 * the static client and the dialog callbacks can reach it.
 */
package com.ralvavio.hce.screens.settings;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.ralvavio.hce.R;
import com.ralvavio.hce.communication.Communication;
import com.ralvavio.hce.communication.objects.CardUrlResponse;
import com.ralvavio.hce.screens.Screen;
import com.ralvavio.hce.screens.other.ErrorMessageScreen;
import com.ralvavio.hce.screens.purchase.PurchaseScreen;
import com.ralvavio.hce.screens.registration.AuthenticateScreen;
import com.ralvavio.hce.util.CardUtil;
import com.ralvavio.hce.util.GetAllCardGraphics;
import com.ralvavio.hce.util.Manager;
import com.ralvavio.hce.util.PurchaseUtil;
import com.ralvavio.hce.util.URLUtil;
import com.ralvavio.hce.util.UserUtil;
import com.ralvavio.hce.vo.Keys;

public class AddCardScreen extends Screen {

	private static final String TAG = AddCardScreen.class.getSimpleName();

	private GetCardUrlOperation getCardUrlOperation;
	private LayoutInflater inflater;
	private RelativeLayout mainLayout;

	/**
	 * Static so the static RalvavioWebViewClient can navigate back to it; each new AddCardScreen
	 * overwrites it, so only the caller of the most recently constructed screen is remembered.
	 */
	private static Screen previousScreen = null;

	/**
	 * Set to true when a successful card addition starts a checkout refresh during a purchase;
	 * nothing in this class resets it.
	 */
	public static boolean isSyncNeeded = false;

	@Override
	public boolean hideMenu() {
		return true;
	}

	public AddCardScreen(Screen previousScreen) {
		AddCardScreen.previousScreen = previousScreen;
	}

	/**
	 * @desc This method is called when a screen is starting to get shown
	 *       on screen.
	 */
	@Override
	public void init() {
		inflater = Manager.getInflater();
		mainLayout = (RelativeLayout) inflater.inflate(R.layout.add_card_screen, null);
		Manager.setMainLayout(mainLayout);
		Manager.hideTabs();

		// The loading indicator is hidden by onPostExecute only when a URL arrives; the other
		// outcomes move on to a dialog or another screen.
		Manager.showLoading();
		getCardUrlOperation = new GetCardUrlOperation();
		getCardUrlOperation.execute();
	}

	/**
	 * Loads the server URL and configures the WebView: JavaScript and DOM storage on, caching off,
	 * history, form data and cache cleared, and RalvavioWebViewClient installed so the page's
	 * navigations are routed back into this class.
	 */
	private void updateScreen(CardUrlResponse response) {
		WebView addCardUrlWebView = (WebView) mainLayout.findViewById(R.id.add_card_webview);
		addCardUrlWebView.loadUrl(response.getUrl());
		addCardUrlWebView.setVisibility(View.VISIBLE);

		addCardUrlWebView.getSettings().setJavaScriptEnabled(true);
		addCardUrlWebView.setWebViewClient(new RalvavioWebViewClient());
		addCardUrlWebView.getSettings().setUseWideViewPort(true);
		addCardUrlWebView.getSettings().setLoadWithOverviewMode(true);
		addCardUrlWebView.getSettings().setUseWideViewPort(true);
		addCardUrlWebView.getSettings().setDefaultTextEncodingName("utf-8");
		addCardUrlWebView.requestFocus(View.FOCUS_DOWN);

		addCardUrlWebView.clearHistory();
		addCardUrlWebView.clearFormData();
		addCardUrlWebView.clearCache(true);

		addCardUrlWebView.getSettings().setDomStorageEnabled(true);
		addCardUrlWebView.getSettings().setDatabaseEnabled(true);

		// Before KitKat the WebView database location is set explicitly for setDatabaseEnabled to
		// take effect; later versions ignore setDatabasePath.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            addCardUrlWebView.getSettings().setDatabasePath("/data/data/" + addCardUrlWebView.getContext().getPackageName() + "/databases/");
        }

		addCardUrlWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams
				(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		addCardUrlWebView.setLayoutParams(layoutParams);

	}

	@Override
	public void resume() {
		// The page is fetched again whenever the screen resumes, including after returning from
		// the external activity that the client starts for a result.
		Log.i(TAG, "Resume called, reload page");
		WebView addCardUrlWebView = (WebView) mainLayout.findViewById(R.id.add_card_webview);
		addCardUrlWebView.reload();
		addCardUrlWebView.requestFocus(View.FOCUS_DOWN);
	}

	/**
	 * @desc This method is called for cleanup,
	 * its counterpart is the method init.
	 */
	@Override
	public void destroy() {
		// Cancelling means onPostExecute does not run, so a fetch that finishes late cannot update
		// the WebView or show a dialog for this screen.
		getCardUrlOperation.cancel(true);
	}

	/**
	 * @desc Back button
	 */
	@Override
	public void back() {
		Manager.startScreen(previousScreen);
	}

	@Override
	public boolean isCloseNavigation() {
		return true;
	}

	private class GetCardUrlOperation extends AsyncTask<String, Void, String>
	{
		/**
		 * Written on the background thread in doInBackground and read in onPostExecute on the UI
		 * thread; AsyncTask runs these two in that order.
		 */
		private CardUrlResponse response;

		@Override
		protected void onPreExecute()
		{

		}

		@Override
		protected String doInBackground(String ... params)
		{
			Log.i(TAG, "Retrieve add card url");
			// The String result is unused; the whole outcome travels in response.
			response = Communication.getCardUrl();
			return null;
		}

		@Override
		protected void onProgressUpdate(Void ... values)
		{

		}

		@Override
		protected void onPostExecute(String result)
		{
			if (response != null && response.getUrl() != null)
			{
				Manager.hideLoading();
				updateScreen(response);
			}

			else
			{
				// 1295: a shipping address is needed before a card can be added
				if(response != null && (response.getStatusCodeFromServer() != null &&
						response.getStatusCodeFromServer() == 1295))
				{

					// Stored only when none is set yet, so an earlier stored screen is kept.
					if(Manager.getSecondaryPreviousScreen() == null)
					{
						Manager.setSecondaryPreviousScreen();
					}

					final AlertDialog.Builder alertDialog = new AlertDialog.Builder(Manager.getActivity());
					alertDialog.setMessage(Manager.getText(R.string.add_card_alert_need_shipping_address));
					alertDialog.setCancelable(false);
					alertDialog.setPositiveButton(
							Manager.getText(R.string.connect_no_bank_id_ok),
							new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog, int which)
								{
									// Goes to the delivery address screen and passes
									// previousScreen along, so that flow can lead back to where
									// the user started.
									Manager.startScreen(new AddDeliveryAddressScreen(true, false, previousScreen));
								}
							});
					alertDialog.setNegativeButton(R.string.cards_button_cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
							Manager.startScreen(previousScreen);
						}

					});
					final AlertDialog alertDialogToShow = alertDialog.create();
					// Removing the dialog on dismiss keeps UserUtil's list of open alerts matching
					// what is on screen, whichever button closed it.
					alertDialogToShow.setOnDismissListener(new DialogInterface.OnDismissListener()
					{
						@Override
						public void onDismiss(DialogInterface dialog)
						{
							if (UserUtil.getOpenAlerts().contains(alertDialogToShow)){
								UserUtil.getOpenAlerts().remove(alertDialogToShow);
							}
						}
					});

					// The task can finish after the user has left; the dialog is shown and tracked
					// only while the current screen is exactly an AddCardScreen.
					if(Manager.getCurrentScreen().getClass() == AddCardScreen.class) {
						//Show dialog
						alertDialogToShow.show();
						//Add it to the list of opened alerts
						UserUtil.getOpenAlerts().add(alertDialogToShow);
					}
				}
				else
				{
					// The status code falls back to 0 when the response or its status is null; the
					// error screen leads on to PaymentCardsScreen, not to previousScreen.
					Manager.startScreen(new ErrorMessageScreen(
							new PaymentCardsScreen(),
							response == null || response.getStatusCodeFromServer() == null ?
									0 : response.getStatusCodeFromServer()));
				}
			}
		}
	}

	@Override
	public String title() {
		return Manager.getText(R.string.add_card_title);
	}

	public static class RalvavioWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Log.i(TAG, "Loading url: " + url);
			// Both markers open the external app through an explicit package; a URL containing the
			// package name is replaced by a fixed deep link, while a custom-scheme URL is passed
			// on unchanged.
			if (url.contains("com.bankid.bus") || url.contains("bankid://")) {
				Intent intent = new Intent();
				intent.setPackage("com.bankid.bus");
				intent.setAction(Intent.ACTION_VIEW);
				intent.addCategory(Intent.CATEGORY_BROWSABLE);
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.setType("bankid");
				if (url.contains("com.bankid.bus")) {
					intent.setData(Uri.parse("bankid://www.bankid.com?redirect=null"));
				} else {
					intent.setData(Uri.parse(url));
				}
				// The request code lets the activity's result handling recognise the return from
				// this flow.
				Manager.getActivity().startActivityForResult(intent, Keys.BANKID_ADD_CARD);
			} else if (url.contains("cardSuccess=1")) {
				Log.i(TAG, "cardSuccess");
				// cardId and cardType are read from the success URL's query, e.g. a URL ending in
				// cardSuccess=1&cardId=42 yields cardId 42.
				String cardId = URLUtil.getURLParam(url,"cardId");
				PurchaseUtil.setCardIdAddedBeforeRetrieveCheckout(cardId);
				if (PurchaseUtil.checkIfCardAddedIsAcceptable(URLUtil.getURLParam(url,"cardType"))) {
					Manager.showSnackBar(Manager.getText(R.string.add_card_alert_complete_confirm), true);
				}
				new GetAllCardGraphics().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,"");
				Manager.showLoading();
				// During a purchase whose data was already downloaded, the flag is cleared and
				// checkout data is fetched again for a new PurchaseScreen; otherwise the card list
				// is refreshed and the user returns to previousScreen.
				if(PurchaseUtil.isPurchaseAvailable() && PurchaseUtil.isPurchaseInformationDownloaded())
				{
					PurchaseUtil.setPurchaseInformationDownloaded(false);

					PurchaseUtil.RetrieveCheckoutDataOperation retrieveCheckoutDataOperation = new PurchaseUtil.RetrieveCheckoutDataOperation(new PurchaseScreen());
					retrieveCheckoutDataOperation.execute(new String[0]);

					isSyncNeeded = true;
				} else {
					CardUtil.getCardsFromServer(null, false, null, false);
					Manager.startScreen(previousScreen);
				}
			} else if (url.contains("cardFailure=1")) {
				Log.i(TAG, "cardFailure");
				Manager.showDialog(Manager.getText(R.string.add_card_alert_add_card_failed));
				Manager.showLoading();
				// Unlike the success path, failure always returns to previousScreen, after either
				// resuming payment handling or refreshing the card list.
				if(PurchaseUtil.isPurchaseAvailable() && PurchaseUtil.isPurchaseInformationDownloaded()) {
					PurchaseUtil.setPurchaseInformationDownloaded(false);

					PurchaseUtil.handlePayment();
				} else {
					CardUtil.getCardsFromServer(null, false, null, false);
				}
				Manager.startScreen(previousScreen);
			} else if(url.contains("ralvavio://auth_success")) {
			    //bank ID has been used and all is good
				if(PurchaseUtil.isPurchaseAvailable()) {
					PurchaseUtil.setBankIdDone(true);
					PurchaseUtil.state = PurchaseUtil.BANK_ID_STARTED;
					PurchaseUtil.handlePayment();
				}
				else{
					Manager.startScreen(new AuthenticateScreen("AUTHENTICATE"));
				}
			} else {
				Log.i(TAG, "Loading other url");
				view.loadUrl(url);
			}

			// Checked after the branches above, so an .apk URL has already gone through one of
			// them, normally the final else that loads it in the view, before it is also handed to
			// an external viewer.
			if (url.endsWith(".apk")) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				Manager.getActivity().startActivity(intent);
			}

			Log.i("ViewProvider", "Url to show:  " + url);
			// Returning true stops the WebView from loading the URL on its own; every load happens
			// through the explicit view.loadUrl call above.
			return true;
		}
	}
}
