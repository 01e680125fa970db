/*
 * Saves a LoginBean's profile fields as seven named cookies through CookieTask, and on logout
 * clears them along with the app's ACache.
 */
package com.mirevio.koudt.utils;

import android.content.Context;

import com.mirevio.koudt.bean.LoginBean;
import com.mirevio.koudt.cache.ACache;
import com.mirevio.koudt.task.CookieTask;

public class UserInfoCache {
    /**
     * Each getter value is stored as it is, so a null field becomes a null-valued cookie, the same
     * state deleteCookie leaves.
     */
    public static void addCookie(LoginBean loginBean, Context context) {
        CookieTask.addCookie("id", loginBean.getId(), context);
        CookieTask.addCookie("name", loginBean.getName(), context);
        CookieTask.addCookie("sex", loginBean.getSex(), context);
        CookieTask.addCookie("area", loginBean.getArea(), context);
        CookieTask.addCookie("birthday", loginBean.getBirthday(), context);
        CookieTask.addCookie("sign", loginBean.getSign(), context);
        CookieTask.addCookie("head", loginBean.getHead(), context);
    }

    public static void clearUserInfo(Context context) {
        CookieTask.deleteCookie("id", context);
        CookieTask.deleteCookie("name", context);
        CookieTask.deleteCookie("sex", context);
        CookieTask.deleteCookie("area", context);
        CookieTask.deleteCookie("birthday", context);
        CookieTask.deleteCookie("sign", context);
        CookieTask.deleteCookie("head", context);
        // Wipes the whole cache for this context, not only the user entries.
        ACache cache = ACache.get(context);
        cache.clear();
    }

}
