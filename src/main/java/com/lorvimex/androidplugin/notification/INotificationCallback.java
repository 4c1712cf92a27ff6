package com.lorvimex.androidplugin.notification;

/**
 * Implemented on the Unity side; NotificationController reports its state through it.
 */
public interface INotificationCallback {
    void NotificationReady();

    /**
     * The request codes arrive as one string, not as a list.
     */
    void NotificationLoadComplete(String requestCodes);

    void NotificationLoadFail();
}
