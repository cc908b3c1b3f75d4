/*
 * Wraps a native media recorder in one object that the UI uses to pick devices, set up and run
 * screen or camera recordings, and pull preview frames. Recording goes through init, which fills a
 * shared RecorderSetting, initializes the recorder and starts the device checker; then start,
 * pause, resume and stop follow, and release frees the recorder. The camera path is separate:
 * initAndStartCamera builds its own setting from the chosen or auto-selected camera, using a
 * resolution picked from the sizes that camera reports, and stopCamera or setCameras tear it down.
 * Recorder init and camera init, start and stop are serialized on one lock, and flags track
 * whether the camera is initialized or stopped. Device lists are fetched with bounded retries and
 * filtered by names taken from RecorderProperties.
 */
package com.huawei.welook.pc.recorder;

import com.huawei.welook.pc.common.DevicesChecker;
import com.huawei.welook.pc.common.RecorderProperties;
import com.huawei.welook.pc.common.exception.RecorderError;
import com.huawei.welook.pc.common.exception.RecorderException;
import com.huawei.welook.pc.recorder.structure.RecorderDevice;
import com.huawei.welook.pc.recorder.structure.RecorderSetting;
import com.huawei.welook.pc.recorder.structure.TaskBarInfo;
import com.huawei.welook.pc.view.utils.Setting;
import com.huawei.welook.pc.view.utils.Tools;
import com.sun.jna.Memory;
import com.sun.jna.Native;
import com.sun.jna.WString;
import com.sun.jna.ptr.IntByReference;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Wrapper class for the camera and recording callback functions.
 *
 */
public class Control {
    private static final Logger LOGGER = LoggerFactory.getLogger(Control.class);

    /**
     * Microphone entries whose trimmed name equals this, ignoring case, are dropped by
     * removeInvalidData.
     */
    private static final String DEFAULT_STR = "default";

    /**
     * Milliseconds slept between microphone list attempts and between camera init attempts in
     * retryInitCamera.
     */
    private static final int RETRY_INTERVAL = 100;

    // About 16:9
    private static final float MAX_PROP = 1.8F;

    // About 16:10
    private static final float MIN_PROP = 1.6F;

    // Microphone name cannot be less than the specified length
    private static final int MICROPHONE_NAME_MIN_LENGTH = 3;

    /**
     * Native recorder created in the constructor; every capture, device, frame and inspect call
     * goes through it.
     */
    private final MediaRecorder recorder;

    // Whether the camera has been initialized
    private final AtomicBoolean isCameraInit = new AtomicBoolean(false);

    /**
     * Passed as vQb in both the recording setting and the camera setting.
     */
    private final int videoQuality = 100;

    /**
     * Held during recorder init, during camera init plus start, and during camera stop, so these
     * native calls never overlap.
     */
    private final Object cameraLock = new Object();

    /**
     * The start and stop counters only feed log messages.
     */
    private final AtomicInteger startNum = new AtomicInteger(0);

    private final AtomicInteger stopNum = new AtomicInteger(0);

    private RecorderProperties properties = null;

    // Camera width and height
    private int cameraWidth;

    private int cameraHeight;

    // The callback function used by the thumbnail preview module
    private Function<ArrayList<Object>, Integer> callback;

    // Camera supports resolution
    private List<String> videoSizes;

    /**
     * Camera used for recording and preview; it is set by selectDefaultCamera, initCamera or
     * setCameras, and init clears it in screen mode.
     */
    private RecorderDevice defaultCamera;

    /**
     * True after a successful init and false after stop; getRecordMode refuses to answer while it
     * is false.
     */
    private boolean recording = false;

    /**
     * Whether speaker audio is wanted; setSpeakers sets it and freshSpeaker and getDefaultSpeaker
     * read it.
     */
    private boolean selectedSpeaker = false;

    /**
     * Refreshed as a side effect of each getSpeakers call.
     */
    private boolean hasSpeakers = false;

    /**
     * Set by setMicrophone; when it is false, aMic holds an empty device.
     */
    private boolean selectedMicro = false;

    // Camera stopped flag
    private boolean isCameraStopped = true;

    /**
     * Set only by getOutput, so the four-argument init leaves the value from an earlier call, or
     * null.
     */
    private String videoName;

    // The address of the save path
    private String videoPath;

    // Video image data length
    private IntByReference len;

    // Device checker
    private DevicesChecker check;

    /**
     * Data for recording settings.
     */
    private RecorderSetting setting;

    /**
     * Collection of parameters saved in the callback function.
     */
    private ArrayList<Object> param;

    /**
     * Control Constructor.
     */
    public Control() {
        LOGGER.info("new control.");
        this.recorder = new MediaRecorder();
        // Registers this instance with the RecorderProperties singleton as its control.
        RecorderProperties.getInstance().setControl(this);
    }

    /**
     * Created on first use and then reused by every getImage call as the length out-parameter for
     * camera frames.
     */
    public IntByReference getLen() {
        if (len == null) {
            len = new IntByReference();
        }
        return len;
    }

    /**
     * Lazily created checker bound to this control; init starts it and stopDevicesChecker releases
     * its timer.
     */
    public DevicesChecker getCheck() {
        if (check == null) {
            check = new DevicesChecker(this);
        }
        return check;
    }

