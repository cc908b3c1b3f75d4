/*
 * Runs a floating recording toolbar: an undecorated, always-on-top dialog at the right screen edge
 * showing elapsed time plus pause, stop and camera toggle buttons. startRecord creates the small
 * Pull handle dialog and arms a hide animation. After a wait, that animation slides the bar off
 * the right edge and shows the handle; hovering or clicking the handle runs a show animation that
 * slides the bar back and re-arms hiding. Both animations are Runnables ticking every 20 ms on
 * single-thread scheduled executors, coordinated by the volatile isHiding, isShowing and isStopped
 * flags and by stopHideAnimation, which mouse entry sets. Clicks drive Control pause/resume and
 * report stop and camera toggles through a callback taking a string list; stopRecord shuts the
 * executors down, records the duration for App and disposes both windows.
 */
package com.huawei.welook.pc.view;

import com.huawei.welook.pc.App;
import com.huawei.welook.pc.TimerManager;
import com.huawei.welook.pc.common.RecorderProperties;
import com.huawei.welook.pc.common.WeThreadFactory;
import com.huawei.welook.pc.recorder.Control;
import com.huawei.welook.pc.view.components.mainwindow.components.BackTips;
import com.huawei.welook.pc.view.utils.Setting;
import com.huawei.welook.pc.view.utils.Tools;
import com.huawei.welook.pc.view.utils.WindowsCollection;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Function;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 悬浮工具条.
 */
public class Bar extends JDialog {

    private static final Logger LOGGER = LoggerFactory.getLogger(Bar.class);

    /**
     * Read for the record mode, which picks the bar width and decides whether the camera button is
     * placed on the panel.
     */
    private static final RecorderProperties PROPERTIES = RecorderProperties.getInstance();

    /**
     * Serves both as the separator's border thickness and as its width.
     */
    private static final int LINE_WIDTH = 1;

    /**
     * Initial delay and period, in ms, of the timer ticks, so the first display update comes one
     * second after start.
     */
    private static final int DELAY = 1000;

    private static final int INTERVAL = 1000;

    /**
     * Used both as a divisor by two and as the number of trailing digits kept when zero-padding
     * hours, minutes and seconds.
     */
    private static final int HALF = 2;

    private static final int MS_TO_S = 1000;

    private static final String WINDOW_NAME = "Bar";

    /**
     * Shifts the handle's rounded rectangle so it starts at width - radius*0.625 and ends at
     * 2*width, past the panel's right side; only the left rounded end stays visible.
     */
    private static final float ADJUST_PROP = 0.625F;

    /**
     * 20 px per 20 ms tick for both animations.
     */
    private final int animationInterval = 20;

    private final int animationStep = 20;

    /**
     * x is extra width added to the dialog and kept free at the right screen edge; y is the fixed
     * top of both the bar and the handle.
     */
    private final Point location = Setting.BAR_LOCATION;

    /**
     * One shared list, cleared and refilled before each callback call, so the callback always
     * receives this same instance.
     */
    private final ArrayList<String> param = new ArrayList<>();

    /**
     * Lets inner classes pass the dialog itself as the animation target and repaint it.
     */
    private final Bar self;

    /**
     * Hidden when the hide animation ends and shown when the show animation starts, so the
     * collapsed dialog draws nothing while the handle is visible.
     */
    private final JPanel wrapper = new JPanel();

    /**
     * Set when the pointer enters the bar or a button and cleared by autoHide; the hide checks it
     * on its first active tick after the wait, and the show callback checks it before re-arming.
     */
    private final AtomicBoolean stopHideAnimation = new AtomicBoolean(false);

    private final int defaultTouchFlag = 1;

    /**
     * Number of extra ticks an animation runs after reaching its end position before it finishes.
     */
    private final int waitNum = 10;

    /**
     * 屏幕大小.
     */

    private final Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();

    /**
     * Content width chosen by record mode; the dialog itself is width + location.x wide.
     */
    private int width;

    private int height;

    /**
     * 正在隐藏状态.
     */
    private volatile boolean isHiding = false;

    /**
     * 正在显示状态.
     */
    private volatile boolean isShowing = false;

    /**
     * 录制结束标志.
     */

    private volatile boolean isStopped = true;

    /**
     * Receives ["stop","true"] on stop and ["hide-cam","true"|"false"] on camera clicks; its
     * returned Integer is ignored.
     */
    private Function<ArrayList<String>, Integer> callback;

    /**
     * 暂停按钮.
     */
    private ToggleButton pauseButton;

    /**
     * 停止按钮.
     */
    private ToggleButton stopButton;

    /**
     * 显示or隐藏摄像头按钮.
     */
    private ToggleButton cameraButton;

    /**
     * 计时器.
     */
    private TimedPanel timedPanel;

    private Control control;

    /**
     * Created on the first startRecord; stopRecord and both animations dereference it, so
     * startRecord must run before them.
     */
    private Pull pull = null;

    private long pauseTimeMillis;

    private long startTimeMillis;

    /**
     * Paused milliseconds accumulated by reStart and subtracted from wall-clock time when
     * computing duration.
     */
    private long totalPauseTime = 0;

    /**
     * Last pointer screen position, used to ignore handle events when the pointer has not moved,
     * such as the handle appearing under a still cursor.
     */
    private Point lastPoint = new Point();

    private ScheduledExecutorService hideAnimationServer = null;

    private ScheduledExecutorService showAnimationServer = null;

    /**
     * 拉手触发次数标志，未处于展开状态时重置.
     */
    private int touchFlag = defaultTouchFlag;

