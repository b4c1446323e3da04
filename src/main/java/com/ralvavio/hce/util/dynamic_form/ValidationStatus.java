package com.ralvavio.hce.util.dynamic_form;

/**
 * Result of validating one form element: valid, or not valid with the message to show.
 */
public class ValidationStatus {

    private boolean valid;

    private String errorMessage;

    public ValidationStatus(boolean valid, String errorMessage) {
        this.valid = valid;
        this.errorMessage = errorMessage;
    }

    public boolean isValid() {
        return valid;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
