/*
 * Exercises LocalNotificationDBHelper with one sample record and with lookups, updates and deletes
 * by request code. Every public method first creates the helper lazily, so the methods may be
 * called in any order. Start and target times are stored as decimal millisecond strings, and the
 * read paths turn them back into numbers with Long.parseLong before passing them to
 * TimeController, so every stored time must parse as a long.
 */
package com.lorvimex.androidplugin.test;

import android.app.Activity;

import com.lorvimex.androidplugin.sql.AlarmData;
import com.lorvimex.androidplugin.sql.LocalNotificationDBHelper;
import com.lorvimex.androidplugin.time.TimeController;

import java.util.Calendar;
import java.util.List;

public class SQLTest {
    private static final String TAG = "MainActivity";
    private Activity activity;
    private LocalNotificationDBHelper db;
    private TimeController timeController;

    public SQLTest(Activity activity){
        this.activity = activity;
        timeController = new TimeController(this.activity);
    }


    /**
     * Writes one record with a start time of now and a target 30 seconds later.
     */
    public void SaveSQL() {
        // Load DB
        if (db == null) db = new LocalNotificationDBHelper(activity);

        // SQL Variable
        String alarm_startTime = String.valueOf(System.currentTimeMillis());
        // This is a second currentTimeMillis call, so it can be a few milliseconds past the string
        // value above.
        long alarm_startTime_timestamp = System.currentTimeMillis();

        Calendar targetTime = Calendar.getInstance();
        targetTime.setTimeInMillis(System.currentTimeMillis());

        // For example, a start of 1000000 ms gives a target of 1030000 ms.
        targetTime.add(Calendar.SECOND, 30);

        String alarm_targetTime = String.valueOf(targetTime.getTimeInMillis());
        long alarm_targetTime_timestamp = targetTime.getTimeInMillis();

        // simple check
        String info_startTime = timeController.getFormattedDateFromTimestamp(alarm_startTime_timestamp);
        String info_targetTime = timeController.getFormattedDateFromTimestamp(alarm_targetTime_timestamp);

        // addAlarm first deletes rows with the same request code, so repeated calls replace the
        // record instead of adding more, as long as the request code taken from these fixed
        // arguments stays the same.
        db.addAlarm(new AlarmData("alarm_5",
                "100005",
                "0",
                "0",
                alarm_startTime,
                alarm_targetTime));

    }

    public void CheckSQL() {
        // Load DB
        if (db == null) db = new LocalNotificationDBHelper(activity);

        List<AlarmData> alarms = db.getAllAlarms();

        // Goes over every stored row; Long.parseLong throws if a row's start or target text is not
        // a whole number.
        for (AlarmData data : alarms) {

            // time remaining
            long timeRemaining = timeController.getTimeRemaining(Long.parseLong(data.getTargetTime()));


            String info_startTime = timeController.getFormattedDateFromTimestamp(Long.parseLong(data.getStartTime()));
            String info_targetTime = timeController.getFormattedDateFromTimestamp(Long.parseLong(data.getTargetTime()));


            int _id = data.getId();
            String _title = data.getAlarmName();
            String _reqcode = data.getRequestCode();
            String _isRepeating = data.getIsRepeating();
            String _interval = data.getInterval();
            String _start = data.getStartTime();
            String _target =  data.getTargetTime();
        }
    }

    /**
     * Deletes by request code once for each matching row; the first call removes every match, so
     * the later calls find nothing.
     */
    public void DeleteSQLByRequestCode( String requestCode ){
        // Load DB
        if (db == null) db = new LocalNotificationDBHelper(activity);

        // conditions:
        List<AlarmData> alarms = db.getAllAlarms();
        for (AlarmData data : alarms) {
            // Calls equals on the stored code, so each stored row needs a non-null request code.
            if(data.getRequestCode().equals(requestCode)){
                db.deleteAlarmByRequestCode(requestCode);
            }
        }

    }

    /**
     * Looks up one record and reads its fields. getAlarmByRequestCode itself returns null when
     * nothing matches, so the count check only skips that query on an empty table.
     */
    public void GetSQLByRequestCode( String requestCode ){
        // Load DB
        if (db == null) db = new LocalNotificationDBHelper(activity);

        // check first
        int countTable = db.getAlarmsCount();

        // conditions:
        if (countTable > 0) {
            AlarmData alarm = db.getAlarmByRequestCode(requestCode);

            if (alarm != null) {
                long timeRemaining = timeController.getTimeRemaining(Long.parseLong(alarm.getTargetTime()));
                String info_startTime = timeController.getFormattedDateFromTimestamp(Long.parseLong(alarm.getStartTime()));
                String info_targetTime = timeController.getFormattedDateFromTimestamp(Long.parseLong(alarm.getTargetTime()));

                int _id = alarm.getId();
                String _title = alarm.getAlarmName();
                String _reqcode = alarm.getRequestCode();
                String _isRepeating = alarm.getIsRepeating();
                String _interval = alarm.getInterval();
                String _start = alarm.getStartTime();
                String _target = alarm.getTargetTime();
            }

        }
    }

    /**
     * Finds the record by request code, renames it and writes it back.
     */
    public void GetUpdateSQLByRequestCode( String requestCode ){
        // Load DB
        if (db == null) db = new LocalNotificationDBHelper(activity);

        // check first
        int countTable = db.getAlarmsCount();

        // conditions:
        if (countTable > 0) {
            AlarmData alarm = db.getAlarmByRequestCode(requestCode);

            if (alarm != null) {

                long timeRemaining = timeController.getTimeRemaining(Long.parseLong(alarm.getTargetTime()));
                String info_startTime = timeController.getFormattedDateFromTimestamp(Long.parseLong(alarm.getStartTime()));
                String info_targetTime = timeController.getFormattedDateFromTimestamp(Long.parseLong(alarm.getTargetTime()));

                int _id = alarm.getId();
                String _title = alarm.getAlarmName();
                String _reqcode = alarm.getRequestCode();
                String _isRepeating = alarm.getIsRepeating();
                String _interval = alarm.getInterval();
                String _start = alarm.getStartTime();
                String _target = alarm.getTargetTime();

                // ready
                alarm.setAlarmName("JustUpdated");
                // updateAlarm matches on the id read back above, so the same row is rewritten and
                // keeps its request code.
                db.updateAlarm(alarm);
            }

        }

    }
}
