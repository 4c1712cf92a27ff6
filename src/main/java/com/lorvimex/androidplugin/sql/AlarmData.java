package com.lorvimex.androidplugin.sql;

/**
 * One row of LocalNotificationDBHelper's table; every column but the id is kept as text.
 */
public class AlarmData {

    /**
     * Stays 0 with the constructors that take no id, until setId is called.
     */
    private int id;
    private String alarmName;
    private String requestCode;
    /**
     * Kept as text like the other columns, so compare it as a string.
     */
    private String isRepeating;
    private String interval;
    private String startTime;
    private String targetTime;

    /**
     * An empty row, to be filled through the setters.
     */
    public AlarmData() {
    }

    public AlarmData(String alarmName, String requestCode, String isRepeating, String interval, String startTime, String targetTime) {
        this.alarmName = alarmName;
        this.requestCode = requestCode;
        this.isRepeating = isRepeating;
        this.interval = interval;
        this.startTime = startTime;
        this.targetTime = targetTime;
    }

    public AlarmData(int id, String alarmName, String requestCode, String isRepeating, String interval, String startTime, String targetTime) {
        // Delegates the text columns and then sets the id, so both constructors fill them the same
        // way.
        this(alarmName, requestCode, isRepeating, interval, startTime, targetTime);
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getAlarmName() {
        return alarmName;
    }

    public void setAlarmName(String alarmName) {
        this.alarmName = alarmName;
    }

    public String getRequestCode() {
        return requestCode;
    }

    public void setRequestCode(String requestCode) {
        this.requestCode = requestCode;
    }

    public String getIsRepeating() {
        return isRepeating;
    }

    public void setIsRepeating(String isRepeating) {
        this.isRepeating = isRepeating;
    }

    public String getInterval() {
        return interval;
    }

    public void setInterval(String interval) {
        this.interval = interval;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getTargetTime() {
        return targetTime;
    }

    public void setTargetTime(String targetTime) {
        this.targetTime = targetTime;
    }
}
