/*
 * Shows a small undecorated, always-on-top toast that takes no focus, holding an error message and
 * an underlined link that opens the recorded video with the desktop's default application.
 * RoundPanel paints the translucent pill and measures both texts into contentWidth, which sizes
 * and places the window; a Shadow panel draws a scaled image behind it. The timer field holds the
 * one pending auto-hide: each HideDialogTask cancels the previous timer and schedules a new
 * five-second hide, pointer entry cancels it, and showing or leaving the dialog restarts it. The
 * hide runs on the event thread, disposes the dialog and passes 0 to the callback.
 */
package com.huawei.welook.pc.view;

import com.huawei.welook.pc.TimerManager;
import com.huawei.welook.pc.common.LanguageSingle;
import com.huawei.welook.pc.view.components.mainwindow.components.UnderLineLabel;
import com.huawei.welook.pc.view.utils.Dragable;
import com.huawei.welook.pc.view.utils.Setting;
import com.huawei.welook.pc.view.utils.Tools;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagLayout;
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
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 项目异常关闭提示框
 */
public class AbnormalCloseDialog extends JDialog {
    private static final Logger LOGGER = LoggerFactory.getLogger(AbnormalCloseDialog.class);

    private static final LanguageSingle LANGUAGE = LanguageSingle.getInstance();

    /**
     * The dialog's top edge sits at 75% of the screen height, for example y = 810 on a 1080-pixel
     * screen.
     */
    private static final float Y_COEFFICIENTS = 0.75F;

    private static final int HALF = 2;

    /**
     * 30% grey at 95% opacity, painted by RoundPanel over the transparent window background.
     */
    private static final Color BACKGROUND_COLOR = new Color(0.3F, 0.3F, 0.3F, 0.95F);

    private static final Color OPEN_FILE_FONT_COLOR = new Color(0x5291FF);

    /**
     * 显示时间5秒
     */
    private static final int SHOW_TIME = 5 * 1000;

    private static final String WINDOW_NAME = "Abnormal";

    /**
     * 异常关闭提示语高度
     */
    private final int height = Setting.ABNORMAL_HEIGHT;

    /**
     * 异常关闭原因
     */
    private final String message;

    /**
     * 回调函数
     */
    private final Function<Integer, Integer> callback;

    /**
     * 视频文件地址
     */
    private final String videoPath;

    /**
     * 弹框本身
     */
    private final JDialog dialog;

    /**
     * 内容宽度
     */
    private int contentWidth;

    /**
     * 隐藏提示语定时器
     */
    private Timer timer;

    /**
     * 构造函数
     *
     * @param message 异常提示语
     * @param videoPath 视频文件路径
     * @param callback 回调函数
     */
    public AbnormalCloseDialog(String message, String videoPath, Function<Integer, Integer> callback) {
        this.message = message;
        this.videoPath = videoPath;
        this.callback = callback;
        // Kept so each HideDialogTask can be handed the dialog itself to hide.
        dialog = this;
        createUI();
    }

    /**
     * 创建UI
     */
    private void createUI() {
        // Must precede the transparent background on the next lines, because AWT rejects a
        // translucent background on a decorated window.
        setUndecorated(true);
        setAlwaysOnTop(true);
        setBackground(new Color(0, 0, 0, 0));
        // Showing the toast therefore never takes keyboard focus from the window the user is
        // working in.
        setFocusableWindowState(false);
        setIconImage(Setting.APP_ICON);
        setTitle(WINDOW_NAME);

        JPanel wrapper = new JPanel();
        wrapper.setBorder(BorderFactory.createEmptyBorder(Setting.BORDER_NEGATIVE_5, 0, 0, 0));

        // RoundPanel has to be built first: its createUI sets contentWidth, which
        // calculateDialogLocation reads at the end of this method.
        RoundPanel roundPanel = new RoundPanel(height, message);
        Dimension preferredSize = roundPanel.getPreferredSize();
        // The window takes the panel's size, contentWidth plus height wide and height tall, so the
        // pill fills it edge to edge.
        setPreferredSize(preferredSize);
        setSize(preferredSize);
        Shadow shadow = new Shadow(preferredSize.width, preferredSize.height);
        shadow.add(roundPanel);
        add(shadow);
        // Entering the dialog cancels the pending hide and leaving it schedules a new one, while
        // the component listener starts the first countdown when the dialog is shown.
        addMouseListener(new DialogMouseEvent());
        addComponentListener(new DialogComponentEvent());
        // 设置窗口可拖动
        new Dragable(this);
        setLocation(calculateDialogLocation());
    }

    /**
     * 计算窗口显示在屏幕位置
     *
     * @return 坐标
     */
    private Point calculateDialogLocation() {
        Dimension size = Toolkit.getDefaultToolkit().getScreenSize();
        // On a 1920×1080 screen with contentWidth 400, x = (1920 - 400) / 2 = 760 and y = (int)
        // (1080 * 0.75) = 810.
        Point point = new Point((size.width - contentWidth) / HALF, (int) (size.height * Y_COEFFICIENTS));
        LOGGER.info("abnormal dialog location x: {}, y: {}.", point.x, point.y);
        return point;
    }

