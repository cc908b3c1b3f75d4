package com.huawei.welook.pc;

import com.huawei.welook.pc.common.DPIChecker;
import com.huawei.welook.pc.common.DiskChecker;
import com.huawei.welook.pc.common.LanguageSingle;
import com.huawei.welook.pc.common.RecorderProperties;
import com.huawei.welook.pc.common.WeThreadFactory;
import com.huawei.welook.pc.common.exception.RecorderError;
import com.huawei.welook.pc.common.exception.RecorderException;
import com.huawei.welook.pc.recorder.Control;
import com.huawei.welook.pc.recorder.DataReporter;
import com.huawei.welook.pc.recorder.structure.RecorderDevice;
import com.huawei.welook.pc.view.AbnormalCloseDialog;
import com.huawei.welook.pc.view.Bar;
import com.huawei.welook.pc.view.CameraWindow;
import com.huawei.welook.pc.view.ErrorDialog;
import com.huawei.welook.pc.view.MainWindow;
import com.huawei.welook.pc.view.Preview;
import com.huawei.welook.pc.view.utils.ImageUtils;
import com.huawei.welook.pc.view.utils.LoadSources.LoadSources;
import com.huawei.welook.pc.view.utils.Setting;
import com.huawei.welook.pc.view.utils.Tools;

import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The recorder main class.
 */
public class App {

    private static final Logger LOGGER = LoggerFactory.getLogger(App.class);

    private static final RecorderProperties PROPERTIES = RecorderProperties.getInstance();
    private static final AppStatus APP_STATUS = AppStatus.getInstance();

    /** The index of event name in params. */
    private static final int EVENT_NAME_INDEX = 0;
    /** The index of open camera switch in parameters. */
    private static final int OPEN_CAMERA_INDEX = 1;
    /** The index of profile camera switch in parameters. */
    private static final int SHOW_CAMERA_INDEX = 1;
    /** The index of recorder mode in parameters. */
    private static final int MODE_INDEX = 2;
    /** The index of background name in parameters. */
    private static final int BACK_NAME_INDEX = 1;
    /** The index of background transparent switch in parameters. */
    private static final int TRANSPARENT_INDEX = 2;
    /** The index of background image in parameters. */
    private static final int BACK_PATH_INDEX = 3;

    /** Indicates whether to exit the application in PCManager. */
    private static final AtomicBoolean EXIT_BY_PC_MANAGER = new AtomicBoolean(false);

    private static App instance = null;
    // Exception stop
    private static boolean exceptionStop = false;
    // These three fields are returned to PCManager.
    private static String videoName;
    private static String videoPath;
    private static String videoDuration;
    /** Executor service. */
    private ExecutorService executorService;
    // open camera
    private boolean isOpenCamera = true;
    // show camera
    private boolean isShowCamera = true;
    // is the background transparent
    private boolean isTransparent = false;
    // Whether the background needs to be replaced.
    private boolean defBackground = true;
    // dispose disk thread.
    private ScheduledFuture<?> sf;
    private Dimension screenSize;
    private String currentRecordMode;
    private CameraWindow camera;
    private MainWindow mainWindow;
    private Control control = null;
    private BufferedImage back = null;
    private Bar bar = null;
    private DPIChecker dpiChecker = null;
    private LanguageSingle language;
    /** Disk space check thread. */
    private ScheduledExecutorService checkService = null;
    /** Record the execution of a previous task. */
    private Future<Boolean> future;
    private String lastUserEvent;


    /**
     * The constructor function.
     */
    private App() {
    }

    static {
        // These run once when App is loaded, before any native library is loaded through JNA, so
        // every later load logs where it searched.
        System.setProperty("jna.debug_load", "true");
        System.setProperty("jna.debug_load.jna", "true");
    }

    /**
     * Get language texts.
     *
     * @return {@link LanguageSingle}
     */
    public LanguageSingle getLanguage() {
        if (language == null) {
            language = LanguageSingle.getInstance();
        }
        return language;
    }