    /**
     * A single setting object shared by both init overloads, the device setters and the resolution
     * getters, so values left by one call remain for the next.
     */
    public RecorderSetting getSetting() {
        if (setting == null) {
            setting = new RecorderSetting();
        }
        return setting;
    }

    /**
     * One list is reused for every callback; it is cleared and refilled before each apply.
     */
    public ArrayList<Object> getParam() {
        if (param == null) {
            param = new ArrayList<>();
        }
        return param;
    }

    public RecorderProperties getProperties() {
        if (properties == null) {
            properties = RecorderProperties.getInstance();
        }
        return properties;
    }

    /**
     * Get the default camera.
     *
     * @return default camera
     */
    public RecorderDevice getDefaultCamera() {
        // Keeps the checker's camera name in step with defaultCamera, then reselects when there is
        // no camera or the checker no longer finds it.
        try {
            if (defaultCamera == null) {
                // The name gets empty, which means that the camera is not available at present.
                getCheck().setCurrentCamName("");
            } else {
                getCheck().setCurrentCamName(Tools.toUtf8(Tools.trimCCharArray(defaultCamera.name)));
            }

            if (defaultCamera == null || !getCheck().isCameraExists()) {
                // Select the default camera when the current name of camera is empty.
                selectDefaultCamera();
            }
        } catch (InterruptedException exception) {
            // If the check is interrupted, selection still runs, so a camera is chosen whenever
            // one is listed.
            LOGGER.info(exception.getMessage(), exception);
            selectDefaultCamera();
        }
        return defaultCamera;
    }

    /**
     * Makes a single init attempt under cameraLock. It returns true on Setting.INIT_SUCCEED,
     * throws the exception mapped in Setting.INIT_STATUS for a known code, and returns false for
     * an unmapped code, so the caller raises RECORDER_0016.
     */
    private boolean retryRecorderInit(MediaRecorder mediaRecorder, RecorderSetting setting) {
        int init;
        synchronized(cameraLock) {
            init = mediaRecorder.init(setting);
        }
        LOGGER.info("init code: {}.", init);
        if (init == Setting.INIT_SUCCEED) {
            return true;
        }

        RecorderException error = Setting.INIT_STATUS.get(init);
        if (error != null) {
            throw error;
        }
        return false;
    }

    /**
     * Initialize the recording parameters, and then initialize the recording.
     *
     * @param width     width
     * @param height    height
     * @param mode      recorder mode
     * @throws RecorderException recorder exception
     */
    public void init(int width, int height, int mode) throws RecorderException {
        // When the init-test flag is set, init fails at once with the same error as a failed
        // recorder init.
        if (getProperties().getInitTest()) {
            throw new RecorderException(RecorderError.RECORDER_0016);
        }
        // Recording always captures from the origin at the given width and height; bit rate and
        // frame rate come from properties.
        getSetting().vLeft = 0;
        getSetting().vTop = 0;
        getSetting().vWidth = width;
        getSetting().vHeight = height;
        getSetting().vQb = videoQuality;
        getSetting().vBitRate = getProperties().getVideoBitRate();
        getSetting().vFrameRate = getProperties().getVideoFrameRate();
        getSetting().vEncId = 0;
        getSetting().recorderModel = mode;
        // getOutput also stores videoName and videoPath for the later getters.
        getSetting().output = getOutput();

        LOGGER.debug("record init fps: {} and output: {}", getSetting().vFrameRate, getSetting().output);
        // Screen mode records no camera, so the camera reference is cleared; other modes keep the
        // current one.
        defaultCamera = mode == Setting.RECORD_MODE_MAP.get("screen") ? null : defaultCamera;
        // Pushes the camera name, mode and audio selections to the data reporter before the
        // recorder is initialized.
        setReporterData(getSetting());
        try {
            LOGGER.info("recorder init start.");
            if (!retryRecorderInit(recorder, getSetting())) {
                LOGGER.error("recorder init failed.");
                throw new RecorderException(RecorderError.RECORDER_0016);
            }
            LOGGER.info("check start.");
            // The checker receives the resolution just set and then starts monitoring; recording
            // becomes true only after both succeed.
            getCheck().setCurrentRecordScreenResolution(getCurrentRecordScreenResolution());
            getCheck().start();
            recording = true;
        } catch (RecorderException re) {
            // Stop all device checkers
            stopDevicesChecker();
            // Rethrown unchanged after the checker timer is released, so callers see the specific
            // init error.
            throw re;
        }
    }

    /**
     * The camera name is reported as null when no camera is set, as in screen mode.
     */
    private void setReporterData(RecorderSetting setting) {
        DataReporter reporter = DataReporter.getInstance();
        LOGGER.debug("setReporterData start.");
        if (defaultCamera == null) {
            reporter.setCamera(null);
        } else {
            reporter.setCamera(Tools.toUtf8(Tools.trimCCharArray(defaultCamera.name)));
        }
        reporter.setMode(setting.recorderModel);
        reporter.setAudio(selectedMicro, selectedSpeaker);
        LOGGER.debug("setReporterData end.");
    }

