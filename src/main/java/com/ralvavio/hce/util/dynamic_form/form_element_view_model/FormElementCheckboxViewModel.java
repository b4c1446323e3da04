/*
 * Holds one checkbox form element built from a FormElement. initiateWith copies its name, trimmed
 * label and description, optional format and message, and wraps the options of the first option
 * group in FormElementOptionViewModel objects. validate then walks those options and stores the
 * outcome in the inherited validationStatus, which isValid reads, so validate must run before
 * isValid reflects the current checks. Unlike the other elements with options, there is no
 * mandatory flag, so every checkbox is checked on each validate call.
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

public class FormElementCheckboxViewModel extends BaseFormElementViewModel {

    private String name;
    private String label;
    private String description;
    private String regExpValidation;
    private String validationErrorMessage;

    private List<FormElementOptionViewModel> options;

    @Override
    public void initiateWith(FormElement formElement) {
        name = formElement.getName();
        label = StringUtils.trimSpacesAndNewLines(formElement.getLabel());
        description = StringUtils.trimSpacesAndNewLines(formElement.getDescription());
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
        return FormElementType.CHECKBOX;
    }

    @Override
    public boolean isValid() { return validationStatus.isValid(); }

    @Override
    public void validate() {
        // The first option that is not checked, or a format mismatch, breaks out with its error.
        // With no options the previous status is kept.
        for (FormElementOptionViewModel option: options) {
            // Each option's checked state is compared as text through String.valueOf. With no
            // format, control always enters this branch and the inner test requires the text
            // "true". With a format, a match also enters it, but the inner test is then false, so
            // the option passes.
            if (regExpValidation == null || String.valueOf(option.getChecked()).matches(regExpValidation)) {
                if ((regExpValidation == null) && (!String.valueOf(option.getChecked()).equals("true"))) {
                    validationStatus = new ValidationStatus(false, Manager.getText(R.string.confirmation_is_required));
                    break;
                } else {
                    validationStatus = new ValidationStatus(true, "");
                }
            } else {
                // A format mismatch prefers the element's own message and otherwise falls back to
                // the confirmation-required text. For example, a format of "true" with an option
                // whose checked state prints as "false" lands here.
                if (validationErrorMessage != null) {
                    validationStatus = new ValidationStatus(false, validationErrorMessage);
                } else {
                    validationStatus = new ValidationStatus(false, Manager.getText(R.string.confirmation_is_required));
                }
                break;
            }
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

    public List<FormElementOptionViewModel> getOptions() {
        return options;
    }
}
