/*
 * Holds the sizes, names, lookup tables and shared resources for the recorder's desktop UI, all as
 * static members. A display scale is read once from the "windows.scale" system property and turned
 * into RATIO, and most pixel sizes are multiplied by it and truncated to int. Static initializers
 * run in textual order when the class first loads. They register the configured default background
 * in the shared BackgroundStorage, fill the record-mode, memory-unit, font and init-status tables,
 * and load the app icon. An exception in any of them fails class initialization, so no member of
 * the class can then be used. Localized device-error texts and toolbar tips are built lazily on
 * first lookup. getBackground serves images from the shared store and loads and caches them on a
 * miss.
 */
package com.huawei.welook.pc.view.utils;

import com.huawei.welook.pc.common.BackgroundStorage;
import com.huawei.welook.pc.common.LanguageSingle;
import com.huawei.welook.pc.common.RecorderProperties;
import com.huawei.welook.pc.common.exception.RecorderError;
import com.huawei.welook.pc.common.exception.RecorderException;

import java.awt.Font;
import java.awt.Point;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Has no instance members; everything is reached statically, and first use of any member triggers
 * the full initialization sequence below.
 */
public class Setting {
    /**
     * Shared language source for the lazily built message maps and for LOCAL; the texts come from
     * whatever locale it reports when they are first read.
     */
    private static final LanguageSingle LANGUAGE = LanguageSingle.getInstance();
    /**
     * 日志
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(Setting.class);

    /**
     * Serves three roles: the fallback percentage, the floor for the property value, and the
     * divisor that turns a percentage into a multiplier.
     */
    private static final double DEFAULT_UI_SCALE = 100d;

    /**
     * Must stay above every constant that multiplies by RATIO. Static fields initialize in textual
     * order, so a constant declared earlier would read RATIO as 0.0 and become 0.
     */
    private static final double RATIO = getUIScale();

    /**
     * Parses the "windows.scale" property as a percentage and returns it as a multiplier of at
     * least 1 for normal input. A missing or unparsable value falls back to 100, giving 1.0.
     */
    private static double getUIScale() {
        double prop = DEFAULT_UI_SCALE;
        double uiScale = DEFAULT_UI_SCALE;
        try {
            // The property holds a percentage such as "150"; it is read only once, because the
            // result is cached in RATIO.
            String scaleValue = System.getProperty("windows.scale");
            if (scaleValue == null) {
                // A missing property is routed into the generic catch below, which logs it and
                // keeps the default.
                throw new Exception();
            }
            // If parsing throws, this assignment never happens, so uiScale keeps the 100 it
            // started with.
            uiScale = Double.parseDouble(scaleValue);
            // Raises scales below 100 to 100, so shrinking is never applied; for example "75"
            // becomes 100 and yields a ratio of 1.0.
            if (uiScale < DEFAULT_UI_SCALE) {
                uiScale = DEFAULT_UI_SCALE;
            }
        } catch (NumberFormatException ne) {
            LOGGER.info("get property ui scale is irregular, will use default value.");
        } catch (Exception exception) {
            LOGGER.info("get property ui scale is null, will use default value.");
        }
        // Converts the percentage to a multiplier, for example "150" to 1.5 and "125" to 1.25;
        // then MAIN_WIN_WIDTH is (int)(800 * 1.25) = 1000.
        uiScale /= DEFAULT_UI_SCALE;
        LOGGER.info("windows scale is {}.", uiScale);
        return uiScale;
    }

    /**
     * Returns the value computed at class load; later changes to the system property are not
     * picked up.
     */
    public static double getRatio() {
        return RATIO;
    }

    /**
     * 以下为尺寸，单位均是px
     */

    /* 全局 */
    // 阴影宽度
    public static final int SHADOW_WIDTH = (int) (832 * RATIO);
    // 页面宽度
    public static final int MAIN_WIN_WIDTH = (int) (800 * RATIO);
    // 标题高度
    public static final int MAIN_WIN_TITLE_HEIGHT = (int) (40 * RATIO);
    // 截图模式下的工具条高度
    public static final int MAIN_WIN_HEIGHT_508 = (int) (508 * RATIO);
    // 录屏模式/截屏模式下的工具条高度
    public static final int MAIN_WIN_HEIGHT_542 = (int) (542 * RATIO);
    // 录制中模式高度
    public static final int MAIN_WIN_HEIGHT_652 = (int) (652 * RATIO);
    // 录制预览模式高度
    public static final int MAIN_WIN_HEIGHT_684 = (int) (684 * RATIO);
    // 圆角半径
    public static final int MAIN_WIN_RADIUS = (int) (32 * RATIO);
    // 边框7px
    public static final int MAIN_WIN_BORDER_7 = (int) (7 * RATIO);

