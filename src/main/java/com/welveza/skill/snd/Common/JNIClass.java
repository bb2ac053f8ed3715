/*
 * Loads the native library hello-jni when the class is first used and forwards strings to its two
 * native functions.
 */
package com.welveza.skill.snd.Common;

public class JNIClass {
    static {
        System.loadLibrary("hello-jni");
    }

    /**
     * Passes the hash from CommanFunctions.getSHA256 to native getData, not the input itself.
     */
    public static String runJni(String str){
        String HashKey = CommanFunctions.getSHA256(str);
        return getData(HashKey);
    }
    public static String getString(String str){
        return stringFromJNI(str);
    }
    public static native String stringFromJNI(String fmt);

    public static native String getData(String hashkey);
}
