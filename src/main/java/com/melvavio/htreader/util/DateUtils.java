/*
 * Converts between epoch timestamps and "yyyy-MM-dd HH:mm" strings and builds compact strings for
 * the current time; most methods share one static formatter. Parse failures are printed and turned
 * into null or 0 instead of being thrown.
 */
package com.melvavio.htreader.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {
    static SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    public static String stampToDate(String timestamp){
        String res;
        // This overload treats its input as milliseconds, while the long overload below takes
        // seconds and multiplies them by 1000.
        long lt = new Long(timestamp);
        Date date = new Date(lt);
        res = simpleDateFormat.format(date);
        return res;
    }

    public static String stampToDate(long timestamp){
        return simpleDateFormat.format(new Date(timestamp * 1000));
    }

    public static String getDateStr(){
        return new SimpleDateFormat("yyMMddHHmmss").format(new Date());
    }

    public static String getTimeStr(){
        return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
    }

    public static String getTime(String strTime){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String res = null;
        try {
            // Keeps the first 10 digits of the millisecond value, which for a 13-digit value is
            // the whole seconds; an unparsable string leaves res null.
            res = String.valueOf(sdf.parse(strTime).getTime()).substring(0, 10);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return res;
    }

    public static long getTimeStamp(){
       return new Date().getTime() / 1000;
    }

    public static String dateToStr(Date date) {
        return String.format("%1$tY-%1$tm-%1$td %1$tR", date);
    }

    public static String strToStamp(String strTime){
        try {
            return simpleDateFormat.parse(strTime).getTime() / 1000 + "";
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static long getTimeStamp(String strTime){
        try {
            return simpleDateFormat.parse(strTime).getTime() / 1000;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // 0 is returned on a parse failure, so callers cannot tell it apart from the epoch itself.
        return 0;
    }

}
