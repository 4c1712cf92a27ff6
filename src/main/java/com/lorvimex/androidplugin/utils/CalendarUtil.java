package com.lorvimex.androidplugin.utils;

import java.util.Calendar;
import java.util.TimeZone;

public class CalendarUtil {
	
	/**
	 * Builds a calendar for the given 12-hour time of today,
	 * moved to the next day if that time has already passed.
	 */
	public static Calendar getCalendarAlarm(int hout,int minute,int second,int amPm){	
	
		Calendar calendar = Calendar.getInstance( TimeZone.getDefault());
		Calendar calendarWithAlarmTime = Calendar.getInstance( TimeZone.getDefault() );
		calendarWithAlarmTime.setTimeInMillis(System.currentTimeMillis());
		
		TimeZone.getDefault().getDisplayName();
		
		if (hout > 24) {
			//异常处理
			hout = 1 ;
		}
		
		if( hout >= 12 ){
			//异常处理
			//12小时制
			hout = hout - 12 ;
		}
		
		if (hout <= -1) {
			//异常处理
			hout = 1 ;
		}
		
		if( minute > 59){
			//异常处理
			minute = 59 ;
		}
		
		if( minute < 0){
			minute = 1 ;
		}
		
		if( second > 59 ){
			second = 59 ;
		}
		
		if( second < 0 ){
			second = 1 ;
		}
		
		calendarWithAlarmTime.set(Calendar.HOUR, hout );
		calendarWithAlarmTime.set(Calendar.MINUTE, minute );
		calendarWithAlarmTime.set(Calendar.SECOND, second );
		if (amPm == 1 ) {
			// PM
			calendarWithAlarmTime.set(Calendar.AM_PM,Calendar.PM);
		}else{
			// AM 
			calendarWithAlarmTime.set(Calendar.AM_PM,Calendar.AM);
		}
		
		// A time equal to or before now is moved a day ahead, so the result is always in the
		// future.
		if (calendarWithAlarmTime.compareTo(calendar) <= 0 ) 
        {
        	calendarWithAlarmTime.add(Calendar.DATE, 1);
        } 

		return calendarWithAlarmTime;
	}
	
	
	/**
	 * Returns the given time of today in milliseconds.
	 */
	public static long getMilliSeconds(int hout,int minute,int second,int amPm){	
		if (hout > 23 ) {
			//异常处理
			hout = 1 ;
		}
		
		if (hout <= -1) {
			//异常处理
			hout = 1 ;
		}
		
		if( minute > 59){
			//异常处理
			minute = 59 ;
		}
		
		if( minute < 0){
			minute = 1 ;
		}
		
		if( second > 59 ){
			second = 59 ;
		}
		
		if( second < 0 ){
			second = 1 ;
		}
		
		// Get the current date
		Calendar calendar = 
		Calendar.getInstance(TimeZone.getDefault());
		
		calendar.set(Calendar.HOUR, hout % 12 );
		calendar.set(Calendar.MINUTE, minute );
		calendar.set(Calendar.SECOND, second );
		if (amPm == 1 ) {
			// PM
			calendar.set(Calendar.AM_PM,Calendar.PM);
		}else{
			// AM 
			calendar.set(Calendar.AM_PM,Calendar.AM);
		}
		
		return calendar.getTimeInMillis();
	}
	
	/**
	 * Returns the given time, the given number of days from today, in milliseconds.
	 */
	public static long getMilliSecondsAfterDay(int day,int hout,int minute,int second,int amPm){	
		if (hout > 23 ) {
			//异常处理
			hout = 1 ;
		}
		
		if (hout <= -1) {
			//异常处理
			hout = 1 ;
		}
		
		if( minute > 59){
			//异常处理
			minute = 59 ;
		}
		
		if( minute < 0){
			minute = 1 ;
		}
		
		if( second > 59 ){
			second = 59 ;
		}
		
		if( second < 0 ){
			second = 1 ;
		}
		
		// Get the current date
		Calendar calendar = 
		Calendar.getInstance(TimeZone.getDefault());
		
		calendar.add(Calendar.DATE, day);
		calendar.set(Calendar.HOUR, hout % 12 );
		calendar.set(Calendar.MINUTE, minute );
		calendar.set(Calendar.SECOND, second );
		if (amPm == 1 ) {
			// PM
			calendar.set(Calendar.AM_PM,Calendar.PM);
		}else{
			// AM 
			calendar.set(Calendar.AM_PM,Calendar.AM);
		}
		
		return calendar.getTimeInMillis();
	}
	
	
	/**
	 * Returns the current time plus the given offsets in milliseconds.
	 */
	public static long getMilliSecondsShortTime(int day,int hout,int minute,int second){	
		// Get the current date
		Calendar calendar = 
		Calendar.getInstance(TimeZone.getDefault());
		
		calendar.add(Calendar.DATE, day);
		calendar.add(Calendar.HOUR, hout );
		calendar.add(Calendar.MINUTE, minute );
		calendar.add(Calendar.SECOND, second );
		
		return calendar.getTimeInMillis();
	}
	
	/**
	 * Returns the current time plus the given offsets in milliseconds.
	 */
	public static long getMilliSecondsLongTime(int year,int month,int weekDay,int day,int hout,int minute,int second){	
		// Get the current date
		Calendar calendar = 
		Calendar.getInstance(TimeZone.getDefault());
		calendar.add(Calendar.YEAR,year );
		calendar.add(Calendar.MONTH, month );
		calendar.add(Calendar.WEEK_OF_YEAR,weekDay);
		calendar.add(Calendar.DATE, day);
		calendar.add(Calendar.HOUR, hout );
		calendar.add(Calendar.MINUTE, minute );
		calendar.add(Calendar.SECOND, second );
		
		return calendar.getTimeInMillis();
	}
	
	/**
	 * Returns the given date and time in milliseconds, minus the given number of days.
	 */
	public static long getMilliSecondsSetDate(int day,int year,int month,int dayOfMonth,int hout,int minute,int second,int amPm){	
		if (hout > 23 ) {
			//异常处理
			hout = 1 ;
		}
		
		if (hout <= -1) {
			//异常处理
			hout = 1 ;
		}
		
		if( minute > 59){
			//异常处理
			minute = 59 ;
		}
		
		if( minute < 0){
			minute = 1 ;
		}
		
		if( second > 59 ){
			second = 59 ;
		}
		
		if( second < 0 ){
			second = 1 ;
		}
		final long DAY_TIME_IN_MILLIS = 86400000L;
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.YEAR, year);
		calendar.set(Calendar.MONTH, month );
		calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
		calendar.set(Calendar.HOUR, hout % 12 );
		calendar.set(Calendar.MINUTE, minute );
		calendar.set(Calendar.SECOND, second );
		
		if (amPm == 1 ) {
			// PM
			calendar.set(Calendar.AM_PM,Calendar.PM);
		}else{
			// AM 
			calendar.set(Calendar.AM_PM,Calendar.AM);
		}
	
		return calendar.getTimeInMillis()-(DAY_TIME_IN_MILLIS*day);
	}
	

}
