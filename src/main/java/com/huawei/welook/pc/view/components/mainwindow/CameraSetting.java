/*
 * Builds the camera and background settings panel: a camera dropdown with an on/off check button,
 * and a row of six background buttons. User actions become string lists in the shared PARAM list,
 * which is handed to the single callback set through setCallback: "hide-cam" for the check button
 * and "replace-back" for background clicks. Camera choices go from the Selector callback into
 * selectDevice and reloadDevices, which read and update the Control and the name-keyed equipments
 * map. The control must be passed to the constructor, because the camera row asks it for the
 * default camera while the panel is being built.
 */
package com.huawei.welook.pc.view.components.mainwindow;

import static com.huawei.welook.pc.view.utils.Setting.BORDER_LINE_WIDTH;
import static com.huawei.welook.pc.view.utils.Setting.BORDER_NEGATIVE_5;
import static com.huawei.welook.pc.view.utils.Setting.CAMERA_SETTING_10;
import static com.huawei.welook.pc.view.utils.Setting.CAMERA_SETTING_216;
import static com.huawei.welook.pc.view.utils.Setting.CAMERA_SETTING_BACK_BUTTON_HEIGHT;
import static com.huawei.welook.pc.view.utils.Setting.CAMERA_SETTING_BACK_BUTTON_RADIUS;
import static com.huawei.welook.pc.view.utils.Setting.CAMERA_SETTING_BACK_BUTTON_SHADOW_HEIGHT;
import static com.huawei.welook.pc.view.utils.Setting.CAMERA_SETTING_BACK_BUTTON_SHADOW_WIDTH;
import static com.huawei.welook.pc.view.utils.Setting.CAMERA_SETTING_BACK_BUTTON_WIDTH;
import static com.huawei.welook.pc.view.utils.Setting.CAMERA_SETTING_EMPTY_5;
import static com.huawei.welook.pc.view.utils.Setting.CAMERA_SETTING_EMPTY_6;
import static com.huawei.welook.pc.view.utils.Setting.CAMERA_SETTING_HEIGHT;
import static com.huawei.welook.pc.view.utils.Setting.CAMERA_SETTING_HEIGHT_48;
import static com.huawei.welook.pc.view.utils.Setting.CAMERA_SETTING_HEIGHT_60;
import static com.huawei.welook.pc.view.utils.Setting.CAMERA_SETTING_NEGATIVE_4;
import static com.huawei.welook.pc.view.utils.Setting.CAMERA_SETTING_TITLE_HEIGHT;
import static com.huawei.welook.pc.view.utils.Setting.CAMERA_SETTING_WIDTH;
import static com.huawei.welook.pc.view.utils.Setting.DEBOUNCE_TIME;
import static com.huawei.welook.pc.view.utils.Setting.FONT_12;
import static com.huawei.welook.pc.view.utils.Setting.FONT_14;
import static com.huawei.welook.pc.view.utils.Setting.LOCAL;
import static com.huawei.welook.pc.view.utils.Setting.MODE_SELECT_H_STRUT_6;
import static com.huawei.welook.pc.view.utils.Setting.TIPS;
import static com.huawei.welook.pc.view.utils.Tools.readIcon;
import static com.huawei.welook.pc.view.utils.Tools.roundImage;
import static com.huawei.welook.pc.view.utils.Tools.scaleImage;

import com.huawei.welook.pc.TimerManager;
import com.huawei.welook.pc.common.LanguageSingle;
import com.huawei.welook.pc.common.RecorderProperties;
import com.huawei.welook.pc.recorder.Control;
import com.huawei.welook.pc.recorder.structure.RecorderDevice;
import com.huawei.welook.pc.view.ErrorDialog;
import com.huawei.welook.pc.view.components.mainwindow.components.BackTips;
import com.huawei.welook.pc.view.components.mainwindow.components.CheckButton;
import com.huawei.welook.pc.view.components.mainwindow.components.Selector;
import com.huawei.welook.pc.view.components.mainwindow.components.Title;
import com.huawei.welook.pc.view.utils.LoadSources.LoadSources;
import com.huawei.welook.pc.view.utils.Tools;
import com.huawei.welook.pc.view.utils.WindowsCollection;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *
 * Description: This class provides ways to set camera and background
 */

public class CameraSetting extends JPanel {
    private static final Logger LOGGER = LoggerFactory.getLogger(CameraSetting.class);
    private static final LanguageSingle LANGUAGE = LanguageSingle.getInstance();
    /**
     * Divisor used to center the button frame inside its larger shadow area.
     */
    private static final int HALF = 2;

    // parameters passed to the callback
    private static final ArrayList<String> PARAM = new ArrayList<>();

