/*
 * Shows a confirmation element with the same layout as the checkbox element: a bold subtitle, a
 * hidden error line, one row per option with a box and its label, and the description last. It is
 * attached only when the view model is mandatory. Ticking a box stores its state in the option at
 * the same index and hides any error shown earlier. castDownViewModel must have stored the typed
 * model and createViews made the lists before setupPropertiesOnViews reads them.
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
import com.ralvavio.hce.util.dynamic_form.form_element_view_model.FormElementConfirmationViewModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Confirmation element shown as checkboxes with labels;
 * it is only shown when the confirmation is mandatory.
 */
public class FormElementConfirmationView extends BaseFormElementView {

    private FormElementConfirmationViewModel viewModel;

    private TextView tvSubtitle;
    private TextView tvDescription;
    private TextView tvErrorMessage;
    /**
     * Index i holds the checkbox for option i in the view model.
     */
    private List<CheckBox> checkBoxes;
    private List<LinearLayout> llCheckboxesAndDescContainer;

    public FormElementConfirmationView(BaseFormElementViewModel baseViewModel) {
        super(baseViewModel);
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

        // The checkboxes must exist before the rows are built, because each row takes
        // checkBoxes.get(i).
        prepareCheckBoxes();
        prepareCheckBoxesDescriptions();
    }

    private void prepareCheckBoxesDescriptions() {
        for (int i = 0; i < viewModel.getOptions().size(); i++) {
            LinearLayout linearLayout = new LinearLayout(context);
            // Horizontal orientation places each box to the left of its label.
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            TextView tvCheckboxDesc = new TextView(context);
            tvCheckboxDesc.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tvCheckboxDesc.setTextColor(ContextCompat.getColor(context, R.color.dynamic_form_desc_color));
            tvCheckboxDesc.setTypeface(StringUtils.getAvenirTypeface(AvenirFont.AVENIR_FONT_ROMAN));
            // The trailing newline leaves an empty line under each label, spacing the rows.
            tvCheckboxDesc.setText(viewModel.getOptions().get(i).getLabel() + "\n");

            linearLayout.addView(checkBoxes.get(i));
            linearLayout.addView(tvCheckboxDesc);

            llCheckboxesAndDescContainer.add(linearLayout);
        }
    }

    private void prepareCheckBoxes() {
        // N options give N boxes; zero options give no boxes and no rows.
        int checkBoxesQuantity = viewModel.getOptions().size();

        while (checkBoxesQuantity > 0) {
            CheckBox checkBox = new CheckBox(context);
            // The listener identifies the firing box by this id, so the ids must be distinct.
            checkBox.setId(DeviceUtil.generateUniqueId());
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    // Any change to any box hides an error shown by validate, so the message stays
                    // only until the user touches a box.
                    tvErrorMessage.setVisibility(View.GONE);
                    // Finds the box by id and updates the option at the same position. For
                    // example, unticking the first of two boxes sets option 0 to unchecked.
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
        // When the element is not mandatory, addMeToRootLayout attaches nothing, although the
        // widgets are still built and filled.
        return viewModel.isMandatory();
    }

    @Override
    protected void castDownViewModel() {
        viewModel = (FormElementConfirmationViewModel) baseViewModel;
    }

    @Override
    protected boolean validate() {
        viewModel.validate();
        ValidationStatus validationStatus = viewModel.getValidationStatus();

        // Only a failure changes the UI: the error line becomes visible with the view model's
        // message.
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

            // Added hidden, so the error line's place between the subtitle and the rows shows
            // nothing until validate fails.
            tvErrorMessage.setVisibility(View.GONE);
            applyMarginBottomOnView(tvDescription);
            rootLayout.addView(tvDescription);
        }
    }

    @Override
    protected Pair<String, String> getNameAndValue() {
        // The value is always the string "true"; the individual option states stay in the view
        // model.
        return new Pair<>(viewModel.getName(), String.valueOf(true));
    }
}
