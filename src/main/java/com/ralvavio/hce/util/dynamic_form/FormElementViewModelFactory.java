package com.ralvavio.hce.util.dynamic_form;

import com.ralvavio.hce.communication.model.FormElement;
import com.ralvavio.hce.util.dynamic_form.form_element_view_model.FormElementCheckboxViewModel;
import com.ralvavio.hce.util.dynamic_form.form_element_view_model.FormElementConfirmationViewModel;
import com.ralvavio.hce.util.dynamic_form.form_element_view_model.FormElementDecimalViewModel;
import com.ralvavio.hce.util.dynamic_form.form_element_view_model.FormElementGroupViewModel;
import com.ralvavio.hce.util.dynamic_form.form_element_view_model.FormElementHiddenViewModel;
import com.ralvavio.hce.util.dynamic_form.form_element_view_model.FormElementIntegerViewModel;
import com.ralvavio.hce.util.dynamic_form.form_element_view_model.FormElementListViewModel;
import com.ralvavio.hce.util.dynamic_form.form_element_view_model.FormElementLongStringViewModel;
import com.ralvavio.hce.util.dynamic_form.form_element_view_model.FormElementRadioViewModel;
import com.ralvavio.hce.util.dynamic_form.form_element_view_model.FormElementRawViewModel;
import com.ralvavio.hce.util.dynamic_form.form_element_view_model.FormElementStringViewModel;
import com.ralvavio.hce.util.dynamic_form.form_element_view_model.FormElementSubtitleViewModel;

/**
 * Creates a view model with {@link BaseFormElementViewModel} interface
 * based on the given type of FormElement model.
 */
public class FormElementViewModelFactory {

    /**
     * Maps the raw type string of a form element to a view model, then fills the model from the
     * element. Strings are matched exactly and case-sensitively, so "Text" will not match "text".
     */
    public static BaseFormElementViewModel createViewModel(FormElement formElement) {
        BaseFormElementViewModel model = null;

        // The wire names differ from the model names. "text" gives the string model, "string" (the
        // long string type's text) or "string*" the long string one and "heading" the subtitle one.
        switch (formElement.getType()) {
            case "raw":
                model = new FormElementRawViewModel();
                break;

            case "group":
                model = new FormElementGroupViewModel();
                break;

            case "hidden":
                model = new FormElementHiddenViewModel();
                break;

            case "text":
                model = new FormElementStringViewModel();
                break;

            case "string":
            case "string*":
                model = new FormElementLongStringViewModel();
                break;

            case "heading":
                model = new FormElementSubtitleViewModel();
                break;

            case "integer":
                model = new FormElementIntegerViewModel();
                break;

            case "decimal":
                model = new FormElementDecimalViewModel();
                break;

            case "list":
                model = new FormElementListViewModel();
                break;

            case "radio":
                model = new FormElementRadioViewModel();
                break;

            case "checkbox":
                model = new FormElementCheckboxViewModel();
                break;

            case "confirmation":
                model = new FormElementConfirmationViewModel();
                break;
        }

        // Runs once after the switch, so every model type is filled from formElement through the
        // same call.
        model.initiateWith(formElement);

        return model;
    }
}
