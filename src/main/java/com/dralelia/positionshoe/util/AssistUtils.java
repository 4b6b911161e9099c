/*
 * Static helpers for reading year, month or day numbers from date strings and for testing two
 * "yyyy-MM-dd HH:mm:ss" timestamps against a five-minute window. It also checks mobile number
 * format, builds compact yyyyMMdd strings from calendar fields and looks up string resources
 * through the application context. Parsing goes through one SimpleDateFormat per thread.
 */
package com.dralelia.positionshoe.util;

import com.dralelia.positionshoe.PositionShoeApplication;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.regex.Pattern;

public class AssistUtils {
    public static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
    static final int TARGET_MINUTE=5;

    /**
     * SimpleDateFormat keeps mutable parse state, so each thread gets its own instance instead of
     * sharing one.
     */
    private static final ThreadLocal<SimpleDateFormat> dateFormater = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            return new SimpleDateFormat(TIME_FORMAT);
        }
    };

    /**
     * Flag 0, 1 or 2 selects year, month or day, and three layouts are tried in order: a
     * 10-character string read at fixed positions, then any string that splits on '-' into three
     * parts, then an 8-character yyyyMMdd run where flag 1 reads characters 4 to 6. Any other flag
     * or layout returns 0, and a non-numeric part makes Integer.valueOf throw.
     */
    public static  int getDateInt(String time, int flag){
        if(time.length() == 10){
            switch (flag) {
                case 0:
                    return Integer.valueOf(time.substring(0,4));
                case 1:
                    return Integer.valueOf(time.substring(5,7));
                case 2:
                    return Integer.valueOf(time.substring(8,10));
                default:
                    break;
            }
        }
        String str[]=time.split("-");
        for(String str1 :str){

        }
        if(str!=null&& str.length == 3){
            switch (flag) {
                case 0:
                    return Integer.valueOf(str[0]);
                case 1:
                    return Integer.valueOf(str[1]);
                case 2:
                    return Integer.valueOf(str[2]);
                default:
                    break;
            }
        }

        if(time.length() == 8){
            switch (flag) {
                case 0:
                    return Integer.valueOf(time.substring(0,4));
                case 1:
                    return Integer.valueOf(time.substring(4,6));
                case 2:
                    return Integer.valueOf(time.substring(6,8));
                default:
                    break;
            }
        }

        return 0;

    }

    /**
     * 判断两个时间相差是否超过TARGET_MINUTE分钟，超过了返回false;没有超过返回true
     *
     * @param beforeTime
     * @param afterTime
     * @return
     */
    public static boolean friendly_time(String beforeTime,String afterTime) {
        Date bTime = toDate(beforeTime);
        Date aTime = toDate(afterTime);
        if(bTime==null){
            return true;
        }
        if(aTime==null){
            return false;
        }
        // The difference is truncated to whole minutes, so 5 minutes 59 seconds counts as 5 and
        // passes while 6 minutes fails; an afterTime earlier than beforeTime gives a negative
        // count and passes.
        int minutes=(int)((aTime.getTime()-bTime.getTime())/(1000*60));
        if(minutes>TARGET_MINUTE){
            return false;
        }
        return true;
    }


    public static Date toDate(String sdate) {
        try {
            return dateFormater.get().parse(sdate);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * 判断手机号码合法性
     * @param str
     * @return
     */
    public static boolean isPhoneNumeric(String str) {
        if(str == null)
            return false;

        // matches() needs the whole string to match, so only 11 digits starting with 1 pass, and a
        // second digit of 5 may not be followed by 4.
        Pattern pattern = Pattern
                .compile("1(3[0-9]|4[0-9]|5([0-3]|[5-9])|6[0-9]|7[0-9]|8[0-9]|9[0-9])[0-9]{8}");
        return pattern.matcher(str).matches();
    }

    public static String getYestodayStrDate(int year,int month,int day){
        // GregorianCalendar is lenient by default, so day 1 minus one becomes day 0, which rolls
        // back to the last day of the previous month or year; month is zero-based as in Calendar.
        Calendar yesterday=new GregorianCalendar(year,month,day-1);
        return getTodayStrDate(yesterday.get(Calendar.YEAR),yesterday.get(Calendar.MONTH),yesterday.get(Calendar.DAY_OF_MONTH));
    }

    public static String getTodayStrDate(int year,int month,int day){
        // Month is shifted to 1-based and month and day are padded to two digits, so (year, 0, 5)
        // gives the year followed by 0105.
        StringBuilder date=new StringBuilder().append(year)
                .append(month+1<10?"0"+(month+1):(month+1))
                .append(day<10?"0"+(day):(day));
        return date.toString();
    }

    public static String getString(int id){
        return PositionShoeApplication.getContext().getString(id);
    }

}