    /**
     * Initialize recording parameters, recording resolution and save path.
     *
     * @param width   width
     * @param height  height
     * @param mode    recorder mode
     * @param output  video path
     * @throws RecorderException recorder exception
     */
    public void init(int width, int height, int mode, String output) throws RecorderException {
        // Same setup as the other overload but with an output path supplied by the caller. It
        // skips the init-test check, leaves videoName and videoPath as they were, and sends
        // nothing to the data reporter.
        getSetting().vLeft = 0;
        getSetting().vTop = 0;
        getSetting().vWidth = width;
        getSetting().vHeight = height;
        getSetting().vQb = videoQuality;
        getSetting().vBitRate = getProperties().getVideoBitRate();
        getSetting().vFrameRate = getProperties().getVideoFrameRate();
        getSetting().vEncId = 0;
        getSetting().recorderModel = mode;
        getSetting().output = output;

        LOGGER.debug("record init fps: {} and output: {}", getSetting().vFrameRate, getSetting().output);
        defaultCamera = mode == Setting.RECORD_MODE_MAP.get("screen") ? null : defaultCamera;
        try {
            LOGGER.info("recorder init start.");
            if (!retryRecorderInit(recorder, getSetting())) {
                LOGGER.error("recorder init failed.");
                throw new RecorderException(RecorderError.RECORDER_0016);
            }
            LOGGER.info("check start.");
            getCheck().setCurrentRecordScreenResolution(getCurrentRecordScreenResolution());
            getCheck().start();
            recording = true;
        } catch (RecorderException re) {
            // Stop all device checkers
            stopDevicesChecker();
            throw re;
        }
    }

    /**
     * check devices whether valid.
     */
    public void checkDevices() throws RecorderException {
        // Checks run in a fixed order and the first failure throws: camera presence, camera
        // usability, microphone, then speaker.
        try {
            //The last monitoring information saved during the refresh recording.
            getCheck().freshCurrentDevices();

            // camera
            LOGGER.info("check camera exits.");
            if (!getCheck().isCameraExists()) {
                throw new RecorderException(RecorderError.RECORDER_0013);
            }
            if (!getCheck().checkCamera()) {
                throw new RecorderException(RecorderError.RECORDER_0018);
            }

            // microphone
            LOGGER.info("check micro exits.");
            // The microphone check fails if the checker misses the microphone or hasMicrophone
            // rejects the selected one.
            if (!getCheck().isMicroExists() || !hasMicrophone()) {
                throw new RecorderException(RecorderError.RECORDER_0014);
            }

            // speaker
            LOGGER.info("check speaker exits.");
            if (!getCheck().isSpeakerExists()) {
                throw new RecorderException(RecorderError.RECORDER_0015);
            }
        } catch (InterruptedException ie) {
            LOGGER.error(ie.getMessage(), ie);
            // Devices that could not be checked are not taken as valid.
            throw new RecorderException(RecorderError.RECORDER_0016);
        }
    }

    /**
     * Stop the device detector for each recording.
     */
    public void stopDevicesChecker() {
        getCheck().releaseTimer();
    }

    /**
     * True when the stored microphone's name decodes to non-null, or when no microphone is
     * selected at all.
     */
    private boolean hasMicrophone() {
        String name = Tools.toUtf8(Tools.trimCCharArray(getSetting().aMic.name));
        return (name != null) || !selectedMicro;
    }

    /**
     * Get recording mode.
     *
     * @return recorder mode
     * @throws RecorderException if the recorder is not running
     */
    public int getRecordMode() throws RecorderException {
        if (!recording) {
            throw new RecorderException(RecorderError.RECORDER_0017);
        }
        return getSetting().recorderModel;
    }

    public boolean isSelectedSpeaker() {
        return selectedSpeaker;
    }

    public boolean isHasSpeakers() {
        return hasSpeakers;
    }

    /**
     * Whether a microphone is selected.
     *
     * @return whether the microphone is selected
     */
    public boolean isSelectedMicro() {
        return selectedMicro;
    }

    /**
     * Initialize the system speaker.
     */
    public void freshSpeaker() {
        // When speakers are wanted, it re-queries the list and stores its default; otherwise it
        // stores an empty device in the setting.
        if (selectedSpeaker) {
            LOGGER.info("selected speaker and will fresh speaker.");
            RecorderDevice[] speakers = getSpeakers();
            getSetting().aSpeaker = getDefaultSpeaker(speakers);
        } else {
            getSetting().aSpeaker = new RecorderDevice();
        }
    }

    /**
     * Select the default speaker.
     *
     * @param speakers speaker devices
     * @return default speaker
     */
    public RecorderDevice getDefaultSpeaker(RecorderDevice [] speakers) {
        RecorderDevice defaultSpeaker = null;
        // Returns an empty device, not null, when there are no speakers or speakers are not
        // selected.
        if (speakers == null || speakers.length == 0 || !selectedSpeaker) {
            LOGGER.warn("speaker not found.");
            return new RecorderDevice();
        }
        // Keeps the last speaker flagged isDefault == 1; if no speaker is flagged, the result is
        // null.
        for (RecorderDevice speaker : speakers) {
            if (speaker.isDefault == 1) {
                defaultSpeaker = speaker;
                LOGGER.debug("select default speaker is {}.", Tools.toUtf8(Tools.trimCCharArray(speaker.name)));
            }
        }
        return defaultSpeaker;
    }

