/*
 * Holds a hidden form element whose value is the default value from the FormElement, copied into
 * userValue by initiateWith. There is no setter, so validate checks that default. A mandatory
 * element with a format must match it, and the result goes into the inherited validationStatus
 * that isValid reads. A non-mandatory element is always valid.
 */
package com.ralvavio.hce.util.dynamic_form.form_element_view_model;

import com.ralvavio.hce.R;
import com.ralvavio.hce.communication.model.FormElement;
import com.ralvavio.hce.util.Manager;
import com.ralvavio.hce.util.dynamic_form.BaseFormElementViewModel;
import com.ralvavio.hce.util.dynamic_form.FormElementType;
import com.ralvavio.hce.util.dynamic_form.ValidationStatus;

public class FormElementHiddenViewModel extends BaseFormElementViewModel {

    private String name;
    private String label;
    private boolean isMandatory;
    private String regExpValidation;
    private String validationErrorMessage;

    private String defaultValue;
    private String userValue;

    @Override
    public void initiateWith(FormElement formElement) {
        name = formElement.getName();
        label = formElement.getLabel();
        isMandatory = formElement.getMandatory();
        regExpValidation = formElement.getFormat();
        validationErrorMessage = formElement.getFormatMessage();
        defaultValue = formElement.getDefaultValue();
        userValue = defaultValue;
    }

    @Override
    public FormElementType getFormElementType() {
        return FormElementType.HIDDEN;
    }

    @Override
    public boolean isValid() {
        return validationStatus.isValid();
    }

    @Override
    public void validate() {
        if (isMandatory) {
            // The format check calls matches on userValue, so a mandatory element with a format
            // needs a non-null default value. Without a format, a mandatory element is valid even
            // when its value is empty or null.
            if (regExpValidation != null && !userValue.matches(regExpValidation)) {
                if (validationErrorMessage != null) {
                    validationStatus = new ValidationStatus(false, validationErrorMessage);
                } else {
                    validationStatus = new ValidationStatus(false, Manager.getText(R.string.default_validation_error_message));
                }
            } else {
                validationStatus = new ValidationStatus(true, "");
            }
        } else {
            validationStatus = new ValidationStatus(true, "");
        }
    }

    public String getName() {
        return name;
    }

    public String getLabel() {
        return label;
    }
}
