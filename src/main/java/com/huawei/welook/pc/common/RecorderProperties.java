/*
 * Holds the recorder's settings as one lazily built, shared instance that reads user.properties
 * once, from the directory named by the "welook.path" system property, and answers typed getters.
 * Each getter reads its key from that in-memory Properties and falls back to a built-in default
 * when the key is missing, blank, unparsable or names a nonexistent path, so a failed load still
 * yields a working object. Most getters re-read on every call, while the video store path, the
 * camera name arrays and the maximum recording time keep state in fields after their first read.
 * The video store path is chosen from four sources in turn, one of which is the Control passed to
 * setControl, so that call must happen before a path is resolved for the Control to be asked.
 */
package com.huawei.welook.pc.common;

import com.huawei.welook.pc.common.exception.RecorderError;
import com.huawei.welook.pc.common.exception.RecorderException;
import com.huawei.welook.pc.recorder.Control;
import com.huawei.welook.pc.view.utils.FileUtil;
import com.huawei.welook.pc.view.utils.Setting;
import com.huawei.welook.pc.view.utils.Tools;

import java.awt.Dimension;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 用来管理录制项目的配置信息
 *
 */
public class RecorderProperties {
    /**
     * 配置文件名
     */
    private static final String PROPERTY_FILENAME = "user.properties";

    private static final Logger LOGGER = LoggerFactory.getLogger(RecorderProperties.class);

    /**
     * Volatile so the double-checked locking in getInstance never lets another thread see a partly
     * built instance.
     */
    private static volatile RecorderProperties instance;

    /**
     * Together with CAMERA_HEIGHT, the 1280x720 size getRealCameraResolution reports until a real
     * resolution is set.
     */
    private static final int CAMERA_WIDTH = 1280;

    private static final int CAMERA_HEIGHT = 720;

    /**
     * Returned by isComputerManager whenever the configured flag is not exactly "true" or "false".
     */
    private static final boolean COMPUTER_MANAGER = false;

    /**
     * 配置信息
     */
    private final Properties properties = new Properties();

    /**
     * 主路径
     */
    private final String homePath = System.getProperty("welook.path") + File.separator;

    /**
     * model路径
     */
    private final String modelPath = homePath + File.separator + "model" + File.separator;

    /**
     * background路径
     */
    private final String backBasePath = homePath + File.separator + "background" + File.separator;

    /**
     * jna library path
     */
    private final String jnaLibraryPath = homePath;

    /**
     * ui日志路径
     */
    private final String uiLogPath = "C:\\ProgramData\\Comms\\PCManager\\log\\usr\\welook";

    /**
     * recorder日志路径
     */
    private final String recorderLogPath = "C:\\ProgramData\\Comms\\PCManager\\log\\usr\\welook\\recorder\\";

    /**
     * 可设置的最大背景图片张数
     */
    private final int backgroundMaxSize = 5;

    /**
     * 最小背景图片内存
     */
    private final String backgroundMinMemory = "100KB";

    /**
     * 最大背景图片内存
     */
    private final String backgroundMaxMemory = "5MB";

    /**
     * Suffixes matched against the upper-cased memory setting, so "mb" and "kb" in the file are
     * accepted too.
     */
    private final String memoryUnitMB = "MB";

    private final String memoryUnitKB = "KB";

    /**
     * Length of both unit suffixes, used to cut "KB" or "MB" off the end and parse the rest as the
     * number.
     */
    private final int unitNum = 2;

    /**
     * 默认录屏路径
     */
    private final String defaultPath = "D:\\Huawei Share\\Screenshot";

    /**
     * 基础路径
     */
    private final String basicPath = "D:\\";

    /**
     * 用户目录
     */
    private String userHome;

    /**
     * 实际摄像头分辨率
     */
    private Dimension realCameraResolution = null;

    /**
     * 录制模式
     */
    private String recordMode = "screen";

