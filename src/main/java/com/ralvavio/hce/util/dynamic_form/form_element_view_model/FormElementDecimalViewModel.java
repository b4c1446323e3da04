/*
 * Holds a decimal number form element. initiateWith copies name, trimmed label and description,
 * mandatory flag, integer bounds, unit, optional format and message, while the user's value
 * arrives later through setUserValue. validate applies its checks in a fixed order: empty value,
 * then lower bound, then upper bound, then format. It stores the first failure, or success, in the
 * inherited validationStatus that isValid reads. A non-mandatory element is valid whatever value
 * it holds.
 */
package com.ralvavio.hce.util.dynamic_form.form_element_view_model;

import com.ralvavio.hce.R;
import com.ralvavio.hce.communication.model.FormElement;
import com.ralvavio.hce.util.Manager;
import com.ralvavio.hce.util.StringUtils;
import com.ralvavio.hce.util.dynamic_form.BaseFormElementViewModel;
import com.ralvavio.hce.util.dynamic_form.FormElementType;
import com.ralvavio.hce.util.dynamic_form.ValidationStatus;

public class FormElementDecimalViewModel extends BaseFormElementViewModel {

    private String name;
    private String label;
    private String description;
    private boolean isMandatory;
    /**
     * The bounds are ints, so a fractional limit cannot be expressed. Both are inclusive, since
     * validate fails only on strictly smaller or strictly larger values.
     */
    private int minValue;
    private int maxValue;
    private String unit;
    private String regExpValidation;
    private String validationErrorMessage;

    /**
     * This starts at null, so a mandatory value that was never set gets the empty-field
     * message before the range checks run.
     */
    private Float userValue = null;

    @Override
    public void initiateWith(FormElement formElement) {
        name = formElement.getName();
        label = StringUtils.trimSpacesAndNewLines(formElement.getLabel());
        description = StringUtils.trimSpacesAndNewLines(formElement.getDescription());
        isMandatory = formElement.getMandatory();
        minValue = formElement.getMin();
        maxValue = formElement.getMax();
        unit = formElement.getUnit();
        regExpValidation = formElement.getFormat();
        validationErrorMessage = formElement.getFormatMessage();
    }

    @Override
    public FormElementType getFormElementType() {
        return FormElementType.DECIMAL;
    }

    @Override
    public boolean isValid() { return validationStatus.isValid(); }

    @Override
    public void validate() {
        if (isMandatory) {
            if (null == userValue) {
                validationStatus = new ValidationStatus(false, Manager.getText(R.string.empty_field));
            } else if (minValue > userValue) {
                validationStatus = new ValidationStatus(false,
                        Manager.getText(R.string.minimal_value_not_valid, String.valueOf(minValue)));
            } else if (userValue > maxValue) {
                validationStatus = new ValidationStatus(false,
                        Manager.getText(R.string.max_value_not_valid, String.valueOf(maxValue)));
            } else if (regExpValidation != null && !String.valueOf(userValue).matches(regExpValidation)) {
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

    public void setName(String name) {
        this.name = name;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getUnit() {
        return unit;
    }

    public Float getUserValue() {
        return userValue;
    }

    public void setUserValue(Float userValue) {
        this.userValue = userValue;
    }
}
