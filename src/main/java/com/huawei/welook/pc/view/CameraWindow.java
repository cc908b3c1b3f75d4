/*
 * Shows live camera frames in an undecorated, always-on-top dialog with rounded corners that the
 * user can drag and resize. A Worker runs a Swing Timer. Its first tick asks Control to initialize
 * and start the camera. Later ticks pull a frame into an output image, at the camera's native size
 * or scaled to the panel, and pass it to DrawPanel. DrawPanel drops the first few frames after
 * each stop and paints the image clipped to a rounded rectangle. Control's "setCamera" events
 * replace the worker, and Resize events toggle dragging and the cursor shape. Shared flags
 * (enableGetData, resizing, newCamera, hasImage, frame) link window state to the worker's ticks.
 */
package com.huawei.welook.pc.view;

import com.huawei.welook.pc.App;
import com.huawei.welook.pc.common.exception.RecorderError;
import com.huawei.welook.pc.common.exception.RecorderException;
import com.huawei.welook.pc.recorder.Control;
import com.huawei.welook.pc.recorder.structure.RecorderDevice;
import com.huawei.welook.pc.view.utils.Dragable;
import com.huawei.welook.pc.view.utils.Resize;
import com.huawei.welook.pc.view.utils.Setting;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.Timer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 摄像头窗口
 */
public class CameraWindow extends JDialog {
    private static final Logger LOGGER = LoggerFactory.getLogger(CameraWindow.class);

    /**
     * 时间间隔
     */
    private static final int WORKER_TIMER_INTERVAL = 40;

    /**
     * 开始时丢弃的帧数
     */
    private static final int ABANDON_FRAME = 5;

    /**
     * 窗口标题
     */
    private static final String WINDOW_NAME = "Camera";

    /**
     * 圆角
     */
    private final int radius = Setting.RADIUS;

    /**
     * 宽度
     */
    private final int width = Setting.CAMERA_WIDTH;

    /**
     * 高度
     */
    private final int height = (int) (Setting.CAMERA_WIDTH / Setting.CAMERA_WINDOW_RATIO);
    private final DrawPanel drawPanel;

    /**
     * 合成背景
     */
    private BufferedImage back = null;

    /**
     * 是否透明
     */
    private boolean isTransparent = false;

    /**
     * 取图片
     */
    private boolean enableGetData = true;

    /**
     * 新的摄像头
     */
    private boolean newCamera = false;

    /**
     * 是否有图片
     */
    private boolean hasImage = false;

    private Control control;
    /**
     * Null whenever no worker is running; toggleShow relies on this to avoid starting a second
     * worker.
     */
    private Worker task = null;
    private RecorderDevice currentCamera;
    /**
     * True while Resize has turned dragging off; it suppresses repaints in setBufferedImage.
     */
    private boolean resizing = false;
    private int frame = 0;

    /**
     * 构造
     *
     * @param control 录播控制器
     */
    public CameraWindow(Control control) {
        this.control = control;
        drawPanel = new DrawPanel();
        init();
    }


    /**
     * 设置录制动作控制器
     *
     * @param control    录播控制器
     * @param back       背景
     * @param transparent 是否透明
     */
    public void setControl(Control control, BufferedImage back, boolean transparent) {
        // Cancels the old worker before starting a new one and registers the callback again, so
        // that "setCamera" events from the new controller reach this window.
        this.control = control;
        this.back = back;
        this.isTransparent = transparent;
        cancelWorker();
        this.startWorker();
        controlCallback();
    }

    /**
     * 设置可见状态
     *
     * @param b 是否显示
     */
    @Override
    public void setVisible(boolean b) {
        // Hiding the window also stops the worker from fetching frames, although its timer keeps
        // ticking.
        enableGetData = b;
        super.setVisible(b);
    }

    /**
     * 设置背景
     *
     * @param back 背景
     */
    public void setBack(BufferedImage back) {
        this.back = back;
    }

    /**
     * 设置透明
     *
     * @param transparent 是否有透明
     */
    public void setTransparent(boolean transparent) {
        isTransparent = transparent;
    }

    private void init() {
        setSize(new Dimension(width, height));
        setUndecorated(true);
        setAlwaysOnTop(true);
        setLocation(Setting.CAMERA_LOCATION);
        // Aligns the window to the right edge: CAMERA_LOCATION.x acts as the gap from the right of
        // the screen, e.g. a screen 1920 wide with width 320 and x 20 gives 1580.
        final Point cameraWindowLocation = new Point(
            Toolkit.getDefaultToolkit().getScreenSize().width - width - Setting.CAMERA_LOCATION.x,
            Setting.CAMERA_LOCATION.y);
        setLocation(cameraWindowLocation);
        // Fully transparent window background; together with the non-opaque panel, the desktop
        // shows outside the rounded corners.
        setBackground(new Color(0, 0, 0, 0));
        // 关闭窗口时执行的动作
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        setIconImage(Setting.APP_ICON);
        setTitle(WINDOW_NAME);
        setType(Window.Type.UTILITY);
        drawPanel.setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
        add(drawPanel);
        // The worker starts while the window is still hidden, so the camera can initialize, but
        // setVisible(false) clears enableGetData and no frames are fetched yet.
        startWorker();
        setVisible(false);

        final Dragable draggable = new Dragable(this);
        final Resize resize = new Resize(this, width, height);
        resizeCallback(resize, draggable);
        controlCallback();
    }

