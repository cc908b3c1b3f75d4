package com.huawei.welook.pc.view.utils;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * drag window
 *
 */
public class Dragable {
    /**
     * The minimum number of pixels of the window that must stay on screen vertically while
     * dragging.
     */
    private static final int MIN_VISIBLE_HEIGHT = 40;

    private final Point origin = new Point();

    private final Component window;

    /**
     * The screen size is read once, so a later resolution change is not seen.
     */
    private final Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();

    private Dimension windowSize;

    private final int taskBarHeight;

    private boolean isDragAble = true;

    /**
     * set can drag
     *
     * @param dragAble is drag able
     */
    public void setDragAble(boolean dragAble) {
        isDragAble = dragAble;
    }

    /**
     * constructor
     *
     * @param window window
     */
    public Dragable(Component window) {
        this.window = window;
        taskBarHeight = Tools.getTaskBarHeight(window);
        window.addMouseListener(new WinMouseEvent());
        window.addMouseMotionListener(new WinMouseMotionEvent());
    }

    /**
     * click on a component
     *
     */
    private class WinMouseEvent extends MouseAdapter {
        @Override
        public void mousePressed(MouseEvent e) {
            if (!isDragAble) {
                return;
            }
            // These are press coordinates inside the window; dragging keeps this point under the
            // cursor.
            origin.x = e.getX();
            origin.y = e.getY();
            // The limit uses the dragged window's height, and it stays null until the first press.
            windowSize = window.getSize();
        }

        @Override
        public void mouseReleased(MouseEvent e) {
            window.repaint();
        }
    }

    /**
     * drag a component
     *
     */
    private class WinMouseMotionEvent extends MouseAdapter {
        @Override
        public void mouseDragged(MouseEvent e) {
            if (!isDragAble) {
                return;
            }
            Point point = window.getLocation();
            int x = point.x + e.getX() - origin.x;
            // The new position is the current location plus the mouse delta from the press point
            // inside the window.
            int y = point.y + e.getY() - origin.y;

            // keep at least MIN_VISIBLE_HEIGHT pixels of the window vertically on screen, above the task bar
            if (y < -windowSize.height + MIN_VISIBLE_HEIGHT) {
                y = -windowSize.height + MIN_VISIBLE_HEIGHT;
            } else if (y > screenSize.height - MIN_VISIBLE_HEIGHT - taskBarHeight) {
                y = screenSize.height - MIN_VISIBLE_HEIGHT - taskBarHeight;
            }

            // X is not limited, so the window can be dragged fully off screen horizontally.
            window.setLocation(x, y);
        }
    }
}