    /**
     * Both animation objects are created once and reused; start only resets their counters.
     */
    private ShowAnimation showAnimationInstance;

    private HideAnimation hideAnimationInstance;

    /**
     * Resting x of the bar; with a 1920 px screen, width 300 and location.x 10 this is 1610, and
     * the show animation slides back to it.
     */
    private int startLocationX;


    /**
     * 构造方法.
     */
    public Bar() {
        this.self = this;
        // Registers this bar in the shared window collection before building the UI.
        WindowsCollection.getInstance().setBar(self);

        init();
    }

    /**
     * 设置控制.
     *
     * @param control Control对象.
     */
    public void setControl(Control control) {
        this.control = control;
    }

    /**
     * 设置camera按钮的显示与隐藏.
     *
     * @param isVisible true[显示],false[隐藏].
     */
    @SuppressWarnings("deprecation")
    public void setCameraButtonVisible(boolean isVisible) {

        // Restores the full size, since the animations shrink the dialog while it is collapsed.
        this.setSize(width + location.x, height);

        cameraButton.setVisible(isVisible);
        // Timing begins here, not in startRecord.
        timedPanel.start();
    }

    /**
     * 获取收起动画控制器.
     *
     * @return 收起动画控制器.
     */
    public ScheduledExecutorService getHideAnimationServer() {
        if (hideAnimationServer == null) {
            // One thread per executor; the animation that uses it is scheduled once, in its
            // constructor, and runs for the executor's lifetime.
            hideAnimationServer = Executors.newScheduledThreadPool(1, new WeThreadFactory("hide_bar"));
        }
        return hideAnimationServer;
    }

    /**
     * 获取展开动画控制器.
     *
     * @return 展开动画控制器.
     */
    public ScheduledExecutorService getShowAnimationServer() {
        if (showAnimationServer == null) {
            showAnimationServer = Executors.newScheduledThreadPool(1, new WeThreadFactory("show_bar"));
        }
        return showAnimationServer;
    }

    /**
     * 初始化.
     */

    private void init() {

        // "screen" mode gives the small width and leaves the camera button off the panel.
        String mode = PROPERTIES.getRecordMode();

        // 设置大小
        if ("screen".equals(mode)) {
            width = Setting.BAR_WIDTH_SMALL;
        } else {
            width = Setting.BAR_WIDTH_BIG;
        }
        height = Setting.BAR_HEIGHT;

        this.setSize(new Dimension(width + location.x, height));

        // 设置位置([width, height] >> location)
        startLocationX = screenSize.width - width - location.x;

        this.setLocation(startLocationX, location.y);
        // A translucent window background requires an undecorated window, so this must come before
        // the transparent setBackground.
        this.setUndecorated(true);
        this.setBackground(new Color(0, 0, 0, 0));
        this.setAlwaysOnTop(true);

        // 设置图标
        this.setIconImage(Setting.APP_ICON);
        this.setTitle(WINDOW_NAME);
        this.setType(Type.UTILITY);

        // 绘制工具栏
        RoundPanel roundPanel = createRoundPanel(width, height);

        // 打包roundPanel
        wrapper.setBackground(new Color(0, 0, 0, 0));
        wrapper.setBorder(BorderFactory.createEmptyBorder(Setting.BORDER_NEGATIVE_5, Setting.BORDER_NEGATIVE_5, 0,
                Setting.BORDER_NEGATIVE_5));
        wrapper.setLayout(new FlowLayout(FlowLayout.LEFT));
        wrapper.add(roundPanel);

        this.add(wrapper);

        // 默认隐藏
        this.setVisible(false);

        // 鼠标悬浮事件
        buttonHoverEvent();

        // 注册按钮点击事件
        pauseButton.addMouseListener(new PauseButtonEvent());
        stopButton.addMouseListener(new StopButtonEvent());
        cameraButton.addMouseListener(new CameraButtonEvent());

        // 注册整体Bar事件
        this.addMouseListener(new BarEvent());
    }

    /**
     * 告知Bar已停止录制.
     */
    public void stopRecord() {
        // Stops the animation ticks before the UI teardown; the teardown is queued on the event
        // thread because the timer thread also calls stopRecord.
        getHideAnimationServer().shutdownNow();
        getShowAnimationServer().shutdownNow();
        EventQueue.invokeLater(() -> {
            LOGGER.info("stop recording.");
            this.isStopped = true;
            this.setVisible(false);
            // Requires startRecord to have created the handle.
            pull.setVisible(false);
            pull.dispose();
            // Copies duration into lastDuration, which getTimedStr reads below, so this must stay
            // before that call.
            timedPanel.stop();
            // Resets pause and camera buttons to their initial icons for the next recording.
            pauseButton.setButtonStatus(ToggleButton.ButtonStatus.open.ordinal());
            cameraButton.setButtonStatus(ToggleButton.ButtonStatus.open.ordinal());

            // 获取录制时长
            App.setVideoDuration(getTimedStr());
            if (callback != null) {
                param.clear();
                param.add("stop");
                param.add("true");
                callback.apply(param);
            }
            this.dispose();
        });
    }

