/*
 * Reads the current time from a Calendar in the device's default time zone and returns it whole or
 * one field at a time, as text or as ints. It also formats epoch-millisecond timestamps and
 * computes the milliseconds left until a target time. Each method builds its own Calendar, so
 * values from separate calls can come from different seconds, e.g. getMinute then getSecond across
 * a minute boundary.
 */
package com.lorvimex.androidplugin.time;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

public class TimeController {

    private Context context;

    public TimeController(Context inContext){
        context = inContext;
    }

    public String getTime(){
        String timeString = "";

        int hour = -1;
        int minute = -1;
        int second = -1;
        // Calendar.HOUR is the 12-hour field, 0 to 11, and the fields are joined without zero
        // padding, so 12:05:03 in the afternoon yields "0:5:3 PM".
        Calendar cal = Calendar.getInstance(TimeZone.getDefault());

        hour = cal.get(Calendar.HOUR);
        minute = cal.get(Calendar.MINUTE);
        second = cal.get(Calendar.SECOND);
        int am_or_pm = cal.get(Calendar.AM_PM);
        // AM_PM holds either AM or PM, so the else branch covers exactly the afternoon and
        // evening.
        if(am_or_pm == Calendar.AM) {
            timeString = hour + ":" + minute + ":" + second + " AM";
        } else {
            timeString = hour + ":" + minute + ":" + second + " PM";
        }
        return timeString;
    }

    public String getHour(){

        int hour = -1;
        Calendar cal = Calendar.getInstance(TimeZone.getDefault());
        // Text form of the 0 to 11 hour, e.g. "7" for both 7 AM and 7 PM; pair it with getAmOrPm
        // to tell them apart.
        hour = cal.get(Calendar.HOUR);
        return Integer.toString(hour);
    }

    public int getIntHour(){

        int hour = -1;
        Calendar cal = Calendar.getInstance(TimeZone.getDefault());
        hour = cal.get(Calendar.HOUR);
        return hour;
    }

    public String getMinute(){

        int minute = -1;
        Calendar cal = Calendar.getInstance(TimeZone.getDefault());
        // Minute 0 to 59 without padding, so five past the hour gives "5".
        minute = cal.get(Calendar.MINUTE);
        return Integer.toString(minute);
    }

    public int getIntMinute(){

        int minute = -1;
        Calendar cal = Calendar.getInstance(TimeZone.getDefault());
        minute = cal.get(Calendar.MINUTE);
        return minute;
    }

    public String getSecond(){

        int second = -1;
        Calendar cal = Calendar.getInstance(TimeZone.getDefault());
        second = cal.get(Calendar.SECOND);
        return Integer.toString(second);
    }

    public int getIntSecond(){

        int second = -1;
        Calendar cal = Calendar.getInstance(TimeZone.getDefault());
        second = cal.get(Calendar.SECOND);
        return second;
    }

    public String getAmOrPm(){
        int am_or_pm = -1;
        Calendar cal = Calendar.getInstance(TimeZone.getDefault());
        am_or_pm = cal.get(Calendar.AM_PM);
        if(am_or_pm == Calendar.AM) {
            return "AM";
        } else {
            return "PM";
        }
    }

    public int getIntAmOrPm(){
        int am_or_pm = -1;
        Calendar cal = Calendar.getInstance(TimeZone.getDefault());
        am_or_pm = cal.get(Calendar.AM_PM);
        // Encodes AM as 0 and PM as 1 for callers that want a number instead of text.
        if(am_or_pm == Calendar.AM) {
            return 0;
        } else {
            return 1;
        }
    }

    public String getFormattedDateFromTimestamp(long timestampInMilliSeconds) {
        Calendar mCalendar = Calendar.getInstance(TimeZone.getDefault());
        mCalendar.setTimeInMillis(timestampInMilliSeconds);
        // The pattern uses 24-hour HH plus milliseconds, and the formatter works in the default
        // zone, so timestamp 0 prints as 1970-01-01 00:00:00.000 on a device set to UTC.
        SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        return mDateFormat.format(mCalendar.getTime());
    }

    public long getTimeRemaining(long targetTimeInMillis){
        Calendar mCalendar = Calendar.getInstance(TimeZone.getDefault());
        long now = mCalendar.getTimeInMillis();

        // Positive while the target lies ahead, zero at it, negative once it has passed; e.g. a
        // target 5000 ms after now gives 5000.
        long diff = targetTimeInMillis - now;

        return diff;
    }
}
