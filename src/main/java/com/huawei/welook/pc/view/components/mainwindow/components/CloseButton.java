/*
 * Draws a close control as a white panel with a rounded top-left corner and a centred icon, and
 * reacts to the mouse by changing its colour and icon for hover and press. The outer panel holds a
 * RoundPanel canvas. The ButtonHandler attached to that canvas changes the canvas colour and icon,
 * then repaints. On the first hover a BackTips tip is created; on each hover it gets the localised
 * "close" text and is placed above or below the button by getAbsoluteLocation, depending on
 * tipsPosition. A click hides the tip and, if setCallback supplied one, passes it a list holding
 * the single string "close".
 */
package com.huawei.welook.pc.view.components.mainwindow.components;

import com.huawei.welook.pc.common.LanguageSingle;
import com.huawei.welook.pc.view.utils.Setting;
import com.huawei.welook.pc.view.utils.Tools;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.function.Function;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 窗口关闭按钮
 */
public class CloseButton extends JPanel {
    private static final Logger LOGGER = LoggerFactory.getLogger(CloseButton.class);

    private static final int HALF = 2;
    private static final int DOUBLE = 2;

    // 按钮宽,高
    private final int width;
    private final int height;

    // 圆角半径
    private final int radius;

    /**
     * Reused on every click: it is cleared and refilled with "close" before each callback call, so
     * a callback that keeps the list will see it change on the next click.
     */
    private final ArrayList<String> param = new ArrayList<>();
    // 父组件
    private final Component parent;

    // icon尺寸
    private final int iconWidth = Setting.WE_TITLE_ICON_WIDTH;
    private final int iconHeight = Setting.WE_TITLE_ICON_HEIGHT;

    // 点击按钮回调函数
    private Function<ArrayList<String>, Integer> callback;

    // 正常,悬浮,按下的图标
    private BufferedImage normal;
    private BufferedImage hover;
    private BufferedImage pressed;

    /**
     * Created on the first mouse entry and kept for the life of the button; the exit and click
     * handlers expect it to exist already.
     */
    private BackTips tips;
    // tips显示位置
    private String tipsPosition = "top";

    // 画布
    private RoundPanel roundPanel;

    public CloseButton(Component parent, int width, int height, int radius) {
        this.parent = parent;
        this.width = width;
        this.height = height;
        this.radius = radius;
        init();
    }

    /**
     * 正常图标
     *
     * @return the image
     */
    public BufferedImage getNormal() {
        // Loaded and scaled to the title icon size on first use, then cached so that later state
        // changes reuse the same image; getHover and getPressed follow the same pattern.
        if (normal == null) {
            normal = Tools.scaleImage(Tools.readIcon(Setting.ICON_BASE_PATH + "/close.png"), iconWidth, iconHeight);
        }

        return normal;
    }

    /**
     * 悬浮图标
     *
     * @return the image
     */
    public BufferedImage getHover() {
        if (hover == null) {
            hover = Tools.scaleImage(Tools.readIcon(Setting.ICON_BASE_PATH + "/close-hover.png"), iconWidth, iconHeight);
        }

        return hover;
    }

    /**
     * 按下图标
     *
     * @return the image
     */
    public BufferedImage getPressed() {
        if (pressed == null) {
            pressed = Tools.scaleImage(Tools.readIcon(Setting.ICON_BASE_PATH + "/close-pressed.png"), iconWidth, iconHeight);
        }

        return pressed;
    }

    /**
     * 设置tips位置
     *
     * @param tipsPosition tipsPosition
     */
    public void setTipsPosition(String tipsPosition) {
        this.tipsPosition = tipsPosition;
    }

    /**
     * 初始化
     */
    private void init() {
        setPreferredSize(new Dimension(width, height));
        setBorder(BorderFactory.createEmptyBorder(Setting.BORDER_NEGATIVE_5, 0, 0, 0));

        roundPanel = new RoundPanel(width, height, radius);
        // The canvas needs an icon before its first paint, because paintComponent reads the icon's
        // width and height.
        roundPanel.setCurrentIcon(getNormal());
        // Mouse events are handled on the inner canvas, so the hover and press states follow the
        // canvas bounds rather than the outer panel's.
        roundPanel.addMouseListener(new ButtonHandler());
        add(roundPanel);
    }

