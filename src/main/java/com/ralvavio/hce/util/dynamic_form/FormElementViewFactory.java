/*
 * Turns a form element's view model into the view object that displays it, choosing the concrete
 * view class from the element type the view model reports. Each branch passes the same view model
 * straight to the view's constructor, so the view and its model share that one object. The factory
 * holds no state and is a single static lookup.
 */
package com.ralvavio.hce.util.dynamic_form;

import android.widget.LinearLayout;

import com.ralvavio.hce.util.dynamic_form.form_element_view.FormElementCheckboxView;
import com.ralvavio.hce.util.dynamic_form.form_element_view.FormElementConfirmationView;
import com.ralvavio.hce.util.dynamic_form.form_element_view.FormElementDecimalView;
import com.ralvavio.hce.util.dynamic_form.form_element_view.FormElementGroupView;
import com.ralvavio.hce.util.dynamic_form.form_element_view.FormElementHiddenView;
import com.ralvavio.hce.util.dynamic_form.form_element_view.FormElementIntegerView;
import com.ralvavio.hce.util.dynamic_form.form_element_view.FormElementListView;
import com.ralvavio.hce.util.dynamic_form.form_element_view.FormElementLongStringView;
import com.ralvavio.hce.util.dynamic_form.form_element_view.FormElementRadioView;
import com.ralvavio.hce.util.dynamic_form.form_element_view.FormElementRawView;
import com.ralvavio.hce.util.dynamic_form.form_element_view.FormElementStringView;
import com.ralvavio.hce.util.dynamic_form.form_element_view.FormElementSubtitleView;

/**
 * Creates a view object based on the given {@link FormElementType}
 */
public class FormElementViewFactory {

    /**
     * Only the radio view receives rootLayout, and every other branch ignores it. A type with no
     * case here falls to the default and returns null, so the caller gets no view for it. For
     * example, a view model reporting CHECKBOX yields a FormElementCheckboxView wrapping that same
     * model.
     */
    public static BaseFormElementView createView(BaseFormElementViewModel viewModel, LinearLayout rootLayout) {
        switch (viewModel.getFormElementType()) {
            case RAW:
                return new FormElementRawView(viewModel);
            case GROUP:
                return new FormElementGroupView(viewModel);
            case HIDDEN:
                return new FormElementHiddenView(viewModel);
            case STRING:
                return new FormElementStringView(viewModel);
            case STRING_LONG:
                return new FormElementLongStringView(viewModel);
            case SUBTITLE:
                return new FormElementSubtitleView(viewModel);
            case INTEGER:
                return new FormElementIntegerView(viewModel);
            case DECIMAL:
                return new FormElementDecimalView(viewModel);
            case LIST:
                return new FormElementListView(viewModel);
            case RADIO:
                return new FormElementRadioView(viewModel, rootLayout);
            case CHECKBOX:
                return new FormElementCheckboxView(viewModel);
            case CONFIRMATION:
                return new FormElementConfirmationView(viewModel);
            default:
                return null;
        }
    }
}
