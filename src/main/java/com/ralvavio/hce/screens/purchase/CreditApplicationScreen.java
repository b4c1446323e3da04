/*
 * Runs a credit application for one card type, either a new credit or a limit increase on an
 * existing card. init fetches the application form in the background, CreditFormGenerator builds
 * it, and the generator calls back here for submit, SEKKI and general terms. A submit goes to
 * SubmitApplicationTask or LimitIncreaseApplicationTask. The decision string maps to
 * CreditDecision, which picks a success, manual-review or not-granted dialog. From the success
 * dialog the user signs through SignApplicationTask and SignCreditApplicationScreen, which lead to
 * registration or verification, and then the cards are refreshed. applicationId and creditAmount
 * are set only by an approval and read by every later signing step, so signing depends on an
 * approval having arrived first.
 */
package com.ralvavio.hce.screens.purchase;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvavio.hce.CustomFrameLayout;
import com.ralvavio.hce.R;
import com.ralvavio.hce.async_tasks.GetGeneralTermsTask;
import com.ralvavio.hce.async_tasks.GetSekkiTask;
import com.ralvavio.hce.async_tasks.LimitIncreaseApplicationTask;
import com.ralvavio.hce.async_tasks.RegisterApplicationTask;
import com.ralvavio.hce.async_tasks.SignApplicationTask;
import com.ralvavio.hce.async_tasks.SubmitApplicationTask;
import com.ralvavio.hce.async_tasks.VerifyLimitIncreaseApplicationTask;
import com.ralvavio.hce.communication.Communication;
import com.ralvavio.hce.communication.CommunicationHelper;
import com.ralvavio.hce.communication.JsonResponse;
import com.ralvavio.hce.communication.model.CardType;
import com.ralvavio.hce.communication.model.FormElement;
import com.ralvavio.hce.communication.objects.ResponseApplication;
import com.ralvavio.hce.communication.objects.ResponseGeneralTerms;
import com.ralvavio.hce.communication.objects.ResponseIncreaseLimit;
import com.ralvavio.hce.communication.objects.ResponseRegisterApplication;
import com.ralvavio.hce.communication.objects.ResponseSekki;
import com.ralvavio.hce.communication.objects.ResponseSignApplication;
import com.ralvavio.hce.communication.objects.ResponseSubmitApplication;
import com.ralvavio.hce.screens.Screen;
import com.ralvavio.hce.screens.other.SignCreditApplicationScreen;
import com.ralvavio.hce.screens.settings.PaymentCardsScreen;
import com.ralvavio.hce.util.CardUtil;
import com.ralvavio.hce.util.CreditNotGrantedDialogHelper;
import com.ralvavio.hce.util.CurrencyConverter;
import com.ralvavio.hce.util.DeviceUtil;
import com.ralvavio.hce.util.Manager;
import com.ralvavio.hce.util.PDFHandler;
import com.ralvavio.hce.util.UserUtil;
import com.ralvavio.hce.util.dynamic_form.CreditFormGenerator;
import com.ralvavio.hce.util.dynamic_form.form_element_view_model.FormElementListViewModel;
import com.ralvavio.hce.vo.WalletCard;

import java.util.List;

public class CreditApplicationScreen extends Screen implements CreditFormGenerator.Listener, SubmitApplicationTask.Listener, GetSekkiTask.Listener, GetGeneralTermsTask.Listener, SignApplicationTask.Listener, SignCreditApplicationScreen.Listener, RegisterApplicationTask.Listener, LimitIncreaseApplicationTask.Listener, VerifyLimitIncreaseApplicationTask.Listener
{
	//Storage
	private int requestWritePermission = 1;

	private static final String TAG = CreditApplicationScreen.class.getSimpleName();

