/*
 * Shows a multiple-choice element as a bold subtitle, a hidden error line, one row per option with
 * a checkbox and that option's label, and the description last. castDownViewModel stores the typed
 * model and createViews makes the empty widgets and lists; setupPropertiesOnViews reads both, so
 * they must run before it. Ticking a box writes the checked state into the option at the same
 * index in the view model, which is where the user's choices are kept. The element is always
 * shown, whether or not it is mandatory.
 */
package com.ralvavio.hce.util.dynamic_form.form_element_view;

import android.support.v4.content.ContextCompat;
import android.util.Pair;
import android.util.TypedValue;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvavio.hce.R;
import com.ralvavio.hce.util.AvenirFont;
import com.ralvavio.hce.util.DeviceUtil;
import com.ralvavio.hce.util.StringUtils;
import com.ralvavio.hce.util.dynamic_form.BaseFormElementView;
import com.ralvavio.hce.util.dynamic_form.BaseFormElementViewModel;
import com.ralvavio.hce.util.dynamic_form.ValidationStatus;
import com.ralvavio.hce.util.dynamic_form.form_element_view_model.FormElementCheckboxViewModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Checkbox elements are checkbox inputs in which users are allowed
 * to select all the available options at the same time.
 */
public class FormElementCheckboxView extends BaseFormElementView {

    private FormElementCheckboxViewModel viewModel;

    private TextView tvSubtitle;
    private TextView tvDescription;
    private TextView tvErrorMessage;
    /**
     * One checkbox per option, in option order: index i here is option i in the view model.
     */
    private List<CheckBox> checkBoxes;
    /**
     * One row per option, pairing checkbox i with the label of option i. A LinearLayout defaults
     * to horizontal, so each box sits left of its label.
     */
    private List<LinearLayout> llCheckboxesAndDescContainer;

    public FormElementCheckboxView(BaseFormElementViewModel baseViewModel) {
        super(baseViewModel);
    }

    @Override
    protected void castDownViewModel() {
        viewModel = (FormElementCheckboxViewModel) baseViewModel;
    }

    @Override
    public void createViews() {
        tvSubtitle = new TextView(context);
        tvDescription = new TextView(context);
        tvErrorMessage = new TextView(context);
        checkBoxes = new ArrayList<>();
        llCheckboxesAndDescContainer = new ArrayList<>();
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
    }

    @Override
    public void setupPropertiesOnViews() {
        tvSubtitle.setText(viewModel.getLabel());
        tvDescription.setText(viewModel.getDescription());

        // prepareCheckBoxes must run first, because the row builder reads checkBoxes.get(i) for
        // every option and would go out of bounds on an empty list.
        prepareCheckBoxes();
        prepareCheckBoxesDescriptions();
    }

    private void prepareCheckBoxesDescriptions() {
        for (int i = 0; i < viewModel.getOptions().size(); i++) {
            LinearLayout linearLayout = new LinearLayout(context);
            // Baseline alignment is off, so the checkbox and its label, which is two lines tall,
            // are not lined up on their text baselines.
            linearLayout.setBaselineAligned(false);
            TextView tvCheckboxDesc = new TextView(context);
            tvCheckboxDesc.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tvCheckboxDesc.setTextColor(ContextCompat.getColor(context, R.color.dynamic_form_desc_color));
            tvCheckboxDesc.setTypeface(StringUtils.getAvenirTypeface(AvenirFont.AVENIR_FONT_ROMAN));
            // The trailing newline leaves an empty line under each label, which spaces the rows
            // apart.
            tvCheckboxDesc.setText(viewModel.getOptions().get(i).getLabel() + "\n");

            linearLayout.addView(checkBoxes.get(i));
            linearLayout.addView(tvCheckboxDesc);

            llCheckboxesAndDescContainer.add(linearLayout);
        }
    }

    private void prepareCheckBoxes() {
        int checkBoxesQuantity = viewModel.getOptions().size();

        // Counts down from the number of options, so N options give N checkboxes. Zero options
        // give none, and then no rows.
        while (checkBoxesQuantity > 0) {
            CheckBox checkBox = new CheckBox(context);
            // The listener below uses this id to find which box fired, so the ids must differ
            // between boxes.
            checkBox.setId(DeviceUtil.generateUniqueId());
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    // Finds the box by id, then sets the option at the matching position. For
                    // example, with three options, ticking the second box sets option 1 to
                    // checked.
                    for (int i = 0; i < checkBoxes.size(); i++) {
                        if (compoundButton.getId() == checkBoxes.get(i).getId()) {
                            viewModel.getOptions().get(i).setChecked(isChecked);
                        }
                    }
                }
            });
            checkBoxes.add(checkBox);
            checkBoxesQuantity--;
        }
    }

    @Override
    public boolean shouldBeShown() {
        return true;
    }

    @Override
    protected boolean validate() {
        // The view model decides validity from the option states. This view only copies a failure
        // into the error line; nothing here hides the line again once it is shown.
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
            rootLayout.addView(tvErrorMessage);

            for (int i = 0; i < llCheckboxesAndDescContainer.size(); i++) {
                rootLayout.addView(llCheckboxesAndDescContainer.get(i));
            }

            // The error line is attached but hidden, keeping its place between the subtitle and
            // the rows until validate shows it.
            tvErrorMessage.setVisibility(View.GONE);
            // The description goes last with a bottom margin, separating this element from
            // whatever is added after it.
            applyMarginBottomOnView(tvDescription);
            rootLayout.addView(tvDescription);
        }
    }

    @Override
    protected Pair<String, String> getNameAndValue() {
        // The value is always the string "true". Which options were picked lives in the view
        // model's options, not in this pair.
        return new Pair<>(viewModel.getName(), String.valueOf(true));
    }
}
