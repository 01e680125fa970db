/*
 * Stores and reads string values as cookies in an xUtils PreferencesCookieStore built from the
 * given Context, so they persist between runs. Each method opens a fresh store, and every written
 * cookie expires a fixed offset after the current time.
 */
package com.mirevio.koudt.task;

import android.content.Context;

import com.lidroid.xutils.util.PreferencesCookieStore;

import java.util.Date;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;

public class CookieTask {
    /**
     * Adds 1384828928 milliseconds to the clock at call time, so each write gets an expiry counted
     * from that moment.
     */
    private static Date getDate() {
        Date nowTime = new Date();
        Date newTime = new Date(nowTime.getTime() + 1384828928L);
        return newTime;
    }

    public static void addCookie(String key, String value, Context context) {
        PreferencesCookieStore pc = new PreferencesCookieStore(context);
        BasicClientCookie bc = new BasicClientCookie(key, value);
        bc.setExpiryDate(getDate());
        pc.addCookie(bc);
    }

    public static void deleteCookie(String key, Context context) {
        PreferencesCookieStore pc = new PreferencesCookieStore(context);
        // Deletion stores a null-valued cookie under the key instead of removing it, so a lookup
        // that finds this entry yields null through getValue.
        BasicClientCookie bc = new BasicClientCookie(key, null);
        bc.setExpiryDate(getDate());
        pc.addCookie(bc);
    }

    public static String getCookie(String key, Context context) {
        PreferencesCookieStore pc = new PreferencesCookieStore(context);
        Cookie cookie = pc.getCookie(key);
        if (cookie == null) {
            return null;
        }
        return cookie.getValue();
    }

}
