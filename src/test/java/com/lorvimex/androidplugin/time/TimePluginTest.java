package com.lorvimex.androidplugin.time;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lorvimex.androidplugin.UnityHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class TimePluginTest {

    @Test
    public void eachGetterReadsTheClock() {
        UnityHost.start();
        new TimePlugin();
        Calendar before = Calendar.getInstance();
        String time = TimePlugin.getTime();
        String hour = TimePlugin.getHour();
        int intHour = TimePlugin.getIntHour();
        String minute = TimePlugin.getMinute();
        int intMinute = TimePlugin.getIntMinute();
        String second = TimePlugin.getSecond();
        int intSecond = TimePlugin.getIntSec();
        String amOrPm = TimePlugin.getAmOrPm();
        int intAmOrPm = TimePlugin.getIntAmOrPm();
        Calendar after = Calendar.getInstance();
        // the reads can straddle at most one second
        assertTrue(after.getTimeInMillis() - before.getTimeInMillis() < 1000);

        // Calendar.HOUR is the 12-hour field (0 to 11), so noon and midnight read "0", not "12".
        // String.valueOf adds no zero padding, so 5 reads "5", not "05".
        assertEquals(String.valueOf(before.get(Calendar.HOUR)), hour);
        assertEquals(before.get(Calendar.HOUR), intHour);
        assertEquals(String.valueOf(before.get(Calendar.MINUTE)), minute);
        assertEquals(before.get(Calendar.MINUTE), intMinute);
        // The clock may tick between the reads, so seconds may match either snapshot. Hour, minute
        // and AM/PM are taken from the first snapshot.
        assertTrue(second.equals(String.valueOf(before.get(Calendar.SECOND))) || second.equals(String.valueOf(after.get(Calendar.SECOND))));
        assertTrue(intSecond == before.get(Calendar.SECOND) || intSecond == after.get(Calendar.SECOND));
        assertEquals(before.get(Calendar.AM_PM) == Calendar.AM ? "AM" : "PM", amOrPm);
        // getIntAmOrPm gives Calendar.AM (0) or Calendar.PM (1).
        assertEquals(before.get(Calendar.AM_PM), intAmOrPm);
        // getTime is hour, minute and second joined by colons, then a space and AM or PM.
        assertTrue(time, time.startsWith(hour + ":" + minute + ":") && time.endsWith(" " + amOrPm));
    }

    @Test
    public void formatsTheGivenTimestampAndMeasuresTheTimeRemaining() {
        TimeController timeController = new TimeController(UnityHost.start());
        Calendar calendar = Calendar.getInstance();
        calendar.set(2024, Calendar.JANUARY, 31, 13, 5, 9);
        calendar.set(Calendar.MILLISECOND, 42);
        // The result uses a four-digit year, a 24-hour hour, zero-padded fields and three-digit
        // milliseconds in the default time zone, so 42 ms reads ".042".
        assertEquals("2024-01-31 13:05:09.042", timeController.getFormattedDateFromTimestamp(calendar.getTimeInMillis()));

        long remaining = timeController.getTimeRemaining(System.currentTimeMillis() + 60000L);
        // The result is the target minus now, in ms. Up to a second may pass between the two clock
        // reads.
        assertTrue(remaining > 59000L && remaining <= 60000L);
    }
}
