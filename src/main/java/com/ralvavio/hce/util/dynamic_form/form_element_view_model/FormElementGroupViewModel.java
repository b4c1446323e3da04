/*
 * Holds a group form element, which carries only a name, label and description and takes no user
 * input. validate always records a valid status in the inherited validationStatus that isValid
 * reads.
 */
package com.ralvavio.hce.util.dynamic_form.form_element_view_model;

import com.ralvavio.hce.communication.model.FormElement;
import com.ralvavio.hce.util.dynamic_form.BaseFormElementViewModel;
import com.ralvavio.hce.util.dynamic_form.FormElementType;
import com.ralvavio.hce.util.dynamic_form.ValidationStatus;

public class FormElementGroupViewModel extends BaseFormElementViewModel {

    private String name;
    private String label;
    private String description;

    @Override
    public void initiateWith(FormElement formElement) {
        name = formElement.getName();
        // Unlike the other elements, the label here is trimmed with String.trim and must be
        // non-null, while a null description is kept as null rather than trimmed.
        label = formElement.getLabel().trim();
        description = formElement.getDescription() != null ? formElement.getDescription().trim() : null;
    }

    @Override
    public FormElementType getFormElementType() {
        return FormElementType.GROUP;
    }

    @Override
    public boolean isValid() { return validationStatus.isValid(); }

    @Override
    public void validate() {
        validationStatus = new ValidationStatus(true, "");
    }

    public String getName() {
        return name;
    }

    public String getLabel() {
        return label;
    }

    public String getDescription() {
        return description;
    }
}
