package com.huawei.welook.pc.view.utils;

import com.huawei.welook.pc.TimerManager;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.function.Function;

import javax.swing.SwingUtilities;

/**
 * Stretch
 *
 */
public class Resize {
    private static final int MOUSE_POINT_INTERVAL = 100;

    private final Component win;

    /**
     * width and height are the minimum size the window can shrink to.
     */
    private final int width;

    private final Dimension newSize;

    private final int height;

    /**
     * This list is reused and cleared for every callback, so callbacks must not keep it.
     */
    private final ArrayList<String> param;

    private boolean isResizeAble = false;

    private boolean isPressed = false;

    private String direction;

    private Point startLocation;

    private Point mousePoint = new Point();

    private Point location = new Point();

    private Timer timer;

    private Timer releaseTimer = null;

    private Function<ArrayList<String>, Integer> callback = null;

    private Dimension startSize;

    private Point mouseStartPoint = new Point();

    /**
     * constructor
     *
     * @param win    window
     * @param width  width
     * @param height height
     */
    public Resize(Component win, int width, int height) {
        this.win = win;
        this.width = width;
        this.height = height;
        newSize = new Dimension();
        param = new ArrayList<>();

        // The listeners are attached to win right away; there is no way to detach them.
        modifyMousePointer();
    }

    /**
     * modify the mouse pointer type
     */
    private void modifyMousePointer() {
        // Add a mouse move event
        // mouseMoved method Triggered each time the mouse is moved in the window.
        win.addMouseMotionListener(new MouseMotionHandler());
        win.addMouseListener(new MouseHandler());
    }

    /**
     * enlarge
     */
    private void doResize() {
        // Runs on the event thread, like the mouse handlers that set the fields it reads.
        if (!isResizeAble) {
            return;
        }

        if (!isPressed) {
            return;
        }

        // calculate the new size
        calcNewSize();

        // set location
        setLocation(direction);

        // reset size
        win.setBounds(location.x, location.y, newSize.width, newSize.height);
    }

    /**
     * calculate new size
     */
    private void calcNewSize() {
        // calculate the new size
        if (("NW".equals(direction)) || ("SW".equals(direction))) {
            // Grabbing a west corner makes the window wider when moving left, so the sign of the
            // mouse delta flips.
            newSize.width = startSize.width + mouseStartPoint.x - mousePoint.x;
        } else {
            newSize.width = startSize.width - mouseStartPoint.x + mousePoint.x;
        }
        // Height always follows width at about 16:9, e.g. a width of 1780 gives a height of 1000,
        // so vertical mouse motion is ignored.
        newSize.height = (int) (newSize.width / Setting.CAMERA_WINDOW_RATIO);

        // minimum size
        if (newSize.width < width || newSize.height < height) {
            // If either side falls below its minimum, both snap to the minimum, so the ratio may
            // break there.
            newSize.width = width;
            newSize.height = height;
        }
    }

    /**
     * set window new location
     *
     * @param direction direction
     */
    private void setLocation(String direction) {
        switch (direction) {
            case "NW":
                // The side opposite the grabbed corner stays fixed; e.g. for NW the bottom-right
                // stays where it started.
                location.x = startLocation.x + startSize.width - newSize.width;
                location.y = startLocation.y + startSize.height - newSize.height;
                break;
            case "SW":
                location.x = startLocation.x + startSize.width - newSize.width;
                location.y = startLocation.y;
                break;
            case "NE":
                location.x = startLocation.x;
                location.y = startLocation.y + startSize.height - newSize.height;
                break;
            case "SE":
                // This shares the startLocation object, so location writes in other cases change
                // startLocation until the next press replaces it.
                location = startLocation;
                break;
            default:
                // This is only reached if direction was never set, since mouseMoved sets only the
                // four corner values.
                throw new IllegalArgumentException("The flag parameter is incorrect. Please check the parameter.");
        }
    }