    /**
     * 绘制可拉伸的圆角面板RoundPanel.
     * 面板中包含用户界面所需要的所有元素，比如暂停按钮、摄像头显示隐藏按钮、结束按钮等，相关面板元素都需要提前创建好，并添加到当前类的主要变量
     *
     * 中.
     *
     * @param roundPanelWidth  面板宽度.
     * @param roundPanelHeight 面板高度.
     * @return RoundPanel对象.
     */
    private RoundPanel createRoundPanel(int roundPanelWidth, int roundPanelHeight) {
        int barButtonWidth = Setting.BAR_BUTTON_WIDTH;
        int barButtonHeight = Setting.BAR_BUTTON_HEIGHT;
        int barTimedButtonWidth = Setting.BAR_TIMED_BUTTON_WIDTH;

        // 图标所在路径
        String pauseIconPath = Setting.ICON_BASE_PATH + "/pause.png";
        String startIconPath = Setting.ICON_BASE_PATH + "/start.png";
        String stopIconPath = Setting.ICON_BASE_PATH + "/stop.png";
        String noCameraIconPath = Setting.ICON_BASE_PATH + "/no-camera.png";
        String cameraIconPath = Setting.ICON_BASE_PATH + "/camera.png";

        // Status open shows the pause icon; toggling shows the start icon.
        pauseButton = new ToggleButton(pauseIconPath, startIconPath, barButtonWidth, barButtonHeight, "pause");
        // Single-icon button; its ButtonEvent returns before swapping icons, so the null second
        // icon is never set.
        stopButton = new ToggleButton(stopIconPath, barButtonWidth, barButtonHeight, "stop");
        cameraButton = new ToggleButton(cameraIconPath, noCameraIconPath, barButtonWidth, barButtonHeight, "hide-cam");
        timedPanel = new TimedPanel(barTimedButtonWidth, barButtonHeight);

        // 分割线
        JPanel vLine = new JPanel();
        vLine.setBorder(BorderFactory.createLineBorder(new Color(0x999999), LINE_WIDTH));
        vLine.setMaximumSize(new Dimension(LINE_WIDTH, Setting.BAR_V_LINE_HEIGHT));
        vLine.setPreferredSize(new Dimension(LINE_WIDTH, Setting.BAR_V_LINE_HEIGHT));

        // 绘制圆角面板
        RoundPanel roundPanel = new RoundPanel(roundPanelWidth, roundPanelHeight,
                new Color(0, 0, 0, 0.8F), barButtonHeight);

        // 流式布局管理器
        FlowLayout flowLayout = new FlowLayout();
        // No horizontal gap, so the items sit edge to edge inside the fixed-width panel.
        flowLayout.setHgap(0);
        roundPanel.setLayout(flowLayout);

        // 将组件添加到面板上
        roundPanel.add(timedPanel);
        roundPanel.add(vLine);
        if (!"screen".equals(PROPERTIES.getRecordMode())) {
            roundPanel.add(cameraButton);
        }
        roundPanel.add(stopButton);
        roundPanel.add(pauseButton);

        return roundPanel;
    }

    /**
     * 按钮悬浮样式.
     */
    private void buttonHoverEvent() {
        ArrayList<ToggleButton> buttonList = new ArrayList<>();
        buttonList.add(pauseButton);
        buttonList.add(stopButton);
        // The camera button gets the hover listener even in screen mode, where it is not on the
        // panel.
        buttonList.add(cameraButton);

        for (ToggleButton toggleButton : buttonList) {
            toggleButton.addMouseListener(new ToggleButtonEvent(toggleButton));
        }
    }

    private class ToggleButtonEvent extends MouseAdapter {
        private final ToggleButton button;

        public ToggleButtonEvent(ToggleButton button) {
            this.button = button;
        }

        @Override
        public void mouseEntered(MouseEvent event) {
            button.setBackground(new Color(0x333333));
            // repaint here resolves to the enclosing dialog, so the whole translucent bar is
            // redrawn with the new button background.
            repaint();
        }

        @Override
        public void mouseExited(MouseEvent event) {
            button.setBackground(new Color(0, 0, 0, 0));
            repaint();
        }
    }

    /**
     * 暂停按钮点击事件.
     */
    private class PauseButtonEvent extends MouseAdapter {
        @Override
        public void mouseClicked(MouseEvent event) {
            // Status open with the timer paused resumes both recorder and timer; status close with
            // the timer running pauses both.
            boolean isPause = pauseButton.getButtonStatus() == ToggleButton.ButtonStatus.open.ordinal();
            // A click the button ignored within its 500 ms left its status as the timer has it.
            if (isPause != timedPanel.isPause) {
                return;
            }
            if (isPause) {
                control.resume();
                timedPanel.reStart();
            } else {
                control.pause();
                timedPanel.pause();
            }
        }

        @Override
        public void mouseEntered(MouseEvent event) {
            // Keeps a pending hide from collapsing the bar while the pointer is on a button.
            stopHideAnimation.set(true);
        }

        @Override
        public void mouseExited(MouseEvent event) {
            autoHide();
        }
    }

    /**
     * 停止按钮点击事件.
     */
    private class StopButtonEvent extends MouseAdapter {
        @Override
        public void mouseClicked(MouseEvent event) {
            LOGGER.info("click stop button.");
            stopRecord();
            // Set synchronously here, while stopRecord sets it only later on the event thread, so
            // mouseExited below already sees it and skips re-arming the hide.
            isStopped = true;
        }

        @Override
        public void mouseEntered(MouseEvent event) {
            stopHideAnimation.set(true);
        }

        @Override
        public void mouseExited(MouseEvent event) {
            if (isStopped) {
                return;
            }
            autoHide();
        }
    }

    /**
     * 显示隐藏摄像头按钮点击事件.
     */
    private class CameraButtonEvent extends MouseAdapter {
        @Override
        public void mouseClicked(MouseEvent event) {
            if (callback == null) {
                return;
            }
            param.clear();
            param.add("hide-cam");
            // Sends "true" when the status is open and "false" when it is close.
            if (cameraButton.getButtonStatus() == ToggleButton.ButtonStatus.open.ordinal()) {
                param.add("true");
            } else {
                param.add("false");
            }
            callback.apply(param);
        }

