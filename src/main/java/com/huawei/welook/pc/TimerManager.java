package com.huawei.welook.pc;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keeps track of the application's timers so they can be cancelled together.
 */
public class TimerManager {

    private static final Logger LOGGER = LoggerFactory.getLogger(TimerManager.class);
    /**
     * Shared by the whole app; the list is not synchronized, so timers should be added and
     * cancelled from one thread.
     */
    public static TimerManager INSTANCE = new TimerManager();

    private List<Timer> timers = new ArrayList<>();

    private TimerManager() {
    }

    public List<Timer> getTimers() {
        return timers;
    }

    /**
     * Add Timer to the list that manages the timer.
     *
     * @param timer Timer
     */
    public void addTimer(Timer timer) {
        timers.add(timer);
    }

    /**
     * Cancels all timers.
     */
    public void cancelAll() {
        // Null entries are skipped and not counted; the list is always emptied afterwards, so
        // cancelled timers are not kept.
        int count = 0;
        LOGGER.info("total timers: {}", timers.size());
        for (Timer timer : timers) {
            if (timer != null) {
                timer.cancel();
                count++;
            }
        }
        LOGGER.info("cancel timer count: {}.", count);
        timers.clear();
    }

    /**
     * Cancels the timer.
     *
     * @param timer Timer
     * @return result
     */
    public boolean cancel(Timer timer) {
        // Returns false only for null; a timer not in the list is still cancelled and true is
        // returned.
        if (timer != null) {
            timer.cancel();
            timers.remove(timer);
            return true;
        }

        return false;
    }
}