    /* 全局：标题栏样式 */
    // 按钮宽度
    public static final int WE_TITLE_BUTTON_WIDTH = (int) (48 * RATIO);
    // 按钮高度
    public static final int WE_TITLE_BUTTON_HEIGHT = (int) (40 * RATIO);
    // 边宽7px
    public static final int WE_TITLE_BORDER_7 = (int) (7 * RATIO);
    // 边宽19px
    public static final int WE_TITLE_BORDER_19 = (int) (19 * RATIO);
    // 边宽4px
    public static final int WE_TITLE_BORDER_4 = (int) (4 * RATIO);
    // 图标宽度
    public static final int WE_TITLE_ICON_WIDTH = (int) (16 * RATIO);
    // 图标高度
    public static final int WE_TITLE_ICON_HEIGHT = (int) (16 * RATIO);

    /* 模式选择 */
    // 空白11
    public static final int MODE_SELECT_EMPTY_11 = (int) (11 * RATIO);
    // 空白25
    public static final int MODE_SELECT_EMPTY_25 = (int) (25 * RATIO);
    // 半径16
    public static final int MODE_SELECT_RADIUS = (int) (16 * RATIO);
    // 按钮宽度
    public static final int MODE_SELECT_BUTTON_WIDTH = (int) (200 * RATIO);
    // 整数
    public static final int MODE_SELECT_INT_7 = (int) (7 * RATIO);
    // 阴影宽度
    public static final int MODE_SELECT_SHADOW_WIDTH = (int) (220 * RATIO);
    // 阴影高度
    public static final int MODE_SELECT_SHADOW_HEIGHT = (int) (168 * RATIO);
    // 组件宽度
    public static final int MODE_SELECT_WIDTH = (int) (708 * RATIO);
    // 组件高度
    public static final int MODE_SELECT_HEIGHT = (int) (205 * RATIO);
    // 组件德半径
    public static final int MODE_SELECT_100 = (int) (100 * RATIO);
    // 组件德半径
    public static final int MODE_SELECT_120 = (int) (120 * RATIO);
    // 动画距离
    public static final int MODE_SELECT_145 = (int) (145 * RATIO);
    // 动画距离恢复
    public static final int MODE_SELECT_205 = (int) (205 * RATIO);
    // 边锁10
    public static final int MODE_SELECT_BORDER_10 = (int) (10 * RATIO);
    // 按钮间隔
    public static final int MODE_SELECT_H_STRUT_6 = (int) (6 * RATIO);
    // 按钮间隔数量
    public static final int MODE_SELECT_2 = 2;
    // 图标宽度
    public static final int MODE_ICON_WIDTH = (int) (40 * RATIO);
    // 图标高度
    public static final int MODE_ICON_HEIGHT = (int) (40 * RATIO);
    // 负数-4
    public static final int MODE_SELECT_NEGATIVE_4 = -4;
    // 负数-2
    public static final int MODE_SELECT_NEGATIVE_2 = -2;
    // 负数-10
    public static final int MODE_SELECT_NEGATIVE_10 = -10;
    // 10
    public static final int MODE_SELECT_10 = 10;
    // 8
    public static final int MODE_SELECT_8 = 8;
    // 5
    public static final int MODE_SELECT_5 = 5;
    // 3
    public static final int MODE_SELECT_3 = 3;

    /* 音频设置模块 */
    // 组件宽度
    public static final int AUDIO_SETTING_WIDTH = (int) (704 * RATIO);
    // 组件高度
    public static final int AUDIO_SETTING_HEIGHT = (int) (146 * RATIO);
    // 内部标题高度
    public static final int AUDIO_SETTING_TITLE_HEIGHT = (int) (20 * RATIO);
    // 下半部分高度
    public static final int AUDIO_SETTING_HEIGHT_48 = (int) (48 * RATIO);
    // 空隙5px
    public static final int AUDIO_SETTING_EMPTY_5 = (int) (5 * RATIO);
    // 边宽-7px
    public static final int AUDIO_SETTING_BORDER_NEGATIVES_7 = (int) (-7 * RATIO);
    // -2
    public static final int AUDIO_SETTING_BORDER_NEGATIVES_2 = -2;
    // -6
    public static final int AUDIO_SETTING_BORDER_NEGATIVES_6 = -6;
    // 10
    public static final int AUDIO_SETTING_10 = 10;

