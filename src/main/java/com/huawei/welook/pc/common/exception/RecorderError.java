/*
 * Enumerates recorder, camera and device error codes, each carrying a message template, with the
 * constant's own name serving as the code string.
 */
package com.huawei.welook.pc.common.exception;

public enum RecorderError implements ErrorCode {
    /**
     * common.
     */
    RECORDER_0000("An unknown error has occurred"),
    RECORDER_0001("Init recorder has returned exception"),
    RECORDER_0002("Start recorder has returned exception"),
    RECORDER_0003("Stop recorder has returned exception"),
    RECORDER_0004("Pause recorder has returned exception"),
    RECORDER_0005("Resume recorder has returned exception"),

    /**
     * Camera.
     */
    RECORDER_0006("Init camera has returned exception"),
    RECORDER_007("Start camera has returned exception"),
    RECORDER_008("Stop camera has returned exception"),
    RECORDER_009("Set background failed"),
    RECORDER_0010("Acquire camera data failed"),

    /**
     * Others.
     */
    RECORDER_0011("The space of current disk %s is insufficient."),
    RECORDER_0012("Invalid arguments %s."),
    RECORDER_0013("Camera exception."),
    RECORDER_0014("Microphone exception."),
    RECORDER_0015("Speaker exception."),

    RECORDER_0016("Recorder init exception"),
    RECORDER_0017("Recorder not start"),
    RECORDER_0018("Camera is unavailable"),
    RECORDER_0019("Illegal memory size."),

    RECORDER_0020("properties is null or empty."),

    RECORDER_0021("init camera filed."),

    RECORDER_0022("Abnormality caused by audio equipment."),

    RECORDER_0023("get microphones exception.");
    private final String message;

    /**
     * Each constant stores its fixed message text, and nothing changes it after construction.
     */
    RecorderError(String message) {
        this.message = message;
    }

    @Override
    public String getCode() {
        // Returns the constant's identifier, so renaming a constant changes the code text callers
        // see; for example, RECORDER_0013 yields "RECORDER_0013".
        return name();
    }

    @Override
    public String getMessage() {
        return message;
    }
}
