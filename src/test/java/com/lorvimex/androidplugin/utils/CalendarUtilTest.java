package com.lorvimex.androidplugin.utils;

import static com.lorvimex.androidplugin.UnityHost.assertAround;
import static com.lorvimex.androidplugin.UnityHost.at;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Calendar;

public class CalendarUtilTest {

    @Test
    public void theHourAskedCountsTogetherWithAmOrPm() {
        // The last argument is AM (0) or PM (1), applied to a 12-hour hour, so 3 with PM gives
        // 15:00.
        assertAround(at(0, 3, 0, 0).getTimeInMillis(), CalendarUtil.getMilliSeconds(3, 0, 0, 0));
        assertAround(at(0, 15, 20, 0).getTimeInMillis(), CalendarUtil.getMilliSeconds(3, 20, 0, 1));
        // The first argument adds days, so 11:59:59 PM plus one day is 23:59:59 on the next day.
        assertAround(at(1, 23, 59, 59).getTimeInMillis(), CalendarUtil.getMilliSecondsAfterDay(1, 11, 59, 59, 1));

        Calendar date = Calendar.getInstance();
        date.set(2030, Calendar.MAY, 10, 3, 0, 0);
        date.add(Calendar.DATE, -2);
        // Here the first argument goes back that many days from the given date: 10 May 2030 less 2
        // gives 8 May at 3:00.
        assertAround(date.getTimeInMillis(), CalendarUtil.getMilliSecondsSetDate(2, 2030, Calendar.MAY, 10, 3, 0, 0, 0));
    }

    @Test
    public void outOfRangeTimesAreBroughtIntoRange() {
        // hour 25 becomes 1, minute 70 becomes 59, second -3 becomes 1
        assertAround(at(0, 13, 59, 1).getTimeInMillis(), CalendarUtil.getMilliSeconds(25, 70, -3, 1));
        // An hour already past 12 is not moved again by PM. The alarm time always lies after the
        // current time.
        Calendar alarm = CalendarUtil.getCalendarAlarm(14, 30, 0, 1);
        assertEquals(14, alarm.get(Calendar.HOUR_OF_DAY));
        assertEquals(true, alarm.getTimeInMillis() > System.currentTimeMillis());
    }
}
