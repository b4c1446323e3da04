/*
 * Holds the result of submitting an application as plain mutable fields on top of JsonResponse,
 * each with a simple getter and setter and no validation. The field set matches
 * ResponseRegisterApplication one for one, so code that copies or compares the two can map field
 * by field. Only toString differs, separating its entries with commas.
 */
package com.ralvavio.hce.communication.objects;

import com.ralvavio.hce.communication.JsonResponse;

public class ResponseSubmitApplication extends JsonResponse {

    private String  accountNbr;
    /**
     * The signing and creation times are stored as unparsed strings, so ordering or comparing them
     * needs parsing elsewhere.
     */
    private String  timeOfSigning;
    private String  timeOfCreation;
    /**
     * A single string rather than a collection, so several sub-errors have to be packed into one
     * value.
     */
    private String  subErrors;
    private String  debugMessage;
    private String  decision;
    private String  timestamp;
    private String  status;
    /**
     * These ints default to 0 until set, so an approved, requested or selected limit of 0 can't be
     * told apart from one that was never set; the same holds for applicationId.
     */
    private int     approvedLimit;
    private int     requestedLimit;
    private int     selectedCreditLimit;
    private int     applicationId;
    private String  governmentId;

    /**
     * Defaults to false, so a response that never sets it reads as not signed.
     */
    private boolean signed;
    private String  message;


    public boolean isSigned() {
        return signed;
    }

    public void setSigned(boolean signed) {
        this.signed = signed;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getApplicationId() {
        return applicationId;
    }

    /**
     * Takes a primitive int, so a null id can't be stored; the closest to "absent" is the default
     * 0.
     */
    public void setApplicationId(int applicationId) {
        this.applicationId = applicationId;
    }

    public int getApprovedLimit() {
        return approvedLimit;
    }

    public void setApprovedLimit(int approvedLimit) {
        this.approvedLimit = approvedLimit;
    }

    public String getDecision() {
        return decision;
    }

    public void setDecision(String decision) {
        this.decision = decision;
    }

    public String getGovernmentId() {
        return governmentId;
    }

    public void setGovernmentId(String governmentId) {
        this.governmentId = governmentId;
    }

    public int getRequestedLimit() {
        return requestedLimit;
    }

    public void setRequestedLimit(int requestedLimit) {
        this.requestedLimit = requestedLimit;
    }

    public String getDebugMessage() {
        return debugMessage;
    }

    public void setDebugMessage(String debugMessage) {
        this.debugMessage = debugMessage;
    }

    public String getSubErrors() {
        return subErrors;
    }

    public void setSubErrors(String subErrors) {
        this.subErrors = subErrors;
    }

    public int getSelectedCreditLimit() {
        return selectedCreditLimit;
    }

    public void setSelectedCreditLimit(int selectedCreditLimit) {
        this.selectedCreditLimit = selectedCreditLimit;
    }

    public String getTimeOfSigning() {
        return timeOfSigning;
    }

    public void setTimeOfSigning(String timeOfSigning) {
        this.timeOfSigning = timeOfSigning;
    }

    public String getTimeOfCreation() {
        return timeOfCreation;
    }

    public void setTimeOfCreation(String timeOfCreation) {
        this.timeOfCreation = timeOfCreation;
    }

    public String getAccountNbr() {
        return accountNbr;
    }

    public void setAccountNbr(String accountNbr) {
        this.accountNbr = accountNbr;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        // Lists every field with a ", " separator in a fixed order; unset string fields print as
        // "null" and unset ints as 0.
        return "ResponseSubmitApplication{" +
                "signed=" + signed +
                ", timestamp=" + timestamp +
                ", status=" + status +
                ", applicationId=" + applicationId +
                ", approvedLimit=" + approvedLimit +
                ", decision=" + decision +
                ", governmentId=" + governmentId +
                ", requestedLimit=" + requestedLimit +
                ", debugMessage=" + debugMessage +
                ", subErrors=" + subErrors +
                ", selectedCreditLimit=" + selectedCreditLimit +
                ", timeOfSigning=" + timeOfSigning +
                ", timeOfCreation=" + timeOfCreation +
                ", accountNbr=" + accountNbr +
                ", message=" + message +
                '}';
    }
}