    /**
     * 最大录制时长
     */
    private long recorderMaxTime = Setting.RECORD_MAX_TIME;

    /**
     * 录制视频地址
     */
    private String videoStorePath;

    /**
     * 控制器
     */
    private Control control;

    /**
     * 内建摄像头名称
     */
    private String[] buildInCameraNames;

    /**
     * 不考虑的虚拟摄像头名称
     */
    private String[] abandonVirtualCameras;

    /**
     * Private so getInstance is the only way in; the properties file is loaded here, once per
     * process.
     */
    private RecorderProperties() {
        init();
    }

    private void init() {
        userHome = System.getProperty("user.home");
        LOGGER.debug("user home: {}.", userHome);
        LOGGER.debug("home path: {}.", homePath);
        // The file is read from homePath plus another separator. A read failure is only logged, so
        // every getter then sees an empty Properties and uses its defaults.
        try (InputStream in = new FileInputStream(homePath + File.separator + PROPERTY_FILENAME)) {
            // Reading through a UTF-8 reader lets values hold non-ASCII text, which
            // load(InputStream) would read as ISO-8859-1.
            properties.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (IOException e) {
            LOGGER.error(e.getMessage(), e);
        }
    }

    public static RecorderProperties getInstance() {
        // Double-checked locking on a volatile field. The constructor performs file I/O, so
        // the instance is built lazily on first use.
        if (instance == null) {
            synchronized (RecorderProperties.class) {
                if (instance == null) {
                    instance = new RecorderProperties();
                }
            }
        }
        return instance;
    }

    /**
     * Returns null for any key absent from the file; every caller below checks for null or lets
     * parseInt fail on it.
     */
    private String getString(final String key) {
        return (String) properties.get(key);
    }

    /**
     * Changes only the in-memory copy; nothing in this class saves the properties back to disk.
     */
    private void setString(final String key, final String value) {
        properties.setProperty(key, value);
    }

    public String getHomePath() {
        return homePath;
    }

    /**
     * Re-read on every call; a configured path that no longer exists falls back to the model
     * folder under homePath.
     */
    public String getModelPath() {
        String path = getString("model.path");
        LOGGER.debug("user.properties model path: {}.", path);

        if (path == null || "".equals(path) || Tools.checkFileNotExist(path)) {
            LOGGER.warn("The model path read from the user.properties file is empty or the path does not exist.");
            path = modelPath;
        }
        LOGGER.debug("AI model store path: {}.", path);
        return path;
    }

    /**
     * parseInt(null) throws, so a missing or non-numeric width yields 0, not CAMERA_WIDTH.
     */
    public int getCameraWidth() {
        int width;
        try {
            width = Integer.parseInt(getString("camera.width"));
        } catch (Exception e) {
            width = 0;
        }
        LOGGER.info("return camera width is {}.", width);

        return width;
    }

    public int getCameraHeight() {
        int height;
        try {
            height = Integer.parseInt(getString("camera.height"));
        } catch (Exception e) {
            height = 0;
        }
        LOGGER.info("return camera height is {}.", height);

        return height;
    }

    public String getBackName() {
        String name = getString("background.name");
        // The non-short-circuit | evaluates both sides, which is harmless here because
        // "".equals(null) is simply false.
        if (name == null | "".equals(name)) {
            name = "none";
        }
        return name;
    }

    /**
     * Has no default: returns null when the file has no language key.
     */
    public String getLanguage() {
        return getString("language");
    }

    /**
     * Same rule as getModelPath, with the background folder under homePath as the fallback.
     */
    public String getBackBasePath() {
        String path = getString("background.path");
        if (path == null || "".equals(path) || Tools.checkFileNotExist(path)) {
            LOGGER.info("The background path read from the user.properties file is empty or the path does not exist.");
            path = backBasePath;
        }
        LOGGER.debug("background store path: {}.", path);
        return path;
    }

    /**
     * 获取视频比特率
     *
     * @return 视频比特率
     */
    public int getVideoBitRate() {
        int rate;
        try {
            rate = Integer.parseInt(getString("video.bitrate"));
        } catch (Exception e) {
            rate = Setting.DEFAULT_BIT_RATE;
        }

        // Zero is treated like a missing value, so "abc" and "0" both give
        // Setting.DEFAULT_BIT_RATE, while a negative number such as "-5" is returned unchanged.
        if (rate == 0) {
            rate = Setting.DEFAULT_BIT_RATE;
        }
        LOGGER.info("return video bit rate is {}.", rate);
        return rate;
    }

    /**
     * 获取视频帧率
     *
     * @return 视频帧率
     */
    public int getVideoFrameRate() {
        int rate;
        try {
            rate = Integer.parseInt(getString("video.framerate"));
        } catch (Exception e) {
            rate = Setting.DEFAULT_FRAME_RATE;
        }

        // Same rules as the video bit rate: unparsable or zero becomes Setting.DEFAULT_FRAME_RATE.
        if (rate == 0) {
            rate = Setting.DEFAULT_FRAME_RATE;
        }
        LOGGER.info("return video frame rate is {}.", rate);
        return rate;
    }

    /**
     * 获取摄像头比特率
     *
     * @return 摄像头比特率
     */
    public int getCameraBitRate() {
        // Same parse, zero check and default as getVideoBitRate, but for the camera.bitrate key.
        int rate;
        try {
            rate = Integer.parseInt(getString("camera.bitrate"));
        } catch (Exception e) {
            rate = Setting.DEFAULT_BIT_RATE;
        }

        if (rate == 0) {
            rate = Setting.DEFAULT_BIT_RATE;
        }
        LOGGER.info("return camera bit rate is {}.", rate);
        return rate;
    }

    /**
     * 获取摄像头帧率
     *
     * @return 摄像头帧率
     */
    public int getCameraFrameRate() {
        // Same parse, zero check and default as getVideoFrameRate, but for the camera.framerate
        // key.
        int rate;
        try {
            rate = Integer.parseInt(getString("camera.framerate"));
        } catch (Exception e) {
            rate = Setting.DEFAULT_FRAME_RATE;
        }

        if (rate == 0) {
            rate = Setting.DEFAULT_FRAME_RATE;
        }
        LOGGER.info("return camera frame rate is {}.", rate);
        return rate;
    }

    /**
     * 设置实际摄像头分辨率
     *
     * @param resolution 摄像头分辨率
     */
    public void setRealCameraResolution(final Dimension resolution) {
        this.realCameraResolution = resolution;
    }

    /**
     * 获取真实摄像头分辨率
     *
     * @return 摄像头分辨率，未设置时返回默认分辨率
     */
    public Dimension getRealCameraResolution() {
        // A fresh Dimension is built on each call while unset; once set, the stored object itself
        // is returned.
        if (realCameraResolution == null) {
            return new Dimension(CAMERA_WIDTH, CAMERA_HEIGHT);
        }
        return realCameraResolution;
    }

    /**
     * 设置录制模式
     *
     * @param mode 录制模式
     */
    public void setRecordMode(final String mode) {
        this.recordMode = mode;
    }

    /**
     * 获取录制模式
     *
     * @return 录制模式
     */
    public String getRecordMode() {
        return recordMode;
    }

    /**
     * 获取视频储存路径
     *
     * @param isNew 是否重新生成路径
     * @return 视频储存路径
     */
    public String getVideoStorePath(final boolean isNew) {
        // The first call, or any call with isNew true, resolves a path through availablePath;
        // other calls return the cached value, so later changes to the sources are seen only when
        // isNew is true.
        if (isNew || !pathNotEmpty(videoStorePath)) {
            LOGGER.debug("start get video store path.");
            videoStorePath = availablePath();
            // A trailing separator is enforced so callers can append a file name directly.
            if (!videoStorePath.endsWith(File.separator)) {
                videoStorePath = videoStorePath + File.separator;
            }
            LOGGER.debug("get video store path end, videoStorePath: {}.", videoStorePath);
        }
        return videoStorePath;
    }

    /**
     * Null and "" both count as empty; whitespace-only text does not.
     */
    private boolean pathNotEmpty(final String path) {
        if (path == null) {
            return false;
        }
        return !path.isEmpty();
    }

    /**
     * Tries, in order, the video.path key in the file, the Control's answer, the video.path JVM
     * system property and finally the fixed default, returning the first writable one.
     */
    private String availablePath() {
        // get from user properties.
        String path = getHuaweiSharePathFromUserProperties();
        if (canWritePath(path)) {
            LOGGER.info("Get huawei share path from user properties.");
            return path;
        }

        if (control != null) {
            path = control.getHuaweiSharePath();
            if (canWritePath(path)) {
                LOGGER.info("Get huawei share path from interface.");
                return path;
            }
        } else {
            LOGGER.info("control is null.");
        }

        path = getHuaweiSharePathFromParams();
        if (canWritePath(path)) {
            LOGGER.info("Get huawei share path from params.");
            return path;
        }

        path = defaultPath;
        // The default folder is created if missing; only if creation fails is the drive root used.
        // Neither fallback is checked with canWritePath.
        if (!new File(path).exists() && !FileUtil.createDirs(path)) {
            path = basicPath;
        }
        LOGGER.info("Get huawei share path from default.");
        return path;
    }

    private String getHuaweiSharePathFromUserProperties() {
        String path = getString("video.path");
        if (path == null) {
            return null;
        }

        // The exception is thrown and caught right here, so a nonexistent configured path simply
        // makes this method return null.
        try {
            if (Tools.checkFileNotExist(path)) {
                throw new FileNotFoundException(path + " not found.");
            }
        } catch (FileNotFoundException fileNotFoundException) {
            LOGGER.debug("{} is no found", path);
            return null;
        }
        LOGGER.debug("Get huawei share path from user.properties, path is: {}.", path);
        return path;
    }

    /**
     * Same check as the user.properties lookup, but reads a -Dvideo.path JVM option instead of the
     * file.
     */
    private String getHuaweiSharePathFromParams() {
        String path = System.getProperty("video.path");
        if (path == null) {
            return null;
        }

        try {
            if (Tools.checkFileNotExist(path)) {
                throw new FileNotFoundException(path + " not found.");
            }
        } catch (FileNotFoundException fileNotFoundException) {
            LOGGER.debug("{} is no found", path);
            return null;
        }
        LOGGER.debug("Get huawei share path from params, path is: {}.", path);
        return path;
    }

    private boolean canWritePath(final String path) {
        if (path == null) {
            return false;
        }
        // Null was ruled out above, so only an actual path reaches FileUtil.canWrite.
        final boolean write = FileUtil.canWrite(new File(path));
        if (!write) {
            LOGGER.info("path is no write permission.");
        }
        return write;
    }

    /**
     * @return jna library path
     */
    public String getJnaLibraryPath() {
        // A blank or nonexistent configured path falls back to homePath itself.
        String path = getString("jna.library.path");

        if (path == null || "".equals(path) || Tools.checkFileNotExist(path)) {
            LOGGER.warn("The jna library path read from the user.properties file is empty or not exist.");
            path = jnaLibraryPath;
        }
        return path;
    }

    /**
     * 计算机管家标志，默认false
     *
     * @return 是否为计算机管家
     */
    public boolean isComputerManager() {
        String value = getString("computerManager");

        // Only exact lower-case strings are accepted, so "TRUE" or " yes" fall back to
        // COMPUTER_MANAGER (false).
        if (!"true".equals(value) && !"false".equals(value)) {
            LOGGER.warn("The computer manager flag read from the user.properties file is empty. default value is {}.",
                    COMPUTER_MANAGER);
            return COMPUTER_MANAGER;
        }

        LOGGER.warn("The computer manager flag read from the user.properties file is {}.", Boolean.valueOf(value));

        return Boolean.parseBoolean(value);
    }

    /**
     * 获取用户自定义背景图片路径
     *
     * @return 用户自定义背景路径，如果为空或不存在，返回背景图片基础路径，否则返回用户自定义背景路径
     */
    public String getCustomerBackgroundPath() {
        String path = getString("customer.background.path");

        // Falls back through getBackBasePath, so a valid background.path still wins over the
        // built-in background folder.
        if (path == null || path.isEmpty() || Tools.checkFileNotExist(path)) {
            LOGGER.info("The customer background path is empty or not exist.");
            path = getBackBasePath();
        }
        LOGGER.debug("customer background path: {}.", path);

        return path;
    }

    /**
     * 获取录屏模式下的日志路径
     *
     * @return 录屏模式下的日志路径
     */
    public String getRecorderLogPath() {
        String path = getString("recorder.log.path");

        if (path == null || "".equals(path)) {
            LOGGER.warn("The recorder log path read from the user.properties file is empty.");
            path = recorderLogPath;
        }

        // A configured folder that does not exist is created; if mkdirs fails the fixed default is
        // returned, which is not created or checked here.
        if (Tools.checkFileNotExist(path)) {
            File dir = new File(path);
            if (!dir.mkdirs()) {
                LOGGER.warn("The recorder log path read from the user.properties is not exist, and create failed.");
                path = recorderLogPath;
            }
        }
        return path;
    }

    /**
     * 判断当前是否debug模式
     *
     * @return 当前是否debug模式，模式为true
     */
    public boolean isDebug() {
        // Case-insensitive, unlike isComputerManager: "TRUE" and "True" both enable debug; a
        // missing key gives false.
        return "true".equalsIgnoreCase(getString("debug"));
    }

    /**
     * 获取ui日志路径
     *
     * @return ui日志路径
     */
    public String getUiLogPath() {
        String uiPath = getString("ui.log.path");

        // No existence check is made on this path, unlike the recorder log path.
        if (uiPath == null || "".equals(uiPath)) {
            LOGGER.info("The ui log path read from the user.properties file is empty.");
            uiPath = uiLogPath;
        }

        return uiPath;
    }

    /**
     * 获取最大背景图选择数量
     *
     * @return 最大背景图选择数量
     */
    public int getBackgroundMaxSize() {
        int max = backgroundMaxSize;
        try {
            // Any parseable integer replaces the default of 5, including 0 or a negative number;
            // only missing or non-numeric text keeps 5.
            max = Integer.parseInt(getString("background.max.size"));
        } catch (Exception exception) {
            LOGGER.info("Read background max sze from user.properties is not a number, will be use default.");
        }
        return max;
    }

    /**
     * 获取最大背景图内存
     *
     * @return 最大背景图内存
     */
    public String getBackgroundMaxMemory() {
        String max = getString("background.max.memory");
        try {
            if (max == null || max.isEmpty()) {
                // Throwing here routes blank values into the same catch as bad numbers, so they
                // get the default too.
                throw new RecorderException(RecorderError.RECORDER_0020);
            }
            max = max.toUpperCase(Locale.ROOT);
            String unit;
            int num;
            // Normalizes the text to a number plus unit: "2mb" becomes "2MB", "007KB" becomes
            // "7KB", and a bare "300" becomes "300KB".
            if (max.endsWith(memoryUnitKB) || max.endsWith(memoryUnitMB)) {
                unit = max.substring(max.length() - unitNum);
                num = Integer.parseInt(max.substring(0, max.length() - unitNum));
            } else {
                unit = memoryUnitKB;
                num = Integer.parseInt(max);
            }
            max = num + unit;
        } catch (Exception exception) {
            LOGGER.info("read background max memory is illegal or null or empty, will use default value.");
            max = backgroundMaxMemory;
        }
        return max;
    }

    /**
     * 获取最小背景图内存
     *
     * @return 最小背景图内存
     */
    public String getBackgroundMinMemory() {
        // Same parsing as getBackgroundMaxMemory with "100KB" as the default; nothing here checks
        // that the minimum is below the maximum.
        String min = getString("background.min.memory");
        try {
            if (min == null || min.isEmpty()) {
                throw new RecorderException(RecorderError.RECORDER_0020);
            }
            min = min.toUpperCase(Locale.ROOT);

            String unit;
            int num;
            if (min.endsWith(memoryUnitKB) || min.endsWith(memoryUnitMB)) {
                unit = min.substring(min.length() - unitNum);
                num = Integer.parseInt(min.substring(0, min.length() - unitNum));
            } else {
                unit = memoryUnitKB;
                num = Integer.parseInt(min);
            }

            min = num + unit;
        } catch (Exception exception) {
            LOGGER.info("read background min memory is illegal or null or empty, will use default value.");
            min = backgroundMinMemory;
        }
        return min;
    }

    /**
     * 获取最大录制时间
     *
     * @return 最大录制时间, if error then return default value.
     */
    public long getRecorderMaxTime() {
        try {
            String str = getString("recorder.max.time");
            if (str == null || str.isEmpty()) {
                throw new RecorderException(RecorderError.RECORDER_0020);
            }
            // Parsed with Integer.parseInt, so a value beyond int range fails even though the
            // field is a long.
            recorderMaxTime = Integer.parseInt(str);
        } catch (NumberFormatException | RecorderException ne) {
            LOGGER.info("read record max time from properties is null or empty, will be use default.");
        }
        return recorderMaxTime;
    }

    /**
     * 设置控制器
     *
     * @param control 控制器
     */
    public void setControl(Control control) {
        // availablePath reads this field on every path resolution, so it can be set or replaced at
        // any time.
        this.control = control;
    }

    /**
     * 获取boot mode
     *
     * @return boot mode
     */
    public String getBootMode() {
        // Read from the JVM system properties, not from user.properties.
        return System.getProperty("welook.boot.mode");
    }

    /**
     * 获取内建摄像头名称
     *
     * @return 内建摄像头名称
     */
    public String[] getBuildInCameraNames() {
        // Parsed once and cached; the same array object is returned to every caller.
        if (buildInCameraNames != null) {
            return buildInCameraNames;
        }
        String namesStr = getString("build.in.camera");
        if (namesStr == null) {
            namesStr = "";
        }
        // Spaces are removed and ASCII or full-width semicolons split the list, so "Cam A; Cam B"
        // gives ["CamA", "CamB"]; a missing key gives a one-element array holding "".
        buildInCameraNames = namesStr.replace(" ", "").split("[;；]");
        return buildInCameraNames;
    }

    /**
     * 获取是否进行初始化检测的参数
     *
     * @return 是否进行初始化检测
     */
    public boolean getInitTest() {
        String initTestStr = getString("init.test");
        if (initTestStr == null) {
            initTestStr = "";
        }
        // A missing key becomes "" so the comparison never sees null and the result is false.
        boolean initTest = initTestStr.equalsIgnoreCase("true");
        LOGGER.info("init.test: {}.", initTest);
        return initTest;
    }

    public String[] getAbandonVirtualCameras() {
        if (abandonVirtualCameras != null) {
            return abandonVirtualCameras;
        }
        String camerasStr = getString("abandon.virtual.camera");
        if (camerasStr == null) {
            camerasStr = "";
        }
        LOGGER.info("abandon virtual cameras list: {}.", camerasStr);
        // Same split and caching as the built-in camera names, but lower-cased as well, so
        // "Virtual Cam;OBS" gives ["virtualcam", "obs"].
        abandonVirtualCameras = camerasStr.replace(" ", "").toLowerCase(Locale.ROOT).split("[;；]");
        return abandonVirtualCameras;
    }
}