    /**
     * Always returns all three keys, using empty devices for missing entries.
     */
    public Map<String, RecorderDevice> getCurrentRecordDevices() {
        Map<String, RecorderDevice> devices = new HashMap<>();
        devices.put("camera", defaultCamera == null ? new RecorderDevice() : defaultCamera);
        devices.put("microphone", getSetting().aMic == null ? new RecorderDevice() : getSetting().aMic);
        devices.put("speaker", getSetting().aSpeaker == null ? new RecorderDevice() : getSetting().aSpeaker);
        return devices;
    }

    public Dimension getCurrentRecordScreenResolution() {
        return new Dimension(getSetting().vWidth, getSetting().vHeight);
    }

    /**
     * Get the video name and path.
     *
     * @return video path
     */
    private String getOutput() {
        // The name is the current time as yyyyMMdd_HHmmss plus .mp4, concatenated directly onto
        // the store path.
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd_HHmmss");
        videoName = df.format(new Date()) + ".mp4";
        videoPath = getProperties().getVideoStorePath(true);
        return videoPath + videoName;
    }

    /**
     * Get video name.
     *
     * @return video name
     */
    public String getVideoName() {
        return videoName;
    }

    /**
     * Get video path.
     *
     * @return video path
     */
    public String getVideoPath() {
        // Null or empty paths are returned unchanged; any other path is resolved against the
        // working directory to an absolute path.
        if (videoPath == null || videoPath.isEmpty()) {
            return videoPath;
        }
        return new File(videoPath).getAbsoluteFile().toString();
    }

    /**
     * Start the recorder and optionally report the recording data.
     */
    public void start(boolean report) {
        // When report is true, the data reporter is notified after the recorder has started.
        recorder.start();
        if (report) {
            DataReporter.getInstance().reportDataOnRecorderMode();
        }
    }

    /**
     * Stop the recorder.
     */
    public void stop() {
        recorder.stop();
        recording = false;
        LOGGER.info("recorder has stopped.");
    }

    /**
     * Pause the recorder.
     */
    public void pause() {
        recorder.pause();
    }

    /**
     * Resume the paused recorder.
     */
    public void resume() {
        recorder.resume();
    }

    /**
     * Get a camera frame as bytes and write it into the image.
     *
     * @param output BufferedImage object
     * @return get image (true) or not (false)
     */
    public boolean getImage(BufferedImage output) {
        // Uses the shared length reference; a null frame leaves output untouched and returns
        // false.
        byte[] bytes = recorder.cameraAcquireFrame(getLen());
        if (bytes == null) { // Bytes is empty, the image is left unchanged
            LOGGER.info("bytes is null.");
            return false;
        }
        Tools.bytes2Image(bytes, output);
        return true;
    }

    /**
     * Gets a camera image scaled to the size of the output image.
     *
     * @param output cut picture size
     * @return Whether to get the compressed image
     */
    public boolean getScaleImage(BufferedImage output) {
        // The recorder scales the pixels to the output image's width and height, so the output
        // dimensions decide the request.
        int[] pixels = recorder.cameraAcquirePixels(output.getWidth(), output.getHeight());
        if (pixels == null) {
            LOGGER.info("bytes is null.");
            return false;
        }
        Tools.pixel2Image(pixels, output);
        return true;
    }

    /**
     * Initialize and start the camera.
     *
     * @param camera the selected camera, if it is empty, it is not selected
     * @param back   background image
     * @param isTransparent is transparent or not
     * @return success(true) or failure(false)
     */
    public boolean initAndStartCamera(RecorderDevice camera, BufferedImage back,
            boolean isTransparent) throws InterruptedException {
        // Init and start run under cameraLock, so stopCamera cannot run between them; if the
        // camera is already initialized, startCamera still runs.
        synchronized (cameraLock) {
            if (!initCamera(camera, back, isTransparent)) {
                return false;
            }
            startCamera();
            return true;
        }
    }

    /**
     * Initialized camera.
     *
     * @param camera the selected camera, if it is empty, it is not selected
     * @param back   background image
     * @param isTransparent is transparent or not
     * @return success(true) or failure(false)
     */
    private boolean initCamera(RecorderDevice camera, BufferedImage back, boolean isTransparent)
            throws InterruptedException {
        LOGGER.info("start init camera.");
        // A second init is skipped until stopCamera or setCameras clears the flag.
        if (isCameraInit.get()) {
            LOGGER.warn("camera name: {}, the camera has been initialized.",
                    camera == null ? "" : Tools.toUtf8(Tools.trimCCharArray(camera.name)));
            return true;
        }

        // A fresh setting kept apart from the recording one, using camera bit rate, camera frame
        // rate and a model path from properties.
        RecorderSetting setting = new RecorderSetting();

        setting.vLeft = 0;
        setting.vTop = 0;
        setting.vQb = videoQuality;
        setting.vBitRate = getProperties().getCameraBitRate();
        setting.vFrameRate = getProperties().getCameraFrameRate();
        setting.model = new WString(RecorderProperties.getInstance().getModelPath());

        LOGGER.debug("model path: {}.", setting.model);

        // An explicit camera replaces defaultCamera; when none is given, the existing default is
        // kept, or one is auto-selected if there is none.
        if (camera == null && defaultCamera == null) {
            selectDefaultCamera();
        } else if (camera != null) {
            defaultCamera = camera;
        }
        setting.camera = defaultCamera;

        // Initialize camera resolution
        setCameraSize(setting.camera);
        // These fields were just filled by setCameraSize for this camera.
        setting.vWidth = cameraWidth;
        setting.vHeight = cameraHeight;

        LOGGER.info("setting.camera name: {}, setting.v_width: {}, setting.v_height: {}.",
                Tools.toUtf8(Tools.trimCCharArray(setting.camera.name)), setting.vWidth, setting.vHeight);

        // The background is copied into native memory sized to the resolution just chosen, before
        // the native init call.
        setBackByInitCamera(setting, back);
        boolean isInitSuccess = recorder.initCamera(setting);
        // The flag mirrors the result, so a failed init is attempted again on the next call.
        isCameraInit.set(isInitSuccess);
        if (!isInitSuccess) {
            LOGGER.error("init camera failed.");
        } else {
            // After success, the background is also handed to the recorder, scaled to the camera
            // resolution.
            setBack(back, isTransparent);
        }
        return isInitSuccess;
    }

