/*
 * Static helpers that format dates with SimpleDateFormat patterns and turn dates into Unix seconds
 * as decimal strings. Each call builds its own formatter, so no formatter instance is shared
 * between calls or threads.
 */
package com.draroren.xqjyp.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtils
{
  public static Date now() {
    Date now = new Date();
    return now; }

  public static String formatNow(String f) {
    return newFormatter(f).format(new Date());
  }
  private static SimpleDateFormat newFormatter(String f) {
    SimpleDateFormat formatter = new SimpleDateFormat(f);
    formatter.setTimeZone(TimeZone.getDefault());
    formatter.setLenient(false);
    return formatter;
  }

  public static Calendar toCalendar(Date d) {
    Calendar now = Calendar.getInstance();
    now.setTime(d);
    return now;
  }
  public static String format2(Date d, String f) {
    return newFormatter(f).format(d);
  }

  public static String formatMillis(long d, String f){
	  SimpleDateFormat sdf = new SimpleDateFormat(f);
	  return sdf.format(new Date(d));
  }
  
  public static String formatTimestamp(String timestamp, String format){
	  // The timestamp string holds whole seconds and is scaled to milliseconds, so "1500" becomes
	  // 1,500,000 ms; a non-numeric string throws NumberFormatException.
	  return formatMillis(Long.valueOf(timestamp).longValue() * 1000, format);
  }
  
  public static String currentUnixSeconds(){
	  return toUnixSeconds(now());
  }
  
  public static String toUnixSeconds(Date date){
	  Calendar calendar = Calendar.getInstance(Locale.CHINA);
	  calendar.setTime(date);
	  // Integer division truncates, so 1999 ms gives "1"; the calendar locale does not change the
	  // millisecond value read back.
	  return String.valueOf(calendar.getTimeInMillis() / 1000);
  }

  public static String calendarToUnixSeconds(Date date){
	  return String.valueOf(toCalendar(date).getTimeInMillis() / 1000);
  }
}
