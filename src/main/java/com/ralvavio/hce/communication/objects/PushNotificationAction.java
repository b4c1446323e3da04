/*
 * Pairs an action type string with its PushNotificationMessageData payload; toString quotes the
 * type and embeds the payload through the payload's own toString.
 */
package com.ralvavio.hce.communication.objects;

public class PushNotificationAction {
    private String actionType;
    private PushNotificationMessageData data;

    public String getActionType() {
        return actionType;
    }

    public void setActionType(String actionType) {
        this.actionType = actionType;
    }

    public PushNotificationMessageData getData() {
        return data;
    }

    public void setData(PushNotificationMessageData data) {
        this.data = data;
    }

    @Override
    public String toString() {
        // A null data field prints as the text null rather than throwing.
        return "PushNotificationAction{" +
                "actionType='" + actionType + '\'' +
                ", data=" + data +
                '}';
    }
}
