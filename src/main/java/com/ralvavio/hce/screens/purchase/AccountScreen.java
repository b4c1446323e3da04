/*
 * Shows the user's account screen in one of two layouts, chosen by whether CardUtil finds a loyo
 * card for the current user. Without a card, the apply button starts a GetOfferTask, and
 * onGetOfferTaskResponse either shows an offer dialog or opens CreditApplicationScreen directly.
 * With a card, the screen shows the available credit and an increase-limit entry when the type and
 * ownership allow it. Pull-to-refresh calls fetchCards, and returnFromSync then rebuilds or
 * updates the layout from the newly loaded card. The layout must be built before showLoading runs,
 * because srlAccountScreen is only assigned while a layout is prepared.
 */
package com.ralvavio.hce.screens.purchase;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvavio.hce.R;
import com.ralvavio.hce.async_tasks.GetOfferTask;
import com.ralvavio.hce.card_swipe_adapter.PurchaseHelper;
import com.ralvavio.hce.communication.model.CardType;
import com.ralvavio.hce.communication.objects.ResponseGetOffer;
import com.ralvavio.hce.screens.Screen;
import com.ralvavio.hce.screens.settings.PaymentCardsScreen;
import com.ralvavio.hce.util.AccountScreenBenefitsDialog;
import com.ralvavio.hce.util.CardUtil;
import com.ralvavio.hce.util.CurrencyConverter;
import com.ralvavio.hce.util.Manager;
import com.ralvavio.hce.util.UserUtil;
import com.ralvavio.hce.vo.WalletCard;

/**
 * Purchase Account Fragment Screen In this {@link Screen} user can apply for Money account if he is not
 * accounts owner, if he is user he can increase credit limit
 */
public class AccountScreen extends Screen implements GetOfferTask.Listener, SwipeRefreshLayout.OnRefreshListener {

	private static final String TAG = AccountScreen.class.getSimpleName();
	/**
	 * Passed as the first argument to each GetOfferTask this screen starts.
	 */
	static String URL_ID = "se46";
	private LayoutInflater inflater;
	private RelativeLayout mainLayout;
	private Button applyButton;
	private SwipeRefreshLayout srlAccountScreen;
	/** Reference to the increase limit layout. */
	private LinearLayout increaseLimit;
	private TextView availableCreditAmount;
	private TextView tvAccountBenefits;
	/**
	 * Null means the user has no loyo card; this decides which layout is built, and in
	 * returnFromSync whether to rebuild or only update.
	 */
	private WalletCard loyoCard;
	/**
	 * May be null, in which case both eligibility checks return false.
	 */
	private CardType loyoType;
	/**
	 * Holds the last formatted credit string shown in availableCreditAmount.
	 */
	private String amount;
	

	@Override
	public String title() {
		return Manager.getActivity().getString(R.string.menu_my_payment_methods);
	}

	@Override
	public void init() {
		inflater = Manager.getInflater();
		loyoCard = CardUtil.getLoyoCardForCurrentUser();
		loyoType = CardUtil.getLoyoTypeFromExtraInfo();
		
		// Must come before showLoading, because building the layout is what assigns
		// srlAccountScreen through swipeLayout.
		prepareExistingLoyoAccount(loyoCard);
		Manager.showTabs();
		Manager.showActionBar();
		Manager.getActivity().setupTabs();
		Manager.showAccountTab();
		showLoading();
	}

	/**
	 * Shows the progress Loading view if the cards are downloading.
	 */
	@Override
	public void showLoading() {
		// Only turns the spinner on; it is turned off in returnFromSync.
		if (CardUtil.isCardsDownloading()) {
			srlAccountScreen.setRefreshing(true);
		}
		
	}

	/**
	 * Swipe layout will wrapp main layout and enable refreshing of loyo card
	 * data
	 */
	private void swipeLayout() {
		// Both layouts must contain a view with this id, since swipeLayout runs for either one.
		srlAccountScreen = (SwipeRefreshLayout) mainLayout.findViewById(R.id.srlAccountScreen);
		srlAccountScreen.setColorSchemeResources(R.color.colorPrimary, R.color.colorPrimary, R.color.colorPrimary);
		srlAccountScreen.setOnRefreshListener(this);
	}

