/*
 * Unchecked exception whose message is the code, a colon and the message text, optionally
 * formatted with arguments and followed by extra detail. It keeps the code, the args and the
 * detail for callers to read back.
 */
package com.huawei.welook.pc.common.exception;

public class RecorderException extends RuntimeException {
    /**
     * 错误码定义
     */
    private ErrorCode code;

    private final String originalMessage;

    private Object[] args;

    public RecorderException(ErrorCode code) {
        super(code.getCode() + ":" + code.getMessage());
        this.code = code;
        this.originalMessage = null;
    }

    public RecorderException(ErrorCode code, Object[] args) {
        // Formats the template with args, so RECORDER_0012 with {"width"} gives
        // "RECORDER_0012:Invalid arguments width."; a template that needs more arguments than
        // given makes String.format throw.
        super(code.getCode() + ":" + String.format(code.getMessage(), args));
        this.code = code;
        this.originalMessage = null;
        this.args = args;
    }

    public RecorderException(ErrorCode code, String extraInfo, Object[] args) {
        super(code.getCode() + ":" + String.format(code.getMessage(), args) + " - " + extraInfo);
        this.code = code;
        this.originalMessage = extraInfo;
        this.args = args;
    }

    public ErrorCode getErrorCode() {
        return code;
    }

    /**
     * Swaps only the stored code; the message text fixed by the constructor stays unchanged.
     */
    public void setErrorCode(ErrorCode code) {
        this.code = code;
    }

    public Object[] getArgs() {
        return this.args;
    }

    public String getOriginalMessage() {
        return this.originalMessage;
    }

}
