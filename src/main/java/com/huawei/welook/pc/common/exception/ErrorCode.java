/*
 * Contract pairing a machine-readable error code with its human-readable message text.
 */
package com.huawei.welook.pc.common.exception;

public interface ErrorCode {
    /**
     * 错误码码
     *
     * @return
     */
    String getCode();

    /**
     * 错误码描述
     *
     * @return
     */
    String getMessage();
}
