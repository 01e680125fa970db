/*
 * Two static helpers: a mobile-number format check and today's date as text.
 */
package com.mirevio.koudt.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CommonUtils {
    /** 大陆手机号：1开头的11位数字 **/
    public static boolean checkMobileNumber(String mobile) {
        // matches() needs the whole string to fit, so "13812345678" passes while a "+86" prefix or
        // spaces fail; null input throws NullPointerException.
        return mobile.matches("^1\\d{10}$");
    }

    /** 当前日期 yyyy-MM-dd **/
    public static String getCurrentDate() {
        // Formats with the device's default time zone.
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }
}
