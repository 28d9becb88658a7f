/*
 * Date helpers built on SimpleDateFormat and Calendar, using the default time zone and locale.
 * Most string inputs are expected in "yyyy-MM-dd HH:mm:ss" and go through getDateBySdf, which
 * returns 0 for empty or unparsable text. Formatters that rely on it then print the epoch instant
 * in local time instead of failing. Each call creates its own SimpleDateFormat, so no formatter
 * state is shared between threads.
 */
package com.dravanex.applib.utils;

import android.text.TextUtils;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {
    /**
     * These pattern fields are public and non-final, so any code can reassign them. FORMAT_SHORT
     * is read by the day comparisons and getCurrentMonthDay below.
     */
    public static String FORMAT_LONG = "yyyy-MM-dd HH:mm:ss";
    public static String FORMAT_SHORT = "yyyy-MM-dd";
    public static String FORMAT_SHORT_DATE_CN = "MM月dd日";
    public static String FORMAT_SHORT1 = "yyyy/MM/dd";
    public static String FORMAT_SHORT2 = "MM月dd日  HH:mm";
    public static String FORMAT_MIDDLE1 = "yyyy/MM/dd HH:mm";

    /**
     * 方法名：format
     * <p>功能描述：时间转为指定格式的String
     * <p>参数：@param calendar
     * <p>参数：@param pattern
     * <p>参数：@return
     * <p>返回类型：String
     */
    public static String format(Calendar calendar, String pattern) {
        // A null calendar means now. A null or empty pattern falls back to a Chinese full
        // date-time pattern.
        Calendar aCalendar = (calendar == null ? Calendar.getInstance() : calendar);
        if (pattern == null || pattern.equals("")) {
            pattern = "yyyy年MM月dd日 HH:mm:ss";
        }
        // An invalid pattern throws IllegalArgumentException, which is not caught here.
        SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
        return dateFormat.format(aCalendar.getTime());
    }

    /**
     * 方法名：timestamp2Calendar
     * <p>功能描述：
     * <p>参数：@param timestamp
     * <p>参数：@return
     * <p>类型：Calendar
     */
    public static Calendar timestamp2Calendar(Timestamp timestamp) {
        Calendar aCalendar = Calendar.getInstance();
        aCalendar.setTime(timestamp);
        return aCalendar;
    }

    /**
     * 返回毫秒
     *
     * @param pattern 日期格式，例如：MM/ dd/yyyy HH:mm:ss
     * @param date    日期的字符串
     * @return long
     */
    public static long getDateBySdf(String pattern, String date) {
        long milliseconds = 0;
        // Empty input returns 0, the same value as a parse failure, so callers cannot tell either
        // case from the epoch.
        if (TextUtils.isEmpty(pattern) || TextUtils.isEmpty(date)) {
            return milliseconds;
        }
        pattern = pattern.trim();
        date = date.trim();

        SimpleDateFormat sdf = null;
        try {
            // Parsing is lenient and ignores trailing text. For example, month 13 rolls into
            // January of the next year. An invalid pattern throws IllegalArgumentException, which
            // is not caught.
            sdf = new SimpleDateFormat(pattern);
            milliseconds = date2Timestamp(sdf.parse(date)).getTime();
        }
        // 毫秒
        catch (ParseException e) {
            LogUtils.e("", e);
        }
        return milliseconds;
    }

    /**
     * 方法名：date2Timestamp
     * <p>功能描述：
     * <p>参数：@param date
     * <p>参数：@return
     * <p>类型：Timestamp
     */
    public static Timestamp date2Timestamp(Date date) {
        // A null date throws NullPointerException. The millisecond value is kept unchanged.
        return new Timestamp(date.getTime());
    }

    /**
     * 方法名：parse
     * <p>功能描述：字符串解析为时间对象
     * <p>参数：@param sourceDate
     * <p>参数：@param pattern
     * <p>参数：@return
     * <p>类型：Date
     */
    public static Date parse(String sourceDate, String pattern) {
        // Returns null on a parse failure; parseToTimeStamp then returns null too.
        Date date = null;
        // Only ParseException is caught. A null or invalid pattern throws from the constructor.
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        try {
            date = sdf.parse(sourceDate);
        } catch (ParseException e) {
            LogUtils.e("", e);
        }
        return date;
    }

    /**
     * 方法名：parseToTimeStamp
     * <p>功能描述：
     * <p>参数：@param sourceDate
     * <p>参数：@param pattern
     * <p>参数：@return
     * <p>类型：Timestamp
     */
    public static Timestamp parseToTimeStamp(String sourceDate, String pattern) {
        Date date = parse(sourceDate, pattern);
        return date == null ? null : date2Timestamp(date);
    }

    /**
     * 方法名：format
     * <p>功能描述：df方式
     * <p>参数：@param sourceDate
     * <p>参数：@return
     * <p>类型：String
     */
    public static String format(Date sourceDate, String formatStr) {
        if (sourceDate != null) {
            // formatStr is used as given; a null sourceDate yields an empty string.
            SimpleDateFormat df = new SimpleDateFormat(formatStr);
            return df.format(sourceDate);
        } else {
            return "";
        }
    }

    /**
     * 转化成xxxx/xx/xx xx:xx
     *
     * @param sourceDate
     * @return
     */
    public static String format(String sourceDate) {
        SimpleDateFormat dformat = new SimpleDateFormat("yyyy/MM/dd HH:mm");
        try {
            // An unparsable sourceDate does not throw here. getDateBySdf returns 0, so the result
            // is the epoch instant shown as yyyy/MM/dd HH:mm in local time.
            long milliseconds = getDateBySdf("yyyy-MM-dd HH:mm:ss", sourceDate);
            return dformat.format(new Date(milliseconds));
        } catch (Exception e) {
            LogUtils.e("", e);
            return dformat.format(new Date());
        }
    }

    public static String format(String sourceDate, String dformat) {
        // dformat is the output pattern only. The input must still be in yyyy-MM-dd HH:mm:ss form.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(dformat);
        try {
            long milliseconds = getDateBySdf("yyyy-MM-dd HH:mm:ss", sourceDate);
            return simpleDateFormat.format(new Date(milliseconds));
        } catch (Exception e) {
            LogUtils.e("", e);
            return simpleDateFormat.format(new Date());
        }
    }

    public static String formatViolationTime(String sourceDate) {
        SimpleDateFormat dformat = new SimpleDateFormat("yyyy-MM-dd");
        try {
            long milliseconds = getDateBySdf("yyyy-MM-dd HH:mm:ss", sourceDate);
            return dformat.format(new Date(milliseconds));
        } catch (Exception e) {
            LogUtils.e("", e);
            return dformat.format(new Date());
        }
    }

    public static long formatCouponTime(String sourceDate) {
        try {
            // Returns epoch milliseconds, or 0 for empty or unparsable input.
            return getDateBySdf("yyyy-MM-dd HH:mm:ss", sourceDate);
        } catch (Exception e) {
            LogUtils.e("", e);
        }
        return 0;
    }

    /**
     * 方法名：getIntervalDays
     * <p>功能描述：比较两个date相差天数
     * <p>参数：@param sd
     * <p>参数：@param ed
     * <p>参数：@return
     * <p>类型：int
     */
    public static int getIntervalDays(Date sd, Date ed) {
        if (sd == null || ed == null) {
            return -1;
        }
        // sd minus ed, with integer division truncating toward zero. For example, 36 hours later
        // gives 1 and 36 hours earlier gives -1. A null argument also returns -1, which looks the
        // same as a result of one day earlier.
        return (int) ((sd.getTime() - ed.getTime()) / (3600 * 24 * 1000));
    }

    /***
     * 获取当期时间 格式为:yyyy-MM-dd HH:mm:ss
     */
    public static String getCurTime() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(new Date());
    }

    /**
     * Returns oneDate shifted by addIntervalDays.
     */
    public static Date getDate(Date oneDate, int addIntervalDays) {
        Calendar ca = Calendar.getInstance();
        ca.setTime(oneDate);
        // Negative values move back, and Calendar rolls across month and year boundaries. For
        // example, adding 1 to the last day of a year gives the first day of the next.
        ca.add(Calendar.DAY_OF_YEAR, addIntervalDays);
        return ca.getTime();
    }

    /**
     * 得到当前日期是星期几
     *
     * @param sDate 日期
     * @return 星期几
     */
    public static String getWeekOfDate(Date sDate) {
        String[] weekDays = { "周日", "周一", "周二", "周三", "周四", "周五", "周六" };
        Calendar cal = Calendar.getInstance();
        cal.setTime(sDate);
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday). Subtracting 1 indexes the array, which
        // starts at Sunday.
        int w = cal.get(Calendar.DAY_OF_WEEK) - 1;
        if (w < 0)
            w = 0;
        return weekDays[w];
    }

    /**
     * 得到当前日期是星期几
     *
     * @param sDate 日期
     * @return 星期几
     */
    public static String getWeekOfDate2(Date sDate) {
        String[] weekDays = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };
        Calendar cal = Calendar.getInstance();
        cal.setTime(sDate);
        int w = cal.get(Calendar.DAY_OF_WEEK) - 1;
        if (w < 0)
            w = 0;
        return weekDays[w];
    }

    public static String getCurrentMonthDay(Date sDate) {
        int day = 0;
        String dx = format(sDate, FORMAT_SHORT);
        // With FORMAT_SHORT as yyyy-MM-dd, characters 8 to 9 hold the day, and cast drops any
        // leading zero: "05" becomes 5, returned as "5". A null sDate gives an empty string, and
        // substring then throws.
        String ddx = dx.substring(8, 10);
        day = CastUtil.cast(ddx, 0);
        return day + "";
    }

    /**
     * 获取当前小时数
     *
     * @return HH 小时
     */
    public static int getCurrentHour() {
        SimpleDateFormat formatter = new SimpleDateFormat("HH");
        String ctime = formatter.format(new Date());
        // The "HH" pattern yields an hour from 0 to 23.
        return Integer.parseInt(ctime);
    }

    public static long getCurrentTimeMills() {
        Calendar cal = Calendar.getInstance();
        return cal.getTimeInMillis();
    }

    /**
     * 方法名：getCurrentWeekDayByString
     * <p>功能描述：获得当前日期是周几
     * <p>类型：String
     */
    public static String getCurrentWeekDayByString() {
        // Formatting and then parsing drops the time of day, leaving local midnight of the same
        // date, so the weekday is unchanged.
        String currentDay = format(getDate(new Date(), 0), FORMAT_SHORT);
        Date currentDate = parse(currentDay, FORMAT_SHORT);
        return getWeekOfDate2(currentDate);
    }

    /**
     * 方法名：getCurrentMonthAndDay
     * <p>功能描述：获得当天日期 MM/DD
     * <p>类型：String
     */
    public static String getCurrentMonthAndDay() {
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd");
        return sdf.format(new Date());
    }

    /**
     * 将时间转换为"今天"、"昨天"或完整日期的显示形式
     */
    public static String formatDate4ZhDisp(String sourcetime) {
        Calendar ca = Calendar.getInstance();
        String today = format(ca, FORMAT_SHORT);
        // Calendar is lenient, so on the 1st of a month, DATE 0 rolls back to the last day of the
        // previous month.
        ca.set(Calendar.DATE, ca.get(Calendar.DATE) - 1);
        String yesterday = format(ca, FORMAT_SHORT);
        // sourcetime must be yyyy-MM-dd HH:mm:ss. Otherwise each format call sees 0 and compares
        // the epoch date.
        String fullTime = format(sourcetime, "yyyy-MM-dd HH:mm");
        String yyyymmdd = format(sourcetime, FORMAT_SHORT);

        if (today.equals(yyyymmdd)) {
            return "今天 " + format(sourcetime, "HH:mm");

        } else if (yesterday.equals(yyyymmdd)) {
            return "昨天 " + format(sourcetime, "HH:mm");

        } else {
            return fullTime;
        }
    }

    /**
     * 判断时间戳与当前时间是否不在同一天(按年-月-日比较)
     *
     * @param time1 时间戳
     * @return
     */
    public static boolean isTimeOverOneDay(long time1) {
        // Compares year, month and day, so the same date in a different year is another day.
        Date date0 = new Date(time1);
        Date date1 = new Date(System.currentTimeMillis());
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

        // Both dates are formatted in the default time zone, so "same day" means the same local
        // calendar date.
        if (!dateFormat.format(date0).equals(dateFormat.format(date1))) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 判断时间戳是否为当天
     *
     * @param time 时间戳
     * @return
     */
    public static boolean isCurrentDay(long time) {
        Date date0 = new Date(time);
        Date date1 = new Date(System.currentTimeMillis());
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

        if (dateFormat.format(date0).equals(dateFormat.format(date1))) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 方法名：timeTranYesterdayOrToday
     * <p>功能描述：
     * <p>参数：@param checkTime
     * <p>参数：@param retStr
     * <p>参数：@return
     * <p>类型：String
     */
    public static String timeTranYesterdayOrToday(String checkTime, String retStr) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

        Date aDate = null;
        Date dateTime = null;
        if (TextUtils.isEmpty(checkTime)) {
            return retStr;
        }
        try {
            // parse reads only the leading yyyy-MM-dd, so a full "yyyy-MM-dd HH:mm:ss" string also
            // matches on its date part.
            aDate = sdf.parse(checkTime);
            // 获取当前时间
            dateTime = new Date(System.currentTimeMillis());
            // 格式化时间
            String currentTime = sdf.format(dateTime);
            // 昨天时间
            String str = sdf.format(new Date(dateTime.getTime() - 24 * 60 * 60 * 1000));
            // 被提供的时间
            String otherTime = sdf.format(aDate);

            if (otherTime.equals(currentTime)) {
                return "今天";
            } else if (otherTime.equals(str)) {
                return "昨天";
            } else {
                return retStr;
            }

        } catch (ParseException e) {
            LogUtils.e("", e);
        }
        return retStr;
    }

    /**
     * 获取某个时间跨度的毫秒数
     *
     * @param day
     * @return
     */
    public static long getDayDistance(int day) {
        // The leading 1000L forces long arithmetic. In int, 25 days would be 2,160,000,000 and
        // overflow past 2,147,483,647.
        return 1000L * 60 * 60 * 24 * day;
    }
}
