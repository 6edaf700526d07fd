// Stand-in for the MTA analytics SDK's settings (MTA reports to Tencent's servers): it prints them.
package com.tencent.stat;

public class StatConfig {

    public static void setDebugEnable(boolean enable) {
        System.out.println("MTA setDebugEnable " + enable);
    }

    public static void setAutoExceptionCaught(boolean enable) {
        System.out.println("MTA setAutoExceptionCaught " + enable);
    }

    public static void setEnableStatService(boolean enable) {
        System.out.println("MTA setEnableStatService " + enable);
    }
}
