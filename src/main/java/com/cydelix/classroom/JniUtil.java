/*
 * Forwards a JSON string to the native push handler, printing any Exception instead of passing it
 * to the caller.
 */
package com.cydelix.classroom;

public class JniUtil {

    private static native void callNativeProcessPush(String strJson);

    public static void sendMessage2c(String strJson){
        try{
            callNativeProcessPush(strJson);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
