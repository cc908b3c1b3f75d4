package com.huawei.welook.pc.recorder;

import com.huawei.welook.pc.recorder.structure.RecorderCallbacks;
import com.huawei.welook.pc.recorder.structure.RecorderSetting;
import com.huawei.welook.pc.recorder.structure.WeLookStartModeMsg;
import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.WString;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

/**
 * JNA binding to the native library "recorder"; the method names must match the exported symbols
 * exactly.
 */
public interface Recorder extends Library {
    /**
     * The library loads when the interface is first used; if it cannot be found, class
     * initialization fails.
     */
    Recorder INSTANCE = Native.load("recorder", Recorder.class);

    /**
     * 初始化录制器
     *
     * @param setting
     * @param callbacks
     * @return 0:成功; 非0: 失败
     */
    int RecorderInit(RecorderSetting setting, RecorderCallbacks callbacks);

    /**
     * Returns the native result code unchanged; MediaRecorder.init(setting) passes it straight to
     * the caller.
     */
    int RecorderInit2(RecorderSetting setting);

    /**
     * 反初始化录制器
     */
    void RecorderRelease();

    /**
     * 开始录制
     *
     * @return 0:成功; 非0: 失败
     */
    int RecorderStart();

    /**
     * 停止录屏
     */
    void RecorderStop();

    /**
     * 暂停录屏
     *
     * @return 0:成功; 非0: 失败
     */
    int RecorderPause();

    /**
     * 继续录屏
     *
     * @return 0:成功; 非0: 失败
     */
    int RecorderResume();

    /**
     * 获取系统音频采集设备列表（底层分配空间）.
     *
     * @param devices
     * @return 设备数量
     */
    int RecorderGetSpeakers(PointerByReference devices);

    /**
     * 获取麦克风列表.
     *
     * @param devices
     * @return 设备数量
     */
    int RecorderGetMics(PointerByReference devices);

    /**
     * 获取摄像头列表.
     *
     * @param devices
     * @return 设备数量
     */
    int RecorderGetCameras(PointerByReference devices);

    /**
     * 释放设备空间.
     *
     * @param ptr
     */
    void RecorderFreeDeviceArray(Pointer ptr);

    /**
     * 设置日志路径.
     *
     * @param path
     */
    void RecorderSetLogpath(String path);

    /**
     * 获取视频录屏帧数据.
     *
     * @param ptr
     * @param len
     * @return 0: 成功; 非0: 失败
     */
    int RecorderAcquireVideoFrame(PointerByReference ptr, IntByReference len);

    /**
     * 获取缩放到指定宽高的摄像头帧数据.
     *
     * @param ptr: Image data
     * @param len: size of ptr
     * @return 0: success; non-zero: failed
     */
    int CameraAcquireScaledFrame(PointerByReference ptr, IntByReference len, int width, int height);

    /**
     * 获取摄像头像素.
     *
     * @param ptr    像素数据
     * @return 0: 成功; 非0: 失败
     */
    int CameraAcquirePixels(PointerByReference ptr, int width, int height);


    /**
     * 获取摄像头帧数据.
     *
     * @param ptr
     * @param len
     * @return 0: 成功; 非0: 失败
     */
    int CameraAcquireFrame(PointerByReference ptr, IntByReference len);

    /**
     * 初始化摄像头.
     *
     * @param setting
     * @return 0: 成功; 非0: 失败
     */
    int CameraInit(RecorderSetting setting);

    /**
     * 启动摄像头设备.
     *
     * @return
     */
    int CameraStart();

    /**
     * 停止摄像头.
     *
     * @return
     */
    int CameraStop();

    /**
     * 设置背景.
     *
     * @param background: 透明图采用RGBA 四通道图像，不透明图采用RGB 三通道图像
     * @param transparent:   图像是否透明，TRANSPARENT 透明, OPAQUE不透明
     * @return
     */
    int CameraSetBackground(byte[] background, int transparent);

    /**
     * 获取摄像头属性.
     *
     * @param name
     * @param ref
     * @param numRef
     * @return
     */
    int RecorderGetCameraOptions(String name, PointerByReference ref, IntByReference numRef);

    /**
     * 检测扬声器.
     *
     * @return
     */
    int InspectSpeakerCapturer();

    /**
     * 检测麦克风.
     *
     * @return
     */
    int InspectMicrophoneCapturer();

    /**
     * 检测屏幕录制.
     *
     * @return
     */
    int InspectScreenCapturer();

    /**
     * 检测摄像头录制.
     *
     * @return
     */
    int InspectCameraCapturer();

    /**
     * get the frame count that the camera acquires.
     *
     * @return frame count
     */
    long CameraAcquireFrameCount();

    /**
     * 释放底层接口申请的buf.
     *
     * @param ptr
     */
    void CleanupCharArray(Pointer ptr);

    /**
     * 获取任务栏信息.
     *
     * @param widthRef  宽度
     * @param heightRef 高度
     * @param posRef    任务栏是否置底
     */
    void GetTaskbarInfo(IntByReference widthRef, IntByReference heightRef, IntByReference posRef);

    /**
     * Returns the native string as a Java String.
     */
    String GetHuaweiSharePath();

    /**
     * The message fields are set by DataReporter from its numeric string codes.
     */
    int ReportDataOnRecoderMode(WeLookStartModeMsg msg);

    /**
     * Called from DataReporter, which only logs the returned code.
     */
    int ReportDataOnFilePathChecking(String filePath);

    /**
     * Takes a WString, so the name reaches native code as a wide-character string.
     */
    void SetFriendlyAppName(WString appName);
}
