/*
 * Adds an AlarmController fragment to the given activity and drives it with fixed arguments;
 * setAlarm and cancelAlarm pass the same first value, 117.
 */
package com.lorvimex.androidplugin.test;

import android.app.Activity;

import com.lorvimex.androidplugin.alarm.AlarmController;

public class AlarmTest {

    private Activity activity;
    private AlarmController alarmController;

    public AlarmTest(Activity activity) {
        this.activity = activity;
        alarmController = new AlarmController();
        // commit() only schedules the add; unlike SpeechRecognitionTest, no
        // executePendingTransactions call follows it.
        activity.getFragmentManager().beginTransaction().add(alarmController, "notificationController").commit();

    }

    public void setAlarm() {
        // 2*60*1000L is 120000 milliseconds, two minutes.
        alarmController.setInExactRepeatingAlarm(117,
                3,
                15,
                0,
                1,
                2*60*1000L,
                "AUP Alarm Clock", /*Notification title*/
                "Wake up", /*Notification Text*/
                "Please work work work",
                true,
                false,
                "alarmid", /*Notification ID*/
                "alarmchannel"); /*Notification Channel*/
    }

    public void stopAlarm(){
        alarmController.stopAlarm();
    }

    public void cancelAlarm(){
        alarmController.cancelAlarm(117);
    }

}
