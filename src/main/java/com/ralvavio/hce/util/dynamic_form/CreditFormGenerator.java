package com.ralvavio.hce.util.dynamic_form;

import android.app.ProgressDialog;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvavio.hce.R;
import com.ralvavio.hce.communication.model.FormElement;
import com.ralvavio.hce.util.CardUtil;
import com.ralvavio.hce.util.DeviceUtil;
import com.ralvavio.hce.util.Manager;
import com.ralvavio.hce.util.dynamic_form.form_element_view.FormElementLoyoAccountCurrentCreditView;
import com.ralvavio.hce.util.dynamic_form.form_element_view.FormElementStaticIntegerView;
import com.ralvavio.hce.util.dynamic_form.form_element_view_model.FormElementIntegerViewModel;
import com.ralvavio.hce.util.dynamic_form.form_element_view_model.FormElementListViewModel;
import com.ralvavio.hce.util.dynamic_form.form_element_view_model.FormElementLoyoAccountCurrentCreditViewModel;
import com.ralvavio.hce.util.dynamic_form.form_element_view_model.FormElementStaticIntegerViewModel;
import com.ralvavio.hce.util.dynamic_form.form_element_view_model.FormElementStringViewModel;
import com.ralvavio.hce.vo.WalletCard;
import com.ralvavio.hce.vo.WalletUser;

import java.util.ArrayList;
import java.util.List;

/**
 * Use this class to generate credit form when calling public generateCreditForm()
 */
public class CreditFormGenerator {

    /**
     * Matched case-insensitively when setting the default and finding the amount list, but exactly
     * when reading the chosen or entered amount.
     */
    private static final String AMOUNT = "amount";
    /**
     * Unit label passed to the current-credit and offered-credit rows.
     */
    private static final String UNIT = "SEK";
    /**
     * Matched as a substring, so any string field whose name contains "email" is prefilled;
     * "mobile" below works the same way.
     */
    private static final String EMAIL = "email";
    private static final String TELEFON = "mobile";

    private List<FormElement> formElements;
    private LinearLayout rootLayout;
    private Listener listener;

    private List<BaseFormElementView> formElementsViews;
    private Button submitButton;
    private int creditAmount;
    private boolean isIncreasingCredit;
    private WalletCard loyoCard;

    /**
     * Null until the submit button is clicked on a valid form. showProgressDialog and
     * dismissLoadingDialog must not be called before that.
     */
    private ProgressDialog dialog;

    public void showProgressDialog() {

        dialog.show();
    }

    /**
     * Constructs parser for credit form
     *
     * @param formElements
     * @param rootLayout
     * @param listener
     */
    public CreditFormGenerator(List<FormElement> formElements, LinearLayout rootLayout, Listener listener) {

        this.formElements = formElements;
        this.rootLayout = rootLayout;
        this.listener = listener;
    }

    /**
     * Constructs parser for credit form with a default selection
     *
     * @param formElements
     * @param rootLayout
     * @param listener
     */
    public CreditFormGenerator(List<FormElement> formElements, LinearLayout rootLayout, Listener listener, int creditAmountOffered) {

        // A positive amount adds an offered-credit row and preselects that value in the amount
        // list; 0 or less does neither.
        this.formElements = formElements;
        this.rootLayout = rootLayout;
        this.listener = listener;
        this.creditAmount = creditAmountOffered;
    }

    public CreditFormGenerator(List<FormElement> formElements, LinearLayout rootLayout, Listener listener, boolean isIncreasingCredit, WalletCard loyoCard) {

        // When increasing credit, a row showing the card's current credit is placed at the top of
        // the form.
        this.formElements = formElements;
        this.rootLayout = rootLayout;
        this.listener = listener;
        this.isIncreasingCredit = isIncreasingCredit;
        this.loyoCard = loyoCard;
    }


