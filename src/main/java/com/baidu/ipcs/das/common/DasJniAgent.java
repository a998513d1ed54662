/*
 * Loads the native library once at class initialization and exposes one native call; getInstance
 * returns null when loading failed.
 */
package com.baidu.ipcs.das.common;

public class DasJniAgent {
    private static DasJniAgent mInstance;
    static {
        try {
            System.loadLibrary("das");
            mInstance = new DasJniAgent();
        } catch (UnsatisfiedLinkError e) {
            mInstance = null;
        }
    }

    public static DasJniAgent getInstance() {
        return mInstance;
    }

    public native String dasPubKey();


}
