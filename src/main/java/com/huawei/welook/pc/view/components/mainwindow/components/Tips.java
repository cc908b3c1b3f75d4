/*
 * Shows a floating text tip: an undecorated, transparent, always-on-top dialog with a label inside
 * a white rounded panel, drawn over a stretched background image. setTipsText stores the text and
 * sizes the dialog and content panel from the text's pixel width. setAbsoluteLocation places the
 * dialog relative to the parent, using the height set by setTipsText. showTips toggles visibility
 * only once a text has been set.
 */
package com.huawei.welook.pc.view.components.mainwindow.components;

import com.huawei.welook.pc.view.utils.Setting;
import com.huawei.welook.pc.view.utils.Tools;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * title on hover
 *
 */
public class Tips extends JDialog {
    private static final String WINDOW_NAME = "UI";

    private final Component parent;

    private JPanel wrapper;

    private TipsContent tipsContent;

    /**
     * Becomes true on the first non-null text and is never cleared here, so later showTips calls
     * keep working.
     */
    private boolean hasTips = false;

    private MyLabel text;

    private String tipsStr;

    /**
     * constructor
     *
     * @param parent parent
     */
    public Tips(Component parent) {
        this.parent = parent;
        init();
    }

    /**
     * set absolute location
     *
     * @param point point
     */
    public void setAbsoluteLocation(Point point) {
        Point location = new Point();
        // x is shifted by the locations of both the parent and the parent's own container, while y
        // ignores them and puts the dialog's bottom edge near the point.
        location.x = point.x + parent.getParent().getLocation().x + parent.getLocation().x;
        // getHeight reflects the size set in setTipsText, so calling this before any text is set
        // uses the dialog's initial height.
        location.y = point.y - getHeight() + Setting.TIPS;
        setLocation(location);
    }

    /**
     * set tips content
     *
     * @param tips tips
     */
    public void setTipsText(String tips) {
        // A null text leaves the previous text, size and hasTips unchanged.
        if (tips == null) {
            return;
        }

        tipsStr = tips;
        this.hasTips = true;

        FontMetrics fontMetrics = getFontMetrics(text.getFont());

        // Pixel width of the text in the label's font, the base for both widths below.
        int fontWidth = fontMetrics.charsWidth(tips.toCharArray(), 0, tips.length());
        // The dialog is wider than the content panel set below: it adds TIPS_NUM_50 where the
        // panel adds TIPS_NUM_30.
        setSize(
                new Dimension(
                        fontWidth + Setting.CAMERA_SETTING_30 + Setting.TIPS_10 + Setting.TIPS_NUM_50,
                        Setting.CAMERA_SETTING_TIPS_HEIGHT
                )
        );
        text.setContent(tips);
        // The wrapper takes the dialog size just set.
        wrapper.setPreferredSize(new Dimension(getWidth(), getHeight()));
        tipsContent.setPreferredSize(
                new Dimension(
                        fontWidth + Setting.CAMERA_SETTING_30 + Setting.TIPS_10 + Setting.TIPS_NUM_30,
                        Setting.CAMERA_SETTING_TIPS_HEIGHT
                )
        );
    }

    /**
     * init
     */
    private void init() {
        setUndecorated(true);
        // A fully transparent background means only the painted panels and image are visible.
        setBackground(new Color(0, 0, 0, 0));
        setAlwaysOnTop(true);
        // Keeps the tip from taking focus when it is shown.
        setFocusableWindowState(false);

        setLayout(new GridBagLayout());
        setIconImage(Setting.APP_ICON);
        setTitle(WINDOW_NAME);

        wrapper = new JPanel();
        wrapper.setBorder(BorderFactory.createEmptyBorder(Setting.BORDER_NEGATIVE_5, 0, 0, 0));
        wrapper.setBackground(new Color(0, 0, 0, 0));

        tipsContent = new TipsContent();
        tipsContent.setBackground(new Color(0, 0, 0, 0));
        tipsContent.setLayout(new GridBagLayout());

        JPanel wrapperText = new RoundPanel(Setting.CAMERA_SETTING_TIPS_RADIUS);

        text = new MyLabel(Setting.TIPS_5, 0, true);
        text.setForeground(new Color(0, 0, 0, 0.9f));

        text.setFont(Tools.getFont(Setting.LOCAL, Font.PLAIN, Setting.FONT_14));

        wrapperText.add(text);

        tipsContent.add(wrapperText);

        wrapper.add(tipsContent);
        add(wrapper);
    }

    /**
     * show tips
     *
     * @param isShow isShow
     */
    public void showTips(boolean isShow) {
        // Calls made before any text has been set are ignored.
        if (hasTips) {
            setVisible(isShow);
            // The right inset is the width Tools reports for the text minus the label's current
            // width, so it depends on the label's layout at this moment.
            text.setBorder(BorderFactory.createEmptyBorder(Setting.TIPS_BORDER_8,
                    Tools.calculateStrWidth(tipsStr) - text.getWidth(),
                    Setting.TIPS_TEXT_BOTTOM, Setting.TIPS_BORDER_8));
            // The label's starting y is half the content height plus a fixed offset.
            text.setStartY(tipsContent.getHeight() / Setting.TIPS_NUM_2 + Setting.TIPS_BORDER_6);
            repaint();
        }
    }

    /**
     * Panel
     *
     */
    private static class TipsContent extends JPanel {
        private int width = 0;

        private int height = 0;

        private BufferedImage backGround;

        public TipsContent() {
        }

        @Override
        protected void paintComponent(Graphics g) {
            super.paintComponent(g);

            // Uses the parent's size, not this panel's, so the image covers the wrapper's area.
            width = getParent().getWidth();
            height = getParent().getHeight();

            // The image is loaded again on every paint.
            readBackground();

            Graphics2D g2 = (Graphics2D) g;
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            // Drawn at a fixed offset and stretched to the parent's width and its height plus a
            // constant.
            g2.drawImage(backGround, Setting.BACK_TIPS_NEGATIVE_10, Setting.BACK_TIPS_NEGATIVE_5, width,
                    height + Setting.BACK_TIPS_NUM_10, null);
            g2.setColor(Color.white);
        }

        private void readBackground() {
            backGround = Tools.readIcon("/mainwindow/tips-back-long.png");
        }
    }

    /**
     * round panel
     *
     */
    private static class RoundPanel extends JPanel {
        private final int radius;

        /**
         * constructor
         *
         * @param radius radius
         */
        public RoundPanel(int radius) {
            this.radius = radius;
            init();
        }

        private void init() {
        }

        @Override
        protected void paintComponent(Graphics g) {
            // super.paintComponent is not called, so only the white rounded shape is drawn behind
            // the children.
            Graphics2D g2 = (Graphics2D) g;
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g2.setColor(Color.white);
            g2.fillRoundRect(0, 0, getWidth(), getHeight(), radius, radius);
        }
    }
}
