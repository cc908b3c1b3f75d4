/*
 * Maps a native message of five strings (entrance, mode, background, camera, audio), each passed
 * by JNA as a char pointer in the default encoding, in the order getFieldOrder returns.
 */
package com.huawei.welook.pc.recorder.structure;

import com.huawei.welook.pc.recorder.utils.JNASupport;
import com.sun.jna.Structure;

import java.util.List;

/**
 * 拉起双路流
 *
 */
public class WeLookStartModeMsg extends Structure {
    /**
     * Computed once for the class and returned on every getFieldOrder call.
     */
    private static final List<String> FIELD_ORDER = JNASupport.structureFieldOrder(WeLookStartModeMsg.class);

    public String entrance;

    public String mode;

    public String background;

    public String camera;

    public String audio;

    @Override
    protected List<String> getFieldOrder() {
        return FIELD_ORDER;
    }

    /**
     * 结构体引用
     *
     */
    public static class ByReference extends WeLookStartModeMsg implements Structure.ByReference {

    }

    /**
     * 结构体值
     *
     */
    public static class ByValue extends WeLookStartModeMsg implements Structure.ByValue {

    }
}
