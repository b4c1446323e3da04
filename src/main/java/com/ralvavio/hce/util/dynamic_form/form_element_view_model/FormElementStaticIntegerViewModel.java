/*
 * Read-only INTEGER element whose label, unit and offered value are all fixed by the constructor
 * rather than taken from a FormElement, so initiateWith leaves them unchanged.
 */
package com.ralvavio.hce.util.dynamic_form.form_element_view_model;

import com.ralvavio.hce.communication.model.FormElement;
import com.ralvavio.hce.util.dynamic_form.BaseFormElementViewModel;
import com.ralvavio.hce.util.dynamic_form.FormElementType;

public class FormElementStaticIntegerViewModel extends BaseFormElementViewModel {

    private String label;
    private String unit;
    private Integer offeredValue;

    @Override
    public void initiateWith(FormElement f) {
    }

    public FormElementStaticIntegerViewModel(final String label, final String unit, final int offeredValue) {
        this.label = label;
        this.unit = unit;
        // The int argument is boxed into the Integer field, so getOfferedValue never returns null
        // for an instance built by this constructor.
        this.offeredValue = offeredValue;
    }

    @Override
    public FormElementType getFormElementType() {
        return FormElementType.INTEGER;
    }

    @Override
    public boolean isValid() {
        return validationStatus.isValid();
    }

    @Override
    public void validate() {
    }

    public String getLabel() {
        return label;
    }

    public String getUnit() {
        return unit;
    }

    public Integer getOfferedValue() {
        return offeredValue;
    }
}
