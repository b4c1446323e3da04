/*
 * Base for form element view models. Subclasses state their type, load themselves from a
 * FormElement, validate, and keep the outcome in validationStatus, which stays null until a
 * subclass sets it.
 */
package com.ralvavio.hce.util.dynamic_form;

import com.ralvavio.hce.communication.model.FormElement;

public abstract class BaseFormElementViewModel {

    protected ValidationStatus validationStatus;

    public BaseFormElementViewModel() {

    }

    //Abstract operations
    protected abstract FormElementType getFormElementType();

    protected abstract void initiateWith(FormElement formElement);

    protected abstract void validate();

    protected abstract boolean isValid();

    //Shared methods
    public ValidationStatus getValidationStatus() {

        return validationStatus;
    }
}
