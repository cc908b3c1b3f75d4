/*
 * Shows a small tooltip window that has no frame, stays above other windows, never takes focus,
 * and grows to fit its text. The dialog nests a wrapper panel, a TipsContent panel that paints a
 * scaled background image, and a white rounded panel holding the text label. setTipsText measures
 * the string and sizes both the dialog and the content panel to it. showTips changes visibility
 * only after some non-empty text has been set. setAbsoluteLocation places the dialog on screen.
 */
package com.huawei.welook.pc.view.components.mainwindow.components;

import com.huawei.welook.pc.view.utils.Setting;
import com.huawei.welook.pc.view.utils.Tools;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class BackTips extends JDialog {
    private static final String WINDOW_NAME = "UI";
    /**
     * Stays false until a non-empty string arrives, which keeps showTips from ever displaying an
     * empty dialog.
     */
    private boolean hasTips = false;
    private JLabel text;
    private JPanel wrapper;
    private TipsContent tipsContent;

    public BackTips() {
        init();
    }

    public void setAbsoluteLocation(Point location) {
        setLocation(location);
    }

    public void setTipsText(String tips) {
        // Null or empty text leaves the size, the label and hasTips exactly as they were.
        if (tips == null || tips.isEmpty()) {
            return;
        }
        hasTips = true;
        // The width is measured with the label's own font, so the dialog matches how the label
        // will render the string. A 60-pixel string gives a dialog 60 pixels plus the two padding
        // constants wide.
        int fontWidth = getFontMetrics(text.getFont()).charsWidth(tips.toCharArray(), 0, tips.length());
        // 设置宽高
        setSize(new Dimension(fontWidth + Setting.CAMERA_SETTING_30 + Setting.TIPS_10,
            Setting.CAMERA_SETTING_TIPS_HEIGHT));
        text.setText(tips);
        // getWidth and getHeight read back the size just applied by setSize, so this line must
        // follow that call.
        wrapper.setPreferredSize(new Dimension(getWidth(), getHeight()));
        tipsContent.setPreferredSize(new Dimension(fontWidth + Setting.CAMERA_SETTING_30 + Setting.TIPS_10,
            Setting.CAMERA_SETTING_TIPS_HEIGHT));
    }

    /**
     * 初始化。
     *
     */
    private void init() {
        // Removing the decorations must come before the translucent setBackground below, because
        // AWT rejects a translucent background on a decorated dialog.
        setUndecorated(true); // 取消窗口样式
        setBackground(new Color(0, 0, 0, 0));
        setAlwaysOnTop(true);
        // Because the window cannot be focused, showing the tip does not take focus away from the
        // window under the pointer.
        setFocusableWindowState(false);
        setLayout(new GridBagLayout());
        setIconImage(Setting.APP_ICON);
        setTitle(WINDOW_NAME);

        // 初始化外层容器
        wrapper = new JPanel();
        wrapper.setBorder(BorderFactory.createEmptyBorder(Setting.BORDER_NEGATIVE_5, 0, 0, 0));
        wrapper.setBackground(new Color(0, 0, 0, 0));

        // 初始化内容区
        tipsContent = new TipsContent();
        tipsContent.setBackground(new Color(0, 0, 0, 0));
        tipsContent.setLayout(new GridBagLayout());

        // 文字区域
        JPanel wrapperText = new RoundPanel(Setting.CAMERA_SETTING_TIPS_RADIUS);
        text = new JLabel();
        text.setBorder(
            BorderFactory.createEmptyBorder(Setting.CAMERA_SETTING_NUM_2, Setting.TIPS_5,
                Setting.CAMERA_SETTING_NUM_2 + 1, Setting.TIPS_5));
        text.setForeground(new Color(0, 0, 0, 0.9f));
        text.setFont(Tools.getFont(Setting.LOCAL, Font.PLAIN, Setting.FONT_14));
        wrapperText.add(text);

        tipsContent.add(wrapperText);
        wrapper.add(tipsContent);
        add(wrapper);
    }

    /**
     * Does nothing at all until a non-empty text has been set. The repaint refreshes the
     * background after the visibility changes.
     */
    public void showTips(boolean isShow) {
        if (hasTips) {
            setVisible(isShow);
            repaint();
        }
    }

    private static class TipsContent extends JPanel {
        /**
         * Parent widths above this value select the long background image. For example, a width of
         * 250 uses tips-back-long.png and a width of 200 uses tips-back.png.
         */
        private final int splitPoint = 220;
        private final String path = "/mainwindow/tips-back.png";
        private final String longBackPath = "/mainwindow/tips-back-long.png";
        private int width = 0;
        private int height = 0;
        private BufferedImage backGround;

        public TipsContent() {
        }

        @Override
        protected void paintComponent(Graphics graphics) {
            super.paintComponent(graphics);
            // The size is taken from the parent wrapper at every paint, so the image choice and
            // its scale follow the current wrapper size.
            this.width = getParent().getWidth();
            this.height = getParent().getHeight();
            readBackground();
            Graphics2D g2 = (Graphics2D) graphics;
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            // The image is drawn with a small offset and stretched to the given width and height,
            // which reach slightly past the panel's bottom edge.
            g2.drawImage(this.backGround, Setting.TIPS_NUM_2, Setting.TIPS_NEGATIVE_3, getWidth() - Setting.TIPS_NUM_2,
                getHeight() + Setting.TIPS_NUM_8, null);
            g2.setColor(Color.white);
        }

        /**
         * 读取背景图。
         *
         */
        private void readBackground() {
            // The image is read and rescaled on every paint, and nothing is cached between paints.
            this.backGround = Tools.readIcon(width > splitPoint ? longBackPath : path);
            this.backGround = Tools.scaleImage(this.backGround, width, height);
        }
    }

    /**
     * 圆角面板。
     *
     */
    private static class RoundPanel extends JPanel {
        private final int radius;

        public RoundPanel(int radius) {
            this.radius = radius;
            init();
        }

        private void init() {
        }

        @Override
        protected void paintComponent(Graphics graphics) {
            Graphics2D g2 = (Graphics2D) graphics;
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g2.setColor(Color.white);
            // super.paintComponent is not called, so only this white rounded shape is painted and
            // the corners outside it stay unfilled.
            g2.fillRoundRect(0, 0, getWidth(), getHeight(), radius, radius);
        }
    }
}
