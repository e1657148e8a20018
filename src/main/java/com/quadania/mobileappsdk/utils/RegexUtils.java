/*
 * Splits a string by a regular expression, treating null or empty input as nothing to split.
 */
package com.quadania.mobileappsdk.utils;

public class RegexUtils {

    /** The input split by the regex; null or empty input gives an empty array. */
    public static String[] getSplits(String input, String regex) {
        if (input == null || input.isEmpty()) {
            return new String[0];
        }
        // String.split drops trailing empty strings, so splitting "a,," by "," gives one element.
        return input.split(regex);
    }
}