        @Override
        public void mouseEntered(MouseEvent event) {
            stopHideAnimation.set(true);
        }

        @Override
        public void mouseExited(MouseEvent event) {
            autoHide();
        }
    }

    /**
     * 设置show/hide-cam按钮状态.
     *
     * @param status 按钮状态.
     */
    public void setCameraButtonStatus(int status) {
        // Expects an ordinal, 0 for open and 1 for close, and changes only the icon; the callback
        // is not called.
        cameraButton.setButtonStatus(status);
    }

    /**
     * 设置回调.
     *
     * @param callback 回调方法.
     */
    public void setCallback(Function<ArrayList<String>, Integer> callback) {
        this.callback = callback;
    }

    /**
     * 绘制圆角矩形面板.
     */
    private static class RoundPanel extends JPanel {
        /**
         * RoundPanel width.
         */
        private final int width;
        /**
         * RoundPanel height.
         */
        private final int height;
        /**
         * RoundPanel radius.
         */
        private final int radius;
        /**
         * RoundPanel backgroundColor.
         */
        private final Color backgroundColor;

        /**
         * 构造函数.
         *
         * @param width           圆矩形宽.
         * @param height          圆矩形高.
         * @param backgroundColor 背景颜色.
         * @param radius          圆角半径.
         */
        public RoundPanel(int width, int height, Color backgroundColor, int radius) {
            this.width = width;
            this.height = height;
            this.backgroundColor = backgroundColor;
            this.radius = radius;

            init();
        }

        /**
         * 绘制组件.
         *
         * @param graphics 组件绘制层.
         */
        @Override
        protected void paintComponent(Graphics graphics) {
            super.paintComponent(graphics);
            Graphics2D g2 = (Graphics2D) graphics;
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g2.setColor(backgroundColor);
            // Fills with the stored width and height, not the current size, so the shape stays
            // fixed while the dialog is resized.
            g2.fillRoundRect(0, 0, width, height, radius, radius);
        }

        /**
         * 初始化.
         */
        private void init() {
            this.setPreferredSize(new Dimension(width, height));
            setBackground(new Color(0, 0, 0, 0));
            // Only the top inset comes from Setting; the other sides are zero.
            setBorder(BorderFactory.createEmptyBorder(Setting.BORDER_NEGATIVE_5, 0, 0, 0));
        }
    }

    /**
     * 定时面板(显示形式为[x:x:x])，大小与given-icon一致.
     */
    private class TimedPanel extends JPanel {

        private final int width;

        private final int height;

        private final int discardingBit = 2;

        private final int sexagesimal = 60;

        private JLabel wrapperTime;

        private String timeStr = "00:00:00";

        /**
         * Recorded seconds excluding pauses, written by the timer thread.
         */
        private long duration = 0;

        /**
         * 暂停标志.
         */
        private boolean isPause = true;

        private String hours;

        private String minutes;

        private String seconds;

        /**
         * Kept after stop because stop resets duration to 0.
         */
        private long lastDuration = 0;

        private ScheduledExecutorService timedServer = null;


        /**
         * 构造器.
         *
         * @param width  宽.
         * @param height 高.
         */
        public TimedPanel(int width, int height) {
            this.width = width;
            this.height = height;
            init();
        }

        /**
         * 初始化.
         */
        private void init() {
            this.setPreferredSize(new Dimension(width, height));
            this.setBackground(new Color(0, 0, 0, 0));
            this.setLayout(new GridLayout());

            // 设置左边距
            this.setBorder(BorderFactory.createEmptyBorder(0, Setting.BAR_10, 0, 0));

            wrapperTime = new JLabel(timeStr);

            wrapperTime.setHorizontalAlignment(SwingConstants.CENTER);
            wrapperTime.setFont(new Font("Microsoft Yahei", Font.PLAIN, Setting.FONT_16));

            wrapperTime.setForeground(Color.white);

            this.add(wrapperTime);
        }

        /**
         * 获取计时器.
         *
         * @return 计时器.
         */
        public ScheduledExecutorService getTimedServer() {
            if (timedServer == null) {
                timedServer = Executors.newScheduledThreadPool(1, new WeThreadFactory("bar_timed"));
            }
            return timedServer;
        }

        /**
         * 计时方法.
         */
        private void timed() {
            // Resets the display before scheduling.
            timeStr = "00:00:00";
            wrapperTime.setText(timeStr);

            startTimeMillis = System.currentTimeMillis();

            // Compared directly with duration, which is in seconds.
            long recorderMaxTime = RecorderProperties.getInstance().getRecorderMaxTime();

            getTimedServer().scheduleAtFixedRate(() -> {
                // Paused ticks skip the update; the paused time is removed later through
                // totalPauseTime.
                if (isPause) {
                    return;
                }

                // Compares the duration of the previous tick, then clamps it and ends the
                // recording.
                if (duration >= recorderMaxTime) {
                    duration = recorderMaxTime;
                    stopRecord();
                    isStopped = true;
                    LOGGER.info("duration is {}s, it's maximum recording time.", duration);
                    return;
                }

                // E.g. 125400 ms since start with 5400 ms paused gives 120 s.
                duration = (System.currentTimeMillis() - startTimeMillis - totalPauseTime) / MS_TO_S;

                // Prefixing "00" and keeping the last two characters pads each field; 3725 s gives
                // "001", "002", "005" and so 01:02:05. Hours of 100 or more keep only their last
                // two digits.
                hours = "00" + duration / sexagesimal / sexagesimal;
                minutes = "00" + duration / sexagesimal % sexagesimal;
                seconds = "00" + duration % sexagesimal;

                timeStr = hours.substring(hours.length() - HALF) + ":"
                        + minutes.substring(minutes.length() - HALF) + ":"
                        + seconds.substring(seconds.length() - HALF);
                wrapperTime.setText(timeStr);
                // Repaints the whole dialog so the translucent background redraws under the new
                // text.
                self.repaint();

            }, DELAY, INTERVAL, TimeUnit.MILLISECONDS);
        }