    /* 摄像头设置模块 */
    // 组件宽度
    public static final int CAMERA_SETTING_WIDTH = (int) (704 * RATIO);
    // 组件高度
    public static final int CAMERA_SETTING_HEIGHT = (int) (140 * RATIO);
    // 内部标题高度
    public static final int CAMERA_SETTING_TITLE_HEIGHT = (int) (20 * RATIO);
    // 下半部分高度
    public static final int CAMERA_SETTING_HEIGHT_48 = (int) (48 * RATIO);
    // 下半部分高度
    public static final int CAMERA_SETTING_HEIGHT_60 = (int) (60 * RATIO);
    // 返回按钮宽度
    public static final int CAMERA_SETTING_BACK_BUTTON_SHADOW_WIDTH = (int) (66 * RATIO);
    // 返回按钮高度
    public static final int CAMERA_SETTING_BACK_BUTTON_SHADOW_HEIGHT = (int) (50 * RATIO);
    // 返回按钮宽度
    public static final int CAMERA_SETTING_BACK_BUTTON_WIDTH = (int) (48 * RATIO);
    // 返回按钮高度
    public static final int CAMERA_SETTING_BACK_BUTTON_HEIGHT = (int) (32 * RATIO);
    // 返回按钮圆角半径
    public static final int CAMERA_SETTING_BACK_BUTTON_RADIUS = (int) (8 * RATIO);
    // 摄像头未启用 提示框高度
    public static final int CAMERA_SETTING_TIPS_HEIGHT = (int) (40 * RATIO);
    // 摄像头未启用 提示框高弧度
    public static final int CAMERA_SETTING_TIPS_RADIUS = (int) (20 * RATIO);
    // 空隙6px
    public static final int CAMERA_SETTING_EMPTY_6 = (int) (6 * RATIO);
    // 空隙5px
    public static final int CAMERA_SETTING_EMPTY_5 = (int) (5 * RATIO);
    // 边宽-4
    public static final int CAMERA_SETTING_NEGATIVE_4 = -4;
    // 10
    public static final int CAMERA_SETTING_10 = 10;
    // 216
    public static final int CAMERA_SETTING_216 = 216;
    // 2
    public static final int CAMERA_SETTING_NUM_2 = (int) (2 * RATIO) + 1;


    /* 提示信息 */
    // 字号
    public static final int TIPS = RATIO <= 1.5 ? 8 : 14;
    // 字距10px
    public static final int TIPS_10 = (int) (10 * RATIO);
    // 字距5px
    public static final int TIPS_5 = (int) (5 * RATIO);
    // 边宽8
    public static final int TIPS_BORDER_8 = (int) (8 * RATIO);
    // 文字底部位置
    public static final int TIPS_TEXT_BOTTOM = 1;
    // 边宽6
    public static final int TIPS_BORDER_6 = (int) (6 * RATIO);
    // 8
    public static final int TIPS_NUM_8 = 8;
    // 2
    public static final int TIPS_NUM_2 = 2;
    // 50
    public static final int TIPS_NUM_50 = 50;
    // 30
    public static final int TIPS_NUM_30 = 30;
    // 边宽-3
    public static final int TIPS_NEGATIVE_3 = -3;

    // 返回按钮
    // 边宽-5
    public static final int BACK_TIPS_NEGATIVE_5 = -5;
    // 边宽-10
    public static final int BACK_TIPS_NEGATIVE_10 = -10;
    // 10
    public static final int BACK_TIPS_NUM_10 = 10;

    // 30
    public static final int CAMERA_SETTING_30 = (int) (30 * RATIO);

    // 开始按钮
    // 按钮宽
    public static final int START_BUTTON_WIDTH = (int) (704 * RATIO);
    // 按钮高
    public static final int START_BUTTON_HEIGHT = (int) (65 * RATIO);
    // 按钮距离
    public static final int START_BUTTON_200 = (int) (200 * RATIO);
    // 字体距离
    public static final int START_BUTTON_36 = (int) (36 * RATIO);
    // 边宽7px
    public static final int START_BUTTON_BORDER_7 = (int) (7 * RATIO);
    // 空格20px
    public static final int START_BUTTON_EMPTY_20 = (int) (20 * RATIO);

