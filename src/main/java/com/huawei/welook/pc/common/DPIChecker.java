package com.huawei.welook.pc.common;

import com.huawei.welook.pc.App;
import com.huawei.welook.pc.TimerManager;
import com.huawei.welook.pc.view.utils.Tools;

import java.util.Timer;
import java.util.TimerTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Every size of the windows is fixed from the display scale at start, so a change of the scale
 * closes the program.
 */
public class DPIChecker {
    private static final Logger LOGGER = LoggerFactory.getLogger(DPIChecker.class);

    private static final long CHECK_PERIOD = 1000L;

    private final Timer timer = new Timer("dpi_checker");

    public DPIChecker() {
        // The scale read at construction is the reference, so every later tick compares against
        // the value at start.
        final float scale = Tools.getScreenScale();
        TimerManager.INSTANCE.addTimer(timer);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                float current = Tools.getScreenScale();
                // Exact float comparison, so any reported change, up or down, ends the program.
                if (current != scale) {
                    LOGGER.info("the screen scale has changed from {} to {}, the app exits.", scale, current);
                    // The timer is cancelled first so this task does not run again while the
                    // program exits.
                    stop();
                    App.exitApplication();
                }
            }
        }, CHECK_PERIOD, CHECK_PERIOD);
    }

    /**
     * Stop watching the scale.
     */
    public void stop() {
        TimerManager.INSTANCE.cancel(timer);
    }
}