        /**
         * 获取上次录制时长.
         *
         * @return 上次录制时长(单位：s).
         */
        public String getLastDuration() {
            return Long.toString(lastDuration);
        }

        /**
         * 开始记时.
         */
        public void start() {
            LOGGER.info("timed start.");
            // Must be cleared before scheduling, otherwise every tick would return at the pause
            // check.
            isPause = false;
            timed();
        }

        /**
         * 停止计时和显示.
         */
        public void stop() {
            // Ends the tick task.
            getTimedServer().shutdownNow();
            LOGGER.info("timed stopped.");
            lastDuration = duration;
            duration = 0;
        }

        /**
         * 暂停计时和显示.
         */
        public void pause() {
            // pause and reStart must alternate, because reStart measures from this timestamp.
            pauseTimeMillis = System.currentTimeMillis();
            isPause = true;
        }

        /**
         * 重新开始计时和显示.
         */
        public void reStart() {
            // E.g. paused at 10000 ms and resumed at 14000 ms adds 4000 ms.
            totalPauseTime += System.currentTimeMillis() - pauseTimeMillis;
            isPause = false;
        }
    }

    /**
     * 获取计时时长.
     *
     * @return 录制时长.
     */
    public String getTimedStr() {
        // Holds the previous recording's seconds, or "0" before any stop.
        if (timedPanel != null) {
            return timedPanel.getLastDuration();
        }
        return "0";
    }

    /**
     * 绘制图标按钮，该类可用于Bar中所有的图标按钮，包括暂停、停止、开启隐藏摄像头等按钮.
     */
    private static class ToggleButton extends JPanel {
        /**
         * ToggleButton width.
         */
        private final int width;
        /**
         * ToggleButton height.
         */
        private final int height;
        /**
         * 图标宽度.
         */
        private final int iconWidth = Setting.BAR_ICON_WIDTH;
        /**
         * 图标高度.
         */
        private final int iconHeight = Setting.BAR_ICON_HEIGHT;
        /**
         * 背景颜色.
         */
        private final Color backgroundColor = new Color(0, 0, 0, 0);
        /**
         * 用于文字提示.
         */
        private final String name;
        /**
         * 记录按钮是否被禁用.
         */
        private boolean disable = false;
        /**
         * 禁用按钮时钟.
         */
        private Timer disableTimer = null;
        /**
         * 图标1.
         */
        private ImageIcon icon1;
        /**
         * 图标2.
         */
        private ImageIcon icon2 = null;
        /**
         * icon wrapper.
         */
        private JLabel wrapperIcon = new JLabel();
        /**
         * 按钮状态标志.
         */
        private int buttonStatus = ButtonStatus.open.ordinal();
        /**
         * 自身引用.
         */
        private ToggleButton self;
        /**
         * 标签.
         */
        private BackTips tips;

        /**
         * 提示位置.
         */
        private String tipsPosition = "bottom";

        /**
         * 提示文字.
         */
        private String[] tipsText;

        /**
         * ToggleButton构造函数.
         *
         * @param iconPath 图标路径.
         * @param width    绘制组件宽.
         * @param height   绘制组件高.
         * @param name     按钮名称.
         */
        public ToggleButton(String iconPath, int width, int height, String name) {
            // The iconWidth and iconHeight field initializers have already run before this body,
            // so the icon can be scaled to them.
            readIcon(iconPath);
            this.width = width;
            this.height = height;
            this.name = name;
            init();
        }

        /**
         * ToggleButton构造函数.
         *
         * @param iconPath1 图标，按钮初始值.
         * @param iconPath2 图标，按钮转换值.
         * @param width     绘制组件宽.
         * @param height    绘制组件高.
         * @param name      按钮名称.
         */
        public ToggleButton(String iconPath1, String iconPath2, int width, int height, String name) {
            readIcon(iconPath1, iconPath2);
            this.width = width;
            this.height = height;
            this.name = name;
            init();
        }

        /**
         * set Tips-Position.
         *
         * @param tipsPosition tips position.
         */
        public void setTipsPosition(String tipsPosition) {
            this.tipsPosition = tipsPosition;
        }

        /**
         * 读取图标.
         *
         * @param iconPath 路径.
         */
        private void readIcon(String iconPath) {
            // icon2 stays null for single-icon buttons.
            icon1 = new ImageIcon(Tools.scaleImage(Tools.readIcon(iconPath), iconWidth, iconHeight));
        }

        /**
         * 读取图标.
         *
         * @param iconPath1 路径.
         * @param iconPath2 路径.
         */
        private void readIcon(String iconPath1, String iconPath2) {
            icon1 = new ImageIcon(Tools.scaleImage(Tools.readIcon(iconPath1), iconWidth, iconHeight));
            icon2 = new ImageIcon(Tools.scaleImage(Tools.readIcon(iconPath2), iconWidth, iconHeight));
        }

