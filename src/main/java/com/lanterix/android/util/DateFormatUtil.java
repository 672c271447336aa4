/*
 * Parses "yyyy-MM-dd HH:mm:ss" timestamps and renders them relative to a server-adjusted current
 * time. The result can be minutes or hours ago, yesterday, the day before, up to ten days ago, or
 * an absolute date. miss is a millisecond correction added to the client clock, such as the zone
 * difference getOffset returns. Both formatters are static and shared by every call.
 */
package com.lanterix.android.util;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/** 时间格式化工具 */
@SuppressLint("SimpleDateFormat")
public class DateFormatUtil {

    private static final SimpleDateFormat dateFormater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private static final SimpleDateFormat dateFormater2 = new SimpleDateFormat("yyyy年MM月dd日  HH:mm");

    /** 与服务器时间做对比，生成指定格式的时间字符串 */
    public static String friendly_time(String sdate, long miss) {
        Date time = toDate(sdate);
        if (time == null) {
            return "Unknown";
        }
        String ftime = "";
        long curl = System.currentTimeMillis(); // 客户端时间
        // Elapsed milliseconds between the post and now, with now shifted by miss.
        long offset = curl - time.getTime() + miss; // 时间差
        // Dividing epoch milliseconds by 86,400,000 gives day numbers that change at UTC midnight,
        // so two times minutes apart across that boundary give days = 1 and "昨天".
        long timel = time.getTime() / (1000 * 60 * 60 * 24);// 创建时间（转化到年月日）
        long curl_day = (curl + miss) / (1000 * 60 * 60 * 24);// 服务器时间（年月日）
        int days = (int) (curl_day - timel);// 相差的天数
        // A time on a later day than now falls back to the absolute format.
        if (days < 0) {
            ftime = dateFormater2.format(time);
            return ftime;
        } else if (days == 0) {
            // 一天内---获取小时
            int hours = (int) (offset / (1000 * 60 * 60));
            if (hours == 0) {
                long minute = offset / (60 * 1000);// 一个小时内-----获取分钟数
                // For example an offset of 125,000 ms gives minute 2 and "2分钟前"; zero or a
                // negative offset gives "刚刚".
                ftime = (minute <= 0) ? "刚刚" : minute + "分钟前";
            } else {
                ftime = hours + "小时前";
            }
        } else if (days == 1) {
            ftime = "昨天";
        } else if (days == 2) {
            ftime = "前天";
        } else if (days > 2 && days <= 10) {
            ftime = days + "天前";
        } else if (days > 10) {
            ftime = dateFormater2.format(time);

        }
        return ftime;
    }

    /** 判断发表时间是否在一分钟之内 */
    public static boolean isOneMinuteWithin(String news, String old) {
        Date dateNews = toDate(news);
        Date dateOld = toDate(old);
        // toDate returns null for unparseable text, which makes getTime throw here; a negative
        // difference also counts as within a minute.
        return (dateNews.getTime() - dateOld.getTime() <= 60 * 1000l) ? true : false;
    }

    /** 把字符串转化为时间格式 */
    public static Date toDate(String sdate) {
        try {
            // Parsed in the device's default time zone, because the formatter sets none.
            return dateFormater.parse(sdate);
        } catch (ParseException e) {
            return null;
        }
    }

    /*** 获得当地时间与东8区时间差,返回毫秒数 */
    public static int getOffset() {
        // Both offsets are taken at the same instant, so daylight saving is included.
        long time = System.currentTimeMillis();
        TimeZone tz = TimeZone.getTimeZone("GMT+8");
        int gmt8Offset = tz.getOffset(time);
        tz = TimeZone.getDefault();
        int localOffset = tz.getOffset(time);
        // *** 从客户端当地时间推算相比服务器---时间所处时区(即东几区)的偏移量
        return gmt8Offset - localOffset;
    }
}