    /**
     * 圆角面板类
     */
    private class RoundPanel extends JPanel {
        // 背景颜色
        private final Color backgroundColor = BACKGROUND_COLOR;

        private final int height;

        private final int radius;

        private final String exceptionMsg;

        /**
         * 构造函数
         *
         * @param height 整个提示框高度
         * @param message 异常提示语
         */
        public RoundPanel(int height, String message) {
            this.height = height;
            // Using the full height as the arc diameter turns the short sides into semicircles,
            // giving a pill shape.
            this.radius = height;
            this.exceptionMsg = message;
            createUI();
        }

        /**
         * 创建UI
         */
        private void createUI() {
            setLayout(new GridBagLayout());

            JPanel wrapperContent = new JPanel();
            wrapperContent.setLayout(new GridBagLayout());
            wrapperContent.setBackground(new Color(0, 0, 0, 0));
            JLabel exceptionMsgLabel = new JLabel(exceptionMsg);
            exceptionMsgLabel.setFont(Tools.getFont(Setting.LOCAL, Font.PLAIN, Setting.FONT_14));
            exceptionMsgLabel.setForeground(Color.white);
            // The text comes from the language table under the key playVideo, and this label is
            // the clickable link.
            UnderLineLabel openFileLabel = new UnderLineLabel(LANGUAGE.get("playVideo"));
            openFileLabel.setFont(Tools.getFont(Setting.LOCAL, Font.PLAIN, Setting.FONT_14));
            openFileLabel.setForeground(OPEN_FILE_FONT_COLOR);
            // 上左下右
            openFileLabel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, Setting.ABNORMAL_BORDER_8));
            // OpenFileEvent casts this label to UnderLineLabel, so it must stay one.
            openFileLabel.addMouseListener(new OpenFileEvent(openFileLabel, videoPath));
            int exceptionMsgLabelWidth = calculateTextWidth(exceptionMsgLabel);
            int openFileLabelWidth = calculateTextWidth(openFileLabel);
            // For example, a 300-pixel message, the 8-pixel gap and a 60-pixel link give
            // contentWidth 368, and the panel is 368 + height wide so each rounded end takes half
            // the height.
            contentWidth = exceptionMsgLabelWidth + Setting.ABNORMAL_BORDER_8 + openFileLabelWidth;
            setPreferredSize(new Dimension(contentWidth + height, height));

