package com.huawei.welook.pc.recorder.utils;

import com.sun.jna.Memory;
import com.sun.jna.Native;
import com.sun.jna.Pointer;

/**
 * jna resources mgr
 *
 */
public class JNAUtils {

    /**
     * java string转换成c指针
     *
     * @param s 字符串数据
     * @return 指针
     */
    public static Pointer toCharPointer(String s) {
        // The buffer is sized as the encoded bytes plus the terminating zero that setString writes,
        // in the same default encoding.
        Pointer pointer = new Memory(Native.toByteArray(s).length);
        pointer.setString(0, s);
        return pointer;
    }
}
