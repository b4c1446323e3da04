package com.ralvavio.hce.communication.objects;

/**
 * The data of a PushNotificationAction, which nothing builds or reads yet.
 */
public class PushNotificationMessageData {
}
