/*
 * Current Unix time in whole seconds, truncated and narrowed to int.
 */
package me.sollenix.utils;

public class TimeUtils {
    public static int getSeconds() {
        return (int) (System.currentTimeMillis() / 1000);
    }
}