    /**
     * Obtain the single-threaded executor.
     *
     * @return {@link ExecutorService}
     */
    public ExecutorService getExecutorService() {
        if (executorService == null) {
            executorService = Executors.newSingleThreadExecutor(new WeThreadFactory("thread_ui_event"));
        }
        return executorService;
    }

    /**
     * Obtain the thread pool that checks the disk space.
     *
     * @return {@link ScheduledExecutorService}
     */
    public ScheduledExecutorService getCheckService() {
        if (checkService == null) {
            checkService = Executors.newScheduledThreadPool(1, new WeThreadFactory("thread_disk_checker"));
        }
        return checkService;
    }

    /**
     * Create the user interface.
     *
     * @throws InterruptedException interruptedException
     */
    private void createUI() throws InterruptedException {
        control = new Control();
        String mode = PROPERTIES.getRecordMode();
        initDefaultMode(mode);
        mode = PROPERTIES.getRecordMode();

        mainWindow = new MainWindow(control, mode);
        setMainWindowCallback();

        control.setFriendlyAppName(LanguageSingle.getInstance().get("quickRecord"));

        mainWindow.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosed(WindowEvent event) {
                if (dpiChecker != null) {
                    dpiChecker.stop();
                }
                if (camera != null) {
                    camera.cancelWorker();
                }

                getCheckService().shutdownNow();
                getExecutorService().shutdown();

                LOGGER.info("window closed.");
                APP_STATUS.setCurStatus(AppStatus.Status.closed);
            }

            @Override
            public void windowOpened(WindowEvent event) {
                LoadSources.getInstance().invokeAll();
                dpiChecker = new DPIChecker();
                mainWindow.loadDevices();
            }
        });
    }

    /**
     * Runs before the main window exists. Any mode other than "screen" needs a camera; with none
     * found the stored mode is downgraded to "screen" and no CameraWindow is created, so camera
     * stays null.
     */
    private void initDefaultMode(String mode) throws InterruptedException {
        if (!"screen".equals(mode)) {
            RecorderDevice[] cameras = control.getCameras();
            if (cameras == null || cameras.length == 0) {
                // no camera device is available.
                mode = "screen";
                PROPERTIES.setRecordMode(mode);
                LOGGER.info("no camera is found,the default mode is {}.", mode);
                return;
            }
            LOGGER.info("the default mode is {}.", mode);
            getDefaultBackground();
            camera = new CameraWindow(control);
            camera.toggleShow(true, true, back, isTransparent);
        }
    }

    /**
     * Set the callback, and the callback is invoked when the switch is modified on the mainWindow page.
     */
    private void setMainWindowCallback() {
        // Runs on the calling thread and only queues work: every event is executed in order on the
        // single "thread_ui_event" thread, so switchMode, startRecorder and the others never run
        // concurrently with each other.
        mainWindow.setCallback(params -> {
            // After the main window closes the executor is shut down, and submitting would throw
            // RejectedExecutionException, so late clicks are dropped.
            if (getExecutorService().isShutdown()) {
                return 0;
            }
            String flag = params.get(EVENT_NAME_INDEX);

            // Check the execution of a previous task to avoid user click errors.
            handleFutureTimeOut(future);

            lastUserEvent = flag;
            // Only events from this callback update future; bar events and submitSwitchMode do
            // not, so the next wait still refers to the last main window task.
            future = getExecutorService().submit(() -> {
                switch (flag) {
                    case "mode":
                        switchMode(params);
                        break;
                    case "start":
                        startRecorder(params);
                        break;
                    case "hide-cam":
                        hideCamera(params);
                        break;
                    case "replace-back":
                        replaceBackground(params);
                        break;
                    case "close":
                        LOGGER.info("close event.");
                        stopRecorder();
                        cancelApp();
                        break;
                    default:
                        // An unknown flag fails only inside the task; the exception is kept in
                        // future and surfaces as ExecutionException at the next
                        // handleFutureTimeOut.
                        throw new IllegalArgumentException(
                                "The flag parameter is incorrect. Please check the parameter.");
                }
                return true;
            });

            return 0;
        });
    }

    /**
     * Check the execution of the previous task.
     *
     * @param future {@link Future}
     */
    private void handleFutureTimeOut(Future<Boolean> future) {
        // Upper bound for waiting on the previous task, in milliseconds.
        int futureTimeOut = 1000;
        if (future != null) {
            try {
                // A task that completes normally always returns true, so this branch is the
                // success path; any failure, interruption or timeout lands in the catch.
                if (future.get(futureTimeOut, TimeUnit.MILLISECONDS)) {
                    LOGGER.debug("user event \"{}\" has been completed.", lastUserEvent);
                }
            } catch (InterruptedException | TimeoutException | ExecutionException exception) {
                LOGGER.warn("There was an error in the execution of the previous task, and it will be closed.",
                        exception);
                future.cancel(true);
            }
        }
    }

    /**
     * This method is used to invoke a callback method on the mainWindow page to switch the mode.
     *
     * @param params Parameters
     */
    private void switchMode(ArrayList<String> params) {
        String mode = params.get(MODE_INDEX);
        LOGGER.info("selecting mode, the mode is {}.", mode);

        PROPERTIES.setRecordMode(mode);

        mainWindow.switchMode(mode, isTransparent);
        // The CameraWindow is created lazily the first time a camera mode is chosen. defBackground
        // is cleared only after the default background has been read once, so later calls keep the
        // user's choice.
        if (camera == null && !"screen".equals(mode)) {
            getDefaultBackground();
            defBackground = false;
            camera = new CameraWindow(control);

            LOGGER.info("new cameraWindow success.");
            camera.setBack(back);
            camera.setTransparent(isTransparent);
        }
        // Camera-only mode cannot use a transparent background; the flag is cleared and the
        // control told before the window is shown again.
        if ("cam".equals(mode) && isTransparent) {
            // only camera mode, set back false.
            isTransparent = false;
            control.setBack(back, false);
        }

        // params[1] is the open-camera switch here; hideCamera reads the same index as the
        // show-camera switch.
        isOpenCamera = "true".equals(params.get(OPEN_CAMERA_INDEX));
        if (camera != null) {
            camera.toggleShow(isOpenCamera, isShowCamera, back, isTransparent);
        }
    }

    /**
     * This method is used to hide the camera window.
     *
     * @param params Parameters
     */
    private void hideCamera(ArrayList<String> params) {
        isShowCamera = "true".equals(params.get(SHOW_CAMERA_INDEX));
        LOGGER.info("hiding camera: {}.", !isShowCamera);
        // camera is dereferenced without a check, so this event assumes a camera mode has created
        // the window.
        if (isOpenCamera && isShowCamera) {
            camera.toggleShow(true, true);
        } else {
            camera.setVisible(isShowCamera);
        }
    }

    /**
     * This method is used to start recording. Before that, resources need to be obtained,
     * such as obtaining camera resources.
     *
     * @param params Parameters
     */
    private void startRecorder(ArrayList<String> params) {
        // A second "start" while already recording is ignored.
        if (APP_STATUS.isRecording()) {
            return;
        }
        String mode = params.get(MODE_INDEX);
        try {
            control.freshSpeaker();
            control.checkDevices();

            // The bar is created before the disk check so that the periodic checker started in
            // hasDiskFree can stop the recording through it.
            bar = new Bar();
            if (!hasDiskFree()) {
                return;
            }

            // Status must be recording before initRecord so isRecording and abnormalExit see the
            // session even if init is still running.
            APP_STATUS.setCurStatus(AppStatus.Status.recording);
            initRecord(mode);
        } catch (RecorderException re) {
            LOGGER.error(re.getMessage(), re);
            APP_STATUS.setCurStatus(AppStatus.Status.open);
            // The disk check that hasDiskFree may have started would stop through the null bar.
            if (sf != null) {
                sf.cancel(false);
            }

            new ErrorDialog(Setting.getDevicesExceptionMsg(re.getErrorCode().getCode()), null).setVisible(true);

            // For this error code the camera capture worker is also cancelled; camera is assumed
            // non-null then.
            if (RecorderError.RECORDER_0018.getCode().equals(re.getErrorCode().getCode())) {
                camera.cancelWorker();
            }

            bar = null;
            return;
        }

        loadRecordView(mode);

        LOGGER.info("start recording, the mode is {}.", mode);
        // Record the information in the pcManager.
        videoName = control.getVideoName();
        videoPath = control.getVideoPath();
        control.start(true);
    }

    /**
     * Initializes data before recording.
     *
     * @param mode Recording mode.
     * @throws RecorderException recordException
     */
    private void initRecord(String mode) throws RecorderException {
        screenSize = Tools.getRecorderScreenSize();
        int width = screenSize.width;
        int height = screenSize.height;
        LOGGER.info("the resolution of the screen is {} x {}.", width, height);
        currentRecordMode = mode;
        // mode must be a key of RECORD_MODE_MAP; an unknown mode passes whatever the map returns
        // for it to init.
        control.init(width, height, Setting.RECORD_MODE_MAP.get(mode));
        bar.setControl(control);
    }

    /**
     * Replace the background.
     *
     * @param params Parameters.
     */
    private void replaceBackground(ArrayList<String> params) {
        isTransparent = "true".equals(params.get(TRANSPARENT_INDEX));
        getBackground(params);

        DataReporter.getInstance().setBackground(params.get(BACK_NAME_INDEX));

        LOGGER.info("replacing back.");
        control.setBack(back, isTransparent);
    }

    /**
     * Get the background image.
     *
     * @param params Parameters.
     */
    private void getBackground(ArrayList<String> params) {
        String backName = params.get(BACK_NAME_INDEX);
        switch (backName) {
            case "none":
            case "transparent":
                back = null;
                break;
            case "customization":
                String path = params.get(BACK_PATH_INDEX);
                BufferedImage image = Tools.readIcon(path);
                // Change the image size.
                if (checkPicSize(image)) {
                    back = image;
                } else {
                    back = ImageUtils.resizeImage(image, PROPERTIES.getRealCameraResolution());
                }
                break;
            case "beach":
            case "office":
            case "sky":
                // Built-in backgrounds are loaded once and cached in Setting.STORAGE, keyed by
                // name.
                back = Setting.STORAGE.get(backName);
                if (back == null) {
                    back = Tools.checkAndLoadImage(backName);
                    Setting.STORAGE.addBackground(backName, back);
                }
                break;
            default:
                throw new IllegalArgumentException("The flag parameter is incorrect. Please check the parameter.");
        }
    }

    /**
     * Check whether the length and width of the background image exceed the length and width of the original camera.
     *
     * @param image image.
     * @return result
     */
    private boolean checkPicSize(BufferedImage image) {
        Dimension resolution = PROPERTIES.getRealCameraResolution();
        // Returns true for null, so a missing custom image becomes a null background instead of
        // being resized.
        return image == null || image.getWidth() >= resolution.width && image.getHeight() >= resolution.height;
    }

    private void stopRecorder() {
        control.stopDevicesChecker();
        // The capture thread is stopped before the recorder is released so it does not read from
        // released resources. control is used before its null check, so this method expects a
        // control to exist.
        if (camera != null) {
            camera.setVisible(false);
            // Cancel the capture thread first.
            camera.cancelWorker();
        }
        if (control != null) {
            control.stop();
            // Release the recorder resources.
            control.release();
        }

        LOGGER.info("closing app.");
    }

    /**
     * Get the default background.
     */
    private void getDefaultBackground() {
        if (!defBackground) {
            return;
        }

        String backName = PROPERTIES.getBackName();
        if (backName == null || backName.isEmpty()) {
            backName = "transparent";
            LOGGER.info("the default back read from user.properties is empty, and it will be set to transparent.");
        }
        back = Setting.getBackground(backName);
        isTransparent = "transparent".equals(backName);
        LOGGER.info("the default back is {}, isTransparent is {}", backName, isTransparent);
    }

    /**
     * Disk space detection.
     *
     * @return Is there space available.
     */
    private boolean hasDiskFree() {
        // Fails fast before recording if space is already low; otherwise starts a check at a fixed
        // rate of every 100 ms from time zero.
        DiskChecker diskCheck = DiskChecker.getInstance();
        if (diskCheck != null && diskCheck.isSpaceLower()) {
            new ErrorDialog(getLanguage().get("insufficientMemoryBeforeRecord"), null).setVisible(true);
            LOGGER.info("the screen recording file cannot be saved because the free space on your computer is "
                    + "insufficient. Please clear it and try again.");
            return false;
        }

        // Starting from zero seconds, it is checked every 100 ms.
        sf = this.getCheckService().scheduleAtFixedRate(() -> {
            // On low space during recording: mark stopped and exceptionStop so barStop skips the
            // preview, stop via the bar, show a dialog whose callback cancels this periodic task,
            // then close the app.
            if (diskCheck != null && diskCheck.isSpaceLower()) {
                APP_STATUS.setCurStatus(AppStatus.Status.stopped);
                exceptionStop = true;

                // Stop the recording.
                bar.stopRecord();

                new ErrorDialog(getLanguage().get("insufficientMemoryRecording"), param -> {
                    if (sf != null) {
                        sf.cancel(false);
                        LOGGER.info("the disk space detection thread has stopped.");
                    }
                    return 0;
                }).setVisible(true);

                LOGGER.info("your computer has insufficient free space. The screen recording file has been saved.");
                cancelApp();
                return;
            }

        }, 0L, Setting.DISK_CHECK_INTERVAL, TimeUnit.MILLISECONDS);
        return true;
    }

    /**
     * Set the click event handler for the bar button.
     */
    private void setBarCallback() {
        bar.setCallback(params -> {
            if (getExecutorService().isShutdown()) {
                return 0;
            }
            String flag = params.get(EVENT_NAME_INDEX);

            // Check the execution of a previous task to avoid user click errors.
            handleFutureTimeOut(future);

            lastUserEvent = flag;
            this.getExecutorService().submit(() -> {
                switch (flag) {
                    case "stop":
                        LOGGER.info("bar stop.");
                        barStop();
                        // Cleared after barStop so a later start builds a new Bar; an unknown flag
                        // is thrown inside the task and, as this future is not kept, never seen.
                        bar = null;
                        break;
                    case "hide-cam":
                        LOGGER.info("hide camera in the bar.");
                        camera.setVisible("true".equals(params.get(SHOW_CAMERA_INDEX)));
                        mainWindow.setCameraCheckButton("true".equals(params.get(SHOW_CAMERA_INDEX)));
                        break;
                    default:
                        throw new IllegalArgumentException(
                                "The flag parameter is incorrect. Please check the parameter.");
                }
            });

            return 0;
        });
    }

    /**
     * Load the recording view.
     *
     * @param mode Recording mode.
     */
    private void loadRecordView(String mode) {
        // Button status values passed to the bar: 0 shows the camera as on, 1 as off.
        int openCameraStatus = 0;
        int closeCameraStatus = 1;
        switch (mode) {
            case "screen":
                bar.setVisible(true);
                bar.setCameraButtonVisible(false);
                break;
            case "cam":
                bar.setCameraButtonVisible(true);
                // mode must be "screen", "cam" or "screen-cam"; the camera modes need a non-null
                // camera.
                bar.setCameraButtonStatus(isShowCamera ? openCameraStatus : closeCameraStatus);
                bar.setVisible(true);
                camera.setVisible(isShowCamera);
                break;
            case "screen-cam":
                bar.setCameraButtonStatus(isShowCamera ? openCameraStatus : closeCameraStatus);
                bar.setCameraButtonVisible(true);
                bar.setVisible(true);
                camera.setVisible(isShowCamera);
                break;
            default:
                throw new IllegalArgumentException("The flag parameter is incorrect. Please check the parameter.");
        }
        bar.startRecord();
        // The bar callback is attached only after startRecord, so stop or hide events cannot
        // arrive before recording has begun.
        setBarCallback();

        // set main window: unvisible.
        mainWindow.setRecording(true);
        mainWindow.setVisible(false);
        mainWindow.setBar(bar);
    }

    /**
     * This method is used to handle the logic of the recording stop operation.
     */
    private void barStop() {
        LOGGER.info("stop recording.");
        // The disk checker is cancelled first so it cannot trigger a second stop while this one
        // runs.
        APP_STATUS.setCurStatus(AppStatus.Status.stopped);

        // close disk thread.
        if (sf != null) {
            sf.cancel(false);
        }

        // The preview is skipped when the stop came from low space, an abnormal exit or a
        // PCManager exit, since the app is closing anyway.
        if (!exceptionStop && !EXIT_BY_PC_MANAGER.get()) {
            showPreview();
        }

        stopRecorder();

        // The app is closing, so the control is not restarted.
        if (EXIT_BY_PC_MANAGER.get()) {
            cancelApp();
            return;
        }

        // When started under the computer manager the app does not return to the main window after
        // a recording.
        if (PROPERTIES.isComputerManager()) {
            return;
        }

        restartControl();
    }

    /**
     * Preview win.
     */
    private void showPreview() {
        Preview preview = new Preview(currentRecordMode, control);
        preview.setCallback(param -> {
            cancelApp();
            return 0;
        });
        preview.setVisible(true);
    }

    /**
     * Rebind the control class.
     */
    private void restartControl() {
        // The recording is complete.
        mainWindow.setRecording(false);
        mainWindow.setVisible(true);

        // restart control
        control = new Control();
        control.setBack(back, isTransparent);
        mainWindow.setControl(control);
        if (camera != null) {
            camera.setControl(control, back, isTransparent);
        }
    }

    /**
     * Exit the recording software.
     */
    private void cancelApp() {
        LOGGER.info("cancel App start.");
        // Timers are cancelled first; frames are then disposed on the event thread, which fires
        // windowClosed on the main window and shuts down the executors.
        TimerManager.INSTANCE.cancelAll();

        EventQueue.invokeLater(() -> {
            Frame[] frames = Frame.getFrames();
            LOGGER.info("total frames: {}.", frames.length);
            for (Frame frame : frames) {
                LOGGER.info("frame dispose: {}.", frame.getName());
                frame.dispose();
            }
        });
    }

    /**
     * Singleton pattern.
     *
     * @return result.
     */
    public static App getInstance() {
        // Not synchronized; it is first called from the main thread in run, and later calls rely
        // on the instance already existing.
        if (instance == null) {
            instance = new App();
        }
        return instance;
    }

    /**
     * Exit the application.
     */
    public static void exitApplication() {
        LOGGER.info("exit application");
        // Set before the main window is told to exit so barStop, if it runs, skips the preview and
        // closes the app.
        EXIT_BY_PC_MANAGER.set(true);
        getInstance().mainWindow.exitApplication(getInstance().bar);
    }

    /**
     * Whether the application is running.
     *
     * @return result.
     */
    public static boolean isRunning() {
        return APP_STATUS.isRunning();
    }

    /**
     * Get video name.
     *
     * @return result.
     */
    public static String getVideoName() {
        // PCManager always receives a string; an empty one means no recording has started.
        return videoName == null ? "" : videoName;
    }

    /**
     * Obtain the path of a video file.
     *
     * @return path
     */
    public static String getVideoPath() {
        return videoPath == null ? "" : videoPath;
    }

    /**
     * Get video duration.
     *
     * @return durtion
     */
    public static String getVideoDuration() {
        return videoDuration == null ? "" : videoDuration;
    }

    public static void unknowBootModeWindow() {
        new ErrorDialog(LanguageSingle.getInstance().get("startErrorInfo"), "error", null)
            .setVisible(true);
    }

    /**
     * Exceptional system shutdown during recording.
     *
     * @param message client message.
     */
    public void abnormalExit(String message) {
        // Only acts during a recording; with no message the app closes at once, otherwise a dialog
        // shows the message and file path and closes the app when dismissed.
        if (!APP_STATUS.isRecording()) {
            return;
        }

        LOGGER.info("abnormalExit: {}.", message);
        exceptionStop = true;
        // With no message the app closes at once: set before the bar stops, so barStop sees it and
        // closes the app on its own thread, as for a host's exit.
        if (message == null || message.isEmpty()) {
            EXIT_BY_PC_MANAGER.set(true);
        }
        bar.stopRecord();

        // The abnormal exit information and file location of PCManager.
        if (message == null || message.isEmpty()) {
            return;
        }

        AbnormalCloseDialog acd = new AbnormalCloseDialog(message, control.getVideoFilePath(), params -> {
            cancelApp();
            LOGGER.info("abnormalCloseDialog end.");
            return 0;
        });

        acd.setVisible(true);
    }

    /**
     * Clear the background.
     */
    public void clearBackground() {
        back = null;
        isTransparent = false;
    }

    public boolean getRecording() {
        return APP_STATUS.isRecording();
    }

    public static void setVideoDuration(String videoDuration) {
        LOGGER.info("videoDuration: {}.", videoDuration);
        App.videoDuration = videoDuration;
    }

    public void submitSwitchMode(ArrayList<String> params) {
        if (getExecutorService().isShutdown()) {
            return;
        }
        // Check whether the previous task is executed.
        handleFutureTimeOut(future);

        lastUserEvent = params.get(EVENT_NAME_INDEX);

        LOGGER.info("submit switch mode event.");
        getExecutorService().submit(() -> {
            switchMode(params);
        });
    }

    /**
     * On first start, records a short test video and leaves a marker file once it was written.
     */
    private void installed() {
        int bufferedTime = 1000;
        Control ctrl = new Control();
        boolean installed = Boolean.parseBoolean(System.getProperty("welook.installed"));
        File markedFile = new File(PROPERTIES.getUiLogPath() + "marked.md");
        String videoName = PROPERTIES.getUiLogPath() + "installed.mp4";
        File file = new File(videoName);
        if (!markedFile.exists() && !installed) {
            Dimension screenSize = Tools.getScreenSize();
            ctrl.init(screenSize.width, screenSize.height, Setting.RECORD_MODE_MAP.get("screen"), videoName);
            ctrl.start(false);
            try {
                Thread.sleep(bufferedTime);
                if (file.exists()) {
                    markedFile.createNewFile();
                    file.delete();
                }
            } catch (InterruptedException ie) {
                LOGGER.error("Installed error.");
                LOGGER.error(ie.getMessage(), ie);
            } catch (IOException exception) {
                LOGGER.error("Create marked file error.");
                LOGGER.error(exception.getMessage(), exception);
            } finally {
                ctrl.stop();
                ctrl.release();
            }
            return;
        }
        LOGGER.info("Has been installed.");
        // On later runs a leftover test video is deleted.
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Main entry function.
     *
     * @param args No use
     *
     */
    public static void main(String[] args) {
        LOGGER.debug("java.library.path {}.", System.getProperty("java.library.path"));
        LOGGER.debug("user.dir: {}.", System.getProperty("user.dir"));
        LOGGER.info("status is running: {}.", APP_STATUS.isRunning());
        run();
    }

    private static void run() {
        APP_STATUS.setCurStatus(AppStatus.Status.open);
        LOGGER.debug("jna.library.path: {}.", System.getProperty("jna.library.path"));
        if (System.getProperty("jna.library.path") == null) {
            // Only used when the launcher did not pass jna.library.path; a path set on the command
            // line is never overridden.
            String path = RecorderProperties.getInstance().getJnaLibraryPath();
            LOGGER.debug("jna.library.path is null and reset path is {}.", RecorderProperties.getInstance()
                .getJnaLibraryPath());
            System.setProperty("jna.library.path", path);
        }
        App.getInstance().installed();

        // The UI is built on the event dispatch thread; any exception from createUI is only
        // logged, so a failed start leaves the status at open with no window.
        SwingUtilities.invokeLater(() -> {
            try {
                LOGGER.info("start the app.");
                App.getInstance().createUI();

                LOGGER.info("create UI end.");
            } catch (Exception exception) {
                LOGGER.error(exception.getMessage(), exception);
            }
        });
    }
}
