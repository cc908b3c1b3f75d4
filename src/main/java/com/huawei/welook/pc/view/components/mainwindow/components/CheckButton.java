/*
 * Implements a toggle made of a text label followed by an icon whose image shows the state, with
 * hover and disabled variants. The six icons are loaded and scaled lazily by their getters and
 * reused afterwards. When enabled, clicking the icon flips isSelected and notifies the callback.
 * setSelected sets the state from code, picks the normal or disabled icon according to enable, and
 * also notifies. setEnable only stores the flag, so the icon and cursor change at the next
 * setSelected call. The control starts selected and shows the checked icon.
 */
package com.huawei.welook.pc.view.components.mainwindow.components;

import com.huawei.welook.pc.view.utils.Setting;
import com.huawei.welook.pc.view.utils.Tools;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.function.Function;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * 自定义的radioButton按钮。
 *
 */
public class CheckButton extends JPanel {
    private final String text;
    private final JLabel iconLabel = new JLabel();
    private final int width;
    private final int height;
    private final int iconWidth = Setting.CHECK_BUTTON_WIDTH;
    private final int iconHeight = Setting.CHECK_BUTTON_HEIGHT;
    /**
     * Starts true, matching the checked icon that init sets.
     */
    private boolean isSelected = true;
    /**
     * Read by setSelected and by every mouse handler. Changing it through setEnable does not
     * update the icon or the cursor.
     */
    private boolean enable = true;
    private ImageIcon checkedIcon;
    private ImageIcon unCheckedIcon;
    private ImageIcon checkedHoverIcon;
    private ImageIcon unCheckedHoverIcon;
    private ImageIcon disableIcon;
    private ImageIcon uncheckDisableIcon;
    /**
     * While this is null, state changes are not reported to anyone.
     */
    private Function<Boolean, Integer> callback = null;
    private JLabel textLabel;

    public CheckButton(String text, int width, int height) {
        this.text = text;
        this.width = width;
        this.height = height;
        readIcon();
        init();
    }

    private void readIcon() {
    }

    /**
     * Each icon getter reads its PNG under ICON_BASE_PATH and scales it to iconWidth by iconHeight
     * only on the first call. Later calls return the cached icon.
     */
    public ImageIcon getCheckedIcon() {
        if (checkedIcon == null) {
            checkedIcon = new ImageIcon(Tools.scaleImage(Tools.readIcon(
                Setting.ICON_BASE_PATH + "/checked.png"), iconWidth, iconHeight));
        }
        return checkedIcon;
    }

    public ImageIcon getUnCheckedIcon() {
        if (unCheckedIcon == null) {
            unCheckedIcon = new ImageIcon(Tools.scaleImage(Tools.readIcon(
                Setting.ICON_BASE_PATH + "/unchecked.png"), iconWidth, iconHeight));
        }
        return unCheckedIcon;
    }

    public ImageIcon getCheckedHoverIcon() {
        if (checkedHoverIcon == null) {
            checkedHoverIcon = new ImageIcon(Tools.scaleImage(Tools.readIcon(
                Setting.ICON_BASE_PATH + "/checked-hover.png"), iconWidth, iconHeight));
        }
        return checkedHoverIcon;
    }

    public ImageIcon getUnCheckedHoverIcon() {
        if (unCheckedHoverIcon == null) {
            unCheckedHoverIcon = new ImageIcon(Tools.scaleImage(Tools.readIcon(
                Setting.ICON_BASE_PATH + "/unchecked-hover.png"), iconWidth, iconHeight));
        }
        return unCheckedHoverIcon;
    }

    public ImageIcon getDisableIcon() {
        if (disableIcon == null) {
            disableIcon = new ImageIcon(Tools.scaleImage(Tools.readIcon(
                Setting.ICON_BASE_PATH + "/disable.png"), iconWidth, iconHeight));
        }
        return disableIcon;
    }

    public ImageIcon getUncheckDisableIcon() {
        if (uncheckDisableIcon == null) {
            uncheckDisableIcon = new ImageIcon(Tools.scaleImage(Tools.readIcon(
                Setting.ICON_BASE_PATH + "/uncheck-disable.png"), iconWidth, iconHeight));
        }
        return uncheckDisableIcon;
    }

