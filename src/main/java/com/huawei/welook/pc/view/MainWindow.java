package com.huawei.welook.pc.view;

import com.huawei.welook.pc.App;
import com.huawei.welook.pc.common.LanguageSingle;
import com.huawei.welook.pc.common.RecorderProperties;
import com.huawei.welook.pc.recorder.Control;
import com.huawei.welook.pc.view.components.mainwindow.AudioSetting;
import com.huawei.welook.pc.view.components.mainwindow.CameraSetting;
import com.huawei.welook.pc.view.components.mainwindow.ModeSelect;
import com.huawei.welook.pc.view.components.mainwindow.StartButton;
import com.huawei.welook.pc.view.components.mainwindow.WeTitle;
import com.huawei.welook.pc.view.utils.Dragable;
import com.huawei.welook.pc.view.utils.Setting;
import com.huawei.welook.pc.view.utils.Tools;
import com.huawei.welook.pc.view.utils.WindowsCollection;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.HeadlessException;
import java.awt.RenderingHints;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.function.Function;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Start the main window when the client is started
 */
public class MainWindow extends JFrame {
    private final static Logger LOGGER = LoggerFactory.getLogger(MainWindow.class);

    private final static LanguageSingle LANGUAGE = LanguageSingle.getInstance();

    private final int shadowWidth = Setting.SHADOW_WIDTH;

    private final int mainWinWidth = Setting.MAIN_WIN_WIDTH;

    /**
     * Background image for the modes with camera
     */
    private BufferedImage backBig = null;

    /**
     * Background image for the screen mode
     */
    private BufferedImage backSmall = null;

    /**
     * Window callback parameters
     */
    private ArrayList<String> params;

    /**
     * Height of the whole window including the shadow; smaller for the screen mode.
     */
    private int shadowHeight;

    /**
     * Draw part, during drawing, the height of the template part may change according to the
     * recording mode
     */
    private int fillHeight = Setting.MAIN_WIN_HEIGHT_652;

    /**
     * Currently recording or not; the default is false.
     */
    private boolean isRecording = false;

    /**
     * current mode
     */
    private String currentMode;

    /**
     * Callback receiving the command parameters of this window
     */
    private Function<ArrayList<String>, Integer> callback;

    private BufferedImage image;

    /**
     * mode select
     */
    private ModeSelect modeSelect;

    /**
     * Audio settings
     */
    private AudioSetting audioSetting;

    /**
     * Camera settings
     */
    private CameraSetting cameraSetting;

    /**
     * control: business processing
     */
    private Control control;

    /**
     * Main window client state display.
     */
    private Bar bar;

    /**
     * Main window constructor
     *
     * @param control the control layer
     * @param mode    mode
     */
    public MainWindow(Control control, String mode) throws HeadlessException {
        this.control = control;
        this.currentMode = mode;
        // Only the exact string "screen" selects the short window; any other mode, including null,
        // gets the tall one.
        this.shadowHeight = "screen".equals(currentMode) ? Setting.MAIN_WIN_HEIGHT_542 : Setting.MAIN_WIN_HEIGHT_684;
        WindowsCollection.getInstance().setMainWindow(this);
        // The image must be chosen before init(), because MainWindowShadow's constructor sizes
        // itself from it; a null image would fail there.
        this.image = "screen".equals(mode) ? this.getBackSmall() : this.getBackBig();
        init();
    }

    public void setControl(Control control) {
        this.control = control;
        // The setting panes must already exist, so this may only be called after init() has run.
        audioSetting.setControl(control);
        cameraSetting.setControl(control);
        modeSelect.setControl(control);
    }

    /**
     * Getting the callback parameters
     *
     * @return ArrayList<String>
     */
    public ArrayList<String> getParams() {
        // The list is created on first use and the same instance is returned afterwards.
        if (this.params == null) {
            this.params = new ArrayList<>();
        }
        return this.params;
    }

    public BufferedImage getBackBig() {
        if (backBig == null) {
            // Loaded once on first use and cached; later calls return the same image.
            backBig = Tools.readIcon("/mainwindow/app-back-big.png");
        }
        return backBig;
    }

    public BufferedImage getBackSmall() {
        if (backSmall == null) {
            backSmall = Tools.readIcon("/mainwindow/app-back-small.png");
        }
        return backSmall;
    }

    public void setRecording(boolean isRecording) {
        this.isRecording = isRecording;
    }

    /**
     * Set bar
     *
     * @param bar bar
     */
    public void setBar(Bar bar) {
        this.bar = bar;
    }

    /**
     * Closes all dropdowns when the main window is hidden.
     *
     * @param b true to indicate host visible, false to indicate invisible.
     */
    @Override
    public void setVisible(boolean b) {
        // Dropdowns are closed only on hide; the null checks cover calls made before the setting
        // panes are created.
        if (!b) {
            if (audioSetting != null) {
                audioSetting.closeDropdown();
            }
            if (cameraSetting != null) {
                cameraSetting.closeDropdown();
            }
        }
        super.setVisible(b);
    }

