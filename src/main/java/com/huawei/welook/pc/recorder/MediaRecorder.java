/*
 * Wraps the native recorder library for Java callers. Each method forwards to Recorder.INSTANCE
 * and turns a zero status into true, or a nonzero one into false or null. Frame data, device lists
 * and option strings are copied out of native memory. Native lists are freed through the library
 * once copied, except the microphone list, which is kept until the next getMicrophones call.
 * Camera pixels land in one reused int buffer, and in debug mode the constructor points the native
 * log at a timestamped file.
 */
package com.huawei.welook.pc.recorder;

import com.huawei.welook.pc.common.RecorderProperties;
import com.huawei.welook.pc.recorder.structure.RecorderCallbacks;
import com.huawei.welook.pc.recorder.structure.RecorderDevice;
import com.huawei.welook.pc.recorder.structure.RecorderSetting;
import com.huawei.welook.pc.recorder.structure.TaskBarInfo;
import com.sun.jna.Pointer;
import com.sun.jna.WString;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MediaRecorder {
    private static final Logger LOGGER = LoggerFactory.getLogger(MediaRecorder.class);
    private static final int TRANSPARENT = 0;
    private static final int OPAQUE = 1;

    /**
     * Guards microphones so that one getMicrophones call cannot free the list while another is
     * reading it.
     */
    private final Object micLock = new Object();
    /**
     * Holds the length of buf, so a new buffer is made only when the requested pixel count
     * changes.
     */
    private int lastArraySize;
    private int[] buf = null;

    /**
     * Holds the native microphone list last fetched; it is freed only at the start of the next
     * getMicrophones call.
     */
    private PointerByReference microphones;

    public MediaRecorder() {
        if (RecorderProperties.getInstance().isDebug()) {
            SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
            // Builds the log directory followed by \recorder_, a 14-digit yyyyMMddHHmmss stamp and
            // .log, so each debug run gets its own file.
            StringBuilder logPath = new StringBuilder(RecorderProperties.getInstance().getRecorderLogPath()).append("\\recorder_")
                    .append(df.format(new Date())).append(".log");
            setLogPath(logPath.toString());
            LOGGER.debug("set recorder log path: {}.", logPath.toString());
        }
    }

    public boolean init(RecorderSetting setting, RecorderCallbacks callbacks) {
        // Returns true only when the native call returns 0.
        return Recorder.INSTANCE.RecorderInit(setting, callbacks) == 0;
    }

    public int init(RecorderSetting setting) {
        // Unlike the other init, returns the raw native status, with 0 meaning success.
        return Recorder.INSTANCE.RecorderInit2(setting);
    }

    public boolean start() {
        return Recorder.INSTANCE.RecorderStart() == 0;
    }

    public byte[] recorderAcquireVideoFrame(IntByReference len) {
        PointerByReference ptr = new PointerByReference();
        // A nonzero status returns null without reading the pointer.
        if (Recorder.INSTANCE.RecorderAcquireVideoFrame(ptr, len) != 0) {
            LOGGER.info("recorderAcquireVideoFrame is null.");
            return null;
        }

        LOGGER.info("recorderAcquireVideoFrame success.");
        // Copies len bytes out of native memory into a new Java array.
        return ptr.getValue().getByteArray(0, len.getValue());
    }

    public byte[] cameraAcquireScaledFrame(IntByReference len, int width, int height) {

        PointerByReference ptr = new PointerByReference();
        if (Recorder.INSTANCE.CameraAcquireScaledFrame(ptr, len, width, height) != 0) {
            return null;
        }
        return ptr.getValue().getByteArray(0, len.getValue());
    }

    public int[] cameraAcquirePixels(int width, int height) {
        PointerByReference ptr = new PointerByReference();
        if (Recorder.INSTANCE.CameraAcquirePixels(ptr, width, height) != 0) {
            return null;
        }

        // Reads width*height ints, one per pixel, so 640 by 480 reads 307200.
        return jnaGetIntArray(ptr.getValue(), 0, width * height);

    }

    /**
     * Returns the shared buf rather than a fresh copy, so the next call overwrites earlier
     * results; callers that keep pixels must copy them.
     */
    private int[] jnaGetIntArray(Pointer ptr, int offset, int arraySize) {

        // Reallocates only when the size differs from the last call; a same-size request reuses
        // the array.
        if (buf == null || lastArraySize != arraySize) {
            buf = new int[arraySize];
            lastArraySize = arraySize;
        }

        ptr.read(offset, buf, 0, arraySize);
        return buf;
    }

    public byte[] cameraAcquireFrame(IntByReference len) {

        PointerByReference ptr = new PointerByReference();
        if (Recorder.INSTANCE.CameraAcquireFrame(ptr, len) != 0) {
            return null;
        }
        return ptr.getValue().getByteArray(0, len.getValue());
    }

    public void release() {
        Recorder.INSTANCE.RecorderRelease();

    }

    public void stop() {
        Recorder.INSTANCE.RecorderStop();
    }

    public boolean pause() {
        return Recorder.INSTANCE.RecorderPause() == 0;
    }

    public boolean resume() {
        return Recorder.INSTANCE.RecorderResume() == 0;
    }

    public RecorderDevice[] getMicrophones() {
        synchronized (micLock) {
            // Frees the list kept from the previous call before fetching a new one.
            if (microphones != null) {
                freeDeviceArray(microphones.getValue());
            }
            microphones = new PointerByReference();
            int num = Recorder.INSTANCE.RecorderGetMics(microphones);
            // With no devices the method returns null, but the new reference is still kept and is
            // freed on the next call.
            if (num <= 0) {
                return null;
            }
            RecorderDevice deviceRef = new RecorderDevice(microphones.getValue());

            // toArray builds num RecorderDevice structures over the native list, which stays
            // allocated in microphones.
            return (RecorderDevice[]) deviceRef.toArray(num);
        }
    }

    public synchronized RecorderDevice[] getCameras() {
        PointerByReference pDevices = new PointerByReference();
        int num = Recorder.INSTANCE.RecorderGetCameras(pDevices);
        if (num <= 0) {
            return null;
        }
        RecorderDevice deviceRef = new RecorderDevice(pDevices.getValue());
        RecorderDevice[] devices = (RecorderDevice[]) deviceRef.toArray(num);
        // The native list is freed right after conversion, unlike the microphone list.
        freeDeviceArray(pDevices.getValue());

        return devices;
    }

    public RecorderDevice[] getSpeakers() {
        PointerByReference pDevices = new PointerByReference();
        int num = Recorder.INSTANCE.RecorderGetSpeakers(pDevices);
        if (num <= 0) {
            return null;
        }
        RecorderDevice deviceRef = new RecorderDevice(pDevices.getValue());
        RecorderDevice[] devices = (RecorderDevice[]) deviceRef.toArray(num);
        freeDeviceArray(pDevices.getValue());

        return devices;
    }

    public void freeDeviceArray(Pointer ptr) {
        Recorder.INSTANCE.RecorderFreeDeviceArray(ptr);
    }

    public void setLogPath(String path) {
        Recorder.INSTANCE.RecorderSetLogpath(path);
    }


    public boolean initCamera(RecorderSetting setting) {
        return Recorder.INSTANCE.CameraInit(setting) == 0;
    }

    public boolean startCamera() {
        return Recorder.INSTANCE.CameraStart() == 0;
    }

    public boolean stopCamera() {
        return Recorder.INSTANCE.CameraStop() == 0;
    }

    public boolean setBackground(byte[] background, boolean isTransparent) {
        // Maps the flag to the native constants: true sends TRANSPARENT (0) and false sends OPAQUE
        // (1).
        if (isTransparent) {
            return Recorder.INSTANCE.CameraSetBackground(background, TRANSPARENT) == 0;
        } else {
            return Recorder.INSTANCE.CameraSetBackground(background, OPAQUE) == 0;
        }
    }

    public synchronized String[] getCameraOptions(String name) {
        PointerByReference ref = new PointerByReference();
        IntByReference numRef = new IntByReference();

        // A nonzero status returns null and skips CleanupCharArray.
        if (Recorder.INSTANCE.RecorderGetCameraOptions(name, ref, numRef) != 0) {
            return null;
        }

        int num = numRef.getValue();
        String[] options = new String[num];
        Pointer ptr = ref.getValue();
        long offset = 0;
        // The native buffer holds num NUL-terminated strings back to back, and each read moves the
        // offset past the text and its terminator; for example, "720p" at offset 0 puts the next
        // string at 5.
        for (int count = 0; count < num; count++) {
            String str = ptr.getString(offset);
            offset += str.length() + 1;
            options[count] = str;
        }
        // Frees the native buffer once every string has been copied into Java.
        Recorder.INSTANCE.CleanupCharArray(ptr);
        return options;
    }

    public boolean inspectSpeakerCapturer() {

        // Each inspect method reports true only for native status 0.
        return Recorder.INSTANCE.InspectSpeakerCapturer() == 0;
    }

    public boolean inspectMicrophoneCapturer() {

        return Recorder.INSTANCE.InspectMicrophoneCapturer() == 0;
    }

    public boolean inspectScreenCapturer() {

        return Recorder.INSTANCE.InspectScreenCapturer() == 0;
    }

    public boolean inspectCameraCapturer() {

        return Recorder.INSTANCE.InspectCameraCapturer() == 0;
    }

    public long cameraAcquireFrameCount() {
        return Recorder.INSTANCE.CameraAcquireFrameCount();
    }

    public TaskBarInfo getTaskbarInfo() {
        IntByReference widthRef = new IntByReference();
        IntByReference heightRef = new IntByReference();
        IntByReference posRef = new IntByReference();
        // The native status is ignored, and any value the call leaves unwritten reads as 0, the
        // IntByReference default.
        Recorder.INSTANCE.GetTaskbarInfo(widthRef, heightRef, posRef);
        return new TaskBarInfo(widthRef.getValue(), heightRef.getValue(), posRef.getValue());
    }

    public String getHuaweiSharePath() {
        return Recorder.INSTANCE.GetHuaweiSharePath();
    }

    public void setFriendlyAppName(String name) {
        // Wraps the name in WString so that JNA passes it as a wide-character string.
        WString newName = new WString(name);
        Recorder.INSTANCE.SetFriendlyAppName(newName);
    }
}
