/*
 * Joins list items with commas through TextUtils.join.
 */
package com.mirevio.koudt.utils;

import android.text.TextUtils;

import java.util.List;

public class StringUtils {
    /** 用逗号连接 **/
    public static String listToString(List<String> list) {
        // ["a","b"] becomes "a,b" and an empty list gives "".
        return TextUtils.join(",", list);
    }
}