            wrapperContent.add(exceptionMsgLabel);
            // GridBagLayout with default constraints places components in one row in add order, so
            // the link sits left of the message and its 8-pixel right border separates them.
            add(openFileLabel);
            add(wrapperContent);
        }

        /**
         * 面板绘制组建
         *
         * @param graphics  Graphics
         */
        @Override
        protected void paintComponent(Graphics graphics) {
            Graphics2D g2 = (Graphics2D) graphics;
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g2.setColor(backgroundColor);
            // Fills the whole panel with the translucent colour as a pill whose corner arcs are
            // height wide and tall.
            g2.fillRoundRect(0, 0, getWidth(), getHeight(), radius, radius);
            super.paintBorder(graphics);
        }
    }

    /**
     * 阴影类
     */
    private class Shadow extends JPanel {
        // 宽度
        private final int width;

        // 高度
        private final int height;

        private final BufferedImage backGround;

        /**
         * 构造函数
         *
         * @param width 提示框宽度
         * @param height 提示框高度
         */
        public Shadow(int width, int height) {
            this.width = width;
            this.height = height;
            // The image is scaled once here to the dialog size; paintComponent only stretches it
            // to the current bounds.
            backGround = readBackground(width, height);
            createUI();
        }

        /**
         * 创建UI
         */
        private void createUI() {
            setPreferredSize(new Dimension(width, height));
            setBorder(BorderFactory.createEmptyBorder(Setting.BORDER_NEGATIVE_5, 0, 0, 0));
        }

        @Override
        protected void paintComponent(Graphics graphics) {
            Graphics2D g2 = (Graphics2D) graphics;
            g2.drawImage(backGround, 0, 0, getWidth(), getHeight(), null);
        }
    }

    /**
     * 读取图片返回BufferedImage
     *
     * @param width 需要缩放的宽度
     * @param height 需要缩放的高度
     * @return 缩放完的图片
     */
    private BufferedImage readBackground(int width, int height) {
        // Loads the button background image through Tools and scales it to the dialog's width and
        // height for Shadow to draw.
        BufferedImage background = Tools.readIcon("/mainwindow/back-select-button-background.png");
        return Tools.scaleImage(background, width, height);
    }

    /**
     * 打开文件视频事件类
     */
    private class OpenFileEvent extends MouseAdapter {
        // 文件路径
        private final String path;

        // 显示文本标签
        private final JLabel label;

        /**
         * 构造函数
         *
         * @param label 要打开的文本标签
         * @param path 要打开的文件路径
         */
        public OpenFileEvent(JLabel label, String path) {
            this.path = path;
            this.label = label;
        }

        /**
         * 鼠标点击事件：打开文件
         *
         * @param event MouseEvent
         */
        @Override
        public void mouseClicked(MouseEvent event) {
            // Whether opening succeeds or fails, the finally block closes the dialog at once:
            // constructing HideDialogTask schedules a timer, and its closeDialog immediately
            // disposes the dialog, cancels that timer and runs the callback.
            try {
                // Desktop.open hands the file to the platform's default application, and it throws
                // IllegalArgumentException when the file does not exist.
                Desktop.getDesktop().open(new File(path));
            } catch (IOException exception) {
                LOGGER.error(exception.getMessage(), exception);
            } finally {
                // 关闭弹框
                new HideDialogTask(dialog, SHOW_TIME).closeDialog();
            }
        }

        /**
         * 鼠标进入标签事件
         *
         * @param event MouseEvent
         */
        @Override
        public void mouseEntered(MouseEvent event) {
            // A null label skips the cursor and underline change; the label given here is always
            // the UnderLineLabel from createUI, so the cast holds.
            if (label != null) {
                this.label.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                UnderLineLabel underLineLabel = (UnderLineLabel) label;
                underLineLabel.setShowUnderLine(true);
                repaint();
            }
            // Also cancels the pending hide, so the toast stays open while the pointer is over the
            // link.
            releaseTimer();
        }

        /**
         * 鼠标离开标签事件
         *
         * @param event  MouseEvent
         */
        @Override
        public void mouseExited(MouseEvent event) {
            if (label != null) {
                this.label.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                UnderLineLabel underLineLabel = (UnderLineLabel) label;
                underLineLabel.setShowUnderLine(false);
                repaint();
            }
        }
    }

    /**
     * 释放定时器
     */
    private void releaseTimer() {
        // Cancels through TimerManager, where each timer was registered, and clears the field so
        // the next HideDialogTask starts from no pending timer.
        TimerManager.INSTANCE.cancel(timer);
        timer = null;
    }

    /**
     * 对话框鼠标事件
     */
    private class DialogMouseEvent extends MouseAdapter {
        @Override
        public void mouseEntered(MouseEvent event) {
            releaseTimer();
        }

        @Override
        public void mouseExited(MouseEvent event) {
            // Constructing the task is what schedules it; no reference is kept because the timer
            // field tracks it.
            new HideDialogTask(dialog, SHOW_TIME);
        }
    }

    /**
     * 对话框组件事件
     */
    private class DialogComponentEvent extends ComponentAdapter {
        @Override
        public void componentShown(ComponentEvent event) {
            // Starts the first five-second countdown when the dialog becomes visible.
            new HideDialogTask(dialog, SHOW_TIME);
        }
    }

    /**
     * 隐藏对话框任务
     */
    private class HideDialogTask extends TimerTask {
        private final JDialog dialog;

        /**
         * 构造函数
         *
         * @param targetDialog   隐藏对话框的对象
         * @param delay   隐藏的时间
         */
        public HideDialogTask(JDialog targetDialog, int delay) {
            dialog = targetDialog;
            // Cancelling first keeps at most one hide pending in the field, so repeated enter and
            // exit events do not stack timers.
            releaseTimer();
            // A new Timer per task is needed because a TimerTask can be scheduled only once, and
            // each task here owns its own timer thread.
            timer = new Timer("abnormal");
            TimerManager.INSTANCE.addTimer(timer);
            // Fires once after delay milliseconds, which is 5000 for every caller here.
            timer.schedule(this, delay);
        }

        /**
         * 定时任务运行函数
         */
        @Override
        public void run() {
            // The timer fields and the dialog are used on the event thread alone.
            SwingUtilities.invokeLater(this::closeDialog);
        }

        /**
         * 关闭对话框
         */
        private void closeDialog() {
            // A hide queued before the dialog was closed closes nothing again.
            if (!dialog.isDisplayable()) {
                return;
            }
            // dispose makes the dialog undisplayable, which is what the guard above checks on
            // later calls.
            dialog.setVisible(false);
            dialog.dispose();
            // Cancels the timer that queued this call, ending its thread, or the one just
            // scheduled by the click handler.
            releaseTimer();
            // The callback receives 0 and its result is ignored, and it runs only on the call that
            // actually closes the dialog.
            if (callback != null) {
                callback.apply(0);
            }
        }
    }

    /**
     * 计算标签文本宽度
     *
     * @param label 标签
     * @return 文本宽度
     */
    private int calculateTextWidth(JLabel label) {
        // The label text must be non-null, since it is dereferenced below.
        String text = label.getText();
        // Sums the character advances with the dialog's font metrics for the label's font, so
        // widths are known before the label is laid out.
        return getFontMetrics(label.getFont()).charsWidth(text.toCharArray(), 0, text.length());
    }
}
