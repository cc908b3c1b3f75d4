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
        // The buffer is sized as length times the native char size, and setString writes the
        // string plus a terminating zero, so the allocation has to cover both.
        Pointer pointer = new Memory(s.length() * Native.getNativeSize(char.class));
        pointer.setString(0, s);
        return pointer;
    }
}
