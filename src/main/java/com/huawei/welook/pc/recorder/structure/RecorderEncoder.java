/*
 * Maps a native encoder record of an int id followed by a 260-byte name buffer, laid out by JNA in
 * getFieldOrder order. A pointer from native code goes to the Pointer constructor, which reads the
 * record at once, and toArray views a run of consecutive records in that memory.
 */
package com.huawei.welook.pc.recorder.structure;

import com.huawei.welook.pc.recorder.utils.JNASupport;
import com.sun.jna.Pointer;
import com.sun.jna.Structure;

import java.util.List;

/**
 * 录制器视频编码
 *
 */
public class RecorderEncoder extends Structure {
    private static final List<String> FIELD_ORDER = JNASupport.structureFieldOrder(RecorderEncoder.class);

    private static final int LENGTH = 260;

    public RecorderEncoder() {
    }

    public RecorderEncoder(Pointer p) {
        super(p);
        read();
    }

    /**
     * 编码ID
     */
    public int id;

    /**
     * 编码名称
     */
    public byte[] name = new byte[LENGTH];

    @SuppressWarnings("AlibabaMethodTooLong")
    @Override
    public RecorderEncoder[] toArray(int i) {
        // The cast holds because JNA builds the array with this structure's runtime class as its
        // element type.
        return (RecorderEncoder[]) super.toArray(i);
    }

    @Override
    protected List<String> getFieldOrder() {
        return FIELD_ORDER;
    }

    /**
     * 结构体引用
     *
     */
    public static class ByReference extends RecorderEncoder implements Structure.ByReference {

    }

    /**
     * 结构体值
     *
     */
    public static class ByValue extends RecorderEncoder implements Structure.ByValue {

    }
}