    public void generateCreditForm() {

        // With null elements nothing is built and formElementsViews stays null.
        if (formElements != null) {

            formElementsViews = new ArrayList<>();

            // The order is fixed: current credit, offered credit, server elements, submit button,
            // then the two links.
            if (isIncreasingCredit) {

                FormElementLoyoAccountCurrentCreditViewModel viewModel = new FormElementLoyoAccountCurrentCreditViewModel(UNIT, loyoCard);
                BaseFormElementView view = new FormElementLoyoAccountCurrentCreditView(viewModel);
                view.addMeToRootLayout(rootLayout);

                formElementsViews.add(view);
            }

            if (creditAmount > 0) {

                FormElementStaticIntegerViewModel viewModel = new FormElementStaticIntegerViewModel(Manager.getText(R.string.offered_credit_title), UNIT, creditAmount);
                BaseFormElementView view = new FormElementStaticIntegerView(viewModel);
                view.addMeToRootLayout(rootLayout);

                formElementsViews.add(view);
            }

            for (int i = 0; i < formElements.size(); i++) {

                BaseFormElementViewModel viewModel = getViewModel(formElements.get(i));

                BaseFormElementView view = FormElementViewFactory.createView(viewModel, rootLayout);
                view.addMeToRootLayout(rootLayout);
                // Every element gets addMeToRootLayout, but only views that should be shown are
                // kept for validation, submission and the amount lookups.
                if (view.shouldBeShown()) {

                    formElementsViews.add(view);
                }
            }

            addSubmitButton();
            addLinks();
        }
    }

    private BaseFormElementViewModel getViewModel(FormElement formElement) {

        BaseFormElementViewModel viewModel = FormElementViewModelFactory.createViewModel(formElement);

        final WalletUser walletUser = CardUtil.getWalletUser();

        // The amount default applies even when no wallet user is stored; the email and phone
        // prefills need one.
        setAmountToViewModel(viewModel);

        if (walletUser == null) return viewModel;
        setEmailToViewModel(viewModel, walletUser);
        setPhoneToViewModel(viewModel, walletUser);

        return viewModel;
    }

    private void setPhoneToViewModel(BaseFormElementViewModel viewModel, WalletUser walletUser) {
        if (viewModel.getFormElementType() == FormElementType.STRING){
            if (((FormElementStringViewModel)viewModel).getName().contains( TELEFON)){
                ((FormElementStringViewModel)viewModel).setUserValue(walletUser.getPhoneNr());
            }
        }
    }

    private void setEmailToViewModel(BaseFormElementViewModel viewModel, WalletUser walletUser) {
        if (viewModel.getFormElementType() == FormElementType.STRING){
            if (((FormElementStringViewModel)viewModel).getName().contains( EMAIL)){
                ((FormElementStringViewModel)viewModel).setUserValue(walletUser.getEmail());
            }
        }
    }

    private void setAmountToViewModel(BaseFormElementViewModel viewModel) {
        if (viewModel.getFormElementType() == FormElementType.LIST){
            // Only a list named amount, in any case, gets the default, as a plain decimal string:
            // 5000 becomes "5000".
            if (((FormElementListViewModel)viewModel).getName().equalsIgnoreCase(AMOUNT)){
                //now we know it is the amount value
                if (creditAmount > 0){
                    ((FormElementListViewModel)viewModel).setDefaultValue(String.valueOf(creditAmount));
                }
            }
        }
    }

    private void showFormNotFilledProperlyDialog() {
        Manager.showDialog(Manager.getText(R.string.credit_form_not_filled_properly));
    }

