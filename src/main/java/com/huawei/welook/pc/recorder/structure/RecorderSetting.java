/*
 * Maps the recording configuration handed to the native recorder: capture rectangle, quality,
 * bitrate, frame rate and encoder id, an output path, a mode flag, four device records, a mode
 * string and a pointer to background data. JNA inlines each RecorderDevice field by value, passes
 * output as a char pointer in the default encoding and model as a wide-character pointer. For a
 * 640×480 capture at 30 frames per second, the bitrate rule gives 640*480*30*0.05 = 460800, inside
 * the 1000–1024000 range.
 */
package com.huawei.welook.pc.recorder.structure;

import com.huawei.welook.pc.recorder.utils.JNASupport;
import com.sun.jna.Pointer;
import com.sun.jna.Structure;
import com.sun.jna.WString;

import java.util.List;

/**
 * 录制配置
 *
 */
// CHECKSTYLE:OFF
public class RecorderSetting extends Structure {

// CHECKSTYLE:ON

    private static final List<String> FIELD_ORDER = JNASupport.structureFieldOrder(RecorderSetting.class);

    /**
     * 屏幕录制区域起始位置
     */
    // 屏幕左坐标
    public int vLeft;

    // 屏幕上坐标
    public int vTop;

    // #注意，宽度与高度不能小于64
    // 屏幕录制分辨率宽度（单位：像素）
    public int vWidth;

    // 屏幕录制分辨率高度（单位：像素）
    public int vHeight;

    // 录制视频清晰度值，0=720P、1=1080P、2=2K、3=4K 4 = 8K
    public int vQb;

    // （1000-1024000）
    // 码率设置（范围：1000-1024000码率设置需要按照(宽*高*帧率)*0.05的计算方式结合当前录制的屏幕大小和帧率进行设置）
    public int vBitRate;

    // 帧率（1-100）
    public int vFrameRate;

    // 录屏视频编码器类型id
    public int vEncId;

    // 文件输出路径
    public String output;

    // 不为0时视频录制背景生效
    public int recorderModel;

    // 录屏设备
    public RecorderDevice vDevice;

    // 录屏MIC
    public RecorderDevice aMic;

    // 录屏声音
    public RecorderDevice aSpeaker;

    // 摄像头
    public RecorderDevice camera;

    // 模式
    public WString model;

    // 大小和建模背景rgba
    public Pointer background;

    @Override
    protected List<String> getFieldOrder() {
        return FIELD_ORDER;
    }

    /**
     * 结构体引用
     *
     */
    public static class ByReference extends RecorderSetting implements Structure.ByReference {

    }

    /**
     * 结构体值
     *
     */
    public static class ByValue extends RecorderSetting implements Structure.ByValue {

    }
}
