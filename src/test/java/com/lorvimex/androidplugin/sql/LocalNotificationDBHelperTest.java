package com.lorvimex.androidplugin.sql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.lorvimex.androidplugin.UnityHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationDBHelperTest {

    @Test
    public void addReadUpdateDeleteAndCount() {
        LocalNotificationDBHelper db = new LocalNotificationDBHelper(UnityHost.start());
        // The arguments are name, request code, repeating flag, interval, start time and target
        // time, all given as strings.
        db.addAlarm(new AlarmData("first", "100", "0", "0", "1000", "31000"));
        db.addAlarm(new AlarmData("second", "200", "1", "60000", "2000", "62000"));
        assertEquals(2, db.getAlarmsCount());

        AlarmData second = db.getAlarmByRequestCode("200");
        assertEquals("second", second.getAlarmName());
        assertEquals("1", second.getIsRepeating());
        assertEquals("60000", second.getInterval());
        assertEquals("2000", second.getStartTime());
        assertEquals("62000", second.getTargetTime());
        // getAlarm finds a row by the id the helper gave it, and getAlarmByRequestCode finds it by
        // its request code string. A request code with no row gives null, not an exception.
        assertEquals("200", db.getAlarm(second.getId()).getRequestCode());
        assertNull(db.getAlarmByRequestCode("300"));

        second.setAlarmName("renamed");
        // updateAlarm returns the number of rows it changed, so an update that matched its row
        // gives 1.
        assertEquals(1, db.updateAlarm(second));
        assertEquals("renamed", db.getAlarm(second.getId()).getAlarmName());

        // Rows can be deleted either by the object or by its request code.
        db.deleteAlarm(second);
        db.deleteAlarmByRequestCode("100");
        assertEquals(0, db.getAlarmsCount());
    }

    @Test
    public void aRowWithTheSameRequestCodeIsReplaced() {
        LocalNotificationDBHelper db = new LocalNotificationDBHelper(UnityHost.start());
        db.addAlarm(new AlarmData("old", "100005", "0", "0", "1000", "31000"));
        // Adding a second alarm with a request code already in the table replaces the old row
        // instead of adding one. The row count stays at 1 and the newer fields win.
        db.addAlarm(new AlarmData("new", "100005", "0", "0", "5000", "35000"));
        List<AlarmData> all = db.getAllAlarms();
        assertEquals(1, all.size());
        assertEquals("new", all.get(0).getAlarmName());
        assertEquals("35000", all.get(0).getTargetTime());
    }
}
