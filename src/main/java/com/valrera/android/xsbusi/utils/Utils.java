/*
 * Parses a trimmed integer string, giving 0 for null or malformed input.
 */
package com.valrera.android.xsbusi.utils;

public class Utils {

    public static int getIntValue(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return 0;
        }
    }
}