    /**
     * Tries camera init up to Setting.MAX_RETRY times, sleeping RETRY_INTERVAL ms after each
     * failure; an interrupt ends the attempts with false.
     */
    private boolean retryInitCamera(RecorderSetting setting) {
        int count = 0;
        try {
            while (count++ < Setting.MAX_RETRY) {
                if (recorder.initCamera(setting)) {
                    return true;
                }
                LOGGER.info("init camera time: {}.", count);
                Thread.sleep(RETRY_INTERVAL);
            }
        } catch (InterruptedException ie) {
            LOGGER.error(ie.getMessage(), ie);
        }
        return false;
    }

    /**
     * Camera selected by default.
     */
    private void selectDefaultCamera() {
        // Priority is a built-in camera name from properties, then the system default, then the
        // first listed device; with no cameras, defaultCamera keeps its old value.
        RecorderDevice[] cameraDevice = getCameras();
        if (cameraDevice == null || cameraDevice.length == 0) {
            LOGGER.warn("cameraDevice is empty.");
            return;
        }

        // Select the built-in camera in the first priority
        String[] buildInCameraNames = getProperties().getBuildInCameraNames();
        if (buildInCameraNames != null) {
            for (RecorderDevice device : cameraDevice) {
                String name = Tools.toUtf8(Tools.trimCCharArray(device.name));
                // Names are lowercased and stripped of spaces before matching, so "Integrated
                // Camera" is compared as "integratedcamera".
                if (Arrays.asList(buildInCameraNames).contains(name.toLowerCase(Locale.ROOT).replace(" ", ""))) {
                    defaultCamera = device;
                    return;
                }
            }
        }

        // The second one selects the system default camera
        for (RecorderDevice device : cameraDevice) {
            if (device.isDefault == 1) {
                defaultCamera = device;
                return;
            }
        }

        // The third one selects the first piece of data in the camera array
        defaultCamera = cameraDevice[0];
    }

    /**
     * Copy the scaled background image into the camera setting.
     *
     * @param setting recorder setting
     * @param back    background image
     */
    private void setBackByInitCamera(RecorderSetting setting, BufferedImage back) throws InterruptedException {
        if (back != null) {
            // The buffer holds width × height × Setting.COLOR_BITS bytes, and that many RGBA bytes
            // from the scaled image are copied one by one.
            int size = setting.vWidth * setting.vHeight * Setting.COLOR_BITS;
            setting.background = new Memory((long) size * Native.getNativeSize(byte.class));
            back = Tools.scaleImage(back, setting.vWidth, setting.vHeight);
            byte[] bytes = Tools.bufferImageToRGBA(back);

            if (bytes == null) {
                LOGGER.warn("the bytes is null, the background will not be set.");
                return;
            }

            for (int i = 0; i < size; i++) {
                setting.background.setByte(i, bytes[i]);
            }
        }
    }

    /**
     * Release the recorder.
     */
    public void release() {
        recorder.release();
        LOGGER.info("recorder has released.");
    }

    /**
     * Start camera capture.
     */
    private void startCamera() {
        // isCameraStopped follows the start result, so after a failed start, stopCamera makes no
        // native call.
        boolean isStartSuccess = recorder.startCamera();
        isCameraStopped = !isStartSuccess;
        LOGGER.info("start camera result is {}.", isStartSuccess);
        LOGGER.info("start camera num: {}.", startNum.incrementAndGet());
    }

    /**
     * Stop the camera.
     */
    public boolean stopCamera() {
        synchronized (cameraLock) {
            // Stopping an already stopped camera returns true without a native call.
            if (isCameraStopped) {
                LOGGER.info("camera has stopped, return true.");
                return true;
            }
            LOGGER.info("stop camera.");
            LOGGER.info("stop camera num: {}.", stopNum.incrementAndGet());
            boolean stopped = recorder.stopCamera();
            // The init flag is cleared even if stop fails, so the next initCamera reinitializes;
            // isCameraStopped takes the stop result.
            isCameraInit.set(false);
            isCameraStopped = stopped;
            return stopped;
        }
    }