    // back select button set
    private final Map<String, BackSelectButton> backSelectButtons = new HashMap<>();
    /**
     * Cameras from the Control, keyed by their trimmed UTF-8 name; the map is handed to the
     * Selector, and two devices with the same name keep only the last one.
     */
    private final ConcurrentHashMap<String, RecorderDevice> equipments = new ConcurrentHashMap<>();

    // common variable
    private static final int BACKGROUND_BUTTON_BORDER_WIDTH = 1;
    /**
     * Bytes per megabyte; as a long it makes maxSize * BYTE_TO_MB a long product, so a limit of 5
     * compares the file length against 5,242,880 bytes.
     */
    private static final long BYTE_TO_MB = 1024 * 1024L;
    /**
     * Read once when the class loads, so later changes to the record mode do not change how
     * BackSelectButton loads its icons.
     */
    private static final String DEFAULT_MODE = RecorderProperties.getInstance().getRecordMode();

    /* callback parameters,
     *
     * parameter[0]: 1. replace-back: replace background, followed by the button name, the transparency flag
     *                  and, for customization, the image path
     *               2. hide-cam: camera check button toggled, followed by its selected state
     */
    private Control control;
    /**
     * Created by CameraSelectorPanel during init, so it is null only while the constructor is
     * still running.
     */
    private Selector cameraSelector;
    private Function<ArrayList<String>, Integer> callback;
    private CheckButton checkButton;
    /**
     * Camera the panel treats as active; it stays null in "screen" mode until one is chosen, and
     * the name comparisons turn null into an empty string.
     */
    private RecorderDevice currentCamera;
    /**
     * Kept as fields so hideTransparentButton can move the highlight from transparent to none.
     */
    private BackSelectButton transparent;
    private BackSelectButton none;

    /**
     * Stores the control before init, because building the camera row asks it for the default
     * camera outside "screen" mode.
     */
    public CameraSetting(Control control) {
        this.control = control;
        init();
    }

    /**
     * Swaps the Control, rebuilds the camera map from it, hands the map to the selector and
     * registers the selector callback again.
     */
    public void setControl(Control control) {
        this.control = control;
        updateCameras();
        cameraSelector.setEquipments(equipments);
        selectorCallback();
    }

    @Override
    public void setVisible(boolean visible) {
        // Each time the panel is shown, the dropdown is reset to currentCamera.
        if (visible) {
            cameraSelector.setDevice(currentCamera);
        }
        super.setVisible(visible);
    }

    public void setCurrentCamera(RecorderDevice currentCamera) {
        this.currentCamera = currentCamera;
    }

    /**
     * Shows or hides the transparent option; hiding it while transparent is active moves the
     * highlight to none. Only the highlight changes and no callback is sent.
     */
    public void hideTransparentButton(boolean visibility, boolean isTransparent) {
        transparent.setVisible(visibility);
        if (isTransparent && !visibility) {
            none.setSelected(true);
            transparent.setSelected(false);
        }
    }

    /**
     * The null check covers calls made before the selector exists.
     */
    public void closeDropdown() {
        if (cameraSelector != null) {
            cameraSelector.closeDropdown();
        }
    }

    // init panel
    private void init() {
        setPreferredSize(new Dimension(CAMERA_SETTING_WIDTH, CAMERA_SETTING_HEIGHT));
        setBackground(Color.white);

        // The camera row creates both cameraSelector and checkButton, so it must be built before
        // anything uses them.
        JPanel cameraTitle = createCameraTitle();
        CameraSelectorPanel cameraSelectorPanel = new CameraSelectorPanel();
        // Building this row also fills backSelectButtons and sets the none and transparent fields.
        BackgroundSelectorPanel backgroundSelectorPanel = new BackgroundSelectorPanel();

        // Stacks a top gap, the title, the camera row, a gap and the background row in one
        // vertical box.
        Box cameraVbox = Box.createVerticalBox();
        cameraVbox.add(Box.createVerticalStrut(CAMERA_SETTING_EMPTY_6));
        cameraVbox.add(cameraTitle);
        cameraVbox.add(cameraSelectorPanel);
        cameraVbox.add(Box.createVerticalStrut(CAMERA_SETTING_EMPTY_5));
        cameraVbox.add(backgroundSelectorPanel);
        add(cameraVbox);
    }

    // create camera title
    private JPanel createCameraTitle() {
        JPanel wrapperTitle = new JPanel();
        Title title = new Title(LANGUAGE.get("cameraSettings"));
        title.setHorizontalAlignment(SwingConstants.RIGHT);
        wrapperTitle.add(title);
        // A negative top inset pulls the title upward by the configured amount.
        wrapperTitle.setBorder(BorderFactory.createEmptyBorder(BORDER_NEGATIVE_5, 0, 0, 0));
        wrapperTitle.setPreferredSize(new Dimension(CAMERA_SETTING_WIDTH, CAMERA_SETTING_TITLE_HEIGHT));
        wrapperTitle.setLayout(new FlowLayout(FlowLayout.RIGHT));
        wrapperTitle.setBackground(new Color(0, 0, 0, 0));
        wrapperTitle.add(title);

        return wrapperTitle;
    }

