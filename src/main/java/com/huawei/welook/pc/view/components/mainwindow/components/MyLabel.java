/*
 * Paints one line of text a character at a time, choosing a font for each character. When the text
 * is wider than a given parent width, it puts "..." in front and stops drawing at the parent's
 * edge, so the start is marked and the tail is cut off. setContent measures the text, decides
 * whether the ellipsis is needed and stores the string, with the prefix if one was added.
 * paintComponent then draws that stored string from startX, raising each character by an offset
 * derived from its height. When whole is true, no prefix is added and nothing is cut.
 */
package com.huawei.welook.pc.view.components.mainwindow.components;

import com.huawei.welook.pc.view.utils.Setting;
import com.huawei.welook.pc.view.utils.Tools;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

import javax.swing.JLabel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 封装Label,用于解决滚动列表label超出容器宽度问题,超出时在开头加上"..."并截断超出部分
 */
public class MyLabel extends JLabel {
    private static final Logger LOGGER = LoggerFactory.getLogger(MyLabel.class);
    private static final int DOUBLE = 2;
    private static final int HALF = 2;
    private static final float HEIGHT_FACTOR = 1.5f;
    // 省略字符
    private static final String ELLIPSIS = "...";

    // 起始位置
    private final int startX;
    // 是否需要完整显示
    private final boolean whole;
    /**
     * Extra x offset applied before the first character when the ellipsis is shown.
     */
    private final int adjustWidth = 5;
    // 省略字符宽度
    private int ellipsisWidth;
    private int startY;
    // 显示内容
    private String content;
    /**
     * Scratch field overwritten for every measured or drawn character, so it keeps no lasting font
     * choice.
     */
    private Font font;
    // 是否显示省略字符
    private boolean showEllipsis = false;
    // 是否需要计算省略字符宽度
    private boolean calEllipsisWidth = true;
    // 内容宽度
    private int contentWidth = 0;
    // label父容器宽度
    private int parentWidth;
    private Color fontColor = new Color(0, 0, 0, 0.9f);

    public MyLabel(int startX, int startY, boolean whole) {
        this.startX = startX;
        this.startY = startY;
        this.whole = whole;
    }

    public MyLabel(int startX, int startY, boolean whole, int parentWidth) {
        this.startX = startX;
        this.startY = startY;
        this.whole = whole;
        this.parentWidth = parentWidth;
    }

    /**
     * This constructor does not go through setContent, so contentWidth stays 0 and showEllipsis
     * stays false; the text is drawn in full.
     */
    public MyLabel(int startX, int startY, String content) {
        // 调用JLabel构造方法
        super(content);

        this.startX = startX;
        this.startY = startY;
        this.content = content;
        whole = false;
    }

    /**
     * 设置字体颜色
     *
     * @param fontColor 字体颜色
     */
    public void setFontColor(Color fontColor) {
        this.fontColor = fontColor;
    }

    /**
     * 设置y
     *
     * @param startY 起始y坐标
     */
    public void setStartY(int startY) {
        this.startY = startY;
    }

    /**
     * 设置内容
     *
     * @param content 内容
     */
    public void setContent(String content) {
        this.content = content;
        // 同步设置JLabel文本
        super.setText(this.content);
        // The width is measured on the text without the prefix; the ellipsis width is added
        // afterwards, only when the prefix is applied.
        contentWidth = calculateContentWidth(content);

        // parentWidth is 0 unless the four-argument constructor was used; the text then has no
        // width to overflow.
        showEllipsis = parentWidth > 0 && contentWidth > parentWidth;
        if (showEllipsis && !whole) {
            // The JLabel text keeps the string without the prefix; only the painted content
            // carries "...".
            this.content = ELLIPSIS + content;

            // 计算省略号宽度
            calculateEllipsisWidth();
            // 加上省略号的宽度
            contentWidth += ellipsisWidth;
        }
    }

    public boolean isShowEllipsis() {
        return showEllipsis;
    }

    public int getContentWidth() {
        return contentWidth;
    }

    /**
     * 计算省略字符宽度
     */
    private void calculateEllipsisWidth() {
        // The flag makes the measurement happen once per label. paintComponent calls this on every
        // paint, so the width is ready even when setContent never needed it.
        if (calEllipsisWidth) {
            calEllipsisWidth = false;
            LOGGER.debug("calculate ellipsis width.");
            font = Tools.getFont("Microsoft Yahei", Font.PLAIN, Setting.FONT_14);
            // Measured with one fixed font at Setting.FONT_14, not with the per-character fonts
            // used for drawing.
            ellipsisWidth = (int) font.getStringBounds(ELLIPSIS, Setting.FRC).getWidth();
        }
    }

    /**
     * 计算内容宽度
     *
     * @param content 内容
     * @return int
     */
    private int calculateContentWidth(String content) {
        int width = 0;
        char[] chars = content.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            // Each character is measured in the font chooseFontLibrary picks for it, and each
            // width is truncated to int before it is added to the total.
            font = Tools.chooseFontLibrary(String.valueOf(chars[i]));
            Rectangle2D stringBounds = font.getStringBounds(String.valueOf(chars[i]), Setting.FRC);
            width += (int) stringBounds.getWidth();
        }
        return width;
    }

    @Override
    protected void paintComponent(Graphics graphics) {
        calculateEllipsisWidth();

        Graphics2D g2 = (Graphics2D) graphics;
        g2.setColor(fontColor);

        if (content != null && !content.isEmpty()) {
            char[] chars = content.toCharArray();
            int xValue = 0;
            if (showEllipsis && !whole) {
                // 显示省略号时的起始偏移
                xValue += adjustWidth;
            }
            for (int i = 0; i < chars.length; i++) {
                // The start offset is added once, before the first character.
                if (i == 0) {
                    xValue += startX;
                }

                float factor;
                // The pattern matches a single character in the Unicode Arabic block U+0600 to
                // U+06FF.
                if (String.valueOf(chars[i]).matches("[\u0600-\u06FF]")) {
                    // 阿拉伯字符使用较小的纵向偏移系数
                    factor = HEIGHT_FACTOR;
                } else {
                    factor = DOUBLE;
                }

                font = Tools.chooseFontLibrary(String.valueOf(chars[i]));
                g2.setFont(font);

                Rectangle2D stringBounds = font.getStringBounds(String.valueOf(chars[i]), Setting.FRC);
                int width = (int) stringBounds.getWidth();
                int height = (int) stringBounds.getHeight();

                // 超出父容器宽度时停止绘制
                if (xValue + width >= parentWidth && !whole && showEllipsis) {
                    break;
                }
                // The character is raised by height/factor: a glyph 20 high is drawn at startY -
                // 10 normally, and at about startY - 13.3 for Arabic.
                g2.drawString(String.valueOf(chars[i]), xValue, startY - height / factor);
                // Advances by the truncated width of the character just drawn, matching how
                // calculateContentWidth sums widths.
                xValue = xValue + width;
            }
        }
    }

}
