/*
 * Holds the outcome of one server call: the HTTP status, the status code carried in the reply
 * body, a message, and flags for success and network error. Connection.sendRequest fills both
 * codes and then calls checkForSuccess, which derives the success flag from them.
 */
package com.ralvavio.hce.communication;

import android.util.Log;

public class JsonResponse {


    private static String TAG = JsonResponse.class.getSimpleName();

    public static int HttpStatusNone = -1;
    public static int HttpStatusInvalidHost = -100;

    public static int HttpStatusSuccess = 1;
    public static int HttpStatusOK = 200;
    public static int HttpStatusCreated = 201;
    public static int HttpStatusBadRequest = 400;
    public static int HttpStatusBadAuth = 401;
    public static int HttpStatusNotFound = 404;
    public static int HttpStatusInternalServerError = 500;

    /**
     * Body-level codes kept as Integer; 1036 and 155 also appear as cases in
     * CommunicationHelper.getMessageFromStatusCode.
     */
    public static Integer HttpStatusCardRemoved = 1036;
    public static Integer HttpStatusBankIDAlreadySynced = 155;

    /**
     * Body-level code, kept apart from statusCode, which Connection overwrites with the HTTP
     * status; it is null until set.
     */
    private Integer statusCodeFromServer = null;
    private boolean isSuccessfull;
    private boolean networkError;
    private Integer statusCode;
    private String statusMessage;

    public JsonResponse() {
        isSuccessfull = false;
        networkError = false;
        statusCode = null;
        statusMessage = null;
    }

    public void getResponse() {
    }

    /**
     * Succeeds when the HTTP status is below 400 or the body code is below 100, and either alone
     * is enough. HTTP 500 with body code 0 gives true, HTTP 200 with body code 1117 gives true,
     * and HTTP 403 with body code 1117 gives false. The result is stored as well as returned.
     */
    public boolean checkForSuccess() {
        if ((getStatusCode() != null && getStatusCode() < 400)
                || (statusCodeFromServer != null && statusCodeFromServer < 100)) {
            isSuccessfull = true;
        } else {
            isSuccessfull = false;
        }
        return isSuccessfull;
    }


    public Integer getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(Integer code) {
        Log.i(TAG, "Setting statusCode to: " + code);
        statusCode = code;
    }

    public Integer getStatusCodeFromServer() {
        return statusCodeFromServer;
    }

    public void setStatusCodeFromServer(Integer CodeFromServer) {
        statusCodeFromServer = CodeFromServer;
    }


    public boolean isSuccessfull() {
        return isSuccessfull;
    }

    public void setSuccessfull(boolean isSuccessfull) {
        this.isSuccessfull = isSuccessfull;
    }

    public boolean isNetworkError() {
        return networkError;
    }

    public void setNetworkError(boolean networkError) {
        this.networkError = networkError;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    public void setStatusMessage(String statusMessage) {
        Log.i(TAG, "Setting setStatusMessage to: " + statusMessage);
        this.statusMessage = statusMessage;
    }

    @Override
    public String toString() {
        return "JsonResponse{" +
                "isSuccessfull=" + isSuccessfull +
                ", networkError=" + networkError +
                ", statusCode=" + statusCode +
                ", statusMessage='" + statusMessage + '\'' +
                '}';
    }
}
