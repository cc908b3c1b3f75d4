/*
 * Shows a clickable icon with three looks: normal, hover and pressed, each pairing a background
 * colour with a cached, scaled icon. The outer transparent panel holds a RightTopRoundPanel, whose
 * GridBagLayout centres a JLabel carrying the icon. The ButtonEvent listener on that inner panel
 * swaps the label's icon and the inner panel's background. On hover it also shows a BackTips tip
 * with the text from setTipsText, placed below the button relative to the component given to
 * setParent. A click hides the tip and, when a callback is set, passes it a new list containing
 * "close".
 */
package com.huawei.welook.pc.view.components.mainwindow.components;

import com.huawei.welook.pc.view.utils.Setting;
import com.huawei.welook.pc.view.utils.Tools;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.util.ArrayList;
import java.util.function.Function;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 自定义按钮
 */
public class IconButton extends JPanel {
    private static final Logger LOGGER = LoggerFactory.getLogger(IconButton.class);

    private static final int DOUBLE = 2;

    private final int width;
    private final int height;

    private final Color buttonColor;
    private final Color hoverColor;
    private final Color pressedColor;

    // icon尺寸
    private final int iconWidth = Setting.WE_TITLE_ICON_WIDTH;
    private final int iconHeight = Setting.WE_TITLE_ICON_HEIGHT;

    // 正常、悬浮、按下图标
    private ImageIcon icon;
    private ImageIcon hoverIcon;
    private ImageIcon pressedIcon;

    // 图标颜色
    private Color strokeColor = Color.white;

    // 回调函数
    private Function<ArrayList<String>, Integer> callback;

    /**
     * Shared with the listener: created on the first entry and reused; the exit and click handlers
     * expect it to exist already.
     */
    private BackTips tips;
    // 帮助提示
    private String tipsText;

    // 父组件
    private Component parent;

    public IconButton(int width, int height) {
        this.width = width;
        this.height = height;

        buttonColor = Color.white;
        hoverColor = new Color(0xF2F2F2);
        pressedColor = new Color(0xE5E5E5);

        // An IOException from init is logged rather than thrown, so it does not escape the
        // constructor.
        try {
            init();
        } catch (IOException exception) {
            LOGGER.error(exception.getMessage(), exception);
        }
    }

    /**
     * 正常图标
     *
     * @return the image
     */
    public ImageIcon getIcon() {
        if (icon == null) {
            // Scaled to the title icon size on first request and cached; the hover and pressed
            // getters do the same with their own images.
            icon = new ImageIcon(Tools.scaleImage(Tools.readIcon(Setting.ICON_BASE_PATH + "/folder.png"), iconWidth, iconHeight));
        }

        return icon;
    }

    /**
     * 悬浮图标
     *
     * @return the image
     */
    public ImageIcon getHoverIcon() {
        if (hoverIcon == null) {
            hoverIcon = new ImageIcon(Tools.scaleImage(Tools.readIcon(Setting.ICON_BASE_PATH + "/folder-hover.png"), iconWidth, iconHeight));
        }

        return hoverIcon;
    }

    /**
     * 按下图标
     *
     * @return the image
     */
    public ImageIcon getPressedIcon() {
        if (pressedIcon == null) {
            pressedIcon = new ImageIcon(Tools.scaleImage(Tools.readIcon(Setting.ICON_BASE_PATH + "/folder-press.png"), iconWidth, iconHeight));
        }

        return pressedIcon;
    }

    /**
     * 设置父组件
     *
     * @param parent 父组件
     */
    public void setParent(Component parent) {
        this.parent = parent;
    }

    /**
     * 设置帮助提示文本
     *
     * @param tipsText 提示文本
     */
    public void setTipsText(String tipsText) {
        this.tipsText = tipsText;
    }

    /**
     * 初始化
     */
    private void init() throws IOException {
        setPreferredSize(new Dimension(width, height));
        // 透明色
        setBackground(new Color(0, 0, 0, 0));
        setBorder(BorderFactory.createEmptyBorder(Setting.BORDER_NEGATIVE_5, 0, Setting.BORDER_NEGATIVE_5, 0));
        // 小手
        setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        RightTopRoundPanel rightTopRoundPanel = new RightTopRoundPanel(width, height);
        rightTopRoundPanel.setBorder(
            BorderFactory.createEmptyBorder(Setting.BORDER_NEGATIVE_5, 0, Setting.BORDER_NEGATIVE_5, 0));
        add(rightTopRoundPanel);
    }

    /**
     * 获取按钮绝对位置
     *
     * @return Point
     */
    private Point getAbsoluteLocation() {
        Point point = new Point();
        Point location = new Point();

        // 将父组件左上角变换到屏幕,point会变成屏幕上的(x,y)
        SwingUtilities.convertPointToScreen(point, parent);

        // 父容器的位置+按钮的位置
        location.x = point.x + getParent().getLocation().x + getLocation().x;
        // The tip always goes below the button: at the parent's screen top, plus this button's
        // height, plus twice Setting.TIPS. The x value adds the container's position and this
        // button's position to the parent's screen x.
        location.y = point.y + getHeight() + Setting.TIPS * DOUBLE;

        return location;
    }

    /**
     * 圆角按钮画布
     */
    private class RightTopRoundPanel extends JPanel {
        private final int width;
        private final int height;

        private final JLabel wrapperIcon;

        public RightTopRoundPanel(int width, int height) {
            this.width = width;
            this.height = height;

            // Being an inner class, this panel reads the enclosing button's colours, icon getters
            // and tip fields directly.
            setBackground(buttonColor);

            setPreferredSize(new Dimension(this.width, this.height));
            // The label is added without constraints, so GridBagLayout uses the default constraint
            // and centres it in the panel.
            setLayout(new GridBagLayout());

            wrapperIcon = new JLabel(getIcon());
            add(wrapperIcon);

            // 添加监听
            addMouseListener(new ButtonEvent());
        }

        /**
         * 事件
         */
        private class ButtonEvent extends MouseAdapter {

            @Override
            public void mouseEntered(MouseEvent event) {
                if (tips == null) {
                    tips = new BackTips();
                }
                // Text and position are refreshed on every entry, so a new setTipsText value or a
                // moved button takes effect on the next hover.
                tips.setTipsText(tipsText);
                tips.setAbsoluteLocation(getAbsoluteLocation());
                tips.showTips(true);
                wrapperIcon.setIcon(getHoverIcon());
                // setBackground here acts on the inner panel; the outer panel keeps its
                // transparent background.
                setBackground(hoverColor);
            }

            @Override
            public void mouseExited(MouseEvent event) {
                tips.showTips(false);
                wrapperIcon.setIcon(getIcon());
                setBackground(buttonColor);
            }

            /**
             * Only the press is handled; with no release handler, the pressed colour and icon stay
             * until the pointer leaves.
             */
            @Override
            public void mousePressed(MouseEvent event) {
                setBackground(pressedColor);
                wrapperIcon.setIcon(getPressedIcon());
            }

            @Override
            public void mouseClicked(MouseEvent event) {
                tips.showTips(false);
                // 回调
                if (callback != null) {
                    // A new list is built for each click, so a callback can keep it without later
                    // clicks changing it; the callback's Integer result is ignored.
                    ArrayList<String> param = new ArrayList<>();
                    param.add("close");
                    callback.apply(param);
                }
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
