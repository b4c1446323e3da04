/*
 * Free-text form element: initiateWith copies the name, trimmed label and description, mandatory
 * flag, maximum length, unit, format pattern and its message from a FormElement. The screen stores
 * typed text through setUserValue. validate then checks that text in a fixed order and keeps the
 * result in the inherited validationStatus, which isValid reads back.
 */
package com.ralvavio.hce.util.dynamic_form.form_element_view_model;

import com.ralvavio.hce.R;
import com.ralvavio.hce.communication.model.FormElement;
import com.ralvavio.hce.util.Manager;
import com.ralvavio.hce.util.StringUtils;
import com.ralvavio.hce.util.dynamic_form.BaseFormElementViewModel;
import com.ralvavio.hce.util.dynamic_form.FormElementType;
import com.ralvavio.hce.util.dynamic_form.ValidationStatus;

public class FormElementStringViewModel extends BaseFormElementViewModel {
    private String name;
    private String label;
    private String description;
    private boolean isMandatory;
    private int length;
    private String unit;
    private String regexExpValidation;
    private String validationErrorMessage;
    /**
     * Starts empty, so a mandatory field that is never edited fails validate with the empty-field
     * message. setUserValue may also set null, which validate treats the same as empty.
     */
    private String userValue = "";
    private boolean mask;

    private BaseFormElementViewModel dependsOn;


    public FormElementStringViewModel() {
        super();
    }

    @Override
    public void initiateWith(final FormElement f) {
        name = f.getName();
        label = StringUtils.trimSpacesAndNewLines(f.getLabel());
        description = StringUtils.trimSpacesAndNewLines(f.getDescription());
        isMandatory = f.getMandatory();
        // Maximum allowed number of characters; with length 0, every non-empty value of a
        // mandatory field is reported as too long.
        length = f.getLength();
        unit = f.getUnit();
        regexExpValidation = f.getFormat();
        validationErrorMessage = f.getFormatMessage();
        mask = f.getMask();
    }

    @Override
    public FormElementType getFormElementType() {
        return FormElementType.STRING;
    }

    @Override
    public boolean isValid() {
        return validationStatus.isValid();
    }

    @Override
    public void validate() {
        // Optional fields pass without any length or pattern check.
        if (!isMandatory) {
            validationStatus = new ValidationStatus(true, "");
            return;
        } else {
            if (userValue == null || userValue.isEmpty()) {
                validationStatus = new ValidationStatus(false, Manager.getText(R.string.empty_field));
                return;
            } else if (userValue.length() > length) {
                validationStatus = new ValidationStatus(false, Manager.getText(R.string.value_too_long));
                return;
            } else if (regexExpValidation != null && !userValue.matches(regexExpValidation)) {
                if (validationErrorMessage != null) {
                    validationStatus = new ValidationStatus(false, validationErrorMessage);
                    return;
                } else {
                    validationStatus = new ValidationStatus(false, Manager.getText(R.string.default_validation_error_message));
                    return;
                }
            }

        }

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

    public String getUnit() {
        return unit;
    }

    // String-specific stuff
    public String getUserValue() {
        return userValue;
    }

    public void setUserValue(final String userValue) {
        this.userValue = userValue;
    }

    public boolean isMandatory() {
        return isMandatory;
    }
}
