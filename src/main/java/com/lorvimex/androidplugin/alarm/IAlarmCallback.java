package com.lorvimex.androidplugin.alarm;

/**
 * Implemented on the Unity side; AlarmController reports the stored request codes through it.
 */
public interface IAlarmCallback {
    void AlarmLoadComplete(String requestCodes);

    /**
     * Takes no argument, so the Unity side learns no cause of the failure.
     */
    void AlarmLoadFail();
}