    /**
     * Get the microphones.
     */
    public RecorderDevice[] getMicrophones() {
        LOGGER.info("get microphone...");
        RecorderDevice[] devices = retryGetMicrophones();
        LOGGER.info("get microphone success.");
        // Never returns null; an empty array stands for no microphones.
        if (devices == null) {
            return new RecorderDevice[0];
        }
        return devices;
    }

    private RecorderDevice[] retryGetMicrophones() {
        int count = 0;
        RecorderDevice[] devices = null;
        try {
            // Makes up to Setting.MAX_RETRY fetches, each filtered, sleeping RETRY_INTERVAL ms
            // after an empty result. The last result, possibly empty, is returned, and so is the
            // last fetch after an interrupt.
            while (count++ < Setting.MAX_RETRY) {
                devices = recorder.getMicrophones();
                devices = removeInvalidData(devices);
                if (devices == null || devices.length == 0) {
                    LOGGER.info("get microphones times: {}.", count);
                    Thread.sleep(RETRY_INTERVAL);
                } else {
                    return devices;
                }
            }
        } catch (InterruptedException ie) {
            LOGGER.error(ie.getMessage(), ie);
        }
        return devices;
    }

    private RecorderDevice[] removeInvalidData(RecorderDevice[] devices) {
        // An empty or null input is returned as given.
        if (devices == null || devices.length == 0) {
            return devices;
        }

        List<RecorderDevice> microphone = new ArrayList<>();
        for (RecorderDevice device : devices) {
            String name = Tools.toUtf8(Tools.trimCCharArray(device.name));
            // Keeps only devices whose decoded name is non-null and is not "default" in any letter
            // case.
            if (name != null && !name.equalsIgnoreCase(DEFAULT_STR)) {
                microphone.add(device);
            }
        }
        return microphone.toArray(new RecorderDevice[0]);
    }

    /**
     * Get speakers.
     */
    public RecorderDevice[] getSpeakers() {
        LOGGER.info("get speaker...");
        RecorderDevice[] speakers = recorder.getSpeakers();
        LOGGER.info("get speaker success.");
        // hasSpeakers is refreshed on every call, so it reflects the most recent query.
        hasSpeakers = (speakers != null && speakers.length != 0);
        return speakers;
    }

    /**
     * Get cameras.
     */
    public RecorderDevice[] getCameras() {
        // The first fetch counts as attempt one, so at most Setting.MAX_RETRY fetches happen; with
        // a limit of 3, the loop fetches twice more and breaks when count reaches 3.
        RecorderDevice[] devices = recorder.getCameras();
        devices = filterVirtualCamera(devices);
        int count = 1;
        while (needRetry(devices)) {
            if (count++ >= Setting.MAX_RETRY) {
                break;
            }
            LOGGER.info("getCameras filed, cameras is null or length is zero.");
            devices = recorder.getCameras();
            devices = filterVirtualCamera(devices);
        }
        // Empty results become null, which callers such as selectDefaultCamera check for.
        if (devices == null || devices.length == 0) {
            return null;
        }
        return devices;
    }

    /**
     * Filter some virtual cameras.
     *
     * @param cameras original cameras
     */
    private RecorderDevice[] filterVirtualCamera(RecorderDevice[] cameras) {
        // Drops devices whose names do not decode, and names that appear in the abandon list after
        // lowercasing and removing spaces.
        String[] abandonVirtualCameras = getProperties().getAbandonVirtualCameras();
        ArrayList<RecorderDevice> deviceList = new ArrayList<>();
        if (cameras == null) {
            return null;
        }
        for (RecorderDevice device : cameras) {
            String name = Tools.toUtf8(Tools.trimCCharArray(device.name));
            if (name == null) {
                continue;
            }
            if (!Arrays.asList(abandonVirtualCameras).contains(name.toLowerCase(Locale.ROOT).replace(" ", ""))) {
                deviceList.add(device);
            }
        }
        return deviceList.toArray(new RecorderDevice[0]);
    }

    /**
     * Asks for a retry when the list is empty or any device name looks like a failed decode.
     */
    private boolean needRetry(RecorderDevice[] devices) {
        if (devices == null || devices.length == 0) {
            return true;
        }

        for (RecorderDevice device : devices) {
            if (isCameraNameWrong(Tools.toUtf8(Tools.trimCCharArray(device.name)))) {
                return true;
            }
        }
        return false;
    }

    private boolean isCameraNameWrong(String name) {
        name = name.toLowerCase(Locale.ROOT);
        // A name containing any of these lowercase fragments is treated as garbled.
        return name.contains("unable to decode") || name.contains("java") || name.contains("string");
    }

    /**
     * Select the microphone.
     *
     * @param microphone selected microphone
     * @param selected   if you choose to select a microphone, false is not selected
     */
    public void setMicrophone(RecorderDevice microphone, boolean selected) {
        // A null microphone becomes an empty device, so the name can still be read for logging.
        if (microphone == null) {
            microphone = new RecorderDevice();
        }
        selectedMicro = selected;
        String name = Tools.toUtf8(Tools.trimCCharArray(microphone.name));
        LOGGER.debug("set microphone name is {}.", name);

        // An unselected microphone is stored as an empty device, and hasMicrophone accepts that
        // because selectedMicro is false.
        getSetting().aMic = selected
                ? microphone
                : new RecorderDevice();
    }