    /**
     * Resize passes a list whose element 0 is the event name and element 1 is its value
     * ("true"/"false" or a corner code); the callback always returns 0.
     */
    private void resizeCallback(Resize resize, Dragable dragable) {
        int eventNameIndex = 0;
        int isDraggableIndex = 1;
        int cursorFlagIndex = 1;
        resize.setCallback(args -> {
            if ("isDraggable".equals(args.get(eventNameIndex))) {
                final boolean isAble = "true".equals(args.get(isDraggableIndex));
                dragable.setDragAble(isAble);
                if (isAble) {
                    drawPanel.setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
                }
                // While dragging is off, a resize is in progress, so frame repaints are held back.
                resizing = !isAble;
            } else if ("cursor".equals(args.get(eventNameIndex))) {
                setCursor(args.get(cursorFlagIndex));
            }
            return 0;
        });
    }

    /**
     * Corner codes map to diagonal resize cursors; any other string falls back to the move cursor.
     */
    private void setCursor(String cursorFlag) {
        switch (cursorFlag) {
            case "NW":
                drawPanel.setCursor(Cursor.getPredefinedCursor(Cursor.NW_RESIZE_CURSOR));
                break;
            case "SW":
                drawPanel.setCursor(Cursor.getPredefinedCursor(Cursor.SW_RESIZE_CURSOR));
                break;
            case "NE":
                drawPanel.setCursor(Cursor.getPredefinedCursor(Cursor.NE_RESIZE_CURSOR));
                break;
            case "SE":
                drawPanel.setCursor(Cursor.getPredefinedCursor(Cursor.SE_RESIZE_CURSOR));
                break;
            default:
                drawPanel.setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
                break;
        }
    }

    private void controlCallback() {
        int eventNameIndex = 0;
        int cameraNameIndex = 1;
        control.setCallback(args -> {
            if ("setCamera".equals(args.get(eventNameIndex))) {
                // Cancelling first clears the shown image and resets the frame count before the
                // controller stops the old camera.
                stopCamera();
                currentCamera = (RecorderDevice) args.get(cameraNameIndex);
                // The next worker's first tick consumes this flag and drops the background and
                // transparency.
                newCamera = true;
                startWorker();
            }
            return 0;
        });
    }

    private void stopCamera() {
        cancelWorker();
        control.stopCamera();
    }

    /**
     * 取消worker
     */
    public void cancelWorker() {
        // Safe to call repeatedly: with no task it only logs and returns.
        LOGGER.info("stopping obtaining camera data.");
        if (task == null) {
            LOGGER.info("worker is null and return.");
            return;
        }
        task.stop();
        task = null;
    }

    /**
     * 打开worker
     */
    public void startWorker() {
        LOGGER.info("start to obtain camera data.");
        // When there is no default camera, no worker is created and the panel repaints as an empty
        // black rounded rectangle. No running task is stopped here, so callers cancel first or
        // check task.
        currentCamera = control.getDefaultCamera();
        if (currentCamera == null) {
            drawPanel.repaint();
            return;
        }
        task = new Worker(drawPanel, currentCamera);
    }

    /**
     * 打开窗口按钮
     *
     * @param isOpen 打开窗口
     * @param isShow 打开窗口是否显示
     */
    public void toggleShow(boolean isOpen, boolean isShow) {
        // The window shows only when both flags are true; open but not shown keeps the camera
        // running with frame fetching off, and closing stops the camera.
        setVisible(isOpen && isShow);
        if (isOpen && task == null) {
            startWorker();
        } else if (!isOpen) {
            stopCamera();
        }
    }

    /**
     * 打开窗口按钮
     *
     * @param isOpen 打开窗口
     * @param isShow 打开窗口是否显示
     * @param background 背景
     * @param transparent 是否透明
     */
    public void toggleShow(boolean isOpen, boolean isShow, BufferedImage background, boolean transparent) {
        // Stored before toggling so a worker started now passes them to initAndStartCamera on its
        // first tick.
        this.back = background;
        this.isTransparent = transparent;
        toggleShow(isOpen, isShow);
    }

    private class DrawPanel extends JPanel {
        private BufferedImage img;

        /**
         * 构造函数
         */
        public DrawPanel() {
            setOpaque(false);
        }