    // 复选框
    // 空隙5
    public static final int CHECK_BUTTON_BORDER_5 = (int) (5 * RATIO);
    // 按钮宽度
    public static final int CHECK_BUTTON_WIDTH = (int) (32 * RATIO);
    // 按钮高度
    public static final int CHECK_BUTTON_HEIGHT = (int) (32 * RATIO);
    // 5
    public static final int CHECK_BUTTON_5 = 5;

    // 选择器
    // 按钮宽度
    public static final int SELECTOR_WIDTH = (int) (208 * RATIO);
    // 按钮高度
    public static final int SELECTOR_HEIGHT = (int) (32 * RATIO);
    // 内间距15
    public static final int SELECTOR_15 = (int) (15 * RATIO);
    // 内间距5
    public static final int SELECTOR_5 = (int) (5 * RATIO);
    // dropdown 宽度
    public static final int SELECTOR_DROP_DOWN_WIDTH = (int) (240 * RATIO);
    // dropdown 高度
    public static final int SELECTOR_DROP_DOWN_ITEM_HEIGHT = (int) (40 * RATIO);
    // dropdown 边框高度
    public static final int SELECTOR_TEXT_HEIGHT = (int) (31 * RATIO);
    // dropdown 边框高度
    public static final int SELECTOR_30 = (int) (30 * RATIO);
    // dropdown 边框高度
    public static final int SELECTOR_BORDER_12 = (int) (12 * RATIO);
    // dropdown 边框高度
    public static final int SELECTOR_BORDER_NEGATIVE_7 = (int) (-7 * RATIO);
    // 圆角
    public static final int SELECTOR_RADIUS_16 = (int) (16 * RATIO);

    // dropdown 按钮上偏移
    public static final int SELECTOR_NEGATIVE_40 = (int) (-40 * RATIO);
    // dropdown 按钮上偏移
    public static final int SELECTOR_NEGATIVE_4 = (int) (-4 * RATIO);
    // 圆角24
    public static final int SELECTOR_RADIUS_24 = (int) (24 * RATIO);
    // dropdown 按钮上偏移
    public static final int SELECTOR_40 = (int) (40 * RATIO);
    // dropdown 按钮上偏移
    public static final int SELECTOR_10 = (int) (10 * RATIO);
    // dropdown 按钮上偏移
    public static final int SELECTOR_50 = (int) (50 * RATIO);
    // dropdown 按钮上偏移
    public static final int SELECTOR_6 = (int) (6 * RATIO);
    // 图标宽度
    public static final int SELECTOR_ICON_WIDTH = (int) (12 * RATIO);
    // 图标高度
    public static final int SELECTOR_ICON_HEIGHT = (int) (12 * RATIO);
    // 1
    public static final int SELECTOR_NUM_1 = 1;
    // 2
    public static final int SELECTOR_NUM_2 = 2;

    // dropdown 按钮上偏移
    public static final int SELECTOR_BORDER_NEGATIVE_5 = (int) Math.ceil(-5 * RATIO) - 1;

    // 问题标题框
    // 宽度
    public static final int TITLE_WIDTH = (int) (300 * RATIO);
    // 高度
    public static final int TITLE_HEIGHT = (int) (20 * RATIO);

    // 错误弹窗
    public static final int ERROR_DIALOG_WIDTH = (int) (400 * RATIO);
    /**
     * Error-dialog sizes scale like the rest; at RATIO 1.5 this height is (int)(168 * 1.5) = 252.
     */
    public static final int ERROR_DIALOG_HEIGHT = (int) (168 * RATIO);
    public static final int ERROR_DIALOG_SHADOW_WIDTH = (int) (440 * RATIO);
    public static final int ERROR_DIALOG_50 = (int) (50 * RATIO);
    public static final int ERROR_DIALOG_TEXT_WIDTH = (int) (350 * RATIO);
    public static final int ERROR_DIALOG_LINE_HEIGHT = (int) (24 * RATIO);
    public static final int ERROR_DIALOG_BUTTON_WIDTH = (int) (168 * RATIO);
    public static final int ERROR_DIALOG_BUTTON_HEIGHT = (int) (40 * RATIO);
    public static final int ERROR_DIALOG_EMPTY_10 = (int) (10 * RATIO);
    public static final int ERROR_DIALOG_EMPTY_15 = (int) (15 * RATIO);
    public static final int ERROR_DIALOG_10 = (int) (10 * RATIO);
    public static final int ERROR_DIALOG_24 = (int) (24 * RATIO);
    public static final int ERROR_DIALOG_RADIUS = (int) (32 * RATIO);
    public static final int ERROR_DIALOG_TITLE_HEIGHT = (int) (32 * RATIO);
    public static final int ERROR_DIALOG_TITLE_BUTTON_WIDTH = (int) (48 * RATIO);
    /**
     * These two borders are fixed pixel counts and, unlike their neighbours, do not grow with
     * RATIO.
     */
    public static final int ERROR_DIALOG_BORDER_15 = 15;
    public static final int ERROR_DIALOG_BORDER_40 = 40;
    /**
     * The icon box is 20 scaled units taller than the icon itself, for example 55 versus 35 at
     * RATIO 1.0.
     */
    public static final int ERROR_DIALOG_ERROR_ICON_BOX_HEIGHT = (int) (55 * RATIO);
    public static final int ERROR_DIALOG_ERROR_ICON_SIZE = (int) (35 * RATIO);

