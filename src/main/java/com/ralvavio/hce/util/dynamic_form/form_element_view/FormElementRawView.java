/*
 * A form element without visible views: it is never shown, adds nothing to the layout and submits
 * no pair, yet still takes part in validation through its view model.
 */
package com.ralvavio.hce.util.dynamic_form.form_element_view;

import android.util.Pair;
import android.widget.LinearLayout;

import com.ralvavio.hce.util.dynamic_form.BaseFormElementView;
import com.ralvavio.hce.util.dynamic_form.BaseFormElementViewModel;
import com.ralvavio.hce.util.dynamic_form.ValidationStatus;
import com.ralvavio.hce.util.dynamic_form.form_element_view_model.FormElementRawViewModel;

public class FormElementRawView extends BaseFormElementView{

    private FormElementRawViewModel viewModel;

    public FormElementRawView(BaseFormElementViewModel baseViewModel) {
        super(baseViewModel);
    }

    @Override
    protected void castDownViewModel() {
        viewModel = (FormElementRawViewModel) baseViewModel;
    }

    @Override
    public void createViews() {

    }

    @Override
    public void styleViews() {

    }

    @Override
    public void setupPropertiesOnViews() {

    }

    @Override
    public boolean shouldBeShown() {
        return false;
    }

    @Override
    protected boolean validate() {
        // Validity comes from the view model, and no error text is shown, because the element has
        // no views.
        viewModel.validate();
        ValidationStatus validationStatus = viewModel.getValidationStatus();


        return validationStatus.isValid();
    }

    @Override
    protected void addMeToRootLayout(LinearLayout layout) {

    }

    @Override
    protected Pair<String, String> getNameAndValue() {
        // Returning null means this element contributes no name/value pair.
        return null;
    }
}