        /**
         * 获取按钮状态.
         *
         * @return 按钮状态.
         */
        public int getButtonStatus() {
            return buttonStatus;
        }

        /**
         * 初始化.
         */
        @SuppressWarnings("deprecation")
        private void init() {
            this.self = this;
            // Indexed by the status ordinal: element 0 for open, element 1 for close.
            tipsText = Setting.getBarTips(this.name);
            this.setPreferredSize(new Dimension(width, height));
            // 背景色
            this.setBackground(backgroundColor);
            this.setLayout(new GridBagLayout());
            this.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));

            // Replaces the empty label from the field initializer with one showing the initial
            // icon.
            wrapperIcon = new JLabel(icon1);

            this.add(wrapperIcon);

            // The button handles its own icon toggle and tooltip; Bar attaches its listeners
            // separately.
            addMouseListener(new ButtonEvent());
        }

        /**
         * 按钮状态.
         */
        private enum ButtonStatus {
            // 开启
            open,
            // 关闭
            close
        }

        private Point getAbsoluteLocation(Component parent, BackTips tips) {
            // 获取组件的绝对位置
            Point point = new Point();
            Point loc = new Point();
            // Converts the button's top-left (0,0) to screen coordinates.
            SwingUtilities.convertPointToScreen(point, parent);

            // 根据提示位置计算纵坐标
            loc.x = point.x;
            // "top" places the tip above using its own height; "bottom" places it below the
            // button; any other value leaves y at 0.
            if ("top".equalsIgnoreCase(this.tipsPosition)) {
                loc.y = point.y - tips.getHeight() + Setting.TIPS + Setting.CLOSE_BUTTON_8;
            } else if ("bottom".equalsIgnoreCase(this.tipsPosition)) {
                loc.y = point.y + this.getHeight() - Setting.TIPS / HALF;
            }
            return loc;
        }

        /**
         * 按钮事件.
         */
        private class ButtonEvent extends MouseAdapter {
            @Override
            public void mouseClicked(MouseEvent event) {
                // Clicks within DEBOUNCE_TIME of the previous accepted click are dropped without
                // changing status.
                if (disable) {
                    LOGGER.info("current button is disable.");
                    return;
                }
                // 刷新按钮状态
                refreshButtonStatus();
                // The stop button has no second state; it only removes its tooltip.
                if ("stop".equals(name)) {
                    tips.showTips(false);
                    tips.dispose();
                    return;
                }
                // Flips between the two icons and statuses.
                if (buttonStatus == ButtonStatus.open.ordinal()) {
                    wrapperIcon.setIcon(icon2);
                    buttonStatus = ButtonStatus.close.ordinal();
                } else if (buttonStatus == ButtonStatus.close.ordinal()) {
                    wrapperIcon.setIcon(icon1);
                    buttonStatus = ButtonStatus.open.ordinal();
                }
                // Updates the tip to the new status's text.
                tips.setTipsText(tipsText[getButtonStatus()]);
            }

            @Override
            public void mouseEntered(MouseEvent e) {
                // 初始化标签
                tips = new BackTips();
                tips.setTipsText(tipsText[getButtonStatus()]);
                tips.setAbsoluteLocation(getAbsoluteLocation(self, tips));
                tips.showTips(true);
            }

            @Override
            public void mouseExited(MouseEvent e) {
                // 当鼠标离开按钮时,去掉标签
                if (tips != null) {
                    tips.showTips(false);
                }
            }
        }

        /**
         * 刷新按钮状态.
         */
        private void refreshButtonStatus() {
            // The flag is set before the timer is created, so clicks that arrive meanwhile are
            // already dropped.
            disable = true;
            disableTimer = new Timer("refresh button status");
            TimerManager.INSTANCE.addTimer(disableTimer);

            disableTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Runs on the timer's own thread after DEBOUNCE_TIME, clears the flag and
                    // cancels the timer through the manager.
                    disable = false;
                    TimerManager.INSTANCE.cancel(disableTimer);
                    disableTimer = null;
                }
            }, Setting.DEBOUNCE_TIME);
        }

        /**
         * 设置按钮状态.
         *
         * @param status 按钮状态
         */
        public void setButtonStatus(int status) {
            this.buttonStatus = status;
            // Any value other than open's ordinal shows the second icon.
            if (this.buttonStatus == ButtonStatus.open.ordinal()) {
                wrapperIcon.setIcon(icon1);
            } else {
                wrapperIcon.setIcon(icon2);
            }
        }
    }

    /**
     * 开始记录.
     */
    public void startRecord() {
        if (pull == null) {
            pull = new Pull();
        }
        // Lets hide ticks proceed past the isStopped check, and lets HideAnimation.start pass its
        // isHiding guard.
        this.isStopped = false;
        this.isHiding = false;
        autoHide();
    }

    /**
     * 自动隐藏(事件可用).
     */
    private void autoHide() {
        // Cleared first, so a hide armed here is not aborted unless the pointer enters again
        // before its first active tick.
        stopHideAnimation.set(false);
        if (hideAnimationInstance == null) {
            // Construction schedules the tick task at once; it stays idle until start sets run.
            hideAnimationInstance = new HideAnimation(self, null);
        }
        // Ignored while a hide is already in progress.
        hideAnimationInstance.start();
    }

    /**
     * 展示动画.
     */
    private void showAnimation() {
        if (showAnimationInstance == null) {
            // When the show animation finishes, it re-arms the hide unless the pointer entered the
            // bar meanwhile; leaving the bar re-arms it then. The hide's 3000 ms delay and the
            // stopHideAnimation flag then decide whether the bar collapses again.
            showAnimationInstance = new ShowAnimation(self, new AnimationBack() {
                @Override
                public void callback() {
                    if (!stopHideAnimation.get()) {
                        autoHide();
                    }
                }
            });
        }
        // Ignored while a show is already running.
        showAnimationInstance.start();
    }

    /**
     * Bar事件.
     */
    private class BarEvent extends MouseAdapter {
        @Override
        public void mouseEntered(MouseEvent event) {
            stopHideAnimation.set(true);
            LOGGER.debug("enter bar");
        }

        @Override
        public void mouseExited(MouseEvent event) {
            LOGGER.debug("exit bar");
            autoHide();
        }
    }

    /**
     * 拉手.
     */
    private class Pull extends JDialog {
        private final int width = Setting.BAR_BUTTON_WIDTH;
        private final int height = Setting.BAR_BUTTON_HEIGHT;
        /**
         * Corner arc equals the height, giving a fully rounded end.
         */
        private final int radius = height;

        public Pull() {
            init();
        }

        private void init() {
            this.setSize(new Dimension(width, height));
            this.setUndecorated(true);
            // Sits at the right screen edge, level with the bar.
            this.setLocation(screenSize.width - width, location.y);
            this.setBackground(new Color(0, 0, 0, 0));

            // 设置图标
            this.setIconImage(Setting.APP_ICON);
            this.setTitle(WINDOW_NAME);
            this.setType(Type.UTILITY);

            PullPanel pullPanel = new PullPanel(width, height, radius);

            this.add(pullPanel);
            // Hidden until the hide animation completes.
            this.setVisible(false);
        }


        /**
         * 收缩状态时的图标绘制.
         */
        private class PullPanel extends JPanel {
            private final int width;
            private final int height;
            private final int radius;
            /**
             * Loaded once per handle panel.
             */
            private final BufferedImage arrow = Tools.readIcon(Setting.ICON_BASE_PATH + "/left-arrow.png");

            public PullPanel(int width, int height, int radius) {
                this.width = width;
                this.height = height;
                this.radius = radius;
                this.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));

                // JPanel has no setAlwaysOnTop, so this call applies to the enclosing Pull dialog.
                setAlwaysOnTop(true);
                this.addMouseListener(new PullPanelEvent());
                this.addMouseMotionListener(new PullPanelMotionEvent());
            }

            @Override
            protected void paintComponent(Graphics graphics) {
                // super.paintComponent is not called, so only the translucent shape and arrow are
                // drawn.
                Graphics2D g2 = (Graphics2D) graphics;
                g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                g2.setColor(new Color(0, 0, 0, 0.4F));
                g2.fillRoundRect((int) (width - radius * ADJUST_PROP), 0, (int) (width + radius * ADJUST_PROP), height, radius, radius);
                g2.setColor(Color.white);
                // The arrow's x is half the radius plus an offset; y subtracts the arrow height
                // from width and halves it.
                g2.drawImage(arrow, radius / HALF + Setting.BAR_8, (width - arrow.getHeight()) / HALF, null);
            }
        }
    }

    /**
     * 重置拉手窗口.
     */
    public void resetPull() {
        // Does nothing before the first startRecord; otherwise it replaces the handle with a new
        // visible one.
        if (pull != null) {
            pull.dispose();
            pull = new Pull();
            pull.setVisible(true);
        }
    }

    /**
     * 拉手面板事件.
     */
    private class PullPanelEvent extends MouseAdapter {
        @Override
        public void mouseEntered(MouseEvent event) {
            LOGGER.debug("mouse point enter pull");
            // Ignores entries where the pointer has not moved, e.g. the handle appearing under a
            // still cursor.
            if (mouseLocationUnChanged()) {
                return;
            }
            showAnimation();
        }

        @Override
        public void mouseClicked(MouseEvent event) {

            // A show is started only by the first click once no show is running; further clicks
            // during that show are dropped.
            if (!isShowing) {
                touchFlag = defaultTouchFlag;
            }
            if (touchFlag-- <= 0) {
                return;
            }
            LOGGER.debug("click pull");
            showAnimation();
        }
    }

    /**
     * 拉手面板移动事件.
     */
    private class PullPanelMotionEvent extends MouseMotionAdapter {
        @Override
        public void mouseMoved(MouseEvent event) {

            // The allowance is taken before the location check, so an event from an unmoved
            // pointer still uses it.
            if (!isShowing) {
                touchFlag = defaultTouchFlag;
            }
            if (touchFlag-- <= 0) {
                return;
            }
            if (mouseLocationUnChanged()) {
                LOGGER.info("mouse location unchanged.");
                return;
            }
            showAnimation();
        }
    }

    /**
     * 判断鼠标位置有无改变.
     *
     * @return true[位置无改变],false[位置已改变].
     */
    private boolean mouseLocationUnChanged() {
        // Compares with the last stored point and stores the new one only when it differs.
        Point currentPoint = MouseInfo.getPointerInfo().getLocation();

        if (lastPoint.getX() == currentPoint.getX() && lastPoint.getY() == currentPoint.getY()) {
            return true;
        }

        // The hide animation also sets lastPoint on its first active tick, so a pointer resting
        // where it was then does not reopen the bar.
        lastPoint = currentPoint;

        return false;
    }

    /**
     * 收缩动画.
     */
    private class HideAnimation implements Runnable {
        private final AnimationBack back;

        private final Component target;

        /**
         * The animated width is the content width, without location.x.
         */
        private int currentWidth = width;

        /**
         * Captured once at construction; every later hide restarts from this x.
         */
        private int startValueX = getLocation().x;

        private int valueX = startValueX;

        /**
         * Becomes true once x reaches the screen width; from then on the width shrinks.
         */
        private boolean valueXZero = false;

        private boolean firstRun = true;

        /**
         * 0 means the wait before moving has not started yet.
         */
        private long lastTimeMills = 0;

        private boolean run = false;

        /**
         * Counts ticks after the width has reached 0.
         */
        private int ended = 0;

        public HideAnimation(Component target, AnimationBack back) {
            this.back = back;
            this.target = target;

            // 开启后台线程执行动画
            getHideAnimationServer().scheduleAtFixedRate(this, 0, animationInterval, TimeUnit.MILLISECONDS);
        }

        private void callback() {
            if (back != null) {
                back.callback();
            }
        }

        /**
         * 开启收缩动画.
         */
        private void start() {
            // Guard set here and cleared in stop, so overlapping autoHide calls do not restart the
            // sequence.
            if (isHiding) {
                return;
            }
            isHiding = true;
            // Resets every counter so a reused instance starts fresh.
            currentWidth = width;
            valueX = startValueX;
            valueXZero = false;
            firstRun = true;
            lastTimeMills = 0;
            ended = 0;
            run = true;
        }

        private void stop() {
            run = false;
            isHiding = false;
            // Notifies the callback on abort as well as on completion.
            callback();
        }

        @SuppressWarnings("deprecation")
        @Override
        public void run() {
            if (!run) {
                return;
            }

            if (lastTimeMills == 0) {
                // The first active tick records when the wait started.
                lastTimeMills = System.currentTimeMillis();
            }

            // No movement until BAR_HIDDEN_WAIT ms have passed since that tick.
            if (System.currentTimeMillis() - lastTimeMills > Setting.BAR_HIDDEN_WAIT) {
                // 首次运行时进行的操作...
                if (firstRun) {
                    firstRun = false;
                    lastPoint = MouseInfo.getPointerInfo().getLocation();
                    if (stopHideAnimation.get()) {
                        stop();
                        return;
                    }
                }

                // Ends the animation once recording has stopped.
                if (isStopped) {
                    stop();
                    return;
                }

                // E.g. from x 1610 on a 1920 screen, x reaches 1930 on tick 16 and is clamped to
                // 1920.
                valueX += animationStep;
                if (valueX > screenSize.width) {
                    valueX = screenSize.width;
                    valueXZero = true;
                }
                if (valueXZero) {
                    // With width 300, shrinking by 20 from tick 16 drops below 0 on tick 31, and
                    // ended reaches 10 on tick 40, about 800 ms after the wait.
                    currentWidth = currentWidth - animationStep;
                    if (currentWidth < 0) {
                        currentWidth = 0;
                        ended++;
                    }
                }
                if (ended >= waitNum) {
                    // Only after the extra ticks does the bar's content hide and the handle
                    // appear.
                    wrapper.setVisible(false);
                    pull.setVisible(true);
                    stop();
                } else {
                    // Moves the dialog and sets its size on every tick.
                    target.setLocation(valueX, location.y);
                    target.setSize(currentWidth, height);
                }
            }
        }
    }

    /**
     * 展示动画.
     */
    private class ShowAnimation implements Runnable {
        private final AnimationBack back;

        private final Component target;

        /**
         * Initial values are replaced by the current position and size at each start.
         */
        private int valueX = getLocation().x;

        private int currentWidth = getWidth();

        private boolean wholeSize = false;

        private boolean run = false;

        private int ended = 0;

        public ShowAnimation(Component target, AnimationBack back) {
            this.back = back;
            this.target = target;

            // 开启后台线程执行动画
            getShowAnimationServer().scheduleAtFixedRate(this, 0, animationInterval, TimeUnit.MILLISECONDS);
        }

        private void callback() {
            if (back != null) {
                back.callback();
            }
        }

        private void stop() {
            isShowing = false;
            run = false;
            callback();
        }

        private void start() {
            if (isShowing) {
                return;
            }
            isShowing = true;
            // After a hide these are 0 and the screen width.
            currentWidth = getWidth();
            valueX = getLocation().x;
            wholeSize = false;
            // Shows the content and removes the handle before any movement.
            wrapper.setVisible(true);
            pull.setVisible(false);
            ended = 0;
            run = true;
        }

        @SuppressWarnings("deprecation")
        @Override
        public void run() {
            if (!run) {
                return;
            }

            // The width grows by 20 per tick up to the content width, e.g. 0 to 300 by tick 16;
            // only then does x move left by 20 per tick.
            currentWidth = currentWidth + animationStep;
            if (currentWidth > width) {
                currentWidth = width;
                wholeSize = true;
            }
            if (wholeSize) {
                valueX = valueX - animationStep;
                // E.g. from 1920 down to 1610, x drops below that on tick 31 and is clamped, and
                // ended reaches 10 on tick 40.
                if (valueX < startLocationX) {
                    valueX = startLocationX;
                    ended++;
                }
            }
            if (ended >= waitNum) {
                // Clears isShowing and calls the callback, which re-arms the hide unless the
                // pointer is on the bar.
                stop();
                LOGGER.debug("show animation end.");
            } else {
                target.setLocation(valueX, location.y);
                target.setSize(currentWidth, height);
            }
        }
    }

    /**
     * 动画回调.
     */
    private abstract static class AnimationBack {
        /**
         * Called when an animation finishes or is aborted.
         */
        public abstract void callback();
    }
}