    /* 工具条 */

    // 按钮长，单位：px
    public static final int BAR_BUTTON_WIDTH = (int) (48 * RATIO);

    // 按钮高，单位：px
    public static final int BAR_BUTTON_HEIGHT = (int) (48 * RATIO);

    // 按钮长，单位：px
    public static final int BAR_TIMED_BUTTON_WIDTH = (int) (80 * RATIO);

    // 大号工具条长，单位：px
    public static final int BAR_WIDTH_BIG = (int) (267 * RATIO);

    // 小号工具条长，单位：px
    public static final int BAR_WIDTH_SMALL = (int) (219 * RATIO);

    // 工具条高度，单位：px
    public static final int BAR_HEIGHT = (int) (48 * RATIO);

    // 工具条按钮间隔
    public static final int BAR_8 = (int) (8 * RATIO);

    // 10（单位：px）
    public static final int BAR_10 = 10;

    // 工具条窗口位置
    public static final Point BAR_LOCATION = new Point(40, 40);

    // 按钮图标长度
    public static final int BAR_ICON_WIDTH = (int) (24 * RATIO);

    // 按钮图标高度
    public static final int BAR_ICON_HEIGHT = (int) (24 * RATIO);
    // 竖线1px短
    public static final int BAR_V_LINE_WIDTH = 1;
    // 竖线1px长
    public static final int BAR_V_LINE_HEIGHT = (int) (20 * RATIO);
    // 隐藏等待时间
    public static final int BAR_HIDDEN_WAIT = 3000;

    // 边宽-5
    public static final int BORDER_NEGATIVE_5 = -5;

    // 边宽5
    public static final int BORDER_5 = 5;

    // 字体12
    public static final int FONT_12 = (int) (12 * RATIO);

    // 字体14
    public static final int FONT_14 = (int) (14 * RATIO);

    // 字体16
    public static final int FONT_16 = (int) (16 * RATIO);

    // 字体18
    public static final int FONT_18 = (int) (18 * RATIO);

    // 录制区范围
    public static final int RESIZE_RANGE = 20;

    // 录制模式
    public static final String SCREEN_CAM = "screen-cam";

    // 录制模式
    public static final String CAM = "cam";

    // 录制模式
    public static final String SCREEN = "screen";

    // 摄像头窗口大小
    public static final int CAMERA_WIDTH = BAR_WIDTH_BIG;

    // 摄像头窗口位置
    public static final Point CAMERA_LOCATION = new Point(40, 40 + BAR_HEIGHT + 24);

    /**
     * Unlike the other members this is neither final nor multiplied by RATIO, so its value is 32
     * unless some code assigns it.
     */
    public static int RADIUS = 32;

    /**
     * The background names below are matched by the static block that registers the default
     * background; only NONE, TRANSPARENT, BEACH, SKY and OFFICE are accepted there.
     */
    public static final String NONE = "none";

    public static final String BEACH = "beach";

    public static final String SKY = "sky";

    public static final String OFFICE = "office";

    public static final String TRANSPARENT = "transparent";

    /**
     * Not listed in that switch, so configuring it as the default background makes class
     * initialization throw.
     */
    public static final String CUSTOMIZATION = "customization";

    // 背景存储
    public static final BackgroundStorage STORAGE = new BackgroundStorage();

