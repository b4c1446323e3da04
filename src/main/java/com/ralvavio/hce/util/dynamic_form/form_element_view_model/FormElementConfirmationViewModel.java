/*
 * Holds a confirmation form element. initiateWith copies name, trimmed label and description,
 * mandatory flag, optional format and message, and wraps the options of the first option group.
 * validate writes its result into the inherited validationStatus, which isValid then reports, so
 * call validate before isValid. A non-mandatory element ignores its options and is valid. A
 * mandatory one needs each option to be checked, or to match the format when one is given.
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

public class FormElementConfirmationViewModel extends BaseFormElementViewModel {

    private String name;
    private String label;
    private String description;
    private boolean isMandatory;
    private String regExpValidation;
    private String validationErrorMessage;
    private List<FormElementOptionViewModel> options;

    @Override
    public void initiateWith(FormElement formElement) {
        name = formElement.getName();
        label = StringUtils.trimSpacesAndNewLines(formElement.getLabel());
        description = StringUtils.trimSpacesAndNewLines(formElement.getDescription());
        // This flag decides whether validate looks at the options at all.
        isMandatory = formElement.getMandatory();
        regExpValidation = formElement.getFormat();
        validationErrorMessage = formElement.getFormatMessage();

        // Only the first entry of getOptions() is read; an empty list there throws. A null option
        // list leaves no options.
        List<Option> opts = formElement.getOptions().get(0).getOption();
        options = new ArrayList<>();
        if (opts != null) {
            for (Option option: opts)
                options.add(new FormElementOptionViewModel(option));
        }
    }

    @Override
    public FormElementType getFormElementType() {
        return FormElementType.CONFIRMATION;
    }

    @Override
    public boolean isValid() { return validationStatus.isValid(); }

    @Override
    public void validate() {
        // A mandatory element with an empty option list skips the loop, so validationStatus keeps
        // whatever it held before this call.
        if (isMandatory) {

            // Without a format, the first option that is not checked returns at once.
            // With a format, the first mismatch returns at once.
            for (FormElementOptionViewModel option: options) {
                if (regExpValidation != null) {
                    // The checked state is tested in its String.valueOf text form. A format of
                    // "true" rejects an option whose state prints as "false", which sets the
                    // custom message or, if there is none, the confirmation-required text.
                    if (!String.valueOf(option.getChecked()).matches(regExpValidation)) {
                        if (validationErrorMessage != null)
                            validationStatus = new ValidationStatus(false, validationErrorMessage);
                        else
                            validationStatus = new ValidationStatus(false, Manager.getText(R.string.confirmation_is_required));
                        return;
                    }
                    // A passing option sets a valid status that a later failing option can still
                    // replace. With at least one option, the final status is valid only when every
                    // option passes.
                    validationStatus = new ValidationStatus(true, "");
                }
                else {
                    if (!String.valueOf(option.getChecked()).equals("true")) {
                        validationStatus = new ValidationStatus(false, Manager.getText(R.string.confirmation_is_required));
                        return;
                    }
                    else
                        validationStatus = new ValidationStatus(true, "");
                }
            }
        }
        else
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

    public boolean isMandatory() { return isMandatory; }

    public List<FormElementOptionViewModel> getOptions() {
        return options;
    }

}
