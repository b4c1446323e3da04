/*
 * Holds a drop-down list form element. initiateWith copies name, trimmed label and description,
 * mandatory flag, unit, optional format and message and default value, and wraps the options of
 * the first option group as FormElementOptionViewModel objects. The caller later picks one of
 * those options through setOptionChosenByUser. validate checks only that chosen option and stores
 * the result in the inherited validationStatus that isValid reads. The default value is stored and
 * exposed through its getter but plays no part in validation.
 */
package com.ralvavio.hce.util.dynamic_form.form_element_view_model;

import com.ralvavio.hce.R;
import com.ralvavio.hce.communication.model.FormElement;
import com.ralvavio.hce.communication.model.Option;
import com.ralvavio.hce.util.Manager;
import com.ralvavio.hce.util.StringUtils;
import com.ralvavio.hce.util.dynamic_form.BaseFormElementViewModel;
import com.ralvavio.hce.util.dynamic_form.FormElementType;
import com.ralvavio.hce.util.dynamic_form.ValidationStatus;

import java.util.ArrayList;
import java.util.List;

public class FormElementListViewModel extends BaseFormElementViewModel {

    private String name;
    private String label;
    private String description;
    private String unit;
    private String defaultValue;
    private boolean isMandatory;
    private String regExpValidation;
    private String validationErrorMessage;

    /**
     * This list is built once by initiateWith and returned directly by getOptions, so callers see
     * and share the same list.
     */
    private List<FormElementOptionViewModel> options;
    /**
     * This stays null until setOptionChosenByUser is called. Mandatory validation treats a null
     * choice as an empty field.
     */
    private FormElementOptionViewModel optionChosenByUser;

    @Override
    public void initiateWith(FormElement formElement) {
        name = formElement.getName();
        label = StringUtils.trimSpacesAndNewLines(formElement.getLabel());
        description = StringUtils.trimSpacesAndNewLines(formElement.getDescription());
        isMandatory = formElement.getMandatory();
        unit = formElement.getUnit();
        regExpValidation = formElement.getFormat();
        validationErrorMessage = formElement.getFormatMessage();
        defaultValue = formElement.getDefaultValue();

        // Only the first entry of getOptions() is read; an empty list there throws. A null option
        // list leaves no options.
        List<Option> opts = formElement.getOptions().get(0).getOption();
        options = new ArrayList<>();
        if (opts != null) {
            for (Option option: opts)
                options.add(new FormElementOptionViewModel(option));
        }
    }

    public boolean isMandatory() {
        return isMandatory;
    }

    @Override
    public FormElementType getFormElementType() {
        return FormElementType.LIST;
    }

    @Override
    public boolean isValid() { return validationStatus.isValid(); }

    @Override
    public void validate() {
        if (isMandatory) {
            // No chosen option, or a chosen option whose value is null, counts as an empty field.
            if (null == optionChosenByUser || null == optionChosenByUser.getValue()) {
                validationStatus = new ValidationStatus(false, Manager.getText(R.string.empty_field));
            } else if (regExpValidation != null && !String.valueOf(optionChosenByUser.getValue()).matches(regExpValidation)) {
                if (validationErrorMessage != null) {
                    validationStatus = new ValidationStatus(false, validationErrorMessage);
                } else {
                    validationStatus = new ValidationStatus(false, Manager.getText(R.string.default_validation_error_message));
                }
            } else {
                validationStatus = new ValidationStatus(true, "");
            }
        } else {
            // A non-mandatory list is valid whether or not an option was chosen.
            validationStatus = new ValidationStatus(true, "");
        }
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

    /**
     * This replaces the value read from the FormElement; validation ignores it either way.
     */
    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public List<FormElementOptionViewModel> getOptions() {
        return options;
    }

    public FormElementOptionViewModel getOptionChosenByUser() {
        return optionChosenByUser;
    }

    /**
     * Any option object is accepted here, and validate does not check that it belongs to the list
     * returned by getOptions.
     */
    public void setOptionChosenByUser(FormElementOptionViewModel optionChosenByUser) {
        this.optionChosenByUser = optionChosenByUser;
    }
}