    /**
     * The properties singleton supplies DEFAULT_BACK_NAME. Both must be initialized before the
     * static block that reads it, which their position guarantees.
     */
    private static final RecorderProperties PROPERTIES = RecorderProperties.getInstance();

    // 默认背景图片
    private static final String DEFAULT_BACK_NAME = PROPERTIES.getBackName();

    public static final String MICROSOFT_YAHEI = "Microsoft Yahei";

    static {
        // A switch on a String throws NullPointerException if the configured name is null. Any
        // exception here becomes an ExceptionInInitializerError for the whole class.
        switch (DEFAULT_BACK_NAME) {
            case NONE:
            case TRANSPARENT:
                // These two names are registered with a null image rather than a loaded picture.
                STORAGE.addBackground(DEFAULT_BACK_NAME, null);
                break;
            case BEACH:
            case SKY:
            case OFFICE:
                // The image is loaded eagerly at class load, so the default photo background is in
                // the store before any getBackground call.
                STORAGE.addBackground(DEFAULT_BACK_NAME, Tools.checkAndLoadImage(DEFAULT_BACK_NAME));
                break;
            default:
                // Any other configured name, including CUSTOMIZATION, stops class initialization.
                throw new IllegalArgumentException("The flag parameter is incorrect. Please check the parameter.");
        }
    }

    /**
     * Uses the same 1.5 threshold as the tip font size. A ratio of exactly 1.5 selects "/1.5x",
     * and 1.75 selects "/2x".
     */
    public static final String ICON_BASE_PATH = RATIO > 1.5 ? "/2x" : "/1.5x";

    /**
     * Checks the shared store first, and on a miss loads the named image and caches it. Only
     * non-null images are added, so a name that cannot be loaded is retried on every call and the
     * method returns null.
     */
    public static BufferedImage getBackground(String name) {
        BufferedImage image = STORAGE.get(name);
        if (image != null) {
            return image;
        }
        image = Tools.checkAndLoadImage(name);
        if (image != null) {
            STORAGE.addBackground(name, image);
            return image;
        }
        return null;
    }

    // 录制模式编号
    public static final Map<String, Integer> RECORD_MODE_MAP = new HashMap<>();

    // 磁盘检查间隔
    public static final int DISK_CHECK_INTERVAL = 100;
    public static final float CAMERA_WINDOW_RATIO = 1.78f;

    // 帧率
    public static final int DEFAULT_FRAME_RATE = 30;
    // 比特率
    public static final int DEFAULT_BIT_RATE = 5000000;
    // 每个像素点的颜色比特数
    public static final int COLOR_BITS = 4;
    // 设备数量(暂定支持1)
    public static final int DEFAULT_DEVICE_NUM = 1;

    static {
        // Mode strings map to the codes 0, 1 and 2. The map is a public mutable HashMap, and an
        // unlisted mode string gets null from it.
        RECORD_MODE_MAP.put(SCREEN_CAM, 0);
        RECORD_MODE_MAP.put(SCREEN, 1);
        RECORD_MODE_MAP.put(CAM, 2);
    }

    /* 预览页面*/

    // 预览窗口
    // 宽
    public static final int PREVIEW_WIDTH = (int) (272 * RATIO);
    // 高
    public static final int PREVIEW_HEIGHT = (int) (146 * RATIO);
    // 边宽8px
    public static final int PREVIEW_BORDER_WIDTH_8 = (int) (8 * RATIO);
    // 半径
    public static final int PREVIEW_RADIUS = (int) (32 * RATIO);
    // 播放按钮
    // 宽度
    public static final int PREVIEW_PLAY_BUTTON_WIDTH = (int) (60 * RATIO);
    // 高度
    public static final int PREVIEW_PLAY_BUTTON_HEIGHT = (int) (60 * RATIO);
    // 打开目录按钮高度
    public static final int PREVIEW_OPEN_DIR_BUTTON_HEIGHT = (int) (40 * RATIO);
    // 打开目录箭头
    public static final int PREVIEW_ARROW_WIDTH = (int) (7 * RATIO);
    /**
     * Together with PREVIEW_ARROW_WIDTH this gives a 7 by 12 box at RATIO 1.0, and 10 by 18 at
     * RATIO 1.5 after truncating 10.5.
     */
    public static final int PREVIEW_ARROW_HEIGHT = (int) (12 * RATIO);
    // 边宽2
    public static final int PREVIEW_BORDER_2 = (int) (2 * RATIO);
    // 边宽16
    public static final int PREVIEW_BORDER_16 = (int) (16 * RATIO);
    // 空隙5
    public static final int PREVIEW_EMPTY_PANEL_HEIGHT = (int) (5 * RATIO);