    private void addLinks() {

        TextView tvSekki = new TextView(Manager.getActivity());
        final TextView tvSvegire = new TextView(Manager.getActivity());

        tvSekki.setTextColor(ContextCompat.getColor(Manager.getActivity(), R.color.lightGrayColor));
        tvSvegire.setTextColor(ContextCompat.getColor(Manager.getActivity(), R.color.lightGrayColor));

        SpannableString linkSvegireString = new SpannableString(Manager.getText(R.string.general_account_terms));
        linkSvegireString.setSpan(new UnderlineSpan(), 0, linkSvegireString.length(), 0);

        SpannableString linkSekkiString = new SpannableString(Manager.getText(R.string.standarized_european_consumer_credit_info));

        linkSekkiString.setSpan(new UnderlineSpan(), 0, linkSekkiString.length(), 0);

        tvSekki.setText(linkSekkiString);
        tvSvegire.setText(linkSvegireString);


        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        tvSekki.setLayoutParams(params);
        tvSekki.setGravity(Gravity.CENTER);
        tvSvegire.setLayoutParams(params);
        tvSvegire.setGravity(Gravity.CENTER);
        // The account-terms link goes above the credit-information link; both share one centred
        // params object.
        rootLayout.addView(tvSvegire);
        rootLayout.addView(tvSekki);

        tvSekki.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //We need to inform SEKKI page which option is selected to open link with correct amount

                for (int i = 0; i < formElementsViews.size(); i++) {

                    if (formElementsViews.get(i).baseViewModel instanceof FormElementListViewModel) {

                        FormElementListViewModel viewModel = (FormElementListViewModel) formElementsViews.get(i).baseViewModel;
                        // The chosen value must be an integer string for parseInt.
                        if (viewModel.getName().equals(AMOUNT) && viewModel.getOptionChosenByUser().getValue() != null) {

                            //Inform listener
                            listener.onSEKKIClick(Integer.parseInt(viewModel.getOptionChosenByUser().getValue()));
                            return;
                        }
                    }
                }

                listener.onSEKKIClick(0);
            }
        });

        tvSvegire.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //Inform listener
                listener.onSVERIGEClick();
            }
        });
    }

    public void dismissLoadingDialog() {

        dialog.dismiss();
    }

    private void addSubmitButton() {

        submitButton = new Button(Manager.getActivity());
        submitButton.setBackground(ContextCompat.getDrawable(Manager.getActivity(), R.drawable.button_filled));
        submitButton.setText(Manager.getText(R.string.apply_for_credit));
        submitButton.setTextColor(ContextCompat.getColor(Manager.getActivity(), R.color.white));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DeviceUtil.fromDp(250), LinearLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        params.setMargins(0, 0, 0, DeviceUtil.fromDp(8));
        submitButton.setLayoutParams(params);
        rootLayout.addView(submitButton);

        //Setup listener for submit button
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //Looping values on all fields to make sure all of them are valid
                boolean isNotProperFilled = false;
                List<Pair> nameValueParis = new ArrayList<>();

                // Every view is validated even after one fails. Fields with a null or empty value
                // are left out of the submitted pairs.
                for (int i = 0; i < formElementsViews.size(); i++) {

                    //Check name & value
                    if (!formElementsViews.get(i).validate()) {

                        isNotProperFilled = true;
                    }

                    //Get values
                    Pair pair = formElementsViews.get(i).getNameAndValue();
                    if (pair != null) {

                        String value = (String) pair.second;
                        if (value != null && !value.isEmpty()) {

                            nameValueParis.add(pair);
                        }
                    }
                }

                if (!isNotProperFilled) {

                    int amount = 0;

                    // The amount comes from the first integer field named exactly "amount" that
                    // has a value; otherwise 0 is sent.
                    for (int i = 0; i < formElementsViews.size(); i++) {

                        if (formElementsViews.get(i).baseViewModel instanceof FormElementIntegerViewModel) {

                            FormElementIntegerViewModel viewModel = (FormElementIntegerViewModel) formElementsViews.get(i).baseViewModel;
                            if (viewModel.getName().equals(AMOUNT)) {

                                if (viewModel.getUserValue() != null){

                                    amount = viewModel.getUserValue();
                                    break;
                                }
                            }
                        }
                    }

                    listener.onSubmitClick(nameValueParis, amount);
                    // The dialog is created only after the listener returns, so onSubmitClick
                    // cannot dismiss it from inside the call.
                    dialog = ProgressDialog.show(Manager.getActivity(), "", Manager.getText(R.string.bank_id_verification), true);
                } else {

                    showFormNotFilledProperlyDialog();
                }
            }
        });
    }

    /**
     * This method returns the amount FormElementListViewModel if found
     * @return FormElementListViewModel
     */
    public FormElementListViewModel getAmountViewModel() {

        // Returns null before generateCreditForm, when nothing was built, or when no list is named
        // amount.
        if (formElementsViews != null && formElementsViews.size() != 0) {

            for (BaseFormElementView v : formElementsViews) {

                if (v.baseViewModel.getFormElementType() == FormElementType.LIST) {

                    if (((FormElementListViewModel)v.baseViewModel).getName().equalsIgnoreCase(AMOUNT)) {

                        return (FormElementListViewModel) v.baseViewModel;
                    }
                }
            }
        }

        return null;
    }



    //Custom interface
    public interface Listener {

        /**
         * Receives 0 when no amount option has been chosen.
         */
        void onSEKKIClick(int selectedValueAmount);

        void onSVERIGEClick();

        void onSubmitClick(List<Pair> nameValueParis, int amount);
    }
}
