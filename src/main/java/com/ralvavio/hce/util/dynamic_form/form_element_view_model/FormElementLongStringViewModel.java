/*
 * Holds a multi-line text form element. initiateWith copies name, trimmed label and description,
 * mandatory flag, maximum length, unit, optional format and message, and the text itself is set
 * through setUserValue. For a mandatory value, validate checks for emptiness, then length, then
 * format, and keeps the first failure, or success, in the inherited validationStatus that isValid
 * reads. A non-mandatory element is valid regardless of its text.
 */
package com.ralvavio.hce.util.dynamic_form.form_element_view_model;

import com.ralvavio.hce.R;
import com.ralvavio.hce.communication.model.FormElement;
import com.ralvavio.hce.util.Manager;
import com.ralvavio.hce.util.StringUtils;
import com.ralvavio.hce.util.dynamic_form.BaseFormElementViewModel;
import com.ralvavio.hce.util.dynamic_form.FormElementType;
import com.ralvavio.hce.util.dynamic_form.ValidationStatus;

public class FormElementLongStringViewModel extends BaseFormElementViewModel {

    private String name;
    private String label;
    private String description;
    private boolean isMandatory;
    private int length;
    private String unit;
    private String regExpValidation;
    private String validationErrorMessage;

    private BaseFormElementViewModel dependsOn;

    /**
     * This starts as the empty string rather than null, so a mandatory element that was never
     * edited reports an empty field. Callers should pass non-null text to setUserValue, since
     * validate calls isEmpty on it.
     */
    private String userValue = "";

    @Override
    public void initiateWith(FormElement formElement) {
        name = formElement.getName();
        label = StringUtils.trimSpacesAndNewLines(formElement.getLabel());
        description = StringUtils.trimSpacesAndNewLines(formElement.getDescription());
        isMandatory = formElement.getMandatory();
        length = formElement.getLength();
        unit = formElement.getUnit();
        regExpValidation = formElement.getFormat();
        validationErrorMessage = formElement.getFormatMessage();
    }

    @Override
    public FormElementType getFormElementType() {
        return FormElementType.STRING_LONG;
    }

    @Override
    public boolean isValid() { return validationStatus.isValid(); }

    @Override
    public void validate() {
        if (isMandatory) {
            if (userValue.isEmpty()) {
                validationStatus = new ValidationStatus(false, Manager.getText(R.string.empty_field));
            } else if (userValue.length() > length) {
                validationStatus = new ValidationStatus(false,
                        Manager.getText(R.string.value_too_long));
            } else if (regExpValidation != null && !userValue.matches(regExpValidation)) {
                if (validationErrorMessage != null) {
                    validationStatus = new ValidationStatus(false, validationErrorMessage);
                } else {
                    validationStatus = new ValidationStatus(false, Manager.getText(R.string.default_validation_error_message));
                }
            } else {
                validationStatus = new ValidationStatus(true, "");
            }
        }
        else
            validationStatus = new ValidationStatus(true, "");
    }

    public boolean isMandatory() {
        return isMandatory;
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

    public String getUnit() {
        return unit;
    }

    public String getUserValue() {
        return userValue;
    }

    public void setUserValue(String userValue) {
        this.userValue = userValue;
    }
}
