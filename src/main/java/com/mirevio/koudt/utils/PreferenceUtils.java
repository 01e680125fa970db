/*
 * Declares an empty class with no fields or methods.
 */
package com.mirevio.koudt.utils;

public class PreferenceUtils {
}
