/*
 * Shows the just-recorded video as a small, always-on-top, non-focusable thumbnail near the
 * lower-left corner of the screen. It has a play button that opens the video file and a
 * translucent bar that opens the storage folder. The constructor takes a thumbnail from Control,
 * builds the rounded layout, places the dialog clear of the taskbar and starts a pointer-polling
 * timer; the dialog starts hidden until a caller shows it. Showing it starts a five-second close
 * countdown. Hovering cancels that countdown and reveals the bar, and leaving the dialog's bounds
 * hides the bar and restarts the countdown. Closing disposes the window, cancels both timers
 * through TimerManager and calls the optional callback with 0.
 */
package com.huawei.welook.pc.view;

import com.huawei.welook.pc.TimerManager;
import com.huawei.welook.pc.common.LanguageSingle;
import com.huawei.welook.pc.common.RecorderProperties;
import com.huawei.welook.pc.recorder.Control;
import com.huawei.welook.pc.recorder.DataReporter;
import com.huawei.welook.pc.recorder.structure.TaskBarInfo;
import com.huawei.welook.pc.view.utils.Setting;
import com.huawei.welook.pc.view.utils.Tools;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagLayout;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.function.Function;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Preview extends JDialog {
    private static final Logger LOGGER = LoggerFactory.getLogger(Preview.class);

    private static final LanguageSingle LANGUAGE = LanguageSingle.getInstance();

    private static final int DOUBLE_NUM = 2;

    private static final int HALF = 2;

    private static final int BORDER_1 = 1;

    private static final int OFFSET_LEFT = 10;

    private static final int OFFSET_BOTTOM = 10;

    /**
     * Milliseconds the preview stays up after it is shown, or after the pointer leaves it, before
     * it closes itself.
     */
    private static final int HOLD_TIME = 5 * 1000;

    /**
     * Polling period in milliseconds for the pointer check, so about ten checks per second.
     */
    private static final int CHECK_MOUSE_INTERVAL = 100;

    private static final String WINDOW_NAME = "Preview";

    private final int width = Setting.PREVIEW_WIDTH;

    private final int height = Setting.PREVIEW_HEIGHT;

    private final int blankBorder = Setting.PREVIEW_BORDER_WIDTH_8;

    /**
     * Outer size is the image plus a blank frame on both sides; for example, an image width W with
     * a border of 8 gives W + 16.
     */
    private final int wrapperWidth = width + blankBorder * DOUBLE_NUM;

    private final int wrapperHeight = height + blankBorder * DOUBLE_NUM;

    private final int radius = Setting.PREVIEW_RADIUS;

    private final String filePath;

    private final Control control;

    /**
     * Starting font size for the open-folder label, before scaling by the screen ratio.
     */
    private final int openFileTextMaxSize = 18;

    /**
     * Points removed from the font size on each step while the label text is too wide.
     */
    private final int decreaseStep = 2;

    /** 定时器，用于在停留时间结束后关闭预览窗口 */
    private Timer timer;

    /** 回调函数 */
    private Function<Integer, Integer> callback = null;

    /**
     * The translucent open-folder bar. It is created inside Mask.init, so it stays null until the
     * dialog's init has built the panels; the hover handlers and the polling task show and hide
     * it.
     */
    private TranslucentRound translucentRound;

    private Timer mousePointTimer;

    /**
     * True while the bar is shown. The Mask hover handlers return early when it is already true,
     * and the polling task only tests the pointer while it is true.
     */
    private boolean visibility = false;

    /**
     * Thumbnail already scaled to width x height and clipped to rounded corners; RoundPanel paints
     * it.
     */
    private BufferedImage bg;

    /**
     * 预览图构造方法
     *
     * @param mode 录制模式，cam为摄像头录制，否则为屏幕录制
     * @param control control
     */
    public Preview(String mode, Control control) {
        this.control = control;
        // The video path is read once here, and the play button opens this path later.
        filePath = control.getVideoFilePath();
        // The order of these calls matters. getThumbnail needs control and sets bg before init
        // builds the panel that paints it, and checkMousePoint reads the location and size that
        // init sets.
        getThumbnail(mode);
        init();
        checkMousePoint();
    }

    private void init() {
        // 设置窗口大小和位置
        this.setSize(new Dimension(wrapperWidth, wrapperHeight));
        this.setUndecorated(true);
        this.setAlwaysOnTop(true);
        this.setBackground(new Color(0, 0, 0, 0));
        this.setFocusableWindowState(false);
        this.setIconImage(Setting.APP_ICON);
        this.setTitle(WINDOW_NAME);
        Point location = getDialogLocation();
        this.setLocation(location);
        RoundPanel roundPanel = new RoundPanel();
        this.add(roundPanel);
        this.setVisible(false);
        addEvent();
    }

    /**
     * Allocates an ARGB buffer at the full capture size (camera resolution for "cam", recorder
     * screen size otherwise) and lets Control fill it. It then scales the image to the preview
     * size and rounds its corners with the radius reduced by the blank border, so they follow the
     * white frame's curve inside the inset.
     */
    private void getThumbnail(String mode) {
        Dimension size = Tools.getRecorderScreenSize();
        if ("cam".equals(mode)) {
            size = RecorderProperties.getInstance().getRealCameraResolution();
        }
        BufferedImage bg = new BufferedImage(size.width, size.height, BufferedImage.TYPE_INT_ARGB);
        control.getVideoThumbnail(bg, mode);
        this.bg = Tools.roundImage(Tools.scaleImageV2(bg, width, height), width, height, radius - blankBorder);
    }

    private void checkMousePoint() {
        // The bounds are taken once, from the position init gave the dialog, and the polling task
        // reuses this fixed rectangle for the dialog's lifetime.
        Point location = this.getLocation();
        Dimension size = this.getSize();
        int left = location.x;
        int right = location.x + size.width;
        int top = location.y;
        int bottom = location.y + size.height;
        mousePointTimer = new Timer("get_mouse_point");
        TimerManager.INSTANCE.addTimer(mousePointTimer);
        // This fires every CHECK_MOUSE_INTERVAL ms on a timer thread and runs on the Swing
        // thread. It only acts while the overlay is shown. When the pointer leaves the bounds, it
        // restarts the HOLD_TIME close countdown and hides the overlay again.
        mousePointTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                SwingUtilities.invokeLater(() -> {
                    if (!visibility) {
                        return;
                    }
                    Point mousePoint = MouseInfo.getPointerInfo().getLocation();
                    // The comparisons are strict, so a pointer lying exactly on an edge still
                    // counts as inside.
                    if (mousePoint.x < left || mousePoint.x > right || mousePoint.y < top || mousePoint.y > bottom) {
                        timerTask();
                        translucentRound.setVisible(false);
                        visibility = false;
                        repaint();
                    }
                });
            }
        }, 0, CHECK_MOUSE_INTERVAL);
    }

    private class RoundPanel extends JPanel {
        public RoundPanel() {
            init();
        }

        private void init() {
            this.setPreferredSize(new Dimension(wrapperWidth, wrapperHeight));
            this.setBackground(Color.red);
            // A GridBagLayout with a single child centres the wrapper, leaving the blank border
            // showing on every side.
            this.setLayout(new GridBagLayout());

            // 白色-遮罩面板，背景透明
            JPanel wrapper = new JPanel();
            wrapper.setPreferredSize(new Dimension(width, height));
            wrapper.setBackground(new Color(0, 0, 0, 0));

            int maskHeight = Setting.PREVIEW_PLAY_BUTTON_HEIGHT + Setting.PREVIEW_EMPTY_PANEL_HEIGHT
                + Setting.PREVIEW_OPEN_DIR_BUTTON_HEIGHT;
            // The top padding pushes the mask down so the three rows sit near the bottom of the
            // image; for example, a height of 180, a mask of 100 and a border of 5 leave 75 px
            // above.
            wrapper.setBorder(BorderFactory.createEmptyBorder(height - maskHeight - Setting.BORDER_5, 0, 0, 0));

            Mask mask = new Mask(width, maskHeight, radius - blankBorder);
            wrapper.add(mask);
            this.add(wrapper);
        }

        @Override
        protected void paintComponent(Graphics graphics) {
            Graphics2D g2 = (Graphics2D) graphics;
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g2.setColor(Color.white);
            // The white rounded rectangle is filled first, then the image is drawn inset by
            // blankBorder on both axes, so the white shows as a frame around it.
            g2.fillRoundRect(0, 0, wrapperWidth, wrapperHeight, radius, radius);
            g2.drawImage(bg, blankBorder, blankBorder, width, height, null);
        }
    }

    private Point getDialogLocation() {
        Point location = new Point();
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        int screenHeight = (int) screenSize.getHeight();
        float scale = Tools.getScreenScale();
        TaskBarInfo taskbarInfo = control.getTaskbarInfo();
        // The taskbar size is divided by the screen scale to match the units of the Toolkit screen
        // size; for example, a taskbar 80 px high at scale 2.0 becomes 40.
        int taskbarWidth = (int) (taskbarInfo.getWidth() / scale);
        int taskbarHeight = (int) (taskbarInfo.getHeight() / scale);
        // The dialog is always placed OFFSET_LEFT from the left and OFFSET_BOTTOM from the bottom
        // screen edge. It is shifted only when the taskbar sits on the left or bottom. An unknown
        // position leaves the location at (0, 0).
        switch (taskbarInfo.getPosition()) {
            case "right":
            case "top":
            case "hide":
                location.x = OFFSET_LEFT;
                location.y = screenHeight - OFFSET_BOTTOM - wrapperHeight;
                break;
            case "left":
                location.x = OFFSET_LEFT + taskbarWidth;
                location.y = screenHeight - OFFSET_BOTTOM - wrapperHeight;
                break;
            case "bottom":
                location.x = OFFSET_LEFT;
                location.y = screenHeight - OFFSET_BOTTOM - taskbarHeight - wrapperHeight;
                break;
            default:
                break;
        }
        LOGGER.debug("task bar width: {}, task bar height: {}, preview location: {}.",
            taskbarWidth, taskbarHeight, location);
        return location;
    }

    /**
     * Showing the dialog starts the countdown. Entering the dialog cancels it and shows the bar
     * without the visibility check the Mask handlers make.
     */
    private void addEvent() {
        this.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentShown(ComponentEvent event) {
                timerTask();
            }
        });
        this.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseEntered(MouseEvent event) {
                releaseTimer();
                translucentRound.setVisible(true);
                visibility = true;
                repaint();
            }
        });
    }

    /**
     * Any running countdown is cancelled first, so only one close timer is held at a time. When
     * HOLD_TIME passes, closePreview runs on the Swing thread.
     */
    private void timerTask() {
        releaseTimer();
        timer = new Timer("preview_visibility");
        TimerManager.INSTANCE.addTimer(timer);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                SwingUtilities.invokeLater(() -> closePreview());
            }
        }, HOLD_TIME);
    }

    private void releaseTimer() {
        // Clearing the field records that no countdown is pending, so the next timerTask or close
        // starts from a clean state.
        TimerManager.INSTANCE.cancel(timer);
        timer = null;
    }

    private void closePreview() {
        // A countdown queued before a click closed the preview closes nothing again.
        if (!isDisplayable()) {
            return;
        }
        // The window is hidden and disposed before the timers stop, so a tick already queued finds
        // it no longer displayable. The callback's return value is ignored.
        this.setVisible(false);
        this.dispose();
        releaseTimer();
        TimerManager.INSTANCE.cancel(mousePointTimer);
        mousePointTimer = null;
        if (callback != null) {
            callback.apply(0);
        }
    }

    /**
     * 遮罩面板
     */
    private class Mask extends JPanel {
        private final int width;

        private final int height;

        private final int radius;

        /**
         * Mask构造方法
         *
         * @param width 宽度
         * @param height 高度
         * @param radius 半径
         */
        public Mask(int width, int height, int radius) {
            this.width = width;
            this.height = height;
            this.radius = radius;
            init();
        }

        private void init() {
            // Mask stacks the play button, a spacer and the bar with a FlowLayout with no vertical
            // gap. Its height is the sum of those three rows, as RoundPanel computes it.
            String openFileStr = LANGUAGE.get("openFile");
            JLabel wrapperText = new JLabel(openFileStr);
            wrapperText.setFont(getTextFont(openFileStr));
            wrapperText.setForeground(Color.white);

            // box中放文字和图标
            ImageIcon icon = new ImageIcon(Tools.scaleImage(Tools.readIcon(Setting.ICON_BASE_PATH + "/left-arrow.png"),
                Setting.PREVIEW_ARROW_WIDTH, Setting.PREVIEW_ARROW_HEIGHT));
            JLabel label = new JLabel(icon);
            label.setBorder(
                BorderFactory.createEmptyBorder(Setting.PREVIEW_BORDER_2, 0, 0, Setting.PREVIEW_BORDER_16));

            Box openFileButton = Box.createHorizontalBox();
            openFileButton.add(label);
            openFileButton.add(wrapperText);

            // 放box的面板
            JPanel wrapperHBoxPanel = new JPanel();
            wrapperHBoxPanel.setPreferredSize(
                new Dimension(width, Setting.PREVIEW_OPEN_DIR_BUTTON_HEIGHT - BORDER_1));
            wrapperHBoxPanel.setBackground(new Color(0, 0, 0, 0));
            wrapperHBoxPanel.setLayout(new GridBagLayout());
            wrapperHBoxPanel.add(openFileButton);

            this.setPreferredSize(new Dimension(width, height));
            this.setBackground(new Color(0, 0, 0, 0));
            FlowLayout flowLayout = new FlowLayout();
            flowLayout.setVgap(0);
            this.setLayout(flowLayout);

            PlayButton playButton = new PlayButton(Setting.PREVIEW_PLAY_BUTTON_WIDTH,
                Setting.PREVIEW_PLAY_BUTTON_HEIGHT);

            translucentRound = new TranslucentRound(width, Setting.PREVIEW_OPEN_DIR_BUTTON_HEIGHT, radius);
            translucentRound.add(wrapperHBoxPanel);
            translucentRound.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            // The bar starts hidden, with visibility false to match, until the pointer enters.
            translucentRound.setVisible(false);
            visibility = false;

            JLabel emptyPanel = new JLabel();
            emptyPanel.setPreferredSize(new Dimension(width, Setting.PREVIEW_EMPTY_PANEL_HEIGHT));

            this.add(playButton);
            this.add(emptyPanel);
            this.add(translucentRound);
            openFileEvent(translucentRound);
            playButtonEvent(playButton);
        }

        /**
         * Starts at 18 points scaled by the screen ratio and steps down by 2 (18, 16, 14 and so
         * on) until the text width plus the arrow width and its gap fits within the mask width.
         */
        private Font getTextFont(String str) {
            int fontSize = openFileTextMaxSize;
            Font font = Tools.getFont(Setting.LOCAL, Font.PLAIN,
                (int) (fontSize * Setting.getRatio()));

            int strWidth = (int) font.getStringBounds(str, Setting.FRC).getWidth();
            while (strWidth + Setting.PREVIEW_ARROW_WIDTH + Setting.PREVIEW_BORDER_16 > width) {
                fontSize -= decreaseStep;
                font = Tools.getFont(Setting.LOCAL, Font.PLAIN, (int) (fontSize * Setting.getRatio()));
                strWidth = (int) font.getStringBounds(str, Setting.FRC).getWidth();
            }
            return font;
        }

        private void openFileEvent(Component button) {
            // A click opens the video storage folder and reports the check. The finally block
            // closes the preview even when opening fails with an IOException.
            button.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent event) {
                    try {
                        Desktop.getDesktop().open(
                            new File(RecorderProperties.getInstance().getVideoStorePath(false)));
                        DataReporter.getInstance().reportDataOnFilePathChecking(DataReporter.PREVIEW_EN);
                    } catch (IOException exception) {
                        LOGGER.error(exception.getMessage(), exception);
                    } finally {
                        closePreview();
                    }
                }

                @Override
                public void mouseEntered(MouseEvent event) {
                    // Skipped when the bar is already shown, so moving between the dialog and its
                    // children does not restart anything.
                    if (visibility) {
                        return;
                    }
                    releaseTimer();
                    translucentRound.setVisible(true);
                    visibility = true;
                    repaint();
                }
            });
        }

        private void playButtonEvent(Component button) {
            // A click opens the recorded file itself, from the path read in the constructor, and
            // then always closes the preview.
            button.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent event) {
                    try {
                        Desktop.getDesktop().open(new File(filePath));
                    } catch (IOException exception) {
                        LOGGER.error(exception.getMessage(), exception);
                    } finally {
                        closePreview();
                    }
                }

                @Override
                public void mouseEntered(MouseEvent event) {
                    if (visibility) {
                        return;
                    }
                    releaseTimer();
                    translucentRound.setVisible(true);
                    visibility = true;
                    repaint();
                }
            });
        }

        private class PlayButton extends JPanel {
            private final int width;

            private final int height;

            private BufferedImage playIcon;

            /**
             * 播放按钮构造方法
             *
             * @param width 宽度
             * @param height 高度
             */
            public PlayButton(int width, int height) {
                this.width = width;
                this.height = height;
                playIcon = Tools.readIcon(Setting.ICON_BASE_PATH + "/play.png");
                init();
            }

            /**
             * Overriding paint instead of paintComponent draws only the icon, stretched to the
             * panel's current size, with no background or border painted by Swing.
             */
            @Override
            public void paint(Graphics graphics) {
                Graphics2D g2 = (Graphics2D) graphics;
                g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                g2.drawImage(playIcon, 0, 0, this.getWidth(), this.getHeight(), null);
            }

            /**
             * 播放按钮尺寸和光标设置
             */
            private void init() {
                this.setPreferredSize(new Dimension(width, height));
                // The maximum size keeps layouts that honour it from stretching the button beyond
                // its icon size.
                this.setMaximumSize(new Dimension(width, height));
                this.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            }
        }
    }

    private static class TranslucentRound extends JPanel {
        private final int width;

        private final int height;

        private final int radius;

        /**
         * 半透明圆角面板构造方法
         *
         * @param width 宽
         * @param height 高
         * @param radius 圆角半径
         */
        public TranslucentRound(int width, int height, int radius) {
            this.width = width;
            this.height = height;
            this.radius = radius;
            init();
        }

        private void init() {
            // The preferred height adds the radius to the bar height, on top of the area that
            // paintComponent fills.
            this.setPreferredSize(new Dimension(width, height + radius));

            // 空边框
            this.setBorder(BorderFactory.createEmptyBorder(Setting.BORDER_NEGATIVE_5, Setting.BORDER_NEGATIVE_5,
                Setting.BORDER_NEGATIVE_5, Setting.BORDER_NEGATIVE_5));
        }

        @Override
        protected void paintComponent(Graphics graphics) {
            Graphics2D g2 = (Graphics2D) graphics;
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            // Black at 60 percent opacity, so the thumbnail stays faintly visible under the bar.
            g2.setColor(new Color(0.f, 0.f, 0.f, .6f));
            // The shape starts radius/2 above the top edge, so its upper corners are partly
            // clipped and its lower corners stay round; for example, a radius of 12 fills from y =
            // -6 down to y = height.
            g2.fillRoundRect(0, -radius / HALF, width, height + radius / HALF, radius, radius);
        }
    }

    public void setCallback(Function<Integer, Integer> callback) {
        // The callback receives 0 once closePreview gets past its displayable check, whether the
        // preview closes through a click or through the countdown.
        this.callback = callback;
    }
}