    public void setCheckButton(boolean isSelected) {
        checkButton.setSelected(isSelected);
    }

    /**
     * Highlights the button whose key equals backName and clears every other one; a name that is
     * not one of the six keys leaves none highlighted. No callback is sent.
     */
    public void selectBackground(String backName) {
        for (String key : backSelectButtons.keySet()) {
            backSelectButtons.get(key).setSelected(key.equals(backName));
        }
    }

    /**
     * Row holding the camera dropdown and the check button; it creates both shared fields and
     * wires their callbacks.
     */
    private class CameraSelectorPanel extends JPanel {
        public CameraSelectorPanel() {
            init();
        }

        private void init() {
            setBackground(Color.white);
            setPreferredSize(new Dimension(CAMERA_SETTING_WIDTH, CAMERA_SETTING_HEIGHT_48));
            setBorder(BorderFactory.createEmptyBorder(0, CAMERA_SETTING_NEGATIVE_4, 0, 0));

            cameraSelector = new Selector(equipments, "camera");
            // The check button width is what the row has left after the selector width and a
            // CAMERA_SETTING_10 gap.
            checkButton = new CheckButton(
                    LANGUAGE.get("camera"),
                    CAMERA_SETTING_WIDTH - cameraSelector.getWidth() - CAMERA_SETTING_10,
                    CAMERA_SETTING_HEIGHT_48);
            // The check button starts selected but not enabled, and the selector starts enabled to
            // match the selected state.
            checkButton.setEnable(false);
            checkButton.setSelected(true);
            cameraSelector.setEnable(true);

            // Reads the live record mode, unlike DEFAULT_MODE; in "screen" mode no default camera
            // is chosen and currentCamera stays null.
            if (!"screen".equals(RecorderProperties.getInstance().getRecordMode())) {
                setCurrentCamera(control.getDefaultCamera());
                cameraSelector.setDefaultDevice(currentCamera);
            }

            JPanel wrapper = new JPanel();
            wrapper.setPreferredSize(new Dimension(CAMERA_SETTING_WIDTH, CAMERA_SETTING_HEIGHT_48));
            wrapper.setBackground(Color.white);
            wrapper.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));

            FlowLayout flowLayout = new FlowLayout(FlowLayout.LEFT);
            // A negative vertical gap tightens the space above and below the dropdown and check
            // button.
            flowLayout.setVgap(-5);
            wrapper.setLayout(flowLayout);
            wrapper.add(cameraSelector);
            wrapper.add(checkButton);

            add(wrapper);

