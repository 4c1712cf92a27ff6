/*
 * Adds a NotificationController fragment to the activity and, in setNotification, queues twelve
 * scheduleNotification calls that share every text, flag and channel argument. Only the numeric
 * arguments change from call to call. The second argument rises by one from 8879 to 8890. The
 * fourth rises by five each time, and after 9,55 the pair moves on to 10,0, ending at 10,45.
 */
package com.lorvimex.androidplugin.test;

import android.app.Activity;

import com.lorvimex.androidplugin.notification.NotificationController;

public class LocalNotificationTest {
    private Activity activity;
    /**
     * The field initializer runs before the constructor body, so the controller already exists
     * when it is added below.
     */
    private NotificationController notificationController = new NotificationController();

    public LocalNotificationTest (Activity activity){
        // The controller is added under the tag "notificationController", the same tag AlarmTest
        // uses for its own controller.
        activity.getFragmentManager().beginTransaction().add(notificationController, "notificationController").commit();
    }

    public void setNotification(){
        // Each call passes a different second argument, 8879 here; the neighbouring calls differ
        // only in that value and in the pair that follows it.
        notificationController.scheduleNotification("Test title", 8879, 9, 50, 0, 1, "message test",
                "ticket message", true, true,0, "channelID", "ChannelName");
        notificationController.scheduleNotification("Test title", 8880, 9, 55, 0, 1, "message test",
                "ticket message", true, true,0, "channelID", "ChannelName");
        notificationController.scheduleNotification("Test title", 8881, 10, 0, 0, 1, "message test",
                "ticket message", true, true,0, "channelID", "ChannelName");
        notificationController.scheduleNotification("Test title", 8882, 10, 5, 0, 1, "message test",
                "ticket message", true, true,0, "channelID", "ChannelName");
        notificationController.scheduleNotification("Test title", 8883, 10, 10, 0, 1, "message test",
                "ticket message", true, true,0, "channelID", "ChannelName");
        notificationController.scheduleNotification("Test title", 8884, 10, 15, 0, 1, "message test",
                "ticket message", true, true,0, "channelID", "ChannelName");
        notificationController.scheduleNotification("Test title", 8885, 10, 20, 0, 1, "message test",
                "ticket message", true, true,0, "channelID", "ChannelName");
        notificationController.scheduleNotification("Test title", 8886, 10, 25, 0, 1, "message test",
                "ticket message", true, true,0, "channelID", "ChannelName");
        notificationController.scheduleNotification("Test title", 8887, 10, 30, 0, 1, "message test",
                "ticket message", true, true,0, "channelID", "ChannelName");
        notificationController.scheduleNotification("Test title", 8888, 10, 35, 0, 1, "message test",
                "ticket message", true, true,0, "channelID", "ChannelName");
        notificationController.scheduleNotification("Test title", 8889, 10, 40, 0, 1, "message test",
                "ticket message", true, true,0, "channelID", "ChannelName");
        notificationController.scheduleNotification("Test title", 8890, 10, 45, 0, 1, "message test",
                "ticket message", true, true,0, "channelID", "ChannelName");
    }
}
