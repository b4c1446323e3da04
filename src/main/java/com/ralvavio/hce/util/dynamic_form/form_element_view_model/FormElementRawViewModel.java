/*
 * Form element of RAW type that keeps only the element's name and an empty contents string. It
 * takes no user input, so validate always stores a passing status, and isValid reports whatever
 * validate last stored.
 */
package com.ralvavio.hce.util.dynamic_form.form_element_view_model;

import com.ralvavio.hce.communication.model.FormElement;
import com.ralvavio.hce.util.dynamic_form.BaseFormElementViewModel;
import com.ralvavio.hce.util.dynamic_form.FormElementType;
import com.ralvavio.hce.util.dynamic_form.ValidationStatus;

public class FormElementRawViewModel extends BaseFormElementViewModel {

    private String name;
    private String contents;

    @Override
    public FormElementType getFormElementType() {
        return FormElementType.RAW;
    }

    @Override
    public boolean isValid() {
        return validationStatus.isValid();
    }

    @Override
    public void validate() {
        validationStatus = new ValidationStatus(true, "");
    }

    @Override
    public void initiateWith(final FormElement f) {
        name = f.getName();
        contents = "";
    }

}
