/*
 * Renders a free-text form field: a bold label, a multi-line EditText optionally followed by a
 * unit, a hidden error line and a description. A text watcher copies the raw text into the view
 * model on every edit and clears any shown error. validate then asks the model to judge that text
 * and displays its message on failure. The watcher is attached after super returns, so etUserValue
 * must exist by then. Only mandatory elements are laid out, and the submitted pair is the element
 * name with the stored text.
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
import com.ralvavio.hce.util.dynamic_form.form_element_view_model.FormElementLongStringViewModel;

public class FormElementLongStringView extends BaseFormElementView {

    private TextView tvSubtitle;
    private TextView tvDescription;
    private EditText etUserValue;
    private TextView tvUnit;
    private TextView tvErrorMessage;
    private LinearLayout llUserValueAndUnitContainer;
    private FormElementLongStringViewModel viewModel;

    public FormElementLongStringView(BaseFormElementViewModel baseViewModel) {
        super(baseViewModel);

        // Dereferences etUserValue and, inside the watcher, viewModel, so createViews and
        // castDownViewModel must already have run inside the superclass constructor.
        setupListeners();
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
                tvErrorMessage.setVisibility(View.GONE);
                // The text is stored as typed, with no trimming or parsing; clearing the field
                // stores the empty string rather than null.
                FormElementLongStringView.this.viewModel.setUserValue(s.toString());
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

        // Multi-line text input so the soft keyboard appears for this field.
        etUserValue.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);


    }

    @Override
    public void styleViews() {
        tvSubtitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
        tvSubtitle.setTextColor(ContextCompat.getColor(context, R.color.black));
        tvSubtitle.setTypeface(StringUtils.getAvenirTypeface(AvenirFont.AVENIR_FONT_HEAVY));

        tvDescription.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
        tvDescription.setTextColor(ContextCompat.getColor(context, R.color.dynamic_form_desc_color));
        tvDescription.setTypeface(StringUtils.getAvenirTypeface(AvenirFont.AVENIR_FONT_ROMAN));


        tvErrorMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f);
        tvErrorMessage.setTextColor(ContextCompat.getColor(context, R.color.red));
        tvErrorMessage.setTypeface(StringUtils.getAvenirTypeface(AvenirFont.AVENIR_FONT_ROMAN));


        tvUnit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
        tvUnit.setTextColor(ContextCompat.getColor(context, R.color.dynamic_form_desc_color));
        tvUnit.setTypeface(StringUtils.getAvenirTypeface(AvenirFont.AVENIR_FONT_ROMAN));
    }

    @Override
    public void setupPropertiesOnViews() {
        tvSubtitle.setText(viewModel.getLabel());
        tvDescription.setText(viewModel.getDescription());

        // Only the unit is filled in here; unlike the integer view, no stored user value is
        // written back into the field.
        if (viewModel.getUnit() != null)
            tvUnit.setText(viewModel.getUnit());
    }

    @Override
    public boolean shouldBeShown() {
        // Non-mandatory elements return false and are left out of the root layout.
        return viewModel.isMandatory();
    }


    @Override
    protected void castDownViewModel() {
        viewModel = (FormElementLongStringViewModel) baseViewModel;
    }

    @Override
    protected boolean validate() {
        viewModel.validate();

        ValidationStatus validationStatus = viewModel.getValidationStatus();

        // The message is set only on failure; hiding it again is left to the watcher or to
        // addMeToRootLayout.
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
                // Weights 10 and 1 give the input most of the row and leave a narrow column for
                // the unit.
                applyLayoutWeightOnView(etUserValue, 10);
                applyLayoutWeightOnView(tvUnit, 1);
                llUserValueAndUnitContainer.addView(etUserValue);
                llUserValueAndUnitContainer.addView(tvUnit);
                rootLayout.addView(llUserValueAndUnitContainer);
            } else {
                rootLayout.addView(etUserValue);
            }

            // Hidden until validate fails, so a freshly laid out form shows no error under the
            // field.
            tvErrorMessage.setVisibility(View.GONE);
            rootLayout.addView(tvErrorMessage);

            // The description is placed last, below the error line, with the bottom margin applied
            // to it.
            applyMarginBottomOnView(tvDescription);
            rootLayout.addView(tvDescription);
        }
    }

    @Override
    protected Pair<String, String> getNameAndValue() {
        // Uses the stored text directly, so the value is whatever the watcher last copied,
        // including an empty string.
        return new Pair<>(viewModel.getName(), viewModel.getUserValue());
    }
}
