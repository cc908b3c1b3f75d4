/*
 * Maps a native device record holding a 260-byte id buffer, a 260-byte name buffer and a one-byte
 * default flag, which JNA inlines into the structure in the order getFieldOrder gives. A pointer
 * from native code is wrapped with the Pointer constructor, and toArray views consecutive records
 * in that same memory as an array.
 */
package com.huawei.welook.pc.recorder.structure;

import com.huawei.welook.pc.recorder.utils.JNASupport;
import com.sun.jna.Pointer;
import com.sun.jna.Structure;

import java.util.List;

/**
 * 录制器视频设备
 *
 */
public class RecorderDevice extends Structure {
    private static final List<String> FIELD_ORDER = JNASupport.structureFieldOrder(RecorderDevice.class);

    private static final int LENGTH = 260;

    public RecorderDevice() {
    }

    public RecorderDevice(Pointer p) {
        super(p);
        // Copies the native bytes at p into the Java fields; without it they keep their
        // zero-filled defaults.
        read();
    }

    /**
     * 设备ID
     */
    public byte[] id = new byte[LENGTH];

    /**
     * 设备名称
     */
    public byte[] name = new byte[LENGTH];

    /**
     * 是否默认设备
     */
    public byte isDefault;

    @SuppressWarnings("AlibabaMethodTooLong")
    @Override
    public RecorderDevice[] toArray(int i) {
        return (RecorderDevice[]) super.toArray(i);
    }

    @Override
    protected List<String> getFieldOrder() {
        return FIELD_ORDER;
    }

    /**
     * 结构体引用
     *
     */
    public static class ByReference extends RecorderDevice implements Structure.ByReference {

    }

    /**
     * 结构体值
     *
     */
    public static class ByValue extends RecorderDevice implements Structure.ByValue {

    }
}