    /**
     * Main window display interface initialization method, performing the following tasks:
     * 1. Main container: placed directly in the JFrame, used for drawing the large drop shadow.
     * 2. Populate the main container: place the application container inside the main container (for
     * drawing white rounded corner background). The application container is responsible for
     * placing all components.
     * 3. Add draggable functionality to the window.
     * 4. Add window close listener
     */
    private void init() {
        this.setUndecorated(true);
        // The frame is sized from shadowHeight, which is set in the constructor before init()
        // runs.
        this.setSize(shadowWidth, shadowHeight);
        // A fully transparent background lets the drop shadow image show through the undecorated
        // frame.
        this.setBackground(new Color(0, 0, 0, 0));
        this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        this.setLocationRelativeTo(null);
        this.setIconImage(Setting.APP_ICON);
        this.setTitle(LANGUAGE.get("quickRecord"));
        // Main container: placed directly in JFrame, used for drawing large drop shadow
        MainWindowShadow mainWindowShadow = new MainWindowShadow();
        // Application container, used for placing all components inside;
        // The actual drawing of the white rounded corner background is done by this container.
        AppPanel appPanel = new AppPanel();
        appPanel.add(createTitlePanel());
        // Mode selection pane
        this.modeSelect = createModePanel();
        modeSelect.setControl(control);
        appPanel.add(modeSelect);
        // Audio card selection pane
        appPanel.add(createAudioSetting());
        // Camera selection pane
        appPanel.add(createCameraSetting());
        // Start Button
        appPanel.add(createStartButton());
        // Runs after the camera pane exists, since the screen branch hides it; calling it earlier
        // would dereference a null cameraSetting.
        setDefaultMode(currentMode);
        // Put the application pane into the center
        mainWindowShadow.add(appPanel);
        this.add(mainWindowShadow);
        // The window becomes visible before the drag support and close listener are attached.
        this.setVisible(true);
        // Add draggable functionality to the window.
        new Dragable(this);
        // Add window close listener
        this.addWindowListener(new WindowClose());
    }

    private class WindowClose extends WindowAdapter {
        @Override
        public void windowClosing(WindowEvent e) {
            if (callback != null) {
                // The shared params list is reused: it is cleared before each command so earlier
                // entries never leak into this one.
                getParams().clear();
                getParams().add("close");
                callback.apply(getParams());
            }
        }
    }

    /**
     * Set camera select button status.
     *
     * @param isSelected true is selected, false is not.
     */
    public void setCameraCheckButton(boolean isSelected) {
        cameraSetting.setCheckButton(isSelected);
    }

    /**
     * Set the default mode in welook.
     *
     * @param mode default mode
     */
    public void setDefaultMode(String mode) {
        if ("screen".equals(mode)) {
            cameraSetting.setVisible(false);
            changeBack("small");
        } else {
            changeBack("big");
        }
        modeSelect.setDefaultMode(mode);
        LOGGER.info("default mode is {}.", mode);
    }

    private WeTitle createTitlePanel() {
        WeTitle weTitle = new WeTitle(LANGUAGE.get("quickRecord"), mainWinWidth, Setting.MAIN_WIN_TITLE_HEIGHT);
        weTitle.setCallback((p) -> {
            if (callback != null) {
                callback.apply(p);
            }
            return 0;
        });
        return weTitle;
    }

    private ModeSelect createModePanel() {
        ModeSelect ms = new ModeSelect();
        ms.setCallback((m) -> {
            // Re-selecting the current mode returns at once, so no callback fires and nothing is
            // resized.
            if (m.equals(currentMode)) {
                return 0;
            } else {
                currentMode = m;
            }
            RecorderProperties.getInstance().setRecordMode(m);
            if ("screen".equals(m)) {
                changeBack("small");
                cameraSetting.setVisible(false);
                shadowHeight = Setting.MAIN_WIN_HEIGHT_542;
            } else {
                changeBack("big");
                cameraSetting.setVisible(true);
                shadowHeight = Setting.MAIN_WIN_HEIGHT_684;
            }

            getParams().clear();
            getParams().add("mode");
            // The second element is "false" only for "screen", meaning the camera is not used; any
            // other mode reports "true".
            getParams().add(String.valueOf(!"screen".equals(m)));
            getParams().add(m);
            // Without a registered callback the switch goes straight to the application instead of
            // being dropped.
            if (callback == null) {
                App.getInstance().submitSwitchMode(getParams());
            } else {
                callback.apply(getParams());
            }
            // The frame is resized after the callback runs; changeBack has already set fillHeight
            // and image for the repaint.
            setSize(shadowWidth, shadowHeight);
            repaint();
            return 0;
        });
        return ms;
    }

    private AudioSetting createAudioSetting() {
        audioSetting = new AudioSetting(this.control);
        return audioSetting;
    }

