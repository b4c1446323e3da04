/*
 * Renders a choice form field as a Spinner whose rows are the view model's option labels, each
 * passed through the currency formatter with the unit appended. options is built in
 * setupPropertiesOnViews in the same order as viewModel.getOptions(), so a spinner position
 * indexes both lists. The selection listener uses that to record the chosen option in the view
 * model, preferring a non-null default value while nothing is chosen yet. validate shows the
 * model's error message on failure, only mandatory elements are laid out, and the name and value
 * pair stays null until an option is chosen.
 */
package com.ralvavio.hce.util.dynamic_form.form_element_view;

import android.support.v4.content.ContextCompat;
import android.util.Pair;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.ralvavio.hce.R;
import com.ralvavio.hce.util.AvenirFont;
import com.ralvavio.hce.util.CurrencyConverter;
import com.ralvavio.hce.util.StringUtils;
import com.ralvavio.hce.util.dynamic_form.BaseFormElementView;
import com.ralvavio.hce.util.dynamic_form.BaseFormElementViewModel;
import com.ralvavio.hce.util.dynamic_form.ValidationStatus;
import com.ralvavio.hce.util.dynamic_form.form_element_view_model.FormElementListViewModel;
import com.ralvavio.hce.util.dynamic_form.form_element_view_model.FormElementOptionViewModel;

import java.util.ArrayList;
import java.util.List;

public class FormElementListView extends BaseFormElementView {

    private FormElementListViewModel viewModel;
    private TextView tvSubtitle;
    private TextView tvDescription;
    private Spinner spinnerOptions;
    private TextView tvErrorMessage;
    private LinearLayout llUserValueAndUnitContainer;
    /**
     * Display strings for the spinner, parallel to viewModel.getOptions(); null until
     * setupPropertiesOnViews runs.
     */
    private List<String> options;

    public FormElementListView(BaseFormElementViewModel baseViewModel) {
        super(baseViewModel);

        // spinnerOptions must already exist here, so createViews has to have run inside the
        // superclass constructor.
        setupListeners();
    }

    @Override
    protected void castDownViewModel() {
        viewModel = (FormElementListViewModel) baseViewModel;
    }

    private void setupListeners() {
        spinnerOptions.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                tvErrorMessage.setVisibility(View.GONE);
                int index = 0;
                // Without a built options list the default value is used; otherwise the position
                // is read from viewModel.getOptions(), which lines up with the adapter rows.
                String selectedValue = options == null ? FormElementListView.this.viewModel.getDefaultValue() : FormElementListView.this.viewModel.getOptions().get(position).getValue();
                // A non-null default value replaces the pick until an option has been chosen, so
                // the first selection resolves to it.
                if (FormElementListView.this.viewModel.getOptionChosenByUser() == null && FormElementListView.this.viewModel.getDefaultValue() != null)
                    selectedValue = FormElementListView.this.viewModel.getDefaultValue();
                // Every option whose value equals selectedValue becomes the chosen one, so with
                // duplicate values the last match wins, and if none match the previous choice is
                // kept. Example: values A, B, C, default C, nothing chosen yet; the first callback
                // resolves to C, matches at index 2, records C and moves the spinner to row 2.
                for (FormElementOptionViewModel option : FormElementListView.this.viewModel.getOptions()) {
                    if (option.getValue().equals(selectedValue)) {
                        FormElementListView.this.viewModel.setOptionChosenByUser(option);
                        // Keeps the displayed row in step with the recorded option, which differs
                        // from the reported position when the default took over.
                        spinnerOptions.setSelection(index);
                    }
                    index++;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
                // Do nothing.
            }

        });
    }

    @Override
    public void createViews() {
        tvSubtitle = new TextView(context);
        tvDescription = new TextView(context);
        spinnerOptions = new Spinner(context);
        tvErrorMessage = new TextView(context);

        llUserValueAndUnitContainer = new LinearLayout(context);
        llUserValueAndUnitContainer.setOrientation(LinearLayout.HORIZONTAL);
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

        spinnerOptions.setBackground(context.getResources().getDrawable(R.drawable.spinner_bordered));
    }

    @Override
    public void setupPropertiesOnViews() {
        tvSubtitle.setText(viewModel.getLabel());
        tvDescription.setText(viewModel.getDescription());
        // A fresh list on each call, so repeated calls do not duplicate rows.
        options = new ArrayList<>();
        String unit = "";
        // The unit is appended after a space to every row, e.g. unit "kg" turns a formatted label
        // X into "X kg"; with no unit nothing is added.
        if (viewModel.getUnit() != null)
            unit = " " + viewModel.getUnit();


        for (FormElementOptionViewModel optionViewModel : viewModel.getOptions()) {
            String label = optionViewModel.getLabel();
            String formattedMonthlyIncome = CurrencyConverter.getFormattedMajorCurrency(label);

            options.add(formattedMonthlyIncome + unit);

        }

        // The closed spinner uses simple_list_item_1 and the open list simple_dropdown_item_1line.
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, options);

        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
        spinnerOptions.setAdapter(spinnerAdapter);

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

        return viewModel.isValid();

    }

    @Override
    protected void addMeToRootLayout(LinearLayout rootLayout) {
        if (shouldBeShown()) {
            rootLayout.addView(tvSubtitle);

            /*
                If there is a unit defined then show the spinner inside a horizontal container
                else Show just the spinner.
             */
            if (viewModel.getUnit() != null) {
                // There is no separate unit view, since the unit is already part of every row's
                // text; the container only wraps the spinner, given weight 10.
                llUserValueAndUnitContainer.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                applyLayoutWeightOnView(spinnerOptions, 10);
                llUserValueAndUnitContainer.addView(spinnerOptions);
                rootLayout.addView(llUserValueAndUnitContainer);
            } else {
                rootLayout.addView(spinnerOptions);
            }

            // Starts hidden and is revealed by validate; a new selection hides it again.
            tvErrorMessage.setVisibility(View.GONE);
            rootLayout.addView(tvErrorMessage);

            applyMarginBottomOnView(tvDescription);
            rootLayout.addView(tvDescription);
        }
    }

    @Override
    protected Pair<String, String> getNameAndValue() {
        // Null until the listener has recorded an option, so callers must handle a missing pair.
        return viewModel.getOptionChosenByUser() != null ? new Pair<>(viewModel.getName(), viewModel.getOptionChosenByUser().getValue()) : null;
    }

}
