/*
 * Wraps native processing of audio files. Constructing an instance calls finger_create;
 * finger_process or finger_process2 then take file paths, comparType and strict, and return an
 * int.
 */
package com.zaltatro.finger;

public class AudioConvert {
    static {
        System.loadLibrary("liveplayer");
        // Called after loadLibrary, because the native method must be linked before it can run.
        static_finger_init();
    }

    private long mNativeContext;

    public AudioConvert() {
        finger_create();
    }

    public native static void static_finger_init();


    public native void finger_create();

    public native void finger_destroy();

    public native int finger_process(String srcFileName, String dstFileName, int comparType, int strict);

    public native int finger_process2(String srcFileName, String hostDataPath, String dstFileName, int comparType, int strict);

}