	private LayoutInflater inflater;
	private CustomFrameLayout rootLayout;
	private CreditFormGenerator creditFormGenerator;
	private LinearLayout creditFormRootLayout;
	/**
	 * Set only when a decision comes back approved, and read by the signing, registration and
	 * verification tasks; it stays 0 until then.
	 */
	private int applicationId;
	private CardType cardType;
	/**
	 * Screen restarted when the success dialog is closed or signing completes; the registration
	 * path falls back to PaymentCardsScreen when it is null.
	 */
	private Screen currentScreen;

	//Increase Credit
	private boolean isIncreasingCredit;
	/**
	 * Set only by the increase constructor and read only on the increase path, so an increase
	 * screen needs a non-null card.
	 */
	private WalletCard card;

	//Credit
	public static String DEFAULT_CURRENCY_SYMBOL = "SEK";

	//Credit
	private int creditAmount;
	/**
	 * Fixed amount sent with every form fetch; nothing in this class changes it.
	 */
	private static int DESIRED_AMOUNT = 10000;

	//List of form elements
	private List<FormElement> formElementList;

	/**
	 * Maps the backend's decision text onto the four outcomes the response handlers switch on.
	 */
	public enum CreditDecision{
			CREDIT_APPROVED("APPROVED")
			,CREDIT_REJECTED("REJECTED")
			, MANUAL_INSPECTION("MANUAL_INSPECTION")
			, UNSUPPORTED("UNSUPPORTED"); //Default if not supported by the backend so the client know so it can do something, probably update the app so a new version will work with the backend

			private final String name;

		CreditDecision(String s)
		{
			name = s;
		}

		/**
		 * Matches the backend text without regard to case, so "approved" gives CREDIT_APPROVED.
		 * Null or unknown text such as "PENDING" matches nothing and falls through to UNSUPPORTED.
		 */
		public static CreditDecision fromString(String text) {
			for (CreditDecision b : CreditDecision.values())
			{
				if (b.name.equalsIgnoreCase(text)){
					return b;
				}
			}
			return CreditDecision.UNSUPPORTED;
		}
	}

	/**
	 * New credit with no offered amount; creditAmount stays 0, so the form is built without a
	 * preset amount.
	 */
	public CreditApplicationScreen(CardType cardType, Screen currentScreen)
	{
		this.cardType = cardType;
		this.currentScreen = currentScreen;
	}

	/**
	 * Limit-increase entry point; the card supplies the account number for SEKKI and is handed to
	 * the form generator.
	 */
	public CreditApplicationScreen(CardType cardType, WalletCard card, boolean isIncreasingCredit, Screen currentScreen)
	{
		this.cardType = cardType;
		this.card = card;
		this.isIncreasingCredit = isIncreasingCredit;
		this.currentScreen = currentScreen;
	}

	/**
	 * New credit with an offered amount; a value above 0 is passed to the form generator as the
	 * preset amount.
	 */
	public CreditApplicationScreen(CardType cardType, int creditAmountOffered, Screen currentScreen)
	{
		this.cardType = cardType;
		this.isIncreasingCredit = false;
		this.creditAmount = creditAmountOffered;
		this.currentScreen = currentScreen;
	}

	@Override
	public String title()
	{
		// The concatenation belongs to the false branch only, so an increase shows just its own
		// string and a new application shows "apply for" plus the card name.
		return isIncreasingCredit ? Manager.getText(R.string.apply_to_inrease_your_credit) : Manager.getText(R.string.apply_for) + " " + cardType.getDisplayName();
	}

	@Override
	public void init()
	{
		inflater = Manager.getInflater();
		rootLayout = (CustomFrameLayout) inflater.inflate(R.layout.credit_application, null);

		creditFormRootLayout = (LinearLayout) rootLayout.findViewById(R.id.ll_credit_container);

		prepareRootLayout();

		Manager.setMainLayout(rootLayout, 3);
		// The loading indicator stays up until GetCreditApplicationAsyncTask's onPostExecute hides
		// it.
		Manager.showLoading();



		// The form fetch is a network call, so it runs off the UI thread; creditFormGenerator
		// exists only after it succeeds.
		new CreditApplicationScreen.GetCreditApplicationAsyncTask().execute();
	}