    /**
     * Only records the choice; freshSpeaker applies it to the setting.
     */
    public void setSpeakers(boolean selected) {
        selectedSpeaker = selected;
    }

    /**
     * Use the new camera device.
     *
     * @param camera the new camera device
     */
    public void setCameras(RecorderDevice camera) {
        // The old camera must stop first; if it cannot, the selection stays unchanged.
        if (!stopCamera()) {
            LOGGER.warn("stop camera failed and serCamera return.");
            return;
        }

        defaultCamera = camera;
        // Clearing the flag makes the next initCamera build a new native setting for this camera.
        isCameraInit.set(false);
        setCameraSize(camera);

        // Actively call the function of changing the camera for the previewer.
        if (callback != null) {
            // The callback receives the list ["setCamera", camera] in the shared param list.
            getParam().clear();
            getParam().add("setCamera");
            getParam().add(camera);
            callback.apply(getParam());
        }
    }

    /**
     * Get the camera's resolution.
     *
     * @param camera the new camera device
     * @return the camera width and height
     */
    public Dimension getCameraSize(RecorderDevice camera) {
        // Side effect: updates cameraWidth, cameraHeight, videoSizes and the stored real
        // resolution.
        setCameraSize(camera);
        return new Dimension(cameraWidth, cameraHeight);
    }

    /**
     * Set the camera's resolution.
     */
    private void setCameraSize(RecorderDevice camera) {
        // selectCameraSize must run first because it refreshes videoSizes, which the support check
        // below reads.
        String cameraSize = selectCameraSize(camera);
        RecorderProperties instance = RecorderProperties.getInstance();
        int width = instance.getCameraWidth();
        int height = instance.getCameraHeight();

        // Check whether it belongs to an unlimited set value
        boolean flag = false;
        // A zero width or height from properties means no user value, so the camera's own size is
        // used.
        if (width == 0 || height == 0) {
            flag = true;
        }

        // Check whether the camera supports the set value
        boolean isSupport = false;
        // For example, property values 1920 and 1080 match only if "1920x1080" is in the camera's
        // list.
        for (String size : videoSizes) {
            if ((width + "x" + height).equals(size)) {
                isSupport = true;
                break;
            }
        }

        // Resolution set by the user
        if (!flag && isSupport) {
            LOGGER.info("use the resolution set in user.properties.");
            cameraWidth = width;
            cameraHeight = height;
        } else { // Camera size
            LOGGER.info("the length or width read from the user.properties file is 0 or not set or not supported.");
            LOGGER.info("selectCameraSize: {}.", cameraSize);
            // For example, "1280x720" has its x at index 4, giving 1280 and 720; an x that is
            // first, last or missing falls back to the property values.
            int index = cameraSize.indexOf("x");
            if (index > 0 && index < cameraSize.length() - 1) {
                cameraWidth = Integer.parseInt(cameraSize.substring(0, index));
                cameraHeight = Integer.parseInt(cameraSize.substring(index + 1));
            } else {
                LOGGER.warn("The index value is invalid, cameraSize = {}, index = {}.", cameraSize, index);
                cameraWidth = width;
                cameraHeight = height;
            }
        }
        // Saves the camera's resolution
        getProperties().setRealCameraResolution(new Dimension(cameraWidth, cameraHeight));
        LOGGER.info("video size: width: {}, height: {}.", cameraWidth, cameraHeight);
    }

    /**
     * Select the camera size.
     *
     * @param camera the new camera device
     * @return The string with the smallest width is preferentially selected.
     */
    private String selectCameraSize(RecorderDevice camera) {
        // A null camera means the current default; the size list is refreshed as a side effect.
        camera = (camera == null) ? defaultCamera : camera;
        String name = Tools.toUtf8(Tools.trimCCharArray(camera.name));
        videoSizes = getVideoSizes(name);
        // When the camera reports no sizes, 1280x720 is used.
        if (videoSizes.size() == 0) {
            return "1280x720";
        }

        String videoSize = null;
        LOGGER.info("Only select the camera size based on the ratio.");
        // The list is sorted widest first, so the last match in the 1.6 to 1.8 ratio range is the
        // narrowest; for 1920x1080, 1280x720 and 640x480 this picks 1280x720.
        for (String sizeStr : videoSizes) {
            if (isNeedProp(sizeStr)) {
                videoSize = sizeStr;
            }
        }

        // With no ratio match, the last entry, which is the narrowest size, is used.
        if (videoSize == null) {
            LOGGER.info("select the minimum camera size.");
            videoSize = videoSizes.get(videoSizes.size() - 1);
        }

        return videoSize;
    }

    /**
     * Returns the entry with the smallest width before the x, keeping the first on ties; an empty
     * list gives null.
     */
    private String minSizeStr(List<String> sizes) {
        int min = Integer.MAX_VALUE;
        String minSizeStr = null;
        for (String size : sizes) {
            int wx = Integer.parseInt(size.split("x")[0]);
            if (wx < min) {
                min = wx;
                minSizeStr = size;
            }
        }
        return minSizeStr;
    }

