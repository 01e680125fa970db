// Stand-in for TimeSelector (org.feezu.liuli): its text helper.
package org.feezu.liuli.timeselector.Utils;

public class TextUtil {

    public static boolean isEmpty(String... strs) {
        for (String s : strs) {
            if (s == null || s.length() == 0) {
                return true;
            }
        }
        return false;
    }
}
