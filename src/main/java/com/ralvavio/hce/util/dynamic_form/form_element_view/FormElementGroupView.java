/*
 * Represents a grouping element that has a label and a description but is never placed on screen
 * and supplies no name/value pair. It still builds its two text views and fills them from the view
 * model. Its validation returns the view model's result without showing any message.
 */
package com.ralvavio.hce.util.dynamic_form.form_element_view;

import android.util.Pair;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvavio.hce.util.dynamic_form.BaseFormElementView;
import com.ralvavio.hce.util.dynamic_form.BaseFormElementViewModel;
import com.ralvavio.hce.util.dynamic_form.ValidationStatus;
import com.ralvavio.hce.util.dynamic_form.form_element_view_model.FormElementGroupViewModel;

/**
 * Group element with a label and a description; it is never added to the UI.
 */
public class FormElementGroupView extends BaseFormElementView {

    private FormElementGroupViewModel viewModel;

    private TextView tvLabel;
    private TextView tvDescription;

    public FormElementGroupView(BaseFormElementViewModel baseViewModel) {
        super(baseViewModel);
    }

    @Override
    public boolean shouldBeShown() {
        return false; // This kind of element will not be shown on the UI
    }

    @Override
    protected void castDownViewModel() {
        viewModel = (FormElementGroupViewModel) baseViewModel;
    }

    @Override
    public void createViews() {
        tvLabel = new TextView(context);
        tvDescription = new TextView(context);
    }

    @Override
    public void styleViews() {

    }

    @Override
    public void setupPropertiesOnViews() {
        // The text is set even though the views are never attached.
        tvLabel.setText(viewModel.getLabel());
        tvDescription.setText(viewModel.getDescription());
    }

    @Override
    protected boolean validate() {
        // There is no error line here, so the result is returned with no visible change.
        viewModel.validate();
        ValidationStatus validationStatus = viewModel.getValidationStatus();

        return validationStatus.isValid();
    }

    @Override
    protected void addMeToRootLayout(LinearLayout rootLayout) {
        // shouldBeShown is fixed to false, so this branch never adds the views.
        if (shouldBeShown()) {
            rootLayout.addView(tvLabel);

            applyMarginBottomOnView(tvDescription);
            rootLayout.addView(tvDescription);
        }
    }

    @Override
    protected Pair<String, String> getNameAndValue() {
        // Returns null instead of a pair, so this element gives no name or value.
        return null;
    }
}
