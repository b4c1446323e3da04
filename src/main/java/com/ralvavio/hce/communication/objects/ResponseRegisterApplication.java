/*
 * Holds the result of registering an application as plain mutable fields on top of JsonResponse,
 * each with a matching getter and setter and with no checks or conversions. The limits and the
 * application id are ints, while the times, the status and the decision stay as unparsed strings.
 * ResponseSubmitApplication carries the same set of fields, so a change to one field list usually
 * needs the same change in the other.
 */
package com.ralvavio.hce.communication.objects;

import com.ralvavio.hce.communication.JsonResponse;

public class ResponseRegisterApplication extends JsonResponse {

    private String  accountNbr;
    /**
     * Both time fields are kept as raw strings; nothing here parses or validates their format.
     */
    private String  timeOfSigning;
    private String  timeOfCreation;
    /**
     * A single string, not a list, so any structure in the sub-errors is left to whoever reads it.
     */
    private String  subErrors;
    private String  debugMessage;
    private String  decision;
    private String  timestamp;
    private String  status;
    /**
     * The four int fields start at 0 until set, so a limit or id that was never filled in reads
     * the same as an explicit 0.
     */
    private int     approvedLimit;
    private int     requestedLimit;
    private int     selectedCreditLimit;
    private int     applicationId;
    private String  governmentId;

    /**
     * Starts as false until set, so an unset flag reads as not signed.
     */
    private boolean signed;
    private String  message;


    /**
     * The boolean getter uses the "is" prefix rather than "get".
     */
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
        // Appends every field in a fixed order that differs from the declaration order, and unset
        // string fields print as "null".
        return "ResponseRegisterApplication{" + "signed=" + signed + "timestamp=" + timestamp + "status=" + status + "applicationId="
                + applicationId + "approvedLimit=" + approvedLimit + "decision=" + decision + "governmentId=" + governmentId + "requestedLimit="
                + requestedLimit + "debugMessage=" + debugMessage + "subErrors=" + subErrors + "selectedCreditLimit=" + selectedCreditLimit
                + "timeOfSigning=" + timeOfSigning + "timeOfCreation=" + timeOfCreation + "accountNbr=" + accountNbr + "message=" + message + '}';
    }
}
