/*
 * Keeps a hidden form element in validation while giving it no views and no submitted pair. The
 * view-building steps are empty, shouldBeShown is false, nothing is added to the root layout and
 * getNameAndValue returns null, so validate is the only method that does work.
 */
package com.ralvavio.hce.util.dynamic_form.form_element_view;

import android.util.Pair;
import android.widget.LinearLayout;

import com.ralvavio.hce.util.dynamic_form.BaseFormElementView;
import com.ralvavio.hce.util.dynamic_form.BaseFormElementViewModel;
import com.ralvavio.hce.util.dynamic_form.ValidationStatus;
import com.ralvavio.hce.util.dynamic_form.form_element_view_model.FormElementHiddenViewModel;

public class FormElementHiddenView extends BaseFormElementView {

    private FormElementHiddenViewModel viewModel;


    public FormElementHiddenView(BaseFormElementViewModel baseViewModel) {
        super(baseViewModel);
    }

    @Override
    protected void castDownViewModel() {
        viewModel = (FormElementHiddenViewModel) baseViewModel;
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
        // Validity comes wholly from the view model; with no error view, a failure is reported
        // only through the return value.
        viewModel.validate();

        ValidationStatus validationStatus = viewModel.getValidationStatus();

        return validationStatus.isValid();
    }

    @Override
    protected void addMeToRootLayout(LinearLayout rootLayout) {

    }

    @Override
    protected Pair<String, String> getNameAndValue() {
        return null;
    }
}
