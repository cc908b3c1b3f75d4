/*
 * Draws a pill-shaped button filled with a single colour, with centred upper-case white text and a
 * hand cursor, and reports clicks through an optional callback. paintComponent fills with
 * backColor on every paint, so setBackColor shows at the next repaint. A click calls the callback
 * set with setCallBack, passing an empty string.
 */
package com.huawei.welook.pc.view.components.mainwindow.components;

import com.huawei.welook.pc.view.utils.Setting;
import com.huawei.welook.pc.view.utils.Tools;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Locale;
import java.util.function.Function;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class BlueButton extends JPanel {
    private final int width;
    private final int height;
    private final int radius;
    private final String text;
    /**
     * Plain blue is used until setBackColor replaces it.
     */
    private Color backColor = Color.BLUE; // 默认颜色
    private Function<String, Integer> callback;

    public BlueButton(int width, int height, String text) {
        this.width = width;
        this.height = height;
        this.text = text;
        // The arc equals the height, so the ends come out fully round. For example, a height of 36
        // gives semicircular ends with an 18-pixel radius.
        this.radius = height;
        init();
    }

    public void setBackColor(Color backColor) {
        this.backColor = backColor;
    }

    private void init() {
        setPreferredSize(new Dimension(width, height));
        setLayout(new BorderLayout());
        setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));

        // 添加文本
        // 将文本改为大写
        JLabel textLabel = new JLabel(text.toUpperCase(Locale.ROOT));
        textLabel.setForeground(Color.white); // 文字默认是白色的
        textLabel.setFont(Tools.getFont(Setting.LOCAL, Font.PLAIN, Setting.FONT_16));
        textLabel.setHorizontalAlignment(SwingConstants.CENTER);
        add(textLabel);

        addMouseListener(new ButtonEvent());
    }

    /**
     * 点击事件。
     *
     */
    private class ButtonEvent extends MouseAdapter {
        @Override
        public void mouseClicked(MouseEvent event) {
            if (callback != null) {
                // The argument is always an empty string, and the Integer the callback returns is
                // ignored.
                callback.apply("");
            }
        }
    }

    @Override
    protected void paintComponent(Graphics graphics) {
        Graphics2D g2 = (Graphics2D) graphics;
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setColor(backColor);
        // The constructor's width and height are used rather than the current size, and the
        // background is not cleared first. Any extra room that layout gives the panel is left
        // unpainted.
        g2.fillRoundRect(0, 0, width, height, radius, radius);
    }

    public void setCallBack(Function<String, Integer> callBack) {
        this.callback = callBack;
    }
}