	private void prepareRootLayout()
	{
		int padding = DeviceUtil.fromDp(16);
		creditFormRootLayout.setPadding(padding, padding, padding, padding);
	}

	@Override
	public boolean hideMenu()
	{
		return true;
	}

	@Override
	public void onSubmitClick(List<Pair> nameValueParis, int creditAmount)
	{
		this.creditAmount = creditAmount;
		if(isIncreasingCredit)
		{
			new LimitIncreaseApplicationTask(cardType.getUrlId(), nameValueParis, this).execute();
		}
		else
		{
			new SubmitApplicationTask(cardType.getUrlId(), nameValueParis, this).execute();
		}
	}

	@Override
	public void onSEKKIClick(int amount)
	{
		// A zero amount only shows a toast and sends no request.
		if(amount == 0)
		{
			Toast.makeText(Manager.getActivity(), R.string.enter_amount, Toast.LENGTH_SHORT).show();
		}
		else {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				// On API 23 and above a missing storage permission only triggers the request; no
				// SEKKI fetch is made in this call, so the user has to tap again after granting.
				if (Manager.getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

					ActivityCompat.requestPermissions(Manager.getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestWritePermission);


				} else {
					getSekki(amount);
				}
			} else { //permission is automatically granted on sdk<23 upon installation
				getSekki(amount);
			}
		}
	}

	/**
	 * The increase path also sends the card's account number, so the SEKKI document reflects the
	 * existing account.
	 */
	private void getSekki(int amount){
		if(isIncreasingCredit)
		{
			new GetSekkiTask(this, cardType.getUrlId(), amount, card.getAccountNumber(), isIncreasingCredit).execute();
		}
		else
		{
			new GetSekkiTask(this, cardType.getUrlId(), amount, isIncreasingCredit).execute();
		}
	}

	@Override
	public void onSVERIGEClick()
	{
		// Same permission gate as the SEKKI click: when permission is missing, only the request is
		// made and no terms are fetched.
		if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
			if (Manager.getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED)
			{
				ActivityCompat.requestPermissions(Manager.getActivity(),new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},requestWritePermission);
				}
			else
				new GetGeneralTermsTask(cardType.getUrlId(), this).execute();
		}
		else {
			//the permissions are already provided upon installing the app on api lvl < 23
			new GetGeneralTermsTask(cardType.getUrlId(), this).execute();
		}
	}



	//Listener methods
	@Override
	public void onSekkiResponse(ResponseSekki response)
	{
		// A null response or a null URL opens nothing and shows no message.
		if(response != null && response.getDocumentUrl() != null)
		{
			//open the document in the browser
			Intent browserIntent =  new Intent(Intent.ACTION_VIEW, Uri.parse(response.getDocumentUrl()));

			Manager.getActivity().startActivity(browserIntent);
		}
	}

	@Override
	public void onGeneralTermsResponse(final ResponseGeneralTerms response)
	{
		if(response != null && response.isSuccessfull())
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(Manager.getActivity());

			builder.setTitle(Manager.getText(R.string.general_account_terms));


			// Titles are built in the same order as the terms list, so the clicked index selects
			// the matching document URL below.
			CharSequence[] documentsTitles = new CharSequence[response.getTerms().size()];

			for(int i = 0; i < documentsTitles.length; i++)
			{
				documentsTitles[i] = response.getTerms().get(i).getDocumentName();
			}

			final PDFHandler pdfHandler = new PDFHandler();

			builder.setItems(documentsTitles, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					Toast.makeText(Manager.getActivity(), R.string.pdf_is_downloading, Toast.LENGTH_SHORT).show();
					// which indexes the same getTerms() list used to build the titles.
					pdfHandler.downloadPdf(response.getTerms().get(which).getDocumentUrl());
				}
			});

			builder.show();
		}
	}

	@Override
	public void onSubmitApplicationTaskResponse(ResponseSubmitApplication response)
	{
		// The loading dialog is closed before any check, so it also goes away on a null response.
		// Status codes other than 200 and 500 show no dialog at all.
		creditFormGenerator.dismissLoadingDialog();
		if( response != null )
		{
			switch(response.getStatusCode())
			{
					case 200:
					{
						//Check the response. Check if credit has been approved
						switch(CreditDecision.fromString(response.getDecision()))
						{
							case CREDIT_APPROVED:
							{
								// Only an approval records the application id and the approved
								// limit, which the success dialog and the signing tasks then read.
								applicationId = response.getApplicationId();
								creditAmount = response.getApprovedLimit();

								showSuccessDialog();
								break;
							}

							case CREDIT_REJECTED:
							{
								showCreditNotGrantedDialog();

								break;
							}

							case MANUAL_INSPECTION:
							{
								showManualDecisionDialog();
								break;
							}

							case UNSUPPORTED: //Default for unsupported values
							{
								//Most likely the client does not support the returned field
								showCreditNotGrantedDialog();
								break;
							}

						}
						break;
					}

					case 500:
					{
						showCreditNotGrantedDialog();
						break;
					}
			}
		}
	}

	@Override
	public void onLimitIncreaseApplicationTaskResponse(ResponseIncreaseLimit response)
	{
		// Mirrors the new-credit handler for the increase response: same dismissal, status codes
		// and decision dialogs.
		creditFormGenerator.dismissLoadingDialog();
		if( response != null )
		{
			switch(response.getStatusCode())
			{
				case 200:
				{
					//Check the response. Check if credit has been approved
					switch(CreditDecision.fromString(response.getDecision()))
					{
						case CREDIT_APPROVED:
						{
							applicationId = response.getApplicationId();
							creditAmount = response.getApprovedLimit();

							showSuccessDialog();
							break;
						}

						case CREDIT_REJECTED:
						{
							showCreditNotGrantedDialog();

							break;
						}

						case MANUAL_INSPECTION:
						{
							showManualDecisionDialog();
							break;
						}

						case UNSUPPORTED: //Default for unsupported values
						{
							//Most likely the client does not support the returned field
							showCreditNotGrantedDialog();
							break;
						}

					}
					break;
				}

				case 500:
				{
					showCreditNotGrantedDialog();
					break;
				}
			}
		}
	}

	/**
	 * The helper is constructed with the form layout, the generator and the return screen just
	 * before the static showDialog call, and the instance itself is not kept.
	 */
	private void showCreditNotGrantedDialog()
	{
		String message = Manager.getText(R.string.credit_not_granted_message);
		String emailSubject = Manager.getText(R.string.credit_not_granted_email_subject_rejected);
		new CreditNotGrantedDialogHelper(creditFormRootLayout, creditFormGenerator, currentScreen);
		CreditNotGrantedDialogHelper.showDialog(message, emailSubject);
	}

	/**
	 * Same sequence as the not-granted dialog, but with the manual-review message and email
	 * subject.
	 */
	private void showManualDecisionDialog()
	{
		String message = Manager.getText(R.string.credit_manual_decision_message);
		String emailSubject = Manager.getText(R.string.credit_not_granted_email_subject_manual);
		new CreditNotGrantedDialogHelper(creditFormRootLayout, creditFormGenerator, currentScreen);
		CreditNotGrantedDialogHelper.showDialog(message, emailSubject);
	}

	/**
	 * Builds the approval dialog with the approved amount and its unit. For example, creditAmount
	 * 15000 with no unit from the form shows the formatted 15000 followed by " SEK".
	 */
	private void showSuccessDialog()
	{
		final Dialog dialog = new Dialog(Manager.getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Not cancelable, so it closes only through the X button or "Continue and sign".
		dialog.setCancelable(false);
		dialog.setContentView(R.layout.dialog_credit_granted);

		FormElementListViewModel amountViewModel = creditFormGenerator.getAmountViewModel();

		String unit = DEFAULT_CURRENCY_SYMBOL;

		if(amountViewModel != null && amountViewModel.getUnit() != null)
		{
			unit = amountViewModel.getUnit();
		}

		//Message credit granted
		TextView tvMessageCreditGranted = (TextView) dialog.findViewById(R.id.tv_credit_granted_message);

		String formattedAmount = CurrencyConverter.GetFormattedValueWithoutDecimal(creditAmount);
		String dynamicValue = formattedAmount + " " + unit;

		setTextCreditGranted(tvMessageCreditGranted, dynamicValue);



		//X button
		ImageView imageViewClose = (ImageView) dialog.findViewById(R.id.iv_close);
		imageViewClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Closing the dialog without signing restarts currentScreen.
				dialog.cancel();
				//restart the same screen
				Manager.startScreen(currentScreen);
			}
		});

		//SEKKI
		TextView seikiButton = (TextView) dialog.findViewById(R.id.tv_standarized_eurpean_consumer_credit_info);

		seikiButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// This SEKKI path uses the approved creditAmount and skips the zero check and
				// permission check that onSEKKIClick performs.
				getSekki(creditAmount);
			}
		});

		//Gen ter
		TextView generalTermButton = (TextView) dialog.findViewById(R.id.tv_general_account_terms);

		generalTermButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				new GetGeneralTermsTask(cardType.getUrlId(), CreditApplicationScreen.this).execute();
			}
		});

		//Continue and sign button
		Button signButton = (Button) dialog.findViewById(R.id.btn_continue_and_sign);

		signButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// The dialog closes before the progress dialog opens;
				// onSignApplicationTaskResponse dismisses the progress dialog again.
				dialog.dismiss();


				creditFormGenerator.showProgressDialog();
				new SignApplicationTask(CreditApplicationScreen.this, cardType.getUrlId(), applicationId).execute();
			}
		});

		//Save the dialog so it can be closed in case of logout.
		UserUtil.getOpenDialogs().add(dialog);
		// Removes the dialog from the open-dialog list once it closes; cancel() also ends in
		// dismissal, so the X button path is covered too.
		setOnDismissListener(dialog);

		dialog.show();
	}

	private void setOnDismissListener(Dialog dialog)
	{
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// The contains check makes the removal a no-op when the dialog is already gone
				// from the list.
				if(UserUtil.getOpenDialogs().contains(dialog))
				{
					UserUtil.getOpenDialogs().remove(dialog);
				}
			}
		});

	}

	private void setTextCreditGranted(TextView tvMessageCreditGranted, String dynamicValue)
	{
		// A "LOYO" app card type gets a message with the amount only; every other type also gets
		// the card's display name.
		if("LOYO".equals(cardType.getAppCardType()))
		{
			tvMessageCreditGranted.setText(Manager.getText(R.string.credit_granted_message_loyo, dynamicValue));
		}
		else
		{
			String dynamicValue2 = cardType.getDisplayName();
			tvMessageCreditGranted.setText(Manager.getText(R.string.credit_granted_message_other_card, dynamicValue, dynamicValue2));
		}
	}

	@Override
	public void onSignApplicationTaskResponse(ResponseSignApplication responseSignApplication)
	{
		// The loading dialog is dismissed both before and after the check. Only a successful sign
		// opens SignCreditApplicationScreen, with this screen as its listener.
		creditFormGenerator.dismissLoadingDialog();
		if(responseSignApplication != null && responseSignApplication.checkForSuccess())
		{
			Manager.showLoading();
			Manager.startScreen(new SignCreditApplicationScreen(this));
		}

		creditFormGenerator.dismissLoadingDialog();
	}

	@Override
	public void signCreditBankIDResponse()
	{
		if(isIncreasingCredit)
		{
			new VerifyLimitIncreaseApplicationTask(this, applicationId).execute();
		}
		else
		{
			new RegisterApplicationTask(this, applicationId).execute();
		}
	}

	@Override
	public void onVerifyLimitIncreaseApplicationTaskResponse(ResponseIncreaseLimit response)
	{
		// A signed increase refreshes the cards and restarts the screen. Otherwise the server's
		// sub-errors are shown, or the generic message for status 0 when there are none.
		if(response != null && response.isSigned())
		{
			//show credit card
			CardUtil.getCardsFromServer(null, false, null, false);
			Manager.startScreen(currentScreen); //restart the same screen
		}
		else
		{
			//show error
			Manager.showDialog( response != null && response.getSubErrors() != null ?
					response.getSubErrors() : CommunicationHelper.getMessageFromStatusCode(0));
		}
	}

	@Override //This will be called if the credit application is verified after the user clicks "Continue and sign" in the success screen
	public void onRegisterApplicationTaskResponse(ResponseRegisterApplication response)
	{
		if(response != null && response.isSigned())
		{
			//show card
			CardUtil.getCardsFromServer(null, false, null, false);
			// A null currentScreen sends the user to the payment cards list instead.
			if(currentScreen != null) {
				Manager.startScreen(currentScreen); //restart the same screen
			}
			else{
				Manager.startScreen(new PaymentCardsScreen());

			}
		}
		else
		{
			//show error
			Manager.showDialog( response != null && response.getSubErrors() != null ?
					response.getSubErrors() : CommunicationHelper.getMessageFromStatusCode(0));
		}
	}

	//Async tasks
	private class GetCreditApplicationAsyncTask extends AsyncTask<Void, Void, Void>
	{
		/**
		 * Written by the background thread and read in onPostExecute on the UI thread.
		 */
		ResponseApplication application = null;
		@Override
		protected Void doInBackground(Void... params)
		{
			application = Communication.getApplication(cardType.getUrlId(), DESIRED_AMOUNT, isIncreasingCredit);
			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid)
		{
			// Hides the loading indicator shown in init, whatever the result.
			Manager.hideLoading();

			if(application != null && application.isSuccessfull())
			{
				//Success: generate the application form
				formElementList = application.getFormElementList();

				// Picks the generator variant: an increase gets the card, a new credit with an
				// offered amount above 0 gets that amount, and any other case gets neither.
				if(isIncreasingCredit)
				{
					//Only used when the user increases the credit
					creditFormGenerator = new CreditFormGenerator(formElementList, creditFormRootLayout, CreditApplicationScreen.this, isIncreasingCredit, card);
				}
				else
				{
					//Case new credit, build the credit form generator without cards
					if(creditAmount > 0)
					{
						creditFormGenerator = new CreditFormGenerator(formElementList, creditFormRootLayout, CreditApplicationScreen.this, creditAmount);
					}
					else
					{
						creditFormGenerator = new CreditFormGenerator(formElementList, creditFormRootLayout, CreditApplicationScreen.this);
					}
				}


				// The response handlers call dismissLoadingDialog on creditFormGenerator, so it
				// must have been created here first.
				creditFormGenerator.generateCreditForm();

			}
			else
			{
				//Show error and close
				Manager.showToast(getErrorMessage(application));
				// A failed fetch shows the mapped error and leaves the screen, so no form or
				// generator is built.
				Manager.goBack(null);
			}
		}
	}

	/**
	 * A null response or a missing status code both map to 0, so a request that got no answer
	 * shows the message for status 0.
	 */
	private String getErrorMessage(JsonResponse application)
	{
		Integer statusCode = application != null ? application.getStatusCodeFromServer() : null;
		if(statusCode == null)
		{
			statusCode = 0;
		}



		return CommunicationHelper.getMessageFromStatusCode(statusCode);
	}

	@Override
	public void back()
	{
		// The BankID verification error is hidden before leaving, so it does not stay on the
		// previous screen.
		Manager.hideBankIdVerificationError();
		Manager.goBack(2);
	}
}
