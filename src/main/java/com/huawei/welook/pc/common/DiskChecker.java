package com.huawei.welook.pc.common;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Checks the free space of the folder the videos are written to.
 */
public class DiskChecker {
    private static final Logger LOGGER = LoggerFactory.getLogger(DiskChecker.class);

    /** The least free space a recording needs: 100 MB. */
    private static final long MIN_FREE_SPACE = 100L * 1024 * 1024;

    private static DiskChecker instance;

    private DiskChecker() {
    }

    /**
     * The instance is created on first use. Synchronized so two threads cannot each create one.
     */
    public static synchronized DiskChecker getInstance() {
        if (instance == null) {
            instance = new DiskChecker();
        }
        return instance;
    }

    /**
     * Whether the free space of the video folder is below what a recording needs.
     *
     * @return result
     */
    public boolean isSpaceLower() {
        String path = RecorderProperties.getInstance().getVideoStorePath(false);
        // getUsableSpace returns 0 for a path that names no partition, so a missing folder reports
        // low space.
        long free = new File(path).getUsableSpace();
        // For example, 99 MB free is 103,809,024 bytes, below the 104,857,600 needed, so this
        // returns true.
        if (free < MIN_FREE_SPACE) {
            LOGGER.warn("the free space of {} is {} bytes.", path, free);
            return true;
        }
        return false;
    }
}
