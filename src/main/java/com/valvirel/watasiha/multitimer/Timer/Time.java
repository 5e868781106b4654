/*
 * Static helpers that turn millisecond durations into hour, minute and second parts and text, and
 * epoch timestamps into local calendar fields and formatted strings. The duration helpers divide
 * by 1000 and drop the sub-second remainder before splitting the whole seconds. The calendar
 * helpers all go through getTime, which reads fields from a Calendar in the default time zone into
 * a six-element array that the getJoinedTime variants format. convertToMillis goes the other way,
 * from hours, minutes and seconds to milliseconds.
 */
package com.valvirel.watasiha.multitimer.Timer;

import com.valvirel.watasiha.multitimer.mUtil;

import java.util.Calendar;

public class Time {

    public static String toString(long time){

        // Worked example: 3725999 ms gives 3725 s, second 5, minute (3720 % 3600) / 60 = 2, hour
        // 3600 / 3600 = 1, so the result is "1:02:05".
        long totalSeconds = time / 1000;
        long second = totalSeconds % 60;
        totalSeconds -= second;

        long minute = (totalSeconds % 3600) / 60;
        totalSeconds -= minute * 60;

        // Hours are neither padded nor wrapped at 24, so 90000000 ms gives "25:00:00".
        long hour = totalSeconds / 3600;

        String SecondStr = "" + second;
        String MinuteStr = "" + minute;
        String HourStr = "" + hour;

        SecondStr = (second < 10) ? "0" + SecondStr : SecondStr;
        MinuteStr = (minute < 10) ? "0" + MinuteStr : MinuteStr;

        return HourStr + ":" + MinuteStr + ":" + SecondStr;
    }

    /**
     * Uses the same steps as toString, so it returns the same hour value it prints.
     */
    public static long getHour(long time){
        long totalSeconds = time / 1000;
        long second = totalSeconds % 60;
        totalSeconds -= second;

        long minute = (totalSeconds % 3600) / 60;
        totalSeconds -= minute * 60;

        return totalSeconds / 3600;
    }

    public static long getMinute(long time){
        long totalSeconds = time / 1000;
        long second = totalSeconds % 60;
        totalSeconds -= second;

        return (totalSeconds % 3600) / 60;
    }

    public static long getSecond(long time){
        long totalSeconds = time / 1000;
        return totalSeconds % 60;
    }

    public static int getCurrentYear(){
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        return calendar.get(Calendar.YEAR);
    }

    /**
     * Layout is year, month (1 to 12, because Calendar.MONTH counts from 0), day of month, hour 0
     * to 23, minute, second.
     */
    public static int[] getTime(long time){
        int[] ret = new int[6];
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);

        ret[0] = calendar.get(Calendar.YEAR);
        ret[1] = calendar.get(Calendar.MONTH) + 1;
        ret[2] = calendar.get(Calendar.DAY_OF_MONTH);
        ret[3] = calendar.get(Calendar.HOUR_OF_DAY);
        ret[4] = calendar.get(Calendar.MINUTE);
        ret[5] = calendar.get(Calendar.SECOND);

        return ret;
    }

    /**
     * Expects the six-element array from getTime and builds year-MM-dd HH:mm:ss, with the year
     * left unpadded.
     */
    public static String getJoinedTime(int[] time){
        return "" + time[0]
                + "-" + padToTwoDigits(time[1])
                + "-" + padToTwoDigits(time[2])
                + " " + padToTwoDigits(time[3])
                + ":" + padToTwoDigits(time[4])
                + ":" + padToTwoDigits(time[5]);
    }

    public static String getJoinedTime(long timeInMillis){
        return getJoinedTime(getTime(timeInMillis));
    }

    public static String getJoinedTimeWithoutDate(long timeInMillis){
        return getJoinedTimeWithoutDate(getTime(timeInMillis));
    }

    public static String getCurrentTime(){
        return getJoinedTime(getTime(System.currentTimeMillis()));
    }

    public static String getCurrentTimeWithoutDate(){
        return getJoinedTimeWithoutDate(getTime(System.currentTimeMillis()));
    }

    public static String getJoinedTimeWithoutDate(int[] time){
        return "" + padToTwoDigits(time[3])
                + ":" + padToTwoDigits(time[4])
                + ":" + padToTwoDigits(time[5]);
    }

    /**
     * Only one-character strings get a leading zero: 7 becomes "07", while 12 and -5 are returned
     * unchanged.
     */
    private static String padToTwoDigits(int num){
        String numString = "" + num;
        if(numString.length() == 1){
            numString = "0" + num;
        }
        return numString;
    }

    /**
     * For Japanese the hour and minute are left unpadded with kanji units, so 9 and 5 become
     * "9時5分"; for any other language they become "09:05".
     */
    public static String getTimeWithUnit(long timeInMillis){
        int[] timeInt = new int[3];
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeInMillis);

        timeInt[0] = calendar.get(Calendar.HOUR_OF_DAY);
        timeInt[1] = calendar.get(Calendar.MINUTE);
        timeInt[2] = calendar.get(Calendar.SECOND);
        String ret;

        if(mUtil.isSettingLanguageJapanese()){
            ret =  "" + timeInt[0] + "時" + timeInt[1] + "分";
        }else{
            ret = padToTwoDigits(timeInt[0]) + ":" + padToTwoDigits(timeInt[1]);
        }

        return ret;
    }

    /**
     * Appends to the caller's builder, with each non-zero part led by a space; zero parts are
     * skipped, so 0 ms appends nothing. Example: 3605000 ms appends " 1 hour 5 seconds ".
     */
    public static void getTimeE(StringBuilder ret, long time){
        appendNumberAndUnitE(ret, (int)getHour(time), "hour");
        appendNumberAndUnitE(ret, (int)getMinute(time), "minute");
        appendNumberAndUnitE(ret, (int)getSecond(time), "second");
    }

    /**
     * Same split as getTimeE, but with Japanese units and no plural form.
     */
    public static void getTimeJ(StringBuilder ret, long time){
        appendNumberAndUnitJ(ret, (int)getHour(time), "時間");
        appendNumberAndUnitJ(ret, (int)getMinute(time), "分");
        appendNumberAndUnitJ(ret, (int)getSecond(time), "秒");
    }

    private static void appendNumberAndUnitE(StringBuilder stringBuilder, int number, String unit){
        if(number > 0){
            stringBuilder.append(" ").append(number).append(" ").append(unit);
            // Only plurals get the trailing "s " with its space, so the spacing differs between "1
            // hour" and "2 hours ".
            if (number > 1) {
                stringBuilder.append("s ");
            }
        }
    }

    private static void appendNumberAndUnitJ(StringBuilder stringBuilder, int number, String unit){
        if(number > 0){
            stringBuilder.append(" ").append(number).append(" ").append(unit);
        }
    }

    /**
     * Example: 1, 2, 3 gives 3600 + 120 + 3 = 3723 s, so 3723000 ms; the seconds sum is done in
     * int before being widened to long.
     */
    public static long convertToMillis(int h, int m, int s){
        long ret = 0;
        ret = ret + (h * 60 * 60);
        ret = ret + (m * 60);
        ret = ret + s;
        ret *= 1000;
        return ret;
    }

}
