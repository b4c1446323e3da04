/*
 * Heading-like form element that keeps only the FormElement's label and name, both trimmed with
 * StringUtils. It takes no input, so validate always stores a passing status, and isValid returns
 * what validate last stored.
 */
package com.ralvavio.hce.util.dynamic_form.form_element_view_model;

import com.ralvavio.hce.communication.model.FormElement;
import com.ralvavio.hce.util.StringUtils;
import com.ralvavio.hce.util.dynamic_form.BaseFormElementViewModel;
import com.ralvavio.hce.util.dynamic_form.FormElementType;
import com.ralvavio.hce.util.dynamic_form.ValidationStatus;

public class FormElementSubtitleViewModel extends BaseFormElementViewModel {

    private String name;
    private String label;

    @Override
    public void initiateWith(final FormElement f) {
        // Unlike the radio and string elements, this element trims the name as well as the label.
        label = StringUtils.trimSpacesAndNewLines(f.getLabel());
        name = StringUtils.trimSpacesAndNewLines(f.getName());
    }

    @Override
    public FormElementType getFormElementType() {
        return FormElementType.SUBTITLE;
    }

    @Override
    public boolean isValid() {
        return validationStatus.isValid();
    }

    @Override
    public void validate() {
        validationStatus = new ValidationStatus(true, "");
    }

    public String getLabel() {
        return label;
    }

    public String getName() {
        return name;
    }
}