    /**
     * Provide background images for camera render.
     *
     * @param back           background image
     * @param isTransparent  is transparent
     */
    public void setBack(BufferedImage back, boolean isTransparent) {
        try {
            byte[] bytes = null;
            if (back != null) {
                // The image is scaled to the current camera resolution; a null image passes null
                // bytes to the recorder together with the transparency flag.
                back = Tools.scaleImage(back, cameraWidth, cameraHeight);
                bytes = Tools.bufferImageToRGBA(back);
            }
            recorder.setBackground(bytes, isTransparent);
        } catch (InterruptedException ie) {
            LOGGER.error(ie.getMessage(), ie);
        }
    }

    /**
     * Get the camera resolution.
     *
     * @param name  camera name
     * @return The camera's resolution
     */
    private List<String> getVideoSizes(String name) {
        String[] options = recorder.getCameraOptions(name);
        int count = 1;
        // Same bounded retry as getCameras: at most Setting.MAX_RETRY queries, stopping early once
        // options are non-empty.
        while (options == null || options.length <= 0) {
            if (count++ >= Setting.MAX_RETRY) {
                break;
            }
            options = recorder.getCameraOptions(name);
            LOGGER.warn("getCameraOptions filed, options is null or length is zero.");
        }
        List<String> list = new ArrayList<>();
        if (options == null) {
            LOGGER.info("camera options is empty.");
            return list;
        }
        LOGGER.info("camera options length: {}.", options.length);
        // Each option is reduced to a size string, and duplicates are skipped.
        for (String option : options) {
            String videoSize = Tools.splitVideoSizeFromOption(option);
            if (videoSize != null && !list.contains(videoSize)) {
                list.add(videoSize);
            }
        }
        // Sorts by the width before the x, widest first; heights are ignored, and because
        // List.sort is stable, equal widths keep their relative order.
        list.sort((o1, o2) -> {
            int v1 = Integer.parseInt(o1.substring(0, o1.indexOf("x")));
            int v2 = Integer.parseInt(o2.substring(0, o2.indexOf("x")));
            return v2 - v1;
        });
        return list;
    }

    private boolean isNeedProp(String videoSize) {
        int index = videoSize.indexOf("x");
        int width = Integer.parseInt(videoSize.substring(0, index));
        int height = Integer.parseInt(videoSize.substring(index + 1));
        // The ratio is rounded to two decimals with a dot separator so Float.parseFloat can read
        // it: 1920x1080 gives 1.78 and 1280x800 gives 1.60, both in range, while 640x480 gives
        // 1.33.
        float prop = Float.parseFloat(new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.ROOT))
                .format(((float)width / height)));
        return isPropRange(prop);
    }

    private boolean isPropRange(float prop) {
        // Both bounds are inclusive, so a ratio of exactly 1.60 or 1.80 counts.
        return prop >= MIN_PROP && prop <= MAX_PROP;
    }

    /**
     * setCameras uses this callback to pass the new camera to the preview.
     */
    public void setCallback(Function<ArrayList<Object>, Integer> callback) {
        this.callback = callback;
    }

    /**
     * get preview image.
     *
     * @param output         preview image
     * @param currentRecordMode recorder mode
     */
    public void getVideoThumbnail(BufferedImage output, String currentRecordMode) {
        // Mode "cam" reads a camera frame; every other mode reads the recorder's video frame as
        // BGRA. A null frame leaves output unchanged.
        if ("cam".equals(currentRecordMode)) { // camera
            getImage(output);
        } else {
            IntByReference bytesLength = new IntByReference();
            byte[] bytes = recorder.recorderAcquireVideoFrame(bytesLength);
            if (bytes == null) {
                LOGGER.info("Video thumbnail bytes is null.");
                return;
            }
            Tools.bgra2Image(bytes, output);
        }
    }

    /**
     * get videoFilePath.
     */
    public String getVideoFilePath() {
        // Returns the output set by the most recent init, whichever overload set it.
        return getSetting().output;
    }

    /**
     * This and the following inspect calls pass straight through to the native capturers.
     */
    public boolean checkCamera() {
        return recorder.inspectCameraCapturer();
    }

    public boolean checkMicrophone() {
        return recorder.inspectMicrophoneCapturer();
    }

    public boolean checkScreen() {
        return recorder.inspectScreenCapturer();
    }

    public boolean checkSpeaker() {
        return recorder.inspectSpeakerCapturer();
    }

    public long cameraFrameCount() {
        return recorder.cameraAcquireFrameCount();
    }

    public TaskBarInfo getTaskbarInfo() {
        return recorder.getTaskbarInfo();
    }

    /**
     * Returns the path reported by the recorder only if it is non-empty and exists on disk;
     * otherwise it returns null. The local throw and catch just route a missing file to that null.
     */
    public String getHuaweiSharePath() {
        String path = recorder.getHuaweiSharePath();
        if (path == null || path.isEmpty()) {
            LOGGER.info("recorder get path is null or empty.");
            return null;
        }
        LOGGER.debug("recorder get path: {}.", path);
        try {
            if (Tools.checkFileNotExist(path)) {
                throw new FileNotFoundException(path + " not found.");
            }
        } catch (FileNotFoundException fileNotFoundException) {
            LOGGER.debug("{} is no found", path);
            return null;
        }
        LOGGER.debug("Get huawei share path, path is: {}.", path);
        return path;
    }

    /**
     * Passes the window name to the recorder unchanged.
     */
    public void setFriendlyAppName(String wndName) {
        recorder.setFriendlyAppName(wndName);
    }
}