    /**
     * fetch mouse point per 100ms
     */
    private void getMousePoint() {
        // A new timer is made on each press; the old one is cancelled only on release.
        timer = new Timer("resize_get_point");
        TimerManager.INSTANCE.addTimer(timer);
        timer.schedule(new GetMousePointTask(), 0, MOUSE_POINT_INTERVAL);
    }

    /**
     * execute when mouse down
     *
     */
    private class MouseHandler extends MouseAdapter {
        @Override
        public void mousePressed(MouseEvent e) {
            if (isResizeAble) {
                // forbid drag
                if (callback != null) {
                    param.clear();
                    param.add("isDraggable");
                    param.add("false");
                    callback.apply(param);
                }

                // Gets the current size of the window.
                startSize = win.getSize();
                // The coordinates of the window.
                startLocation = win.getLocation();
                // Takes the coordinates of the mouse at this moment.
                mouseStartPoint = MouseInfo.getPointerInfo().getLocation();
                isPressed = true;
                // get mousePoint once per 100ms
                getMousePoint();
            }
        }

        @Override
        public void mouseReleased(MouseEvent e) {
            // isPressed is not cleared on release; only mouseMoved outside a corner clears it. A
            // later timer would still resize.
            if (isPressed) {
                // cancel all the timer
                TimerManager.INSTANCE.cancel(timer);
                timer = null;
                if (callback != null) {
                    param.clear();
                    param.add("isDraggable");
                    param.add("true");
                    callback.apply(param);
                }
            }
        }
    }

    /**
     * execute when move mouse move
     *
     */
    private class MouseMotionHandler extends MouseAdapter {
        private Dimension size;

        private Point leftTop = new Point(0, 0);

        private Point leftBottom;

        private Point rightTop;

        private Point rightBottom;

        @Override
        public void mouseMoved(MouseEvent me) {
            // Gets the size of the current window
            size = win.getSize();
            // plots the location of the four corners
            leftBottom = new Point(0, (int) size.getHeight());
            rightTop = new Point((int) size.getWidth(), 0);
            rightBottom = new Point((int) size.getWidth(), (int) size.getHeight());
            // Each move re-checks whether the pointer is in a corner zone 20 px square.
            isResizeAble = true;
            param.clear();
            param.add("cursor");
            int range = Setting.RESIZE_RANGE;
            // Determine the location of the mouse pointer
            if (me.getX() >= leftTop.x && me.getX() <= leftTop.x + range
                    && me.getY() >= leftTop.y && me.getY() <= leftTop.y + range) {
                param.add("NW");
                direction = "NW";
            } else if (me.getX() >= leftBottom.x && me.getX() <= leftBottom.x + range
                    && me.getY() <= leftBottom.y && me.getY() >= leftBottom.y - range) {
                param.add("SW");
                direction = "SW";
            } else if (me.getX() <= rightTop.x && me.getX() >= rightTop.x - range
                    && me.getY() >= rightTop.y && me.getY() <= rightTop.y + range) {
                param.add("NE");
                direction = "NE";
            } else if (me.getX() <= rightBottom.x && me.getX() >= rightBottom.x - range
                    && me.getY() <= rightBottom.y && me.getY() >= rightBottom.y - range) {
                param.add("SE");
                direction = "SE";
            } else {
                // restore the default style
                param.add("DEFAULT");
                // Leaving the corners also clears isPressed, so moving there stops any pending
                // resize.
                isResizeAble = false;
                isPressed = false;
            }

            if (callback != null) {
                callback.apply(param); // execute callback
            }
        }
    }

    /**
     * fetch the current mouse point.
     *
     */
    private class GetMousePointTask extends TimerTask {
        @Override
        public void run() {
            // Polled every 100 ms instead of using drag events, so the resize updates in 100 ms
            // steps.
            SwingUtilities.invokeLater(() -> {
                mousePoint = MouseInfo.getPointerInfo().getLocation();
                doResize();
            });
        }
    }

    public void setCallback(Function<ArrayList<String>, Integer> callback) {
        this.callback = callback;
    }
}
