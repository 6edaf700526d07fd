// Stand-in for the MTA analytics SDK (MTA reports to Tencent's servers): it prints each event it is
// handed, with its properties.
package com.tencent.stat;

import android.content.Context;

import java.util.Properties;

public class StatService {

    public static void startStatService(Context context, String appKey, String sdkVersion) {
        System.out.println("MTA startStatService " + appKey + " " + sdkVersion);
    }

    public static void trackCustomEvent(Context context, String eventName, String... args) {
        System.out.println("MTA trackCustomEvent " + eventName + " " + String.join(",", args));
    }

    public static void trackCustomKVEvent(Context context, String eventName, Properties props) {
        System.out.println("MTA trackCustomKVEvent " + eventName + " " + props);
    }

    public static void trackCustomBeginKVEvent(Context context, String eventName, Properties props) {
        System.out.println("MTA trackCustomBeginKVEvent " + eventName + " " + props);
    }

    public static void trackCustomEndKVEvent(Context context, String eventName, Properties props) {
        System.out.println("MTA trackCustomEndKVEvent " + eventName + " " + props);
    }

    public static void trackBeginPage(Context context, String pageName) {
        System.out.println("MTA trackBeginPage " + pageName);
    }

    public static void trackEndPage(Context context, String pageName) {
        System.out.println("MTA trackEndPage " + pageName);
    }
}
