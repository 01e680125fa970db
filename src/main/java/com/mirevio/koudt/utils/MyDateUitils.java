/*
 * Turns a Unix time in seconds into a relative Chinese label such as N秒前 (seconds ago) or 昨天
 * (yesterday), choosing the unit from the size of the gap to now. The converters chain from
 * toMinutes up to toYears, each flooring the result of the one below, so a month counts as 30 days
 * and a year as 360.
 */
package com.mirevio.koudt.utils;

public class MyDateUitils {
    /**
     * Thresholds are in seconds to match the seconds-based clock in format.
     */
    private static final long ONE_MINUTE = 60;

    private static final long ONE_HOUR = 3600;

    private static final long ONE_DAY = 86400;

    private static final long ONE_WEEK = 604800;

    private static final String ONE_SECOND_AGO = "秒前";
    private static final String ONE_MINUTE_AGO = "分钟前";

    private static final String ONE_HOUR_AGO = "小时前";
    private static final String ONE_DAY_AGO = "天前";

    private static final String ONE_MONTH_AGO = "个月前";
    private static final String ONE_YEAR_AGO = "年前";

    /**
     * A null argument throws on unboxing; a future time is measured like a past one because the
     * gap is taken as an absolute value.
     */
    public static String format(Long starttime) {
        long time = 0;
        long nowtime = System.currentTimeMillis() / 1000;
        time = nowtime - starttime;
        if (time < 0) {
            time = starttime - nowtime;
        }
        Logger.e("1111", nowtime + "===");
        System.out.println(starttime + "+++++++++" + time + "====" + nowtime);

        String retime = null;
        // Each branch turns a zero count into 1, e.g. 50 minutes (3000 s) reaches the hour branch,
        // floors to 0 hours and prints 1小时前.
        if (time < ONE_MINUTE) {
            retime = time <= 0 ? 1 + ONE_SECOND_AGO : time + ONE_SECOND_AGO;
            System.out.println("1111");
            return retime;
        } else if (time < 45 * ONE_MINUTE) {
            time = toMinutes(time);
            retime = time <= 0 ? 1 + ONE_MINUTE_AGO : time + ONE_MINUTE_AGO;
            System.out.println("22222");
            return retime;
        } else if (time < ONE_DAY) {
            time = toHours(time);
            retime = time <= 0 ? 1 + ONE_HOUR_AGO : time + ONE_HOUR_AGO;
            System.out.println("33333");
            return retime;
        } else if (time < 2 * ONE_DAY) {
            System.out.println("444444");
            return "昨天";
        } else if (time < 30 * ONE_DAY) {
            time = toDays(time);
            retime = time <= 0 ? 1 + ONE_DAY_AGO : time + ONE_DAY_AGO;
            return retime;
        } else if (time < 12 * 4 * ONE_WEEK) {
            time = toMonths(time);
            retime = time <= 0 ? 1 + ONE_MONTH_AGO : time + ONE_MONTH_AGO;
            return retime;
        } else {
            time = toYears(time);
            retime = time <= 0 ? 1 + ONE_YEAR_AGO : time + ONE_YEAR_AGO;
            return retime;
        }
    }

    private static long toYears(long date) {
        return toMonths(date) / 12;
    }

    private static long toMonths(long date) {
        return toDays(date) / 30;
    }

    private static long toDays(long date) {
        return toHours(date) / 24;
    }

    private static long toHours(long date) {
        return toMinutes(date) / 60;
    }

    private static long toMinutes(long date) {
        return date / 60;
    }

}
