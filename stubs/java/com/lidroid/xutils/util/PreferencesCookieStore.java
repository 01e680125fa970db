// Stand-in for xUtils (com.lidroid.xutils): cookies kept in SharedPreferences (value and expiry per name).
package com.lidroid.xutils.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Date;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;

/**
 * Only each cookie's value and expiry are stored under its name, so domain and path are lost, and
 * the class does not implement CookieStore as the xUtils one does.
 */
public class PreferencesCookieStore {
    private static final String PREFS = "CookiePrefsFile";
    private static final String VALUE = "value:";
    private static final String EXPIRY = "expiry:";

    private final SharedPreferences prefs;

    public PreferencesCookieStore(Context context) {
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public void addCookie(Cookie cookie) {
        Date expiry = cookie.getExpiryDate();
        prefs.edit()
                .putString(VALUE + cookie.getName(), cookie.getValue())
                .putLong(EXPIRY + cookie.getName(), expiry == null ? -1L : expiry.getTime())
                .commit();
    }

    public Cookie getCookie(String name) {
        long expiry = prefs.getLong(EXPIRY + name, 0L);
        if (!prefs.contains(EXPIRY + name) || (expiry >= 0 && expiry <= System.currentTimeMillis())) {
            return null;
        }
        BasicClientCookie cookie = new BasicClientCookie(name, prefs.getString(VALUE + name, null));
        if (expiry >= 0) {
            cookie.setExpiryDate(new Date(expiry));
        }
        return cookie;
    }
}