	@Override
	public void onGetOfferTaskResponse(ResponseGetOffer response) {

		Log.i(TAG, response.toString());

		// With an offer, the user confirms it in a dialog first; without one, the application
		// opens directly with no preset amount.
		if (response.isOffer()) {
			showCreditOfferExistsDialog(response.getAmount());
		} else {
			Manager.startScreen(new CreditApplicationScreen(CardType.getDefaultCardType(), this));
		}

	}

	/**
	 * If money account application offer is found, the user continues the
	 * application with this offer
	 */
	private void showCreditOfferExistsDialog(final int offerAmount) {
		// The dialog is not cancelable, so only the close icon or the continue button dismisses
		// it; the close icon leaves for PaymentCardsScreen.
		final Dialog dialog = new Dialog(Manager.getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(false);
		dialog.setContentView(R.layout.dialog_credit_offered);
		// Set up the ImageView
		ImageView imageViewClose = (ImageView) dialog.findViewById(R.id.iv_close);
		imageViewClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
				Manager.startScreen(new PaymentCardsScreen());
			}
		});
		// Set up the Button
		Button continueApplicationWithOffer = (Button) dialog.findViewById(R.id.btn_continue_to_offer);
		continueApplicationWithOffer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Manager.startScreen(new CreditApplicationScreen(CardType.getDefaultCardType(), offerAmount,
						AccountScreen.this));
			}
		});
		
		// The dialog is registered in the shared open-dialog list; the dismiss listener set next
		// takes it out again, whichever button closed it.
		UserUtil.getOpenDialogs().add(dialog);
		setOnDismissListener(dialog);
		dialog.show();
	}

	private void setOnDismissListener(final Dialog dialog) {
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (UserUtil.getOpenDialogs().contains(dialog)) {
					UserUtil.getOpenDialogs().remove(dialog);
				}
			}
		});

	}

	private void prepareExistingLoyoAccount(WalletCard loyoCard) {
		if (loyoCard == null) {
			prepareLayoutWithoutLoyo();
		} else {
			prepareLayoutWithLoyo(loyoCard);
		}
		// Whichever layout was just built becomes the main layout; after a sync this replaces the
		// layout shown before.
		Manager.setMainLayout(mainLayout, null);
	}

	private void prepareLayoutWithLoyo(WalletCard loyoCard) {
		// In this branch applyButton and tvAccountBenefits are never assigned.
		mainLayout = (RelativeLayout) inflater.inflate(R.layout.increase_limit_account, null);
		availableCreditAmount = (TextView) mainLayout.findViewById(R.id.loyo_hce_available_amount);
		increaseLimit = (LinearLayout) mainLayout.findViewById(R.id.increase_limit);
		
		// Runs after mainLayout is inflated, because it searches mainLayout for the refresh view.
		swipeLayout();
		setAvailableCredit(loyoCard);
		increaseLimit(loyoCard);
	}

	private void increaseLimit(final WalletCard loyoCard) {
		if (isUserCanApplyForLimitIncrease(loyoCard)) {
			increaseLimit.setVisibility(View.VISIBLE);
			// Each refresh sets a new listener, which replaces the old one, so a click always uses
			// the card from the latest sync.
			setOnClickListener(increaseLimit, loyoCard);
		} else {
			// The button stays hidden until a later refresh finds the user eligible.
			increaseLimit.setVisibility(View.GONE);
		}
	}

	private void setOnClickListener(LinearLayout increaseLimit, final WalletCard loyoCard) {
		increaseLimit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Opens the credit application for the existing card instead of a new application.
				Manager.startScreen(new CreditApplicationScreen(CardType.getDefaultCardType(), loyoCard, true, AccountScreen.this));			
			}
		});
	}

	private boolean isUserCanApplyForLimitIncrease(WalletCard loyoCard) {
		// All three conditions must hold; loyoCard is only non-null here because callers only
		// reach this with a card.
		return loyoType != null && loyoType.isAllowCreditIncrease() && loyoCard.isAccountOwner();
	}

	private void setAvailableCredit(WalletCard loyoCard) {
		// The result is stored in amount and also shown on screen.
		amount = CurrencyConverter.amountWithCurrency(loyoCard.getCreditAvailable(), loyoCard.getCreditCurrencyCode());
		availableCreditAmount.setText(amount);
	}

	private void prepareLayoutWithoutLoyo() {
		// The no-card layout: apply button, benefits link and refresh view.
		mainLayout = (RelativeLayout) inflater.inflate(R.layout.account, null);
		applyButton(mainLayout);
		tvAccountBenefits(); 
		swipeLayout();		
	}

	private void applyButton(final RelativeLayout mainLayout) {
		applyButton = (Button) mainLayout.findViewById(R.id.apply_account_button);
		// If applying is not allowed, the button is disabled and never gets a listener.
		if (isUserCanApplyForLoyo()) {
			applyButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The global loading view is shown while the task runs; its result arrives in
					// onGetOfferTaskResponse.
					Manager.showLoading();
					new GetOfferTask(URL_ID, AccountScreen.this).execute();
				}
			});
		} else {
			PurchaseHelper.disableButton(applyButton);
		}
	}

	private boolean isUserCanApplyForLoyo() {
		return loyoType != null && loyoType.isAllowApplyForCard();
	}

	private void tvAccountBenefits() {
		tvAccountBenefits = (TextView) mainLayout.findViewById(R.id.tvAccountBenefits);
		tvAccountBenefits.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String description = Manager.getText(R.string.apply_loyo_account_benefits_description);
				AccountScreenBenefitsDialog.showDialog(description);
			}
		});

	}

	@Override
	public void resume() {
		// Checks the download again on return, so the spinner reappears if cards are still
		// loading.
		showLoading();
	}

	/**
	 * Override of {@link Screen#returnFromSync(boolean, int)} - if the sync of
	 * cards is successful return to update the UI, otherwise only stop the
	 * refresh indicator.
	 */
	@Override
	public void returnFromSync(boolean requestIsSuccessfull, int errorCode) {
		super.returnFromSync(requestIsSuccessfull, errorCode);
		// On failure the current layout and card are left as they were, and only the spinner
		// stops.
		if (!requestIsSuccessfull) {
			srlAccountScreen.setRefreshing(false);
		} else {
			// No card before: the whole layout is rebuilt, giving the with-card layout if a card
			// now exists or the no-card layout again if not. The rebuild reassigns
			// srlAccountScreen, so the setRefreshing(false) below acts on the new layout.
			if (loyoCard == null) {
				loyoCard = CardUtil.getLoyoCardForCurrentUser();
				prepareExistingLoyoAccount(loyoCard);
			} else {
				// There was a card before: refreshDataAfterSync updates it in place, or rebuilds
				// the no-card layout if the card is gone.
				loyoCard = CardUtil.getLoyoCardForCurrentUser();
				refreshDataAfterSync(loyoCard);
			}
			
			srlAccountScreen.setRefreshing(false);
		}
	}

	private void refreshDataAfterSync(WalletCard loyoCard) {
		if (loyoCard == null) {
			prepareExistingLoyoAccount(loyoCard);
		} else {
			setAvailableCredit(loyoCard);
			increaseLimit(loyoCard);
		}	
	}

	@Override
	public void back() {
		Manager.showAppropriateScreen();;
	}

	@Override
	public void onRefresh() {
		// Sync all cards on the server in order to get the updated balance
		fetchCards();
	}

	/**
	 * Requests a new sync of the cards from the server.
	 */
	private void fetchCards() {
		// The spinner started by the swipe gesture is stopped in returnFromSync, not here.
		CardUtil.getCardsFromServer(null, false, null, false);
	}	
	
}