    /**
     * 获取关闭按钮绝对位置
     */
    private Point getAbsoluteLocation() {
        // point starts at (0,0), so after conversion it holds the parent's top-left corner in
        // screen coordinates.
        Point point = new Point();
        Point location = new Point();

        // 将父组件左上角变换到屏幕,point会变成屏幕上的(x,y)
        SwingUtilities.convertPointToScreen(point, parent);

        // 父容器的位置+按钮的位置
        location.x = point.x + getParent().getLocation().x + getLocation().x;
        // For "top" the tip is lifted by its own height above the parent's top edge, then moved
        // down by Setting.TIPS plus Setting.CLOSE_BUTTON_8. This reads tips, so it relies on
        // mouseEntered having created the tip. Any other tipsPosition value leaves y at 0.
        if ("top".equalsIgnoreCase(tipsPosition)) {
            location.y = point.y - tips.getHeight() + Setting.TIPS + Setting.CLOSE_BUTTON_8;
        } else if ("bottom".equalsIgnoreCase(tipsPosition)) {
            // For "bottom" the tip goes below the button: the parent's screen top, plus this
            // button's height, plus twice Setting.TIPS.
            location.y = point.y + getHeight() + Setting.TIPS * DOUBLE;
        }

        return location;
    }

    /**
     * 圆角按钮画布
     */
    private static class RoundPanel extends JPanel {
        private final int width;
        private final int height;
        // 圆角半径
        private final int radius;

        private Color color = Color.white;

        // 当前显示图标
        private BufferedImage currentIcon;

        public RoundPanel(int width, int height, int radius) {
            this.width = width;
            this.height = height;
            this.radius = radius;

            init();
        }

        /**
         * 设置图标
         *
         * @param currentIcon icon
         */
        public void setCurrentIcon(BufferedImage currentIcon) {
            this.currentIcon = currentIcon;
        }

        /**
         * 设置颜色
         *
         * @param color color
         */
        public void setColor(Color color) {
            this.color = color;
        }

        /**
         * 初始化
         */
        private void init() {
            setPreferredSize(new Dimension(width, height));
        }

        @Override
        protected void paintComponent(Graphics graphics) {
            Graphics2D g2 = (Graphics2D) graphics;
            // 抗锯齿处理
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g2.setColor(color);
            // The rectangle extends radius pixels past the panel in both directions. When the
            // panel is laid out at its preferred size, the right and bottom rounded corners
            // therefore fall outside the clip, and only the top-left corner shows as rounded.
            g2.fillRoundRect(0, 0, width + radius, height + radius, radius, radius);
            // Centres the icon using integer halves: for a 40x30 panel and a 16x16 icon, the icon
            // is drawn at (12, 7).
            g2.drawImage(currentIcon, width / HALF - currentIcon.getWidth() / HALF, height / HALF - currentIcon.getHeight() / HALF, currentIcon.getWidth(), currentIcon.getHeight(), null);
        }
    }

    /**
     * 关闭按钮事件
     */
    private class ButtonHandler extends MouseAdapter {
        @Override
        public void mouseEntered(MouseEvent event) {
            if (tips == null) {
                tips = new BackTips();
            }
            // 浅红色
            roundPanel.setColor(new Color(0xE84026));
            roundPanel.setCurrentIcon(getHover());
            tips.setTipsText(LanguageSingle.getInstance().get("close"));
            // The location is computed only after the tip exists, because getAbsoluteLocation
            // reads the tip's height for the "top" placement.
            tips.setAbsoluteLocation(getAbsoluteLocation());
            tips.showTips(true);
            repaint();
        }

        @Override
        public void mouseExited(MouseEvent event) {
            roundPanel.setColor(Color.white);
            roundPanel.setCurrentIcon(getNormal());
            tips.showTips(false);
            // Repaints the parent rather than only this button, so the area around the button is
            // refreshed together with the restored white state.
            parent.repaint();
        }

        /**
         * Only the press is handled; there is no release handler, so the darker colour and pressed
         * icon stay until the pointer leaves and mouseExited restores the normal look.
         */
        @Override
        public void mousePressed(MouseEvent event) {
            // 深一点的红色
            roundPanel.setColor(new Color(0xDC3C24));
            roundPanel.setCurrentIcon(getPressed());
            repaint();
        }

        @Override
        public void mouseClicked(MouseEvent event) {
            // The tip is hidden before the callback runs, so it is gone whatever the callback
            // does.
            tips.showTips(false);
            // 回调
            if (callback != null) {
                LOGGER.info("click close button.");
                param.clear();
                param.add("close");
                // The Integer returned by the callback is ignored.
                callback.apply(param);
            }
        }
    }

    /**
     * 添加回调函数
     *
     * @param callback 回调函数
     */
    public void setCallback(Function<ArrayList<String>, Integer> callback) {
        this.callback = callback;
    }
}
