/*
 * Builds a section title label with bold size-14 font from Setting.LOCAL, black text at 40%
 * opacity, and a fixed preferred size.
 */
package com.huawei.welook.pc.view.components.mainwindow.components;

import com.huawei.welook.pc.view.utils.Setting;
import com.huawei.welook.pc.view.utils.Tools;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.JLabel;

/**
 * Title
 *
 */
public class Title extends JLabel {
    /**
     * constructor
     *
     * @param str str
     */
    public Title(String str) {
        super(str);

        setFont(Tools.getFont(Setting.LOCAL, Font.BOLD, Setting.FONT_14));
        setForeground(new Color(0, 0, 0, 0.4f));
        setPreferredSize(new Dimension(Setting.TITLE_WIDTH, Setting.TITLE_HEIGHT));
    }
}