        /**
         * 设置图片
         *
         * @param img 产生的图像
         */
        public void setBufferedImage(BufferedImage img) {
            if (frame < ABANDON_FRAME) {
                frame++;
                return;
            }
            // A null image, or a hidden window, keeps the previously stored image.
            if (enableGetData && img != null) {
                this.img = img;
            }
            // The image is still stored during a resize; only the repaint is skipped.
            if (resizing) {
                return;
            }
            repaint();
        }

        /**
         * 清理图片
         */
        private void clearImage() {
            img = null;
            repaint();
        }

        @Override
        public void paintComponent(Graphics g) {
            try {
                final Graphics2D g2 = (Graphics2D) g;
                g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                g2.setColor(Color.black);
                // The black rounded rectangle is the mask: with SrcIn, the image stretched over
                // the panel lands only where the rectangle was drawn, which clips its corners.
                g2.fillRoundRect(0, 0, getWidth(), getHeight(), radius, radius);
                g2.setComposite(AlphaComposite.SrcIn);
                if (hasImage || img != null) {
                    g2.drawImage(img, 0, 0, getWidth(), getHeight(), null);
                }
            } catch (Exception e) {
                LOGGER.error(e.getMessage(), e);
            } finally {
                g.dispose();
            }
        }
    }

    /**
     * One instance per camera session; it owns its timer, and cancelWorker discards it.
     */
    private class Worker implements ActionListener {
        private final DrawPanel panel;
        private final RecorderDevice camera;
        private final Dimension realCameraSize;
        private BufferedImage output;
        private Dimension preSize;
        private boolean needInitialize = true;
        private Timer timer;

        /**
         * 构造函数
         *
         * @param panel  绘制面板
         * @param camera 摄像头设备
         */
        public Worker(DrawPanel panel, RecorderDevice camera) {
            this.panel = panel;
            this.camera = camera;
            realCameraSize = control.getCameraSize(camera);
            // Sized first to the camera's native resolution; actionPerformed reallocates it when
            // the panel size calls for another size.
            output = new BufferedImage(realCameraSize.width, realCameraSize.height, BufferedImage.TYPE_INT_ARGB);
            timer = new Timer(WORKER_TIMER_INTERVAL, this);
            timer.start();
        }

        /**
         * 停止
         */
        public void stop() {
            panel.clearImage();
            // Resetting frame makes the next worker drop its first frames again.
            frame = 0;
            timer.stop();
            timer = null;
        }

        private void initOutputImage() {
            // Allocates an image the size of the panel on first use, and again whenever the
            // panel's width or height differs from the size last recorded.
            if (output == null || preSize == null) {
                output = new BufferedImage(panel.getWidth(), panel.getHeight(), BufferedImage.TYPE_INT_ARGB);
                preSize = panel.getSize();
                return;
            }
            final double eps = 1e-6;
            if (Math.abs(panel.getWidth() - preSize.getWidth()) > eps
                || Math.abs(panel.getHeight() - preSize.getHeight()) > eps) {
                output = new BufferedImage(panel.getWidth(), panel.getHeight(), BufferedImage.TYPE_INT_ARGB);
                preSize = panel.getSize();
            }
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // needInitialize stays true after an InterruptedException, so the next tick retries. A
            // false return is turned into a RecorderException, which cancels the worker.
            if (needInitialize) {
                if (newCamera) {
                    newCamera = false;
                    back = null;
                    isTransparent = false;
                    // Besides this window's fields, the application-wide background is cleared
                    // too, so a new camera starts without one.
                    App.getInstance().clearBackground();
                }
                try {
                    if (!control.initAndStartCamera(camera, back, isTransparent)) {
                        throw new RecorderException(RecorderError.RECORDER_0021);
                    }
                    needInitialize = false;
                } catch (InterruptedException exception) {
                    LOGGER.error(exception.getMessage(), exception);
                    return;
                } catch (RecorderException exception) {
                    LOGGER.error(exception.getMessage(), exception);
                    cancelWorker();
                    return;
                }
            }
            if (enableGetData) {
                // A panel at least as large as the camera gets native-size frames; a smaller one
                // gets scaled frames, e.g. camera 1280x720 and panel 320x180 use a 320x180 output.
                if (panel.getWidth() >= realCameraSize.width && panel.getHeight() >= realCameraSize.height) {
                    if (output.getWidth() != realCameraSize.width || output.getHeight() != realCameraSize.height) {
                        output = new BufferedImage(realCameraSize.width, realCameraSize.height,
                            BufferedImage.TYPE_INT_ARGB);
                    }
                    hasImage = control.getImage(output);
                } else {
                    initOutputImage();
                    hasImage = control.getScaleImage(output);
                }
            }
            // The same output buffer is passed on each tick, so the panel paints whatever getImage
            // or getScaleImage last wrote into it until output is reallocated.
            panel.setBufferedImage(output);
        }
    }
}
