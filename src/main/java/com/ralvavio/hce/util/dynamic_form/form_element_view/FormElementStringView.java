/*
 * A single-line text input field with a subtitle, an optional unit beside the input, a hidden
 * error line and a description. Each edit is copied into the view model and hides any shown error.
 * When a wallet user exists, the field is prefilled with that user's email or phone number if the
 * element name contains the matching key. Validation is delegated to the view model, and the
 * submitted pair is the element name with the current text.
 */
package com.ralvavio.hce.util.dynamic_form.form_element_view;

import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Pair;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvavio.hce.R;
import com.ralvavio.hce.util.AvenirFont;
import com.ralvavio.hce.util.CardUtil;
import com.ralvavio.hce.util.StringUtils;
import com.ralvavio.hce.util.dynamic_form.BaseFormElementView;
import com.ralvavio.hce.util.dynamic_form.BaseFormElementViewModel;
import com.ralvavio.hce.util.dynamic_form.FormElementType;
import com.ralvavio.hce.util.dynamic_form.ValidationStatus;
import com.ralvavio.hce.util.dynamic_form.form_element_view_model.FormElementStringViewModel;
import com.ralvavio.hce.vo.WalletUser;

public class FormElementStringView extends BaseFormElementView {

    private FormElementStringViewModel viewModel;

    private TextView tvSubtitle;
    private TextView tvUnit;
    /**
     * Has no initializer: a field initializer would overwrite a view assigned during super(), and
     * the constructor's listener setup depends on it.
     */
    private EditText etUserValue;
    private TextView tvErrorMessage;
    private TextView tvDescription;
    private LinearLayout llUserValueAndUnitContainer;
    /**
     * Substring key searched for in the element name to pick a phone-number prefill, so a name
     * such as "contact_mobile" matches.
     */
    private static final String TELEFON = "mobile";
    private static final String EMAIL = "email";


    public FormElementStringView(BaseFormElementViewModel baseViewModel) {
        super(baseViewModel);
        // Needs etUserValue and tvErrorMessage to exist already, because this class creates them
        // only in createViews.
        setupListeners();

    }
    @Override
    protected void castDownViewModel() {
        viewModel = (FormElementStringViewModel) baseViewModel;
    }

    private void setupListeners() {

        etUserValue.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Hiding the error on every edit replaces the hide-on-valid branch that validate
                // lacks, so a stale message disappears as soon as the user types.
                tvErrorMessage.setVisibility(View.GONE);
                // A programmatic setText, such as the wallet prefill, also passes through here, so
                // prefilled text reaches the view model as well.
                viewModel.setUserValue(editable.toString());
            }
        });

    }

    @Override
    public void createViews() {
        tvSubtitle = new TextView(context);
        tvDescription = new TextView(context);
        etUserValue = new EditText(context);
        tvUnit = new TextView(context);
        tvErrorMessage = new TextView(context);
        llUserValueAndUnitContainer = new LinearLayout(context);
        llUserValueAndUnitContainer.setOrientation(LinearLayout.HORIZONTAL);

    }

    @Override
    public void styleViews() {
        tvSubtitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0F);
        tvSubtitle.setTextColor(ContextCompat.getColor(context, R.color.black));
        tvSubtitle.setTypeface(StringUtils.getAvenirTypeface(AvenirFont.AVENIR_FONT_HEAVY));

        tvDescription.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0F);
        tvDescription.setTextColor(ContextCompat.getColor(context, R.color.dynamic_form_desc_color));
        tvDescription.setTypeface(StringUtils.getAvenirTypeface(AvenirFont.AVENIR_FONT_ROMAN));

        tvErrorMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0F);
        tvErrorMessage.setTextColor(ContextCompat.getColor(context, R.color.red));
        tvErrorMessage.setTypeface(StringUtils.getAvenirTypeface(AvenirFont.AVENIR_FONT_ROMAN));

        tvUnit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0F);
        tvUnit.setTextColor(ContextCompat.getColor(context, R.color.dynamic_form_desc_color));
        tvUnit.setTypeface(StringUtils.getAvenirTypeface(AvenirFont.AVENIR_FONT_ROMAN));

        etUserValue.setBackground(context.getResources().getDrawable(R.drawable.edittext_bordered));
        etUserValue.setTypeface(StringUtils.getAvenirTypeface(AvenirFont.AVENIR_FONT_MEDIUM));
    }

    @Override
    public void setupPropertiesOnViews() {
        tvSubtitle.setText(viewModel.getLabel());
        tvDescription.setText(viewModel.getDescription());
        if(viewModel.getUnit() != null) {
            tvUnit.setText(viewModel.getUnit());
        }
        // Both setters run when a wallet user exists. If the name contains both keys, the phone
        // number wins because it is set second.
        WalletUser wallet = CardUtil.getWalletUser();
        if(wallet != null) {
            setEmail();
            setPhoneNumber();
        }
    }

    private void setPhoneNumber() {
        // The prefill applies only to elements typed STRING, even though this view could be built
        // for other types.
        if (viewModel.getFormElementType() == FormElementType.STRING) {
            if(viewModel.getName().contains(TELEFON)) {
                // Fetches the wallet user again; the caller's null check is what keeps this call
                // from failing.
                etUserValue.setText(CardUtil.getWalletUser().getPhoneNr());
            }
        }
    }

    private void setEmail() {
        if (viewModel.getFormElementType() == FormElementType.STRING) {
            if(viewModel.getName().contains(EMAIL)) {
                etUserValue.setText(CardUtil.getWalletUser().getEmail());
            }
        }
    }

    @Override
    public boolean shouldBeShown() {
        // Non-mandatory text fields are never added to the layout.
        return viewModel.isMandatory();
    }

    @Override
    protected boolean validate() {
        viewModel.validate();
        ValidationStatus validationStatus = viewModel.getValidationStatus();
        // A valid result leaves the error line as it is; the text watcher is what hides it.
        if (!validationStatus.isValid()) {
            tvErrorMessage.setVisibility(View.VISIBLE);
            tvErrorMessage.setText(validationStatus.getErrorMessage());
        }
        return validationStatus.isValid();
    }

    @Override
    protected void addMeToRootLayout(LinearLayout layout) {
        if(shouldBeShown()) {
            layout.addView(tvSubtitle);

            if (viewModel.getUnit() != null) {
                llUserValueAndUnitContainer.setLayoutParams(
                        new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

                // The input gets weight 10 and the unit gets weight 1 inside the horizontal row.
                applyLayoutWeightOnView(etUserValue, 10);
                applyLayoutWeightOnView(tvUnit, 1);
                llUserValueAndUnitContainer.addView(etUserValue);
                llUserValueAndUnitContainer.addView(tvUnit);
                layout.addView(llUserValueAndUnitContainer);
            } else {
                layout.addView(etUserValue);
            }
            // The error line starts hidden and appears only after a failed validate.
            tvErrorMessage.setVisibility(View.GONE);
            layout.addView(tvErrorMessage);
            applyMarginBottomOnView(tvDescription);
            layout.addView(tvDescription);
        }
    }

    @Override
    protected Pair<String, String> getNameAndValue() {
        // Unlike the radio view, this always returns a pair, even when the user value is empty or
        // was never set.
        return new Pair<>(viewModel.getName(), viewModel.getUserValue());
    }
}