    // 设备选择栏
    public static final String CAMERA_STR = "camera";
    /**
     * The display strings and flags differ for the microphone ("microphone" versus "micro") but
     * match for the camera, so the two groups are not interchangeable.
     */
    public static final String MICRO_STR = "microphone";
    public static final String SPEAKER_STR = "speaker";
    public static final String CAMERA_FLAG = "camera";
    public static final String MICRO_FLAG = "micro";

    /**
     * Extensions are lower case and have no leading dot. The array is public and mutable, so its
     * contents can be changed by any caller.
     */
    public static final String[] ALLOW_FILE_EXT = {"jpg", "jpeg", "png", "bmp"};

    /**
     * Scaled like the layout sizes, for example 8 becomes 12 at RATIO 1.5.
     */
    public static final int ABNORMAL_BORDER_8 = (int)(8 * RATIO);

    public static final int ABNORMAL_HEIGHT = (int)(36 * RATIO);

    public static final int CLOSE_BUTTON_8 = (int)(8 * RATIO);

    // 最大录制时长12h，单位：秒
    public static final long RECORD_MAX_TIME = 12 * 60 * 60L;

    /**
     * Stays empty until the first getDevicesExceptionMsg call fills it.
     */
    private static final Map<String, String> DEVICES_EXCEPTION_MSG = new HashMap<>();

    /**
     * These flags are plain marker strings; only their values are compared, so each must stay
     * distinct from the others.
     */
    public static final String SELECTOR_SELECT_DEVICE = "select_device"; // 设备选择器补偿高度标志
    public static final String SELECTOR_RELOAD_DEVICES = "reload_devices"; // 设备选择器重载标志
    public static final String RELOAD_BY_SWITCH_MODE = "reload_by_switch_mode";
    public static final String RELOAD_BY_DROPDOWN = "reload_by_dropdown";

    public static final int DEBOUNCE_TIME = 500;

    // 内存 单位换算
    public static final Map<String, Long> MEMORY_TO_BYTE = new HashMap<>();
    static {
        // Keys are upper-case unit names with binary multiples: 1024 and 1024 * 1024 = 1048576. A
        // value of 2 "MB" is 2 * 1048576 = 2097152 bytes. Any other key, such as "GB", returns
        // null.
        MEMORY_TO_BYTE.put("KB", 1024L);
        MEMORY_TO_BYTE.put("MB", 1048576L);

    }

    /**
     * Fills the map on the first call, detected by an empty map, and then answers from it. The
     * texts are taken from LANGUAGE at that moment and are not refreshed later. An unknown code
     * returns null.
     */
    public static String getDevicesExceptionMsg(String key) {
        if (DEVICES_EXCEPTION_MSG.keySet().size() == 0) {
            DEVICES_EXCEPTION_MSG.put(RecorderError.RECORDER_0013.getCode(), LANGUAGE.get("noCameraMsg"));
            DEVICES_EXCEPTION_MSG.put(RecorderError.RECORDER_0014.getCode(), LANGUAGE.get("noMicroMsg"));
            // RECORDER_0015 and RECORDER_0022 deliberately share the same message key, so six
            // codes map to five distinct texts.
            DEVICES_EXCEPTION_MSG.put(RecorderError.RECORDER_0015.getCode(), LANGUAGE.get("audioDeviceExceptionBeforeStart"));
            DEVICES_EXCEPTION_MSG.put(RecorderError.RECORDER_0016.getCode(), LANGUAGE.get("initRecorderError"));
            DEVICES_EXCEPTION_MSG.put(RecorderError.RECORDER_0018.getCode(), LANGUAGE.get("cameraUnavailable"));
            DEVICES_EXCEPTION_MSG.put(RecorderError.RECORDER_0022.getCode(), LANGUAGE.get("audioDeviceExceptionBeforeStart"));
        }
        return DEVICES_EXCEPTION_MSG.get(key);
    }

    /**
     * Starts with the three locale keys mapped to null. containsKey is therefore true for them
     * while get still returns null until a Font is stored.
     */
    public static final Map<String, Font> FONT = new HashMap<>();


    public static final String KO_KR = "ko_kr";

    public static final String TH_TH = "th_th";