    public void setSelected(boolean selected) {
        // When disabled, the icon shows the state in its disabled style and the cursor becomes the
        // default one, since clicks then change nothing.
        if (enable) {
            if (selected) {
                iconLabel.setIcon(getCheckedIcon());
            } else {
                iconLabel.setIcon(getUnCheckedIcon());
            }
            iconLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        } else {
            if (selected) {
                iconLabel.setIcon(getDisableIcon());
            } else {
                iconLabel.setIcon(getUncheckDisableIcon());
            }
            iconLabel.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
        isSelected = selected;
        // The callback is notified even when the new value equals the old one.
        if (callback != null) {
            callback.apply(isSelected);
        }
    }

    /**
     * Only the flag is stored here. Call setSelected afterwards to refresh the view; for example,
     * setEnable(false) followed by setSelected(true) shows disable.png.
     */
    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    /**
     * 设置字体的颜色。
     *
     */
    public void setTextColor(Color color) {
        // textLabel is created in init, which the constructor runs, so this can be called as soon
        // as construction ends.
        textLabel.setForeground(color);
    }

    /**
     * 初始化。
     *
     */
    private void init() {
        setBorder(BorderFactory.createEmptyBorder(Setting.CHECK_BUTTON_BORDER_5, Setting.BORDER_NEGATIVE_5,
            Setting.BORDER_NEGATIVE_5, Setting.BORDER_NEGATIVE_5));
        setPreferredSize(new Dimension(width, height));
        JPanel wrapper = new JPanel();
        wrapper.setBorder(BorderFactory.createEmptyBorder(0, Setting.BORDER_NEGATIVE_5, 0, Setting.BORDER_NEGATIVE_5));
        wrapper.setBackground(Color.white);
        wrapper.setPreferredSize(new Dimension(width, height));
        // Right alignment places the text and then the icon at the right end of the row.
        wrapper.setLayout(new FlowLayout(FlowLayout.RIGHT));

        textLabel = new JLabel(text);
        textLabel.setFont(Tools.getFont(Setting.LOCAL, Font.PLAIN, Setting.FONT_14));
        textLabel.setBorder(
            BorderFactory.createEmptyBorder(0, Setting.CHECK_BUTTON_BORDER_5 - Setting.CHECK_BUTTON_5, 0, 0));
        iconLabel.setIcon(getCheckedIcon());
        iconLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        // The listener is on the icon only, so clicking the text does not toggle the state.
        iconLabel.addMouseListener(new IconEvent());

        wrapper.add(textLabel);
        wrapper.add(iconLabel);
        setBackground(Color.white);
        add(wrapper);
    }

    /**
     * radio的事件。
     *
     */
    private class IconEvent extends MouseAdapter {
        @Override
        public void mouseClicked(MouseEvent event) {
            // While disabled, a click changes nothing and no callback fires.
            if (enable) {
                if (isSelected) {
                    // The hover variant of the new state is shown because the pointer is still
                    // over the icon. mouseExited later restores the plain icon.
                    iconLabel.setIcon(getUnCheckedHoverIcon());
                    isSelected = false;
                } else {
                    iconLabel.setIcon(getCheckedHoverIcon());
                    isSelected = true;
                }
                if (callback != null) {
                    // The callback receives the state after the flip.
                    callback.apply(isSelected);
                }
            }
        }

        @Override
        public void mouseEntered(MouseEvent event) {
            // While disabled, hovering leaves the disabled icon set by setSelected untouched.
            if (!enable) {
                return;
            }
            if (isSelected) {
                iconLabel.setIcon(getCheckedHoverIcon());
            } else {
                iconLabel.setIcon(getUnCheckedHoverIcon());
            }
        }

        @Override
        public void mouseExited(MouseEvent event) {
            if (!enable) {
                return;
            }
            if (isSelected) {
                iconLabel.setIcon(getCheckedIcon());
            } else {
                iconLabel.setIcon(getUnCheckedIcon());
            }
        }
    }

    /**
     * This replaces any earlier callback and does not call it on registration.
     */
    public void setCallback(Function<Boolean, Integer> callback) {
        this.callback = callback;
    }
}