            // Callbacks are attached last, after both components exist.
            checkButtonEvent(checkButton);
            selectorCallback();
        }

        private void checkButtonEvent(CheckButton checkButton) {
            // Toggling enables or disables the dropdown to match, then sends ["hide-cam", "true"]
            // or ["hide-cam", "false"] and returns 0 to the CheckButton.
            checkButton.setCallback(isSelected -> {
                cameraSelector.setEnable(isSelected);
                // PARAM is one static list shared by all events, so it is emptied before each
                // message is built; the callback receives that same instance.
                PARAM.clear();
                PARAM.add("hide-cam");
                if (isSelected) {
                    PARAM.add("true");
                } else {
                    PARAM.add("false");
                }

                // Without a registered callback the dropdown state still changes, but nothing is
                // sent.
                if (callback != null) {
                    callback.apply(PARAM);
                }
                return 0;
            });
        }
    }

    /**
     * Row of background buttons plus their label; clicks are debounced through the disable flag
     * and a one-shot timer.
     */
    private class BackgroundSelectorPanel extends JPanel {
        /**
         * True while a click's debounce window is open; clicks during that window are ignored.
         */
        private boolean disable = false;
        /**
         * Timer that clears disable; it is registered with TimerManager and set back to null when
         * it fires.
         */
        private Timer disableTimer = null;

        public BackgroundSelectorPanel() {
            init();
        }

        private void init() {
            setBackground(Color.white);
            setPreferredSize(new Dimension(CAMERA_SETTING_WIDTH, CAMERA_SETTING_HEIGHT_60));
            // Replaced by a right-aligned FlowLayout below, before the box is added.
            setLayout(new FlowLayout(FlowLayout.LEFT));

            // add title
            JLabel text = new JLabel(LANGUAGE.get("backgroundReplacement"));
            text.setFont(Tools.getFont(LOCAL, Font.PLAIN, FONT_14));

            // add buttons
            none = new BackSelectButton(LANGUAGE.get("none"), false, "none", this);
            BackSelectButton beach = new BackSelectButton("/mainwindow/beach-icon.png", true, "beach", this);
            BackSelectButton sky = new BackSelectButton("/mainwindow/sky-icon.png", true, "sky", this);
            BackSelectButton office = new BackSelectButton("/mainwindow/office-icon.png", true, "office", this);
            transparent = new BackSelectButton(
                    "/mainwindow/transparent.png", true, "transparent", this);
            BackSelectButton customization = new BackSelectButton(
                    LANGUAGE.get("customization"), false, "customization", this);
            // Keys match each button's buttonName, because lookups by saved name and the click
            // switch use the same strings.
            backSelectButtons.put("none", none);
            backSelectButtons.put("beach", beach);
            backSelectButtons.put("sky", sky);
            backSelectButtons.put("office", office);
            backSelectButtons.put("transparent", transparent);
            backSelectButtons.put("customization", customization);
            // Runs after the map is filled, because it looks up the stored name in it.
            selectDefaultButton();

            none.setTipsText(LANGUAGE.get("none"));
            beach.setTipsText(LANGUAGE.get("beach"));
            sky.setTipsText(LANGUAGE.get("sky"));
            office.setTipsText(LANGUAGE.get("office"));
            transparent.setTipsText(LANGUAGE.get("transparent"));
            customization.setTipsText(LANGUAGE.get("customization"));

            JPanel wrapperButton = new JPanel();
            wrapperButton.setBackground(Color.white);
            FlowLayout flowLayout = new FlowLayout();
            flowLayout.setHgap(0);
            wrapperButton.setLayout(flowLayout);
            // The add order is the on-screen order from the left: customization first, none last.
            wrapperButton.add(customization);
            wrapperButton.add(transparent);
            wrapperButton.add(office);
            wrapperButton.add(sky);
            wrapperButton.add(beach);
            wrapperButton.add(none);

            Box backSelectHBox = Box.createHorizontalBox();
            // A fixed strut, then the buttons, a small gap and the label, all in one horizontal
            // box that is placed at the right.
            backSelectHBox.add(Box.createHorizontalStrut(CAMERA_SETTING_216));
            backSelectHBox.add(wrapperButton);
            backSelectHBox.add(Box.createHorizontalStrut(MODE_SELECT_H_STRUT_6));
            backSelectHBox.add(text);
            setLayout(new FlowLayout(FlowLayout.RIGHT));
            add(backSelectHBox);

            addEventToButtons();
        }

        private void addEventToButtons() {
            // Each button gets its own listener holding that button, so the handler knows which
            // button was clicked.
            for (String key : backSelectButtons.keySet()) {
                BackSelectButton button = backSelectButtons.get(key);
                button.addMouseListener(new BackSelectButtonEvent(button));
            }
        }

        /**
         * Highlights the saved background at startup and falls back to transparent when no name is
         * stored. The name is used as a map key, so only the six registered names find a button.
         */
        private void selectDefaultButton() {
            String back = RecorderProperties.getInstance().getBackName();
            LOGGER.info("default back is {}.", back);
            if (back == null) {
                // when back is not existed, the due value of back is transparent
                back = "transparent";
                LOGGER.info("default back is null, and back will be set to transparent.");
            }

            backSelectButtons.get(back).setSelected(true);
        }

        /**
         * Opens a debounce window: clicks are ignored until the timer fires DEBOUNCE_TIME
         * milliseconds later, then the flag is cleared and the timer is cancelled through
         * TimerManager. A second click right after the first therefore does nothing.
         */
        private void refreshButtonStatus() {
            this.disable = true;
            this.disableTimer = new Timer("refresh button status");
            TimerManager.INSTANCE.addTimer(disableTimer);
            disableTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Runs on the java.util.Timer thread, not the Swing event thread.
                    BackgroundSelectorPanel.this.disable = false;
                    TimerManager.INSTANCE.cancel(disableTimer);
                    disableTimer = null;
                }
            }, DEBOUNCE_TIME);
        }

        /**
         * Turns a click into a replace-back message: ["replace-back", name, transparency flag],
         * plus the image path for customization.
         */
        private class BackSelectButtonEvent extends MouseAdapter {
            private final BackSelectButton button;
            public BackSelectButtonEvent(BackSelectButton button) {
                this.button = button;
            }
            @Override
            public void mouseClicked(MouseEvent event) {
                if (disable) {
                    LOGGER.info("current button is disable.");
                    return;
                }
                // The window opens before the callback check, so clicks are debounced even when no
                // callback is set.
                refreshButtonStatus();

                String buttonName = button.getButtonName();
                if (callback == null) {
                    return;
                }

                PARAM.clear();
                PARAM.add("replace-back");
                PARAM.add(buttonName);

                // Only transparent sends "true" as the third element; any name outside the six
                // keys throws.
                switch (buttonName) {
                    case "none":
                    case "beach":
                    case "sky":
                    case "office":
                        PARAM.add("false");
                        break;
                    case "transparent":
                        PARAM.add("true");
                        break;
                    case "customization":
                        // Blocks on the file dialog; a cancel, a non-image name or an error
                        // returns null, and the click ends with no message and no highlight
                        // change.
                        String path = showFileOpenDialog();
                        if (path == null) {
                            return;
                        }

                        // The size limit is in megabytes from properties. With a limit of 5, a
                        // file of 6,000,000 bytes exceeds 5,242,880, so an error dialog is shown
                        // instead of sending the message.
                        int maxSize = RecorderProperties.getInstance().getBackgroundMaxSize();
                        if (new File(path).length() > maxSize * BYTE_TO_MB) {
                            new ErrorDialog(Tools.replacePlaceholder(LANGUAGE.get("backgroundMaxSize"),
                                    new String[]{String.valueOf(maxSize)}), null).setVisible(true);
                            return;
                        }
                        // Resulting message: ["replace-back", "customization", "false", path].
                        PARAM.add("false");
                        PARAM.add(path);
                        break;
                    default:
                        throw new IllegalArgumentException(
                                "The flag parameter is incorrect. Please check the parameter.");
                }

                // The highlight moves only after the callback has received the message; the
                // callback's return value is not checked.
                callback.apply(PARAM);
                toggleSelected(button);
            }
        }

        /**
         * Clears every button, then highlights the clicked one, so exactly one stays selected.
         */
        private void toggleSelected(BackSelectButton backSelectButton) {
            for (String key : backSelectButtons.keySet()) {
                backSelectButtons.get(key).setSelected(false);
            }
            backSelectButton.setSelected(true);
        }

        /**
         * Walks the component tree depth first, setting the FONT_12 font on the children of each
         * container before the container itself.
         */
        private void setFileChooserFont(Component[] comp) {
            for (Component component : comp) {
                if (component instanceof Container) {
                    setFileChooserFont(((Container) component).getComponents());
                }
                component.setFont(Tools.getFont(LOCAL, Font.PLAIN, FONT_12));
            }
        }

        // customer background select dialog
        private String showFileOpenDialog() {
            // Declared outside the try so the finally block can dispose it even after an
            // exception.
            FileDialog fileDialog = null;
            File file;
            boolean isImage;
            try {
                fileDialog = new FileDialog(WindowsCollection.getInstance().getMainWindow(),
                        LANGUAGE.get("quickRecord"));
                fileDialog.setMode(FileDialog.LOAD);
                fileDialog.setDirectory(RecorderProperties.getInstance().getCustomerBackgroundPath());
                // An AWT FileDialog is modal, so this call returns only after the user picks a
                // file or cancels.
                fileDialog.setVisible(true);

                // A null or empty file name means the dialog was cancelled.
                if (fileDialog.getFile() == null || fileDialog.getFile().isEmpty()) {
                    // click cancel button
                    return null;
                }
                file = new File(fileDialog.getDirectory() + fileDialog.getFile());

                // The image test receives only the lower-cased file name.
                isImage = Tools.checkIsImage(file.getName().toLowerCase(Locale.ROOT));
                if (!isImage) {
                    new ErrorDialog(LANGUAGE.get("imageFormat"), null).setVisible(true);
                    return null;
                }

            } catch (Exception exception) {
                LOGGER.error(exception.getMessage(), exception);
                return null;
            } finally {
                if (fileDialog != null) {
                    fileDialog.dispose();
                }
            }
            // Returns an absolute path string for the callback message.
            return String.valueOf(file.getAbsoluteFile());
        }
    }
    /**
     * One background option: a shadow panel that paints the image, or a white placeholder under a
     * text label. It adds a hover shadow and a tooltip for icons or for text too wide for the
     * button.
     */
    public class BackSelectButton extends JPanel {
        private final String buttonName;
        private final BackgroundSelectorPanel parent;
        private String text = null;
        private String tipsText = null;
        private BufferedImage icon = null;
        /**
         * After showTips first runs, true means the label text fits the button width, so no
         * tooltip is needed.
         */
        private boolean tipsFlag = true;
        private JLabel textLabel;
        /**
         * Guards the one-time width measurement in showTips.
         */
        private boolean calculated = false;
        private BackTips tips;
        private final BackSelectButtonShadow buttonShadow = new BackSelectButtonShadow();
        /**
         * In "screen" mode, image buttons queue their load with LoadSources; in other modes they
         * load at once. Text buttons only keep the text, which is set before init reads it.
         */
        public BackSelectButton(String textOrPath, boolean isPath, String buttonName, BackgroundSelectorPanel parent) {
            if (isPath) {
                if ("screen".equals(DEFAULT_MODE)) {
                    LoadSources.getInstance().putLoadCell(() -> loadImage(textOrPath));
                } else {
                    loadImage(textOrPath);
                }
            } else {
                this.text = textOrPath;
            }
            this.buttonName = buttonName;
            this.parent = parent;
            init();
        }

        /**
         * Reads the resource, scales it to the button size and rounds its corners, then hands it
         * to the shadow panel for painting.
         */
        private void loadImage(String path) {
            BufferedImage image = readIcon(path);
            icon = roundImage(scaleImage(image, CAMERA_SETTING_BACK_BUTTON_WIDTH,
                    CAMERA_SETTING_BACK_BUTTON_HEIGHT), CAMERA_SETTING_BACK_BUTTON_WIDTH,
                    CAMERA_SETTING_BACK_BUTTON_HEIGHT, CAMERA_SETTING_BACK_BUTTON_RADIUS);
            // buttonShadow is created with the button, so the immediate load outside "screen" mode
            // can set it before init() runs.
            buttonShadow.setIcon(icon);
        }

        /**
         * The border color is held by the shadow panel; the repaint here redraws it, because the
         * shadow's own setSelected does not repaint.
         */
        public void setSelected(boolean selected) {
            buttonShadow.setSelected(selected);
            repaint();
        }

        public String getButtonName() {
            return buttonName;
        }

        public void setShadow(boolean shadow) {
            buttonShadow.setShadow(shadow);
        }

        /**
         * Converts this button's top-left corner to screen coordinates, then moves up by the
         * tooltip height and back down by TIPS, so the tooltip sits above the button. At screen y
         * 500, with a 30-high tooltip and TIPS of 4, the tooltip y is 474.
         */
        private Point getAbsoluteLocation() {
            Point point = new Point();
            Point location = new Point();
            SwingUtilities.convertPointToScreen(point, this);
            location.x = point.x;
            location.y = point.y - tips.getHeight() + TIPS;
            return location;
        }

        // set tips text to back select button
        public void setTipsText(String tipsText) {
            this.tipsText = tipsText;
        }

        /**
         * The shadow panel is the only child, centered by the GridBagLayout; a text button puts
         * its label inside the shadow panel so it paints over the white placeholder.
         */
        private void init() {
            // render button shadow
            buttonShadow.setLayout(new GridBagLayout());
            this.add(buttonShadow);

            setPreferredSize(new Dimension(CAMERA_SETTING_BACK_BUTTON_SHADOW_WIDTH,
                    CAMERA_SETTING_BACK_BUTTON_SHADOW_HEIGHT));
            setLayout(new GridBagLayout());
            setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));

            if (text != null) {
                textLabel = new JLabel(text, JLabel.CENTER);
                textLabel.setPreferredSize(new Dimension(CAMERA_SETTING_BACK_BUTTON_WIDTH,
                        CAMERA_SETTING_BACK_BUTTON_HEIGHT));
                textLabel.setFont(Tools.getFont(LOCAL, Font.PLAIN, FONT_12));
                // Negative insets nudge the text up three pixels and left one.
                textLabel.setBorder(BorderFactory.createEmptyBorder(-3, -1, 0, 0));
                // Black at 40 percent alpha gives grey text.
                textLabel.setForeground(new Color(0f, 0f, 0f, 0.4f));
                buttonShadow.add(textLabel);
            }
            addMouseListener(new ShowTipsEvent());
        }

        /**
         * Measures the label once and caches whether its text is narrower than the button; later
         * calls return the cached answer even if the text changes. Callers must ensure textLabel
         * is not null.
         */
        private boolean showTips() {
            if (!calculated) {
                calculated = true;
                tipsFlag = calculateTextWidth(textLabel) < CAMERA_SETTING_BACK_BUTTON_WIDTH;
            }
            return tipsFlag;
        }
        /**
         * Hover shows the shadow, plus a tooltip for icon buttons or for text too wide to fit;
         * leaving hides both.
         */
        private class ShowTipsEvent extends MouseAdapter {
            @Override
            public void mouseEntered(MouseEvent event) {
                setShadow(true);
                // show tips text when tipsFlag returns false
                if (textLabel != null && showTips()) {
                    return;
                }
                // Created on the first hover that needs a tooltip, then reused.
                if (tips == null) {
                    tips = new BackTips();
                }
                tips.setTipsText(tipsText);
                tips.setAbsoluteLocation(getAbsoluteLocation());
                tips.showTips(true);
            }

            @Override
            public void mouseExited(MouseEvent event) {
                setShadow(false);
                // Null when this button has never shown a tooltip.
                if (tips == null) {
                    return;
                }
                tips.showTips(false);
            }
        }
    }
    /**
     * Sums the character widths of the label text, using this panel's metrics for the label's
     * font; the label must have non-null text.
     */
    private int calculateTextWidth(JLabel label) {
        String text = label.getText();
        return getFontMetrics(label.getFont()).charsWidth(text.toCharArray(), 0 , text.length());
    }
    /**
     * Paints one button: a white fill, an optional hover shadow image, then the icon or a white
     * rounded placeholder, and a rounded border whose color shows selection.
     */
    private static class BackSelectButtonShadow extends JPanel {
        private final float borderAlpha = 0.2f;
        private BufferedImage icon;
        private boolean isShadow = false;
        private BufferedImage backGround;
        private Color borderColor = new Color(0f, 0f, 0f, borderAlpha);

        public BackSelectButtonShadow() {
            // The shadow image load is queued with LoadSources and repaints when done; until then,
            // hovering shows no shadow.
            LoadSources.getInstance().putLoadCell(() -> {
                readBackground();
                repaint();
            });
            setPreferredSize(new Dimension(CAMERA_SETTING_BACK_BUTTON_SHADOW_WIDTH,
                    CAMERA_SETTING_BACK_BUTTON_SHADOW_HEIGHT));
            setBorder(BorderFactory.createEmptyBorder(0, BORDER_NEGATIVE_5, 0, BORDER_NEGATIVE_5));
        }

        private void readBackground() {
            backGround = readIcon("/mainwindow/back-select-shadow.png");
            backGround = scaleImage(backGround, CAMERA_SETTING_BACK_BUTTON_SHADOW_WIDTH,
                    CAMERA_SETTING_BACK_BUTTON_SHADOW_HEIGHT);
        }

        public void setIcon(BufferedImage icon) {
            this.icon = icon;
            repaint();
        }

        private void setShadow(boolean isShadow) {
            this.isShadow = isShadow;
            repaint();
        }

        /**
         * Only the color changes here, and callers repaint. Selected is opaque blue; unselected is
         * black at 20 percent alpha.
         */
        public void setSelected(boolean selected) {
            borderColor = selected
                    ? new Color(0x0a59f7)
                    : new Color(0f, 0f, 0f, borderAlpha);
        }

        /**
         * Draws the rounded frame where the icon sits: the offset centers the button size in the
         * shadow size and moves one pixel outward. With a shadow 60 wide and a button 48 wide, x
         * is (60 - 48) / 2 - 1 = 5.
         */
        @Override
        protected void paintBorder(Graphics graphics) {
            Graphics2D g2 = (Graphics2D) graphics;
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g2.setColor(Color.white);

            g2.setColor(borderColor);
            g2.setStroke(new BasicStroke(BORDER_LINE_WIDTH));
            g2.drawRoundRect(
                    (CAMERA_SETTING_BACK_BUTTON_SHADOW_WIDTH - CAMERA_SETTING_BACK_BUTTON_WIDTH) / HALF
                            - BACKGROUND_BUTTON_BORDER_WIDTH,
                    (CAMERA_SETTING_BACK_BUTTON_SHADOW_HEIGHT - CAMERA_SETTING_BACK_BUTTON_HEIGHT) / HALF
                            - BACKGROUND_BUTTON_BORDER_WIDTH,
                    CAMERA_SETTING_BACK_BUTTON_WIDTH,
                    CAMERA_SETTING_BACK_BUTTON_HEIGHT,
                    CAMERA_SETTING_BACK_BUTTON_RADIUS,
                    CAMERA_SETTING_BACK_BUTTON_RADIUS);
            super.paintBorder(graphics);
        }

        @Override
        protected void paintComponent(Graphics graphics) {
            Graphics2D g2 = (Graphics2D) graphics;
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

            g2.setColor(Color.white);
            g2.fillRect(0, 0, getWidth(), getHeight());
            if (isShadow && backGround != null) {
                // The shadow is stretched one pixel larger and shifted up and left by one pixel.
                g2.drawImage(backGround, -1, -1, backGround.getWidth() + 1,
                        backGround.getHeight() + 1, null);
            }
            g2.setColor(Color.white);
            // No icon means a text button or an image still loading, so a white rounded rect is
            // drawn in its place.
            if (icon == null) {
                g2.fillRoundRect(
                        (CAMERA_SETTING_BACK_BUTTON_SHADOW_WIDTH - CAMERA_SETTING_BACK_BUTTON_WIDTH) / HALF
                                - BACKGROUND_BUTTON_BORDER_WIDTH,
                        (CAMERA_SETTING_BACK_BUTTON_SHADOW_HEIGHT - CAMERA_SETTING_BACK_BUTTON_HEIGHT) / HALF
                                - BACKGROUND_BUTTON_BORDER_WIDTH,
                        CAMERA_SETTING_BACK_BUTTON_WIDTH,
                        CAMERA_SETTING_BACK_BUTTON_HEIGHT,
                        CAMERA_SETTING_BACK_BUTTON_RADIUS,
                        CAMERA_SETTING_BACK_BUTTON_RADIUS);
            } else {
                g2.drawImage(icon,
                        (CAMERA_SETTING_BACK_BUTTON_SHADOW_WIDTH - CAMERA_SETTING_BACK_BUTTON_WIDTH) / HALF
                                - BACKGROUND_BUTTON_BORDER_WIDTH,
                        (CAMERA_SETTING_BACK_BUTTON_SHADOW_HEIGHT - CAMERA_SETTING_BACK_BUTTON_HEIGHT) / HALF
                                - BACKGROUND_BUTTON_BORDER_WIDTH,
                        CAMERA_SETTING_BACK_BUTTON_WIDTH,
                        CAMERA_SETTING_BACK_BUTTON_HEIGHT,
                        null);
            }
        }
    }
    /**
     * Routes Selector messages: ["select_device", name] applies a camera and ["reload_devices"]
     * refreshes the list; other operations are ignored, and 0 is returned.
     */
    private void selectorCallback() {
        int operateIndex = 0;
        int devicesNameIndex = 1;
        cameraSelector.setCallback(params -> {
            String operate = params.get(operateIndex);
            switch (operate) {
                case "select_device":
                    selectDevice(params.get(devicesNameIndex));
                    break;
                case "reload_devices":
                    reloadDevices("reload_by_dropdown");
                    break;
                default:
                    break;
            }
            return 0;
        });
    }

    // reload devices
    public void reloadDevices(String reloadWay) {
        // Rebuilds the camera map and dropdown, then picks the current camera. A
        // dropdown-triggered reload keeps a current camera that differs from the default; any
        // other reloadWay, or a current camera equal to the default, resets to the Control's
        // default. With current A, default B and "reload_by_dropdown", A is kept; any other value
        // switches to B.
        LOGGER.info("reloading devices.");
        updateCameras();
        cameraSelector.reloadDevices(equipments);

        final RecorderDevice defaultCamera = control.getDefaultCamera();
        final String defaultCameraName = Tools.toUtf8(Tools.trimCCharArray(defaultCamera.name));
        // A null current camera compares as an empty string.
        final String currentCameraName = currentCamera == null ? "" :
                Tools.toUtf8(Tools.trimCCharArray(currentCamera.name));
        if ("reload_by_dropdown".equals(reloadWay) && !currentCameraName.equals(defaultCameraName)) {
            return;
        }
        setCurrentCamera(defaultCamera);
        cameraSelector.setDefaultDevice(currentCamera);
    }

    /**
     * Does nothing for the current camera's name; otherwise applies the first map entry whose name
     * matches to the Control and to currentCamera. Background highlights then reset to none
     * whether or not a device matched, with no callback sent.
     */
    private void selectDevice(String deviceName) {
        String currentCameraName = currentCamera == null
                ? "" : Tools.toUtf8(Tools.trimCCharArray(currentCamera.name));
        if (deviceName.equals(currentCameraName)) {
            // camera not change
            return;
        }
        LOGGER.debug("select camera's name is {}.", deviceName);
        Set<String> keySet = equipments.keySet();
        for (String key : keySet) {
            RecorderDevice device = equipments.get(key);
            if (deviceName.equals(Tools.toUtf8(Tools.trimCCharArray(device.name)))) {
                control.setCameras(device);
                setCurrentCamera(device);
                break;
            }
        }
        // set back button
        for (String key : backSelectButtons.keySet()) {
            BackSelectButton button = backSelectButtons.get(key);
            button.setSelected(button.getButtonName().equals("none"));
        }
    }

    // update cameras
    private void updateCameras() {
        // A null array from the Control keeps the previous map; otherwise the map is cleared and
        // refilled, and two devices with the same trimmed name leave only the later one.
        RecorderDevice[] cameraDevice = control.getCameras();
        if (cameraDevice == null) {
            LOGGER.warn("camera not found.");
            return;
        }
        equipments.clear();

        for (RecorderDevice device : cameraDevice) {
            String name = Tools.toUtf8(Tools.trimCCharArray(device.name));
            LOGGER.debug("cameraDevice: {}.", name);
            equipments.put(name, device);
        }
    }

    // set callback for camera and background changes
    public void setCallback(Function<ArrayList<String>, Integer> callback) {
        // One callback receives both hide-cam and replace-back messages; a later call replaces it,
        // and null stops all sending.
        this.callback = callback;
    }
}
