package com.huawei.welook.pc;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is used to obtain the application status.
 */
public class AppStatus {

    private static final Logger LOGGER = LoggerFactory.getLogger(AppStatus.class);

    /**
     * Created eagerly, so getInstance needs no locking.
     */
    private static AppStatus instance = new AppStatus();

    /**
     * Volatile so status written by one thread is seen by readers on the UI, event and disk
     * checker threads; reads are not synchronized.
     */
    private volatile Status curStatus = Status.closed;

    public static AppStatus getInstance() {
        return instance;
    }

    /**
     * Obtain the current status.
     *
     * @return status
     */
    public Status getCurStatus() {
        return curStatus;
    }

    /**
     * Set the current state.
     *
     * @param curStatus status
     */
    public synchronized void setCurStatus(Status curStatus) {
        LOGGER.info("set status: {}.", curStatus);
        this.curStatus = curStatus;
    }

    /**
     * Determine whether the status is running.
     *
     * @return result
     */
    public boolean isRunning() {
        LOGGER.debug("current status: {}.", curStatus);
        // Every status except closed, including stopped, counts as running.
        return curStatus != Status.closed;
    }

    /**
     * Determine whether the status is recording.
     *
     * @return result
     */
    public boolean isRecording() {
        return curStatus == Status.recording;
    }

    /**
     * The status types are as follows: opened, recording, stopped, and closed.
     */
    public enum Status {
        /** app is opened. */
        open,
        /** app is recording. */
        recording,
        /** recording is stopped. */
        stopped,
        /** app is closed. */
        closed;
    }
}
