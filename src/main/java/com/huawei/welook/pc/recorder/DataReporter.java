/*
 * Keeps the user's recording choices as short numeric codes in one shared instance and, on
 * reportDataOnRecorderMode, copies them with the boot-mode entrance into a WeLookStartModeMsg for
 * the native library. Setters must run before the report for their values to appear; until then
 * the defaults are screen mode, no background, built-in camera and no audio. A second entry point
 * forwards a file path text. Native results are only logged.
 */
package com.huawei.welook.pc.recorder;

import com.huawei.welook.pc.common.RecorderProperties;
import com.huawei.welook.pc.recorder.structure.WeLookStartModeMsg;
import com.huawei.welook.pc.view.utils.Setting;

import java.util.Arrays;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DataReporter {
    public static final String ENTRANCE = "0";

    public static final String NO_BACKGROUND = "0";
    public static final String PRESET_BACKGROUND = "1";
    public static final String CUSTOM_BACKGROUND = "2";

    public static final String BUILT_IN_CAMERA = "0";
    public static final String EXTERNAL_CAMERA = "1";

    public static final String MICRO_SYSTEM = "0";
    public static final String MICRO = "1";
    public static final String SYSTEM = "2";
    public static final String NO_AUDIO = "3";

    public static final String PREVIEW_EN = "0";
    public static final String MAIN_WINDOW_EN = "2";

    private static final Logger LOGGER = LoggerFactory.getLogger(DataReporter.class);
    /**
     * Created by the first getInstance call and reused afterwards; getInstance takes no lock.
     */
    private static DataReporter instance;
    /**
     * One message object is reused and overwritten on every report.
     */
    private WeLookStartModeMsg msg = new WeLookStartModeMsg();
    private Recorder recorder = Recorder.INSTANCE;

    /**
     * If RECORD_MODE_MAP lacks "screen", String.valueOf turns the null into the text "null".
     */
    private String mode = String.valueOf(Setting.RECORD_MODE_MAP.get("screen"));
    private String background = NO_BACKGROUND;
    private String camera = BUILT_IN_CAMERA;
    private String audio = NO_AUDIO;

    private DataReporter() {
    }

    public static DataReporter getInstance() {
        if (instance == null) {
            instance = new DataReporter();
        }
        return instance;
    }


    public void reportDataOnRecorderMode() {
        String en = RecorderProperties.getInstance().getBootMode();

        // A missing or empty boot mode is reported as ENTRANCE, "0".
        if (en == null || en.isEmpty()) {
            en = DataReporter.ENTRANCE;
        }

        msg.entrance = en;
        msg.mode = mode;
        msg.background = background;
        msg.camera = camera;
        msg.audio = audio;

        LOGGER.info("WeLookStartModeMsg: entrance: {}, mode: {}, background: {}, camera: {}, audio: {}.",
                msg.entrance, msg.mode, msg.background, msg.camera, msg.audio);

        // A nonzero result is not turned into an error; it only reaches the log.
        int res = recorder.ReportDataOnRecoderMode(msg);

        LOGGER.info("ReportDataOnRecoderMode res: {}.", res);

    }

    public void reportDataOnFilePathChecking(String data) {
        LOGGER.info("reportDataOnFilePathChecking: {}.", data);
        int res = recorder.ReportDataOnFilePathChecking(data);
        LOGGER.info("ReportDataOnFilePathChecking res: {}.", res);
    }

    public void setBackground(String bg) {
        // Only "none" and "customization" have their own codes; every other name counts as a
        // preset background, and a null name makes the switch throw NullPointerException.
        switch (bg) {
            case "none":
                background = NO_BACKGROUND;
                break;
            case "customization":
                background = CUSTOM_BACKGROUND;
                break;
            default:
                background = PRESET_BACKGROUND;
                break;
        }
    }

    public void setCamera(String cameraName) {
        // Checking null first keeps isBuildInCamera from calling toLowerCase on null, and a null
        // name counts as built-in.
        if (cameraName == null || isBuildInCamera(cameraName)) {
            camera = DataReporter.BUILT_IN_CAMERA;
        } else {
            camera = DataReporter.EXTERNAL_CAMERA;
        }
    }

    private boolean isBuildInCamera(String cameraName) {
        String[] buildInCameraNames = RecorderProperties.getInstance().getBuildInCameraNames();
        // With no configured names, every non-null camera is reported as external.
        if (buildInCameraNames == null || buildInCameraNames.length == 0) {
            return false;
        } else {
            // The name is lowercased and stripped of spaces before lookup, so "HD Camera" is
            // matched as "hdcamera"; configured names must be stored in that form to match.
            return Arrays.asList(buildInCameraNames).contains(cameraName.toLowerCase(Locale.ROOT).replace(" ", ""));
        }
    }

    public void setAudio(boolean microPhone, boolean speaker) {
        // Both sources give "0", microphone only gives "1", speaker only gives "2" and neither
        // gives "3".
        if (microPhone && speaker) {
            audio = DataReporter.MICRO_SYSTEM;
        } else if (microPhone) {
            audio = DataReporter.MICRO;
        } else if (speaker) {
            audio = DataReporter.SYSTEM;
        } else {
            audio = DataReporter.NO_AUDIO;
        }
    }

    public void setMode(int mode) {
        // Stores the decimal text of the number, so 2 becomes "2".
        this.mode = String.valueOf(mode);
    }
}
