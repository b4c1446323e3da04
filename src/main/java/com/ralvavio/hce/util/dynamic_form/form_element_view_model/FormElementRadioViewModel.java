/*
 * Single-choice form element built from a FormElement: initiateWith copies the element's settings
 * and wraps each Option of its first Options group in a FormElementOptionViewModel. The user's
 * pick is stored through setOptionChosenByUser. validate checks that pick against the mandatory
 * flag and the element's format pattern, and stores the outcome in the inherited validationStatus.
 */
package com.ralvavio.hce.util.dynamic_form.form_element_view_model;

import com.ralvavio.hce.R;
import com.ralvavio.hce.communication.model.FormElement;
import com.ralvavio.hce.communication.model.Option;
import com.ralvavio.hce.communication.model.Options;
import com.ralvavio.hce.util.Manager;
import com.ralvavio.hce.util.StringUtils;
import com.ralvavio.hce.util.dynamic_form.BaseFormElementViewModel;
import com.ralvavio.hce.util.dynamic_form.FormElementType;
import com.ralvavio.hce.util.dynamic_form.ValidationStatus;

import java.util.ArrayList;
import java.util.List;

public class FormElementRadioViewModel extends BaseFormElementViewModel {

    private String name;
    private String label;
    private String description;
    private boolean isMandatory;
    private String regExpValidation;
    private String validationErrorMessage;
    private String defaultValue;
    private List<FormElementOptionViewModel> options;
    private FormElementOptionViewModel optionChosenByUser;

    public FormElementRadioViewModel() {
        super();
    }

    @Override
    public void initiateWith(final FormElement f) {
        name = f.getName();
        label = StringUtils.trimSpacesAndNewLines(f.getLabel());
        description = StringUtils.trimSpacesAndNewLines(f.getDescription());
        isMandatory = f.getMandatory();
        regExpValidation = f.getFormat();
        validationErrorMessage = f.getFormatMessage();
        defaultValue = f.getDefaultValue();

        // Only the first entry returned by getOptions() is read; any further option groups are
        // ignored.
        final Options o = f.getOptions().get(0);

        final List<Option> optionsList = o.getOption();

        // A fresh list is made on every call, so initiating again replaces earlier options. When
        // the group has no option list, the list stays empty rather than null.
        options = new ArrayList<FormElementOptionViewModel>();

        if (optionsList != null) {
            for (final Option option : optionsList) {
                options.add(new FormElementOptionViewModel(option));
            }
        }
    }

    @Override
    public FormElementType getFormElementType() {
        return FormElementType.RADIO;
    }

    @Override
    public boolean isValid() {
        return false;
    }

    @Override
    public void validate() {
        // An optional radio is always valid, even if the chosen option would not match the format
        // pattern.
        if (!isMandatory) {
            validationStatus = new ValidationStatus(true, "");
            return;
        }

        if (optionChosenByUser == null) {
            validationStatus = new ValidationStatus(false, Manager.getText(R.string.empty_field));
            return;
        }

        // String.valueOf turns a null option value into the text "null", and the pattern is
        // matched against that text. matches requires the whole string to fit, so the pattern
        // "[AB]" passes the value "A" but fails "AB".
        if (regExpValidation != null && !String.valueOf(optionChosenByUser.getValue()).matches(regExpValidation)) {
            // A format message from the form element takes precedence; the localized default is
            // used only when none was supplied.
            if (validationErrorMessage != null) {
                validationStatus = new ValidationStatus(false, validationErrorMessage);
                return;
            } else {
                validationStatus = new ValidationStatus(false, Manager.getText(R.string.default_validation_error_message));
                return;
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

    public String getDefaultValue() {
        return defaultValue;
    }

    public List<FormElementOptionViewModel> getOptions() {
        return options;
    }

    public FormElementOptionViewModel getOptionChosenByUser() {
        return optionChosenByUser;
    }

    public void setOptionChosenByUser(final FormElementOptionViewModel optionChosenByUser) {
        this.optionChosenByUser = optionChosenByUser;
    }

    public boolean isMandatory() {
        return isMandatory;
    }
}
