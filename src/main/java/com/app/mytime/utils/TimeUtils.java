/*
 * Converts between the server's timestamp strings, yyyy-MM-dd dates, Date and Calendar values, and
 * short display strings, mostly through US-locale SimpleDateFormat objects built on each call.
 * When text does not match, the parsing helpers catch the exception and return the current time
 * instead. The week helpers treat Monday as the first day and Sunday as the last, and many time
 * results are measured from local midnight through resetCalender. Date-only results pass a
 * Calendar through getLocalTimeString and parseDate and come out as yyyy-MM-dd.
 */
package com.app.mytime.utils;

import android.text.format.DateFormat;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class TimeUtils {
	private static String TAG = "TimeUtils";
	/**
	 * Output is lower-cased, e.g. 9:05pm; SpaceTimeString gives 9:05 pm.
	 */
	private static String TimeString = "h:mma";
	private static String SpaceTimeString = "h:mm a";
	/**
	 * The quoted T and Z are literal text, so formatting with this pattern writes the device's
	 * local time followed by Z. The six S letters pad milliseconds to six digits, so 123 ms
	 * becomes 000123.
	 */
	public static String DateTimeString = "yyyy-MM-dd'T'HH:mm:ss.SSSSSS'Z'";
	private static String DateTimeStringTimezone = "yyyy-MM-dd'T'HH:mm:ss'Z'";

	private static String SubsDateFormatString = "d MMM yyyy";
	private static String DateString = "yyyy-MM-dd";
	private static String LocationDateString = "yyyy-MM-dd HH:mm:ss";
	private static String DAY_dd_MMM = "EEE d MMM";

	private static String formatTimeString(Date timedate) {
		SimpleDateFormat timeFormat = new SimpleDateFormat(TimeString,
				Locale.US);
		return timeFormat.format(timedate).toLowerCase();
	}

	/**
	 * Returns only the clock time of a timestamp read by getDateTime, e.g. 9:05pm.
	 */
	public static String parseDateTime(String DateTime) {
		Date time = getDateTime(DateTime);
		String timeString = formatTimeString(time);
		return timeString;
	}

	public static String parseDateTimeWithSpace(String DateTime) {
		Date time = getDateTime(DateTime);

		SimpleDateFormat timeFormat = new SimpleDateFormat(SpaceTimeString,
				Locale.US);
		String timeString = timeFormat.format(time)
				.toLowerCase();
		return timeString;
	}

	/**
	 * Reads the text as UTC but formats the result in the device's time zone as yyyy-MM-dd
	 * HH:mm:ss, so 14:00Z on a UTC+2 device gives 16:00:00.
	 */
	public static String parseLocationDatetime(String date_format_str) {
		Date date = new Date();
		SimpleDateFormat dateFormat = new SimpleDateFormat(DateTimeString, Locale.US);
		dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

		// Falls back to the pattern without fractional seconds; if both fail, the current time is
		// formatted. The server's six-digit fraction is cut to milliseconds before parsing.
		try {
			// The regex keeps three fraction digits, so .123456Z becomes .123Z and reads as 123
			// ms; left at six digits, the same field would read 123456 ms, about two minutes.
			date = dateFormat.parse(date_format_str.replaceFirst("(\\.\\d{3})\\d+", "$1"));
		} catch (Exception e) {
			e.printStackTrace();

			try {
				date = getLocationDateTime(date_format_str);

			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}

		dateFormat = new SimpleDateFormat(LocationDateString, Locale.US);
		String time = dateFormat.format(date);

		return time;
	}

	public static String getTodayDate() {

		String date = "";
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DateString,
				Locale.US);
		Calendar calendar = Calendar.getInstance();
		date = simpleDateFormat.format(calendar.getTime());
		return date;
	}

	public static Date getDateTime(String date_format_str) {
		// normalise the fractional seconds to six zero digits
		String[] splittedDate = date_format_str.split("\\.");
		if (splittedDate.length >= 2) {
			date_format_str = splittedDate[0] + ".000000" + "Z";
		}
		Date date = new Date();

		// No zone is set, so the fields are read in the device's zone even though the text ends in
		// Z.
		SimpleDateFormat dateFormat = new SimpleDateFormat(DateTimeString, Locale.US);
		try {
			date = dateFormat.parse(date_format_str);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return date;
	}

    /**
     * Uses the same three-digit trim as parseLocationDatetime but parses as UTC and returns the
     * Date; text that does not parse yields the current time.
     */
    public static Date getDateTimewithZone(String date_format_str) {
        Date date = new Date();
        SimpleDateFormat dateFormat = new SimpleDateFormat(DateTimeString, Locale.US);
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        try {

            date = dateFormat.parse(date_format_str.replaceFirst("(\\.\\d{3})\\d+", "$1"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return date;
    }

	/**
	 * Reads timestamps that have no fraction, as UTC.
	 */
	public static Date getLocationDateTime(String date_format_str) {
		Date date = new Date();
		SimpleDateFormat dateFormat = new SimpleDateFormat(DateTimeStringTimezone, Locale.US);
		dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

		try {
			date = dateFormat.parse(date_format_str);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return date;
	}

    /**
     * Parses yyyy-MM-dd to local midnight; text that does not parse gives the current date and
     * time instead.
     */
    public static Date formatDateString(String DateTime) {
    	Date date = new Date();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DateString,
                Locale.US);
        try {
        	date = simpleDateFormat.parse(DateTime);
		} catch (ParseException e) {
			e.printStackTrace();
		}
    	return date;
    }
    
    public static String formatStatusDateString(String DateTime) {
    	Date date = formatDateString(DateTime);
    	SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DAY_dd_MMM,
				Locale.US);
    	String formatDateStr = simpleDateFormat.format(date); 
    	
        return formatDateStr;
    }

	public static String getDayFromDate(String dateString, boolean fullName) {
		Date date = formatDateString(dateString);
		String dayName = "";
		
		if (fullName) {
			dayName = (String) DateFormat.format("EEEE", date);
		} else {
			dayName = (String) DateFormat.format("EEE", date);
		}
		
		return dayName;
	}

	/**
	 * Adds one day to a yyyy-MM-dd date and formats it as d MMM; adding to DAY_OF_WEEK moves the
	 * date the same way as adding days.
	 */
	public static String getNextWeekMondayDate(String nextDate) {
    	Calendar c = Calendar.getInstance();
    	Date formatDate = formatDateString(nextDate);
    	c.setTime(formatDate);
    	c.add(Calendar.DAY_OF_WEEK, 1);
    	SimpleDateFormat df = new SimpleDateFormat("d MMM", Locale.US);
    	String output = df.format(c.getTime());
		 return output;
	}

	/**
	 * Uses a 24-hour clock without a leading zero on the hour, e.g. 9:05 or 21:05.
	 */
	public static String getNumberTime(long milliseconds) {
		Calendar mcalender = Calendar.getInstance();
		mcalender.setTimeInMillis(milliseconds);
		SimpleDateFormat simpleDateFormat=null;

			simpleDateFormat=new SimpleDateFormat("H:mm",Locale.US);

		String time = simpleDateFormat.format(mcalender.getTime());
		return time;
	}

	
	public static String parseDate(String DateTime) {
		Date d = getDateTime(DateTime);
		return parseDateObject(d);
	}
	
	/**
	 * formatDateString already falls back on a bad parse, so the Date.toString default is kept
	 * only if formatting itself throws.
	 */
	public static String formatBirthDateString(String dateString) {
		String formattedDate = new Date().toString();
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(SubsDateFormatString, Locale.US);
		try {
			formattedDate = simpleDateFormat.format(formatDateString(dateString));
		} catch (Exception e) {
			e.printStackTrace();
		} 
		return formattedDate;
	}
	
	public static String parseDateObject(Date DateTime) {
		String dateString = "";
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DateString,
				Locale.US);
		dateString = simpleDateFormat.format(DateTime);
		return dateString;
	}
	
	public static String parseDateTimeObject(Date DateTime) {
		String dateString = "";
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				SubsDateFormatString, Locale.US);
		dateString = simpleDateFormat.format(DateTime);
		return dateString;
	}

	public static String getLocalTimeString(Date DateTime) {
		String dateString = "";
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DateTimeString,
				Locale.US);
		dateString = simpleDateFormat.format(DateTime);
		return dateString;
	}
	
	/**
	 * Returns seconds from today's local midnight to c, negative for an earlier instant; the
	 * division truncates toward zero.
	 */
	public static long getSeconds(Calendar c) {
		Calendar mcalender = Calendar.getInstance();
		mcalender = resetCalender(mcalender);
		long milliseconds = c.getTimeInMillis() - mcalender.getTimeInMillis();
		long seconds = getSecondsFromMilli(milliseconds);
		return seconds;
	}

	/**
	 * Returns milliseconds from today's local midnight to today at the date's hour and minute, so
	 * 9:30 gives 34,200,000; the date's day and seconds are ignored.
	 */
	public static long getOnlyMilliSeconds(Date date) {
		Calendar fullCalendar = Calendar.getInstance();
		fullCalendar.setTime(date);

		Calendar hourCalendar = Calendar.getInstance();
		hourCalendar.set(Calendar.HOUR_OF_DAY, fullCalendar.get(Calendar.HOUR_OF_DAY));
		hourCalendar.set(Calendar.MINUTE, fullCalendar.get(Calendar.MINUTE));
		hourCalendar.set(Calendar.SECOND, 0);
		hourCalendar.set(Calendar.MILLISECOND, 0);

		int mHour = hourCalendar.get(Calendar.HOUR_OF_DAY);
		int mMinute = hourCalendar.get(Calendar.MINUTE);

		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss ", Locale.US);
		String gmtTime = simpleDateFormat.format(hourCalendar.getTime());

		try {
			simpleDateFormat.setTimeZone(TimeZone.getDefault());
			Date gmt = simpleDateFormat.parse(gmtTime);
			hourCalendar.setTime(gmt);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, mHour);
		calendar.set(Calendar.MINUTE, mMinute);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);

		Calendar currentCalendar = resetCalender(Calendar.getInstance());

		return calendar.getTimeInMillis() - currentCalendar.getTimeInMillis();

	}

	/**
	 * Adds the offset to today's midnight and then measures back from midnight, so the result is
	 * the offset in whole seconds, e.g. 90,500 ms gives 90.
	 */
	public static long getSecondsFromMillisecondsDifference(long milliseconds){
		long millis = resetCalender(Calendar.getInstance()).getTimeInMillis();
		Calendar c = Calendar.getInstance();
		long currentMills = millis + milliseconds;
		c.setTimeInMillis(currentMills);
		return getSeconds(c);
	}

	public static long getMilliSeconds(long seconds){
		return seconds*1000;
	}

	/**
	 * Shows a count of seconds after midnight as a clock time through getNumberTime, so 3,661
	 * gives 1:01.
	 */
	public static String parseSeconds(long Seconds){
		long milliseconds = getMilliSeconds(Seconds);
		long millis = resetCalender(Calendar.getInstance()).getTimeInMillis();
		Calendar c = Calendar.getInstance();
		long currentMills = millis + milliseconds;
		c.setTimeInMillis(currentMills);
		return getNumberTime(c.getTimeInMillis());
	}

	/**
	 * Rounds the elapsed time down to whole minutes and subtracts them from the total. Example:
	 * total 600 s and remaining 455 s give 145 s elapsed, which is 2 whole minutes, so 480 s after
	 * midnight shows 0:08. With under one minute elapsed, or a negative difference, the total
	 * itself is shown.
	 */
	public static String parseSecondsWithMinutes(long remainingSeconds, long totalSeconds){
		long remainingMillis = getMilliSeconds(remainingSeconds);
		long totalMillis = getMilliSeconds(totalSeconds);

		long diff = totalMillis - remainingMillis;
		long newMills = 0;

		if (diff / (1000 * 60) > 0){
			newMills = totalMillis - ((diff / (1000 * 60)) * 1000 * 60);
		}
		else {
			newMills = totalMillis;
		}

		long millis = resetCalender(Calendar.getInstance()).getTimeInMillis();
		Calendar c = Calendar.getInstance();
		long currentMills = millis + newMills;
		c.setTimeInMillis(currentMills);
		long mills = c.getTimeInMillis();
		SimpleDateFormat dateFormat = new SimpleDateFormat("H:mm", Locale.US);
		String sd = dateFormat.format(mills);
		return sd;
	}

	/**
	 * day is a Calendar DAY_OF_WEEK constant. Stepping a Sunday back to Saturday makes set() take
	 * the day from the week that holds that Saturday, so a Sunday closes its week even where the
	 * locale starts weeks on Sunday.
	 */
	public static String getDateFromDay(int day) {

    	Calendar calendar = Calendar.getInstance();
    	if (day != Calendar.SUNDAY && calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
    		calendar.add(Calendar.DAY_OF_MONTH, -1);
		}
    	
    	 calendar.set(Calendar.DAY_OF_WEEK, day);
		 return parseDate(getLocalTimeString(calendar.getTime()));
	}
	
	public static String getNextDayDate(int day) {
    	
    	Calendar c = Calendar.getInstance();
    	if (day != Calendar.SUNDAY && c.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
    		c.add(Calendar.DAY_OF_MONTH, -1);
		}
    	
    	c.set(Calendar.DAY_OF_WEEK, day);

	    // Gives the same weekday one week later.
	    c.add(Calendar.DATE, 7);
	    
	    return parseDate(getLocalTimeString(c.getTime()));
	}
	
	/**
	 * Returns Monday of the current week plus six days, so on a Sunday the result is today.
	 */
	public static String getSundayDate() {
    	
    	Calendar c = Calendar.getInstance();
    	if (c.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
    		c.add(Calendar.DAY_OF_MONTH, -1);
		}
    	
    	c.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);

	    c.add(Calendar.DATE, 6);
	    
	    return parseDate(getLocalTimeString(c.getTime()));
	}
	
	/**
	 * Returns Calendar.SUNDAY (1) through Calendar.SATURDAY (7).
	 */
	public static int getDayFromDate(String dateString) {
    	Date date = formatDateString(dateString);
    	Calendar c = Calendar.getInstance();
    	c.setTime(date);
    	return c.get(Calendar.DAY_OF_WEEK);
	}
	
	public static long getMilliseconds(Date date) {
    	Calendar c = Calendar.getInstance();
    	c.setTime(date);
    	return c.getTimeInMillis();
	}

	public static long getSecondsFromMilli(long milliseconds){
		long seconds = milliseconds / 1000;
		return seconds;
	}

	public static String getDateFromMillis(long milliseconds,String dateformatString) {
		String date = "";
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(dateformatString,
				Locale.US);
    	Calendar c = Calendar.getInstance();
    	c.setTimeInMillis(milliseconds);
		date = simpleDateFormat.format(c.getTime());
		return date;
	}

	public static boolean compareTime(Date date, Date compareDate) {
		return getMilliseconds(date) >= getMilliseconds(compareDate);
	}

	/**
	 * Formats now as UTC clock text and reads it back in the device zone, so the result is an
	 * instant whose local clock shows the current UTC time; on a UTC+2 device it is two hours
	 * before now.
	 */
	public static long localToGMT() {
		Date date = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US);
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		String gmtTime = sdf.format(date);
		Date localDate = new Date(gmtTime);
		Calendar c = Calendar.getInstance();
		c.setTime(localDate);
	
		return c.getTimeInMillis();
	}

	/**
	 * Returns midnight at the start of this week's Monday, using returnSundayCalender and then
	 * resetCalender.
	 */
	public static Calendar getZeroCalender() {
		Calendar sundayCalender = Calendar.getInstance();
		 sundayCalender = returnSundayCalender(sundayCalender);
		 sundayCalender = resetCalender(sundayCalender) ;
		 return sundayCalender;
	}
	
	/**
	 * Mutates and returns the same Calendar, keeping its date and setting its time to
	 * 00:00:00.000.
	 */
	public static Calendar resetCalender(Calendar c) {
		c.set(Calendar.MILLISECOND, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		return c;
	}
	
	/**
	 * Mutates c to the Monday on or before it. A Sunday first steps back a day, so it maps to the
	 * Monday six days earlier.
	 */
	public static Calendar returnSundayCalender(Calendar c) {
		if (c.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
			c.add(Calendar.DAY_OF_MONTH, -1);
		}
		c.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
		return c;
	}

	/**
	 * Returns today plus 14 days as d MMM yyyy; today's date is also printed to standard output.
	 */
	public static String getSubsDate() {
		Calendar currentDate = Calendar.getInstance();
		SimpleDateFormat formatter = new SimpleDateFormat(SubsDateFormatString,
				Locale.US);
		System.out.println(formatter.format(currentDate.getTime()));
		currentDate.add(Calendar.DATE, 14);
		return formatter.format(currentDate.getTime());
	}
	
	/**
	 * Whole days from now to finalDate, truncated toward zero, plus one: 36 hours ahead gives 2,
	 * 10 hours past gives 1, and only 24 or more hours past gives 0 or less.
	 */
	public static String calculateDays(Date finalDate) {
		Calendar mCalendar = Calendar.getInstance();
		mCalendar.setTime(finalDate);
		
		long currentTime = Calendar.getInstance().getTimeInMillis();
		long finalDateMillis = mCalendar.getTimeInMillis();
		long diff = finalDateMillis - currentTime;
		int days = (int) (diff / (24 * 60 * 60 * 1000)) + 1;
		
		return String.valueOf(days);
	}
	
	/**
	 * Formats the current local time with DateTimeString; see that field for the literal Z and the
	 * six-digit padding.
	 */
	public static String getCurrentFinalizeTime() {
		SimpleDateFormat dateFormat = new SimpleDateFormat(DateTimeString, Locale.US);
		Calendar calendar = Calendar.getInstance();
		return dateFormat.format(calendar.getTime());
	}
    
	/**
	 * isUTC chooses between UTC and the device zone for reading the text; a parse failure returns
	 * the current time in milliseconds.
	 */
	public static long getCurrentFinalizeTimeInMillis(String sFinalizeTime, boolean isUTC) {
		Date mDate = new Date();
		String currentFinalizeTime = sFinalizeTime;
		SimpleDateFormat dateFormat = new SimpleDateFormat(DateTimeString, Locale.US);
		if (isUTC) {
			dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		}
		
		
		try {
			mDate = dateFormat.parse(currentFinalizeTime.replaceFirst("(\\.\\d{3})\\d+", "$1"));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		return mDate.getTime();
	}

	/**
	 * getDateTime drops the fraction, so the result always ends in .000000Z.
	 */
	public static String addSevenDay(String formatdate){
		Date date = getDateTime(formatdate);
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.add(Calendar.DATE, 7);
			return getLocalTimeString(c.getTime());
	}

	/**
	 * month may be negative. Calendar.add clamps the day, so the 31st plus one month lands on the
	 * last day of a shorter month.
	 */
	public static Date getNextMonthDate(int month){
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.MONTH, month);
		return calendar.getTime();
	}

	/**
	 * Returns Monday of the current week as yyyy-MM-dd.
	 */
	public static String getCurrentWeekStartDate(){
		Date firstDate = returnSundayCalender(Calendar.getInstance()).getTime();
	    return parseDateObject(firstDate);
	}

}
