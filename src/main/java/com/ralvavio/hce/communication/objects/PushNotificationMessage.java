/*
 * Push notification content read as a JsonResponse: a message, a title, a customData string and
 * the name of the functionality it pushes, each with a plain getter and setter.
 */
package com.ralvavio.hce.communication.objects;

import com.ralvavio.hce.communication.JsonResponse;

public class PushNotificationMessage extends JsonResponse {

    private String message;
    private String title;
    /**
     * Free-form string; nothing in this class parses it, so any structure inside it is left to
     * whoever reads it.
     */
    private String customData;
    /**
     * Kept as raw text; no check in this class ties it to a fixed set of values.
     */
    private String pushedFunctionality;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCustomData() {
        return customData;
    }

    public void setCustomData(String customData) {
        this.customData = customData;
    }

    public String getPushedFunctionality() {
        return pushedFunctionality;
    }

    public void setPushedFunctionality(String pushedFunctionality) {
        this.pushedFunctionality = pushedFunctionality;
    }

    @Override
    public String toString() {
        // Prints every field but customData, which may carry a personal number. A null field
        // shows as the text null inside its quotes.
        return "PushNotificationMessage{" +
                "message='" + message + '\'' +
                ", title='" + title + '\'' +
                ", pushedFunctionality='" + pushedFunctionality + '\'' +
                '}';
    }
}
