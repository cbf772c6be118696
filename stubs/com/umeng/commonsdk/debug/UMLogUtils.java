package com.umeng.commonsdk.debug;

/**
 * UMLogUtils — stand-in for the Umeng common SDK's debug log helper (analytics SDK, not shipped
 * here). It returns the path as given instead of a documentation link.
 */
public final class UMLogUtils {
    private UMLogUtils() {}

    public static String makeUrl(String path) {
        return path;
    }
}