    public static final String AR_SA = "ar_sa";

    /**
     * Library names are kept in lower case, matching the lower-case locale keys used elsewhere in
     * this class.
     */
    public static final String thThLibraryName = "tahoma";
    public static final String koKrLibraryName = "malgun gothic";

    public static final Map<String, String> FONT_NAME = new HashMap<>();
    static {
        // Resource paths are relative; Thai and Arabic both use the same tahoma file, and Korean
        // uses malgun.
        FONT_NAME.put(KO_KR, "fonts/malgun.ttf");
        FONT_NAME.put(TH_TH, "fonts/tahoma.ttf");
        FONT_NAME.put(AR_SA, "fonts/tahoma.ttf");

        FONT.put(KO_KR, null);
        FONT.put(TH_TH, null);
        FONT.put(AR_SA, null);

    }


    /**
     * Lowercases with Locale.ROOT so the result does not depend on the JVM's default locale. For
     * example "ko_KR" becomes "ko_kr" and then matches KO_KR.
     */
    public static final String LOCAL = LANGUAGE.getLocale().toLowerCase(Locale.ROOT);

    // 韩文字符匹配范围
    public static final String KO_KR_RANGE = "[\uAC00-\uD7A3]";

    // 泰文字符匹配范围
    public static final String TH_TH_RANGE = "[\u0E00-\u0E7F]";

    // 阿拉伯文字符匹配范围
    public static final String AR_SA_RANGE = "[\u0600-\u06FF]";

    /**
     * Identity transform, so text measured with FRC is in unscaled user-space units.
     */
    private static final AffineTransform ATF = new AffineTransform();
    /**
     * The two flags turn on anti-aliasing and fractional metrics. Measurements made with this
     * shared context therefore match anti-aliased rendering with fractional glyph advances.
     */
    public static final FontRenderContext FRC = new FontRenderContext(ATF, true, true);

    public static final int OFFSET = 10;

    public static final String BOTTOM = "bottom";
    public static final String TOP = "top";

    /**
     * Only AUDIO_EXCEPTION has an entry in INIT_STATUS; VIDEO_EXCEPTION and INIT_SUCCEED return
     * null from it.
     */
    public static final int AUDIO_EXCEPTION = 26;
    public static final int VIDEO_EXCEPTION = 85;
    public static final int INIT_SUCCEED = 0;

    public static final Map<Integer, RecorderException> INIT_STATUS = new HashMap<>();
    static {
        // One RecorderException is created at class load and the same instance is handed to every
        // caller that looks up this status.
        INIT_STATUS.put(AUDIO_EXCEPTION, new RecorderException(RecorderError.RECORDER_0022));
    }

    public static final int MAX_RETRY = 3;


    /**
     * These three strings are the only keys getBarTips fills in.
     */
    public static final String PAUSE = "pause";
    public static final String STOP = "stop";
    public static final String HIDE_CAM = "hide-cam";

    private static final Map<String, String[]> BAR_TIPS = new HashMap<>();
    /**
     * Builds the tip map on the first call, detected by an empty map. PAUSE and HIDE_CAM hold two
     * texts in the order pause/resume and hide/show, and STOP holds one. The stored array itself
     * is returned, so changing its elements changes the tips for every later caller.
     */
    public static String[] getBarTips(String key) {
        if (BAR_TIPS.keySet().size() == 0) {
            BAR_TIPS.put(PAUSE, new String[]{LANGUAGE.get("pause"), LANGUAGE.get("resume")});
            BAR_TIPS.put(STOP, new String[]{LANGUAGE.get("stop")});
            BAR_TIPS.put(HIDE_CAM, new String[]{LANGUAGE.get("hideCam"), LANGUAGE.get("showCam")});
        }
        return BAR_TIPS.get(key);
    }

    /**
     * Loaded during class initialization from an absolute classpath resource.
     */
    public static final BufferedImage APP_ICON = Tools.readIcon("/app-icon.png");

    /**
     * All three devices start unselected by default.
     */
    public static final boolean DEFAULT_SELECT_MICRO = false;
    public static final boolean DEFAULT_SELECT_SPEAKER = false;
    public static final boolean DEFAULT_SELECT_CAMERA = false;

    // 需要忽略大小写匹配词
    public static final String[] ignoreMatchWord = {"zh_cn", "ja_jp"};

    // 边线宽度
    public static final int BORDER_LINE_WIDTH = 2;
}
