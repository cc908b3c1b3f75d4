/*
 * Describes a native block of five callback slots that the recorder library calls for recording
 * duration, errors, device changes, and preview video and audio frames. JNA lays the slots out in
 * the order getFieldOrder returns. The ByReference and ByValue subclasses choose whether JNA
 * passes the block as a pointer or as an inline copy.
 */
package com.huawei.welook.pc.recorder.structure;

import com.huawei.welook.pc.recorder.utils.JNASupport;
import com.sun.jna.Callback;
import com.sun.jna.Structure;

import java.util.List;

/**
 * 录制器-回调信息
 */
public class RecorderCallbacks extends Structure {
    private static final List<String> FIELD_ORDER = JNASupport.structureFieldOrder(RecorderCallbacks.class);

    /**
     * 录制时长
     */
    public Callback funcDuration;
    /**
     * 录制错误
     */
    public Callback funcError;
    /**
     * 录制设备数据变化
     */
    public Callback funcDeviceChange;
    /**
     * 预览视频帧数据回调
     */
    public Callback funcPreviewYuv;
    /**
     * 预览音频帧数据回调
     */
    public Callback funcPreviewAudio;

    @Override
    protected List<String> getFieldOrder() {
        return FIELD_ORDER;
    }

    public static class ByReference extends RecorderCallbacks implements Structure.ByReference {

    }

    public static class ByValue extends RecorderCallbacks implements Structure.ByValue {

    }
}