    private CameraSetting createCameraSetting() {
        cameraSetting = new CameraSetting(control);
        cameraSetting.setCallback((p) -> {
            if (callback != null) {
                callback.apply(p);
            }
            return 0;
        });
        return cameraSetting;
    }

    private StartButton createStartButton() {
        StartButton startButton = new StartButton();
        startButton.setCallback((p) -> {
            // Start presses are ignored while recording, and also whenever no callback is set.
            if (!isRecording) {
                if (callback != null) {
                    // The current mode is appended to the button's own list, so the callback
                    // receives the caller's list with one extra element.
                    p.add(currentMode);
                    callback.apply(p);
                }
            }

            return 0;
        });
        return startButton;
    }

    /**
     * Callback parameter type specification: Function<ArrayList<String>, Integer>
     * Parameters are wrapped in an ArrayList, for example:
     * 1. Mode switched: {"mode", "true"/"false" (camera used), mode} length 3
     * 2. Start button: the button's parameters with the current mode appended
     * 3. Close the recording: {"close"}, 1
     */
    public void setCallback(Function<ArrayList<String>, Integer> callback) {
        this.callback = callback;
    }

    /**
     * Main container: The main container is placed directly on the main window to draw the large drop shadow.
     * The background image is drawn over the whole size of this container.
     */
    private class MainWindowShadow extends JPanel {
        public MainWindowShadow() {
            // The preferred size follows the image chosen at construction; later mode switches
            // change the frame size, not this size.
            this.setPreferredSize(new Dimension(image.getWidth(), image.getHeight()));
            this.setBackground(new Color(0, 0, 0, 0));
            this.setBorder(BorderFactory.createEmptyBorder(Setting.MAIN_WIN_BORDER_7, 0, 0, 0));
        }

        @Override
        public void paint(Graphics g) {
            // The background is drawn before super.paint so the child panels and border paint on
            // top of it.
            g.drawImage(image, 0, 0, this.getWidth(), this.getHeight(), this);
            super.paint(g);
        }
    }

    /**
     * Generic container: placed in the main container, must have a certain size, and must be drawn
     * with white color (not mixed with the background image)
     */
    private class AppPanel extends JPanel {
        public AppPanel() {
            this.setPreferredSize(new Dimension(mainWinWidth, fillHeight));
            this.setBackground(new Color(0, 0, 0, 0));
            // Negative top inset moves the content up
            this.setBorder(BorderFactory.createEmptyBorder(Setting.BORDER_NEGATIVE_5, 0, 0, 0));
        }

        @Override
        protected void paintComponent(Graphics g) {
            Graphics2D g2 = (Graphics2D) g;
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g2.setColor(Color.WHITE);
            // The rounded rectangle uses fillHeight at paint time, so it follows the mode:
            // MAIN_WIN_HEIGHT_652 for camera modes and MAIN_WIN_HEIGHT_508 for the screen mode.
            g2.fillRoundRect(0, 0, mainWinWidth, fillHeight, Setting.MAIN_WIN_RADIUS, Setting.MAIN_WIN_RADIUS);
        }
    }

    /**
     * Change the main window background
     *
     * @param str "big" or "small"; other values are ignored
     */
    private void changeBack(String str) {
        if ("big".equals(str)) {
            image = getBackBig();
            fillHeight = Setting.MAIN_WIN_HEIGHT_652;
        } else if ("small".equals(str)) {
            image = getBackSmall();
            fillHeight = Setting.MAIN_WIN_HEIGHT_508;
        }
    }

    /**
     * Exit the application; stops the recording first when a bar is given
     *
     * @param bar recording state bar, may be null
     */
    public void exitApplication(Bar bar) {
        // With a bar, only the recording is stopped and no "close" command is sent; without one,
        // "close" is sent only if a callback is set.
        if (bar != null) {
            bar.stopRecord();
        } else {
            if (callback != null) {
                getParams().clear();
                getParams().add("close");
                callback.apply(getParams());
            }
        }
    }

    /**
     * Select the camera background.
     *
     * @param backName Background name
     */
    public void selectBackground(String backName) {
        cameraSetting.selectBackground(backName);
    }

    /**
     * Update the camera settings for a switched mode
     *
     * @param mode          recording mode
     * @param isTransparent transparent state
     */
    public void switchMode(String mode, boolean isTransparent) {
        // Returns quietly when the camera pane has not been created yet.
        if (cameraSetting == null) {
            return;
        }
        // The screen mode has no camera, so its camera settings are left untouched.
        if ("screen".equals(mode)) {
            return;
        }
        // The first flag is true only for the "screen-cam" mode.
        cameraSetting.hideTransparentButton("screen-cam".equals(mode), isTransparent);
        cameraSetting.reloadDevices("reload_by_switch_mode");
    }

    /**
     * Reload audio devices
     */
    public void loadDevices() {
        if (audioSetting != null) {
            audioSetting.loadDevices();
        }
    }
}
