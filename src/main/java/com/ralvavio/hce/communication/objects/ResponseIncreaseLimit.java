/*
 * Limit increase reply read as a JsonResponse, carrying the same fifteen fields as
 * ResponseApplicationStatus: signing flag and times, status, decision, application id, requested,
 * approved and selected credit limits, government id, account number, and debug, sub-error and
 * message text. Each field is a plain getter and setter pair, and no method checks or relates the
 * values.
 */
package com.ralvavio.hce.communication.objects;

import com.ralvavio.hce.communication.JsonResponse;

public class ResponseIncreaseLimit extends JsonResponse {

    /**
     * Primitive boolean, false unless setSigned runs.
     */
    private boolean signed;
    /**
     * Kept as the raw string passed in, like timeOfSigning and timeOfCreation; no date parsing
     * happens here.
     */
    private String timestamp;
    private String status;
    /**
     * Primitive int, so an unset id reads 0.
     */
    private int applicationId;
    /**
     * Approved, requested and selected limits are independent ints; nothing here checks that the
     * approved value stays at or below the requested one, so any combination, negative values
     * included, is stored as given.
     */
    private int approvedLimit;
    /**
     * Decision and status are free text, with no fixed set of allowed values in this class.
     */
    private String decision;
    private String governmentId;
    private int requestedLimit;
    private String debugMessage;
    /**
     * One string, not a list; this class does not split it into parts.
     */
    private String subErrors;
    private int selectedCreditLimit;
    private String timeOfSigning;
    private String timeOfCreation;
    /**
     * The account number is kept as text, so any leading zeros in it survive.
     */
    private String accountNbr;
    private String message;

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
        // Fields appear in declaration order, separated by a comma and a space, so signed false
        // followed by timestamp T renders as signed=false, timestamp=T.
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
