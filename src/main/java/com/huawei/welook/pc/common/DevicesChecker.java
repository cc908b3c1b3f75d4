package com.huawei.welook.pc.common;

import com.huawei.welook.pc.TimerManager;
import com.huawei.welook.pc.common.exception.RecorderError;
import com.huawei.welook.pc.common.exception.RecorderException;
import com.huawei.welook.pc.recorder.Control;
import com.huawei.welook.pc.recorder.structure.RecorderDevice;
import com.huawei.welook.pc.view.ErrorDialog;
import com.huawei.welook.pc.view.utils.Setting;
import com.huawei.welook.pc.view.utils.Tools;
import com.huawei.welook.pc.view.utils.WindowsCollection;

import java.awt.Dimension;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.function.Supplier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Checks that the devices of a recording are there: once before it starts, and once a second while
 * it runs, when a lost device or a changed screen size stops it.
 */
public class DevicesChecker {
    private static final Logger LOGGER = LoggerFactory.getLogger(DevicesChecker.class);

    private static final long CHECK_PERIOD = 1000L;

    private static final long RETRY_INTERVAL = 100L;

    private final Control control;

    private Map<String, RecorderDevice> currentDevices = new HashMap<>();

    private String currentCamName = "";

    private Dimension currentRecordScreenResolution;

    private Timer timer;

    public DevicesChecker(Control control) {
        this.control = control;
    }

    public void setCurrentCamName(String name) {
        // An empty name means no camera is in use. Null is kept as empty so the camera checks can
        // call isEmpty without a null test.
        currentCamName = name == null ? "" : name;
    }

    public void setCurrentRecordScreenResolution(Dimension resolution) {
        currentRecordScreenResolution = resolution;
    }

    /**
     * Take the devices about to be recorded.
     */
    public void freshCurrentDevices() {
        currentDevices = control.getCurrentRecordDevices();
        // The camera name comes from the same snapshot, so later checks look for the device that
        // was in use when the recording started.
        setCurrentCamName(nameOf(currentDevices.get(Setting.CAMERA_STR)));
    }

    /**
     * Whether no camera is in use or the camera in use is still there.
     *
     * @return result
     * @throws InterruptedException interrupted between two looks
     */
    public boolean isCameraExists() throws InterruptedException {
        return currentCamName.isEmpty() || isListed(control::getCameras, currentCamName);
    }

    /**
     * Whether the camera in use can capture; true when no camera is in use.
     *
     * @return result
     */
    public boolean checkCamera() {
        return currentCamName.isEmpty() || control.checkCamera();
    }

    /**
     * Whether no microphone is selected or the selected one is still there.
     *
     * @return result
     * @throws InterruptedException interrupted between two looks
     */
    public boolean isMicroExists() throws InterruptedException {
        // When the snapshot has no microphone entry, nameOf gives null and isListed never matches,
        // so a selected microphone then counts as lost.
        return !control.isSelectedMicro()
                || isListed(control::getMicrophones, nameOf(currentDevices.get(Setting.MICRO_STR)));
    }

    /**
     * Whether the system sound is not recorded or its speaker is still there.
     *
     * @return result
     * @throws InterruptedException interrupted between two looks
     */
    public boolean isSpeakerExists() throws InterruptedException {
        return !control.isSelectedSpeaker()
                || isListed(control::getSpeakers, nameOf(currentDevices.get(Setting.SPEAKER_STR)));
    }

    /**
     * Check the devices once a second while the control records.
     */
    public void start() {
        // Cancelling an earlier timer first keeps a single checker running when start is called
        // twice.
        releaseTimer();
        freshCurrentDevices();
        timer = new Timer("devices_checker");
        TimerManager.INSTANCE.addTimer(timer);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                check();
            }
        }, CHECK_PERIOD, CHECK_PERIOD);
    }

    /**
     * End the checks.
     */
    public void releaseTimer() {
        if (timer != null) {
            TimerManager.INSTANCE.cancel(timer);
            timer = null;
        }
    }

    private void check() {
        try {
            // Called only for its exception. A RecorderException means the recording is over, so
            // the checker stops itself instead of reporting devices.
            control.getRecordMode();
        } catch (RecorderException re) {
            LOGGER.info("the recording has stopped, the devices checker ends.");
            releaseTimer();
            return;
        }
        try {
            // The order decides which code is shown when several devices are gone: camera, then
            // microphone, then speaker, then screen size.
            String lost = null;
            if (!isCameraExists()) {
                lost = RecorderError.RECORDER_0013.getCode();
            } else if (!isMicroExists()) {
                lost = RecorderError.RECORDER_0014.getCode();
            } else if (!isSpeakerExists()) {
                lost = RecorderError.RECORDER_0015.getCode();
            } else if (Tools.getRecorderScreenSize().equals(currentRecordScreenResolution)) {
                return;
            }
            LOGGER.warn("a device of the recording is lost: {}, the recording stops.",
                    lost == null ? "screen size" : lost);
            releaseTimer();
            WindowsCollection.getInstance().getBar().stopRecord();
            // A change of screen size stops the recording without a message dialog.
            if (lost != null) {
                new ErrorDialog(Setting.getDevicesExceptionMsg(lost), null).setVisible(true);
            }
        } catch (InterruptedException ie) {
            // An interruption during a retry pause skips only this round, and the timer keeps
            // running.
            LOGGER.error(ie.getMessage(), ie);
        }
    }

    private boolean isListed(Supplier<RecorderDevice[]> lister, String name) throws InterruptedException {
        // A device list may miss a device for a moment, so it is looked at again before it counts as
        // lost.
        for (int count = 0; count < Setting.MAX_RETRY; count++) {
            if (count > 0) {
                Thread.sleep(RETRY_INTERVAL);
            }
            RecorderDevice[] devices = lister.get();
            // A null list counts as one failed look, not as the device being gone at once. After
            // MAX_RETRY tries, it counts as missing.
            if (devices == null) {
                continue;
            }
            for (RecorderDevice device : devices) {
                if (name != null && name.equals(nameOf(device))) {
                    return true;
                }
            }
        }
        return false;
    }

    private static String nameOf(RecorderDevice device) {
        // Names from the snapshot and from the device lists go through the same conversion, so
        // they compare alike.
        return device == null ? null : Tools.toUtf8(Tools.trimCCharArray(device.name));
    }
}
