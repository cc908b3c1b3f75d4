package com.huawei.welook.pc.view.components.mainwindow.components;

import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.JLabel;

/**
 * Label
 *
 */
public class UnderLineLabel extends JLabel {
    private static final int TWO = 2;

    private boolean showUnderLine = false;

    /**
     * constructor
     *
     * @param text text
     */
    public UnderLineLabel(String text) {
        super(text);
    }

    /**
     * set show underline
     *
     * @param showUnderLine showUnderLine
     */
    public void setShowUnderLine(boolean showUnderLine) {
        this.showUnderLine = showUnderLine;
    }

    @Override
    public void paint(Graphics g) {
        super.paint(g);
        // With no underline, the label paints exactly like a plain JLabel.
        if (!showUnderLine) {
            return;
        }
        int xOffset = 0;
        int yOffset = 0;
        if (null != getBorder() && null != getBorder().getBorderInsets(this)) {
            Insets insets = getBorder().getBorderInsets(this);
            xOffset = insets.left;
            // Two pixels are taken off the bottom inset, so the line sits 2 px lower than the
            // border alone would put it.
            yOffset = insets.bottom - TWO;
        }

        /*
            + xOffset: if border is defined, remove its left size
            + yOffset: if border is defined, remove its bottom size
         */
        int pivotX = xOffset;
        // The line sits one font descent above the bottom, which is about at the text baseline.
        int pivotY = getHeight() - yOffset - getFontMetrics(getFont()).getDescent();
        // The line is as wide as the text, starting at the left inset; it ignores alignment and
        // icons.
        int endX = pivotX + getFontMetrics(getFont()).stringWidth(getText());
        g.drawLine(pivotX, pivotY, endX, pivotY);
    }
}
