/*
 * Renders an integer form field: a bold label, a signed-number EditText optionally followed by a
 * unit, a hidden error line and a description. Each edit is parsed into the view model straight
 * away, so after any edit the model holds the parsed int or null. validate later asks the model to
 * judge that value and shows its message on failure. The constructor attaches the text watcher
 * after super returns, which needs etUserValue to exist by then. Only mandatory elements are laid
 * out, and the submitted pair is the element name with the value as text.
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
import com.ralvavio.hce.util.dynamic_form.form_element_view_model.FormElementIntegerViewModel;

public class FormElementIntegerView extends BaseFormElementView {

    private TextView tvSubtitle;
    private TextView tvDescription;
    private EditText etUserValue;
    private TextView tvUnit;
    private TextView tvErrorMessage;
    /**
     * Horizontal row holding the input and the unit side by side; it is used only when the view
     * model has a unit.
     */
    private LinearLayout llUserValueAndUnitContainer;
    private FormElementIntegerViewModel viewModel;

    public FormElementIntegerView(BaseFormElementViewModel baseViewModel) {
        super(baseViewModel);
        // This dereferences etUserValue, and the watcher uses viewModel, so createViews and
        // castDownViewModel must already have run inside the superclass constructor; otherwise
        // this throws a NullPointerException.
        setupListeners();
    }

    @Override
    protected void castDownViewModel() {
        viewModel = (FormElementIntegerViewModel) baseViewModel;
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
            public void afterTextChanged(Editable s) {
                // Any shown error is cleared as soon as the user edits, so a message from validate
                // stays gone until the next validation.
                tvErrorMessage.setVisibility(View.GONE);
                try {
                    // Empty or non-numeric text, or a number outside int range such as
                    // "3000000000", throws here. The exception is logged and the view model value
                    // is cleared.
                    viewModel.setUserValue(Integer.valueOf(s.toString()));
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

        // A signed numeric keypad is requested. Any text it allows that is not a plain integer is
        // left to the parse in the watcher.
        etUserValue.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
    }

    @Override
    public void styleViews() {
        tvSubtitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
        tvSubtitle.setTextColor(ContextCompat.getColor(context, R.color.black));
        tvSubtitle.setTypeface(StringUtils.getAvenirTypeface(AvenirFont.AVENIR_FONT_HEAVY));

        tvDescription.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
        tvDescription.setTextColor(ContextCompat.getColor(context, R.color.dynamic_form_desc_color));
        tvDescription.setTypeface(StringUtils.getAvenirTypeface(AvenirFont.AVENIR_FONT_ROMAN));

        tvUnit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
        tvUnit.setTextColor(ContextCompat.getColor(context, R.color.dynamic_form_desc_color));
        tvUnit.setTypeface(StringUtils.getAvenirTypeface(AvenirFont.AVENIR_FONT_ROMAN));

        tvErrorMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f);
        tvErrorMessage.setTextColor(ContextCompat.getColor(context, R.color.red));
        tvErrorMessage.setTypeface(StringUtils.getAvenirTypeface(AvenirFont.AVENIR_FONT_ROMAN));


        etUserValue.setBackground(context.getResources().getDrawable(R.drawable.edittext_bordered));
        etUserValue.setTypeface((StringUtils.getAvenirTypeface(AvenirFont.AVENIR_FONT_MEDIUM)));

    }

    @Override
    public void setupPropertiesOnViews() {
        tvSubtitle.setText(viewModel.getLabel());
        tvDescription.setText(viewModel.getDescription());

        if (viewModel.getUnit() != null)
            tvUnit.setText(viewModel.getUnit());
        // Only a stored value above zero is written back, so 0, negatives and null all leave the
        // field empty; for example a stored 0 shows an empty box rather than "0".
        if (viewModel.getUserValue() != null && viewModel.getUserValue() > 0)
            etUserValue.setText(String.valueOf(viewModel.getUserValue()));

    }

    @Override
    public boolean shouldBeShown() {
        // Non-mandatory integer elements return false here and are skipped entirely by
        // addMeToRootLayout.
        return viewModel.isMandatory();
    }

    @Override
    protected boolean validate() {
        viewModel.validate();

        ValidationStatus validationStatus = viewModel.getValidationStatus();

        // The error text is set only on failure; a passing check does not hide it, which is left
        // to the text watcher or to addMeToRootLayout.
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

            /*
                If there is a unit defined then show an EditText and TextView(as a unit) horizontally along with error view
                else Show just the EditText.
             */
            if (viewModel.getUnit() != null) {
                llUserValueAndUnitContainer.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                // The input is given weight 10 and the unit weight 1, so the input takes most of
                // the row's width.
                applyLayoutWeightOnView(etUserValue, 10);
                applyLayoutWeightOnView(tvUnit, 1);
                llUserValueAndUnitContainer.addView(etUserValue);
                llUserValueAndUnitContainer.addView(tvUnit);
                rootLayout.addView(llUserValueAndUnitContainer);
            } else {
                rootLayout.addView(etUserValue);
            }

            // Starts hidden; validate reveals it below the input when the model reports an error.
            tvErrorMessage.setVisibility(View.GONE);
            rootLayout.addView(tvErrorMessage);

            // The description comes last, under the error line, and carries the bottom margin of
            // the element.
            applyMarginBottomOnView(tvDescription);
            rootLayout.addView(tvDescription);
        }
    }

    @Override
    protected Pair<String, String> getNameAndValue() {
        // If the current text does not parse, String.valueOf gives the text "null".
        return new Pair<>(viewModel.getName(), String.valueOf(viewModel.getUserValue()));
    }
}
