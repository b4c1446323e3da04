/*
 * Shows a numeric field for a decimal value, with an optional unit label to its right, a subtitle,
 * an error line and a description. Each edit parses the text to a Float and stores it in the view
 * model, so the view model holds either that parsed value or null. validate asks the view model
 * and only shows the error, and the next edit hides it again. The whole element is attached only
 * when the view model is mandatory.
 */
package com.ralvavio.hce.util.dynamic_form.form_element_view;

import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Pair;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvavio.hce.R;
import com.ralvavio.hce.util.AvenirFont;
import com.ralvavio.hce.util.StringUtils;
import com.ralvavio.hce.util.dynamic_form.BaseFormElementView;
import com.ralvavio.hce.util.dynamic_form.BaseFormElementViewModel;
import com.ralvavio.hce.util.dynamic_form.ValidationStatus;
import com.ralvavio.hce.util.dynamic_form.form_element_view_model.FormElementDecimalViewModel;

/**
 * Shows to the user an EditText input where accepts a decimal with or without dot
 */
public class FormElementDecimalView extends BaseFormElementView {

    private FormElementDecimalViewModel viewModel;

    private TextView tvSubtitle;
    private TextView tvDescription;
    private EditText etUserValue;
    private TextView tvUnit;
    private TextView tvErrorMessage;
    private LinearLayout llUserValueAndUnitContainer;

    public FormElementDecimalView(BaseFormElementViewModel viewModel) {
        super(viewModel);
        // The listener is attached after super returns and dereferences etUserValue, so the field
        // must already exist by then.
        setupListeners();
    }

    @Override
    protected void castDownViewModel() {
        viewModel = (FormElementDecimalViewModel) baseViewModel;
    }

    private void setupListeners() {
        etUserValue.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Any edit hides an error shown by an earlier validate.
                tvErrorMessage.setVisibility(View.GONE);
                try {
                    // Text that does not parse as a float, such as "" or ".", clears the value in
                    // the view model, so an earlier number is not kept.
                    viewModel.setUserValue(Float.valueOf(editable.toString()));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    viewModel.setUserValue(null);
                }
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

        // The number class with the decimal flag allows digits and a decimal point; no signed flag
        // is set.
        etUserValue.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);

        // The bordered drawable replaces the field's default background.
        etUserValue.setBackground(context.getResources().getDrawable(R.drawable.edittext_bordered));
    }

    @Override
    public void styleViews() {
        tvSubtitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tvSubtitle.setTextColor(ContextCompat.getColor(context, R.color.black));
        tvSubtitle.setTypeface(StringUtils.getAvenirTypeface(AvenirFont.AVENIR_FONT_HEAVY));

        tvDescription.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tvDescription.setTextColor(ContextCompat.getColor(context, R.color.dynamic_form_desc_color));
        tvDescription.setTypeface(StringUtils.getAvenirTypeface(AvenirFont.AVENIR_FONT_ROMAN));

        tvErrorMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        tvErrorMessage.setTextColor(ContextCompat.getColor(context, R.color.red));
        tvErrorMessage.setTypeface(StringUtils.getAvenirTypeface(AvenirFont.AVENIR_FONT_ROMAN));

        tvUnit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tvUnit.setTextColor(ContextCompat.getColor(context, R.color.dynamic_form_desc_color));
        tvUnit.setTypeface(StringUtils.getAvenirTypeface(AvenirFont.AVENIR_FONT_ROMAN));

        // setRawInputType sets the same content type again without changing the other input state
        // set earlier.
        etUserValue.setRawInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        etUserValue.setTypeface(StringUtils.getAvenirTypeface(AvenirFont.AVENIR_FONT_MEDIUM));
    }

    @Override
    public void setupPropertiesOnViews() {
        tvSubtitle.setText(viewModel.getLabel());
        tvDescription.setText(viewModel.getDescription());
        // The unit text is set only when a unit exists; without one, tvUnit stays empty and is
        // never attached.
        if (viewModel.getUnit() != null) {
            tvUnit.setText(viewModel.getUnit());
        }
    }

    @Override
    public boolean shouldBeShown() {
        return viewModel.isMandatory();
    }

    @Override
    protected boolean validate() {
        viewModel.validate();
        ValidationStatus validationStatus = viewModel.getValidationStatus();

        if (!validationStatus.isValid()) {
            tvErrorMessage.setVisibility(View.VISIBLE);
            tvErrorMessage.setText(validationStatus.getErrorMessage());
        }

        return validationStatus.isValid();
    }

    @Override
    protected void addMeToRootLayout(LinearLayout rootLayout) {
        if (shouldBeShown()) {
            rootLayout.addView(tvSubtitle);

            // With a unit, the row spans the full width and the field and unit get weights 10 and
            // 1, giving the field the larger share. Without a unit, the field is added directly to
            // the root layout.
            if (viewModel.getUnit() != null) {
                llUserValueAndUnitContainer.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                applyLayoutWeightOnView(etUserValue, 10);
                applyLayoutWeightOnView(tvUnit, 1);

                llUserValueAndUnitContainer.addView(etUserValue);
                llUserValueAndUnitContainer.addView(tvUnit);
                rootLayout.addView(llUserValueAndUnitContainer);
            } else {
                rootLayout.addView(etUserValue);
            }

            // The error line sits hidden below the input until validate fails.
            tvErrorMessage.setVisibility(View.GONE);
            rootLayout.addView(tvErrorMessage);

            // The description comes last with a bottom margin, separating this element from the
            // next one.
            applyMarginBottomOnView(tvDescription);
            rootLayout.addView(tvDescription);
        }
    }

    @Override
    protected Pair<String, String> getNameAndValue() {
        // Sends the value parsed from the field's text; text that does not parse gives "null".
        return new Pair<>(viewModel.getName(), String.valueOf(viewModel.getUserValue()));
    }
}
