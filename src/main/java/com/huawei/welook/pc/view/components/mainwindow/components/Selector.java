/*
 * Renders a rounded device selector: a text label showing the chosen device and an arrow icon that
 * open a borderless JDialog listing one row per entry of a device map. A click on the panel or
 * arrow goes through showDropDownEvent, which toggles the dialog, sets the arrow and border
 * colours and, at most once per debounce interval, asks the callback to reload devices. Choosing a
 * row sends the device name to the callback, updates the label and hides the dialog, while focus
 * loss hides it unless the pointer is over the selector, the arrow or a tooltip is showing. The
 * dialog, its rows and the dropDownItems list are rebuilt together whenever the device map is
 * replaced, and all state lives in fields shared by the inner classes.
 */
package com.huawei.welook.pc.view.components.mainwindow.components;

import com.huawei.welook.pc.recorder.structure.RecorderDevice;
import com.huawei.welook.pc.view.utils.Setting;
import com.huawei.welook.pc.view.utils.Tools;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 选择器组件
 */
public class Selector extends JPanel {
    private static final Logger LOGGER = LoggerFactory.getLogger(Selector.class);

    private static final int LINE_WIDTH = 1;
    /**
     * Minimum milliseconds between two reload requests; because lastClickTimeMillis is static, the
     * interval is shared by every Selector instance.
     */
    private static final long DEBOUNCE_INTERVAL = 2000;
    private static final int HALF = 2;
    private static final int DOUBLE = 2;

    private final int width = Setting.SELECTOR_WIDTH;
    private final int height = Setting.SELECTOR_HEIGHT;
    private final int selectorDropDownRadius = Setting.SELECTOR_RADIUS_24;

    /**
     * Reference to the outer instance so inner listeners can call its methods such as getHeight
     * and setText.
     */
    private final Selector self;

    private final String name;
    /**
     * Hover border is black at 40% alpha, twice the 20% alpha of the normal border.
     */
    private final Color hover = new Color(0f, 0f, 0f, 0.4f);
    private final Color normal = new Color(0f, 0f, 0f, 0.2f);
    private final Color disableTextColor = new Color(0f, 0f, 0f, 0.4f);
    private final Color normalTextColor = new Color(0, 0, 0);
    private final Color activeBorderColor = new Color(0x0A59F7);

    /**
     * Single list reused for every callback call: it is cleared and refilled each time, so its
     * contents change on the next call.
     */
    private final ArrayList<String> params = new ArrayList<>();

    private final int iconWidth = Setting.SELECTOR_ICON_WIDTH;
    private final int iconHeight = Setting.SELECTOR_ICON_HEIGHT;
    private static long lastClickTimeMillis = 0;
    private boolean isShowDropDown = false;
    private boolean isEnable = true;
    /**
     * True while the pointer is inside the selector panel; the dialog's focus-loss handler then
     * leaves closing to the click toggle.
     */
    private boolean isSelectorClick = false;
    private boolean isShowTips = false;
    /**
     * Set when the selector was clicked and the blue active border is shown; hover then keeps that
     * border instead of switching to the hover colour.
     */
    private boolean isFocus = false;
    private ImageIcon arrowDown;
    private ImageIcon arrowUp;
    private ImageIcon arrowDisable;
    private Color borderColor = normal;
    private MyLabel text;

    private Function<ArrayList<String>, Integer> callback;
    private Map<String, RecorderDevice> equipments;

    /**
     * Rows of the current dialog, reassigned by DropDown.init each time a dialog is built, so it
     * always matches the latest device map.
     */
    private ArrayList<DropDownItem> dropDownItems;
    private DropDown dropDown;
    private SelectorArrow selectorArrow;
    private JPanel selector;

    /**
     * Space left for the label: component width minus the arrow icon width minus SELECTOR_15,
     * computed once in createSelectorPanel.
     */
    private int textWidth = 0;

    public Selector(Map<String, RecorderDevice> equipments, String name) {
        this.equipments = equipments;
        this.name = name;
        this.self = this;
        init();
    }

    @Override
    public int getWidth() {
        return this.width;
    }

    /**
     * 用于初始化数据,通过设备名称设置默认的设备
     *
     * @param defaultDevice 默认设备
     */
    public void setDefaultDevice(RecorderDevice defaultDevice) {
        // A null device leaves the current text and selection as they are.
        if (defaultDevice == null) {
            return;
        }
        for (DropDownItem dropDownItem : dropDownItems) {
            dropDownItem.setSelected(false);
            // Applies the same trim and UTF-8 conversion DropDownItem uses for its name, so a
            // device name matches its row text.
            if (!dropDownItem.getName().equals(Tools.toUtf8(Tools.trimCCharArray(defaultDevice.name)))) {
                continue;
            }
            this.text.setContent(dropDownItem.getName());
            // Label width is the smaller of content and available width, e.g. textWidth 100 with
            // content 60 gives 60, content 150 gives 100.
            int width = this.textWidth;
            if (this.text.getContentWidth() < this.textWidth) {
                width = this.text.getContentWidth();
            }
            this.text.setPreferredSize(new Dimension(width, this.text.getHeight()));
            dropDownItem.setSelected(true);
            repaint();
            break;
        }
    }

    /**
     * 获取箭头向下的图标,内部已缓存,无需判断空
     *
     * @return 返回自定义箭头向下的箭头图标对象
     */
    public ImageIcon getArrowDown() {
        // Loaded and scaled to iconWidth by iconHeight on first use only; later calls return the
        // same object.
        if (this.arrowDown == null) {
            this.arrowDown = new ImageIcon(
                    Tools.scaleImage(Tools.readIcon(Setting.ICON_BASE_PATH + "/arrow-down.png"), this.iconWidth, this.iconHeight));
        }
        return this.arrowDown;
    }

    /**
     * 获取箭头向上的图标,内部已缓存,无需判断空
     *
     * @return 返回自定义箭头向上的箭头图标
     */
    public ImageIcon getArrowUp() {
        if (this.arrowUp == null) {
            this.arrowUp = new ImageIcon(
                    Tools.scaleImage(Tools.readIcon(Setting.ICON_BASE_PATH + "/arrow-up.png"), this.iconWidth, this.iconHeight));
        }
        return this.arrowUp;
    }

    /**
     * 获取禁用状态的箭头图标,内部已缓存,无需判断空
     *
     * @return 返回自定义禁用状态箭头向下的箭头图标对象
     */
    public ImageIcon getArrowDisable() {
        if (this.arrowDisable == null) {
            this.arrowDisable = new ImageIcon(Tools.scaleImage(Tools.readIcon(Setting.ICON_BASE_PATH + "/arrow-disable.png"),
                    this.iconWidth, this.iconHeight));
        }
        return this.arrowDisable;
    }


    /**
     * 使用新设备列表重建下拉框
     *
     * @param equipments 新的设备列表
     */
    public void setEquipments(Map<String, RecorderDevice> equipments) {
        this.equipments = equipments;
        // The old dialog is disposed before the new one is built, and the focus listener must be
        // added again because it belongs to the old window.
        this.dropDown.dispose();
        this.dropDown = new DropDown(this.equipments);
        this.dropDown.addWindowFocusListener(new DropDownEvent());
        repaint();
    }

    /**
     * 设置选择器是否禁用
     *
     * @param isEnable true表示组件激活，false表示组件禁用
     */
    public void setEnable(boolean isEnable) {
        this.isEnable = isEnable;
        // Switches the arrow to the disabled icon or back to the down icon; showDropDownEvent and
        // the hover code both check this enable state.
        this.selectorArrow.setButtonEnable(this.isEnable);
        this.text.setFontColor((isEnable) ? this.normalTextColor : this.disableTextColor);
        if (isEnable) {
            this.selector.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            this.selectorArrow.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        } else {
            this.selector.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            this.selectorArrow.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
        repaint();
    }

    /**
     * 设置默认设备
     *
     * @param device 默认的设备
     */
    public void setDevice(RecorderDevice device) {
        setDefaultDevice(device);
    }

    /**
     * 设置本控件的文字
     *
     * @param text 文字内容
     */
    private void setText(String text) {
        // Called after a row is chosen; uses the same min(content width, textWidth) rule as
        // setDefaultDevice.
        this.text.setContent(text);
        int width = this.textWidth;
        if (this.text.getContentWidth() < this.textWidth) {
            width = this.text.getContentWidth();

        }
        this.text.setPreferredSize(new Dimension(width, this.text.getHeight()));
        repaint();
    }

    /**
     * 关闭本控件的下拉窗口
     */
    public void closeDropdown() {
        // Only hides the dialog; isShowDropDown, the arrow icon and the border keep their values.
        if (this.dropDown != null) {
            LOGGER.debug("close dropdown.");
            this.dropDown.setVisible(false);
        }
    }

    @Override
    protected void paintBorder(Graphics graphics) {
        Graphics2D g2 = (Graphics2D) graphics;
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setColor(borderColor);
        // A 2-pixel stroke centred on a rectangle starting at (1,1) and sized width-4 by height-4
        // keeps the whole line inside the component.
        g2.setStroke(new BasicStroke(LINE_WIDTH * DOUBLE));
        int selectorRadius = Setting.SELECTOR_RADIUS_16;
        g2.drawRoundRect(LINE_WIDTH, LINE_WIDTH, this.width - LINE_WIDTH * DOUBLE
                - LINE_WIDTH * DOUBLE, this.height - LINE_WIDTH * DOUBLE - LINE_WIDTH * DOUBLE, selectorRadius, selectorRadius);
        super.paintBorder(graphics);
    }

    private void init() {
        setBackground(Color.white);
        // Negative right inset pulls the content a little past the right edge.
        setBorder(BorderFactory.createEmptyBorder(0, 0, 0, Setting.SELECTOR_NEGATIVE_4));
        setPreferredSize(new Dimension(this.width, this.height));
        setLayout(new GridBagLayout());
        JPanel selectorPanel = createSelectorPanel();
        add(selectorPanel);
    }

    private JPanel createSelectorPanel() {
        this.selector = new JPanel();
        this.selector.setPreferredSize(new Dimension(this.width, this.height));
        this.selector.setBackground(new Color(0, 0, 0, 0));
        this.selector.setBorder(BorderFactory.createEmptyBorder(-7, Setting.SELECTOR_5, 0, Setting.BORDER_NEGATIVE_5));
        FlowLayout flowLayout = new FlowLayout(FlowLayout.LEFT);
        flowLayout.setHgap(0);
        this.selector.setLayout(flowLayout);
        this.selector.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        // Requires getArrowDown here because the icon width decides how much room the text gets.
        this.textWidth = this.width - getArrowDown().getIconWidth() - Setting.SELECTOR_15;
        // MyLabel is given textWidth as its limit; the preferred size set next reserves that full
        // width until real text is set.
        this.text = new MyLabel(0, this.height - LINE_WIDTH * DOUBLE, false, this.textWidth);
        this.text.setPreferredSize(new Dimension(this.textWidth, Setting.SELECTOR_TEXT_HEIGHT));

        this.selectorArrow = new SelectorArrow();

        // The arrow is added before the text but each wrapper aligns its content to the right
        // inside the left-aligned flow.
        JPanel wrapperSelectorArrow = new JPanel();
        wrapperSelectorArrow.setBorder(BorderFactory.createEmptyBorder(Setting.BORDER_NEGATIVE_5,
                Setting.BORDER_NEGATIVE_5, Setting.BORDER_NEGATIVE_5, Setting.BORDER_NEGATIVE_5));
        wrapperSelectorArrow.setBackground(Color.white);
        wrapperSelectorArrow.setLayout(new FlowLayout(FlowLayout.RIGHT));
        wrapperSelectorArrow.add(this.selectorArrow);

        JPanel wrapperText = new JPanel();
        wrapperText.setBorder(BorderFactory.createEmptyBorder(Setting.BORDER_NEGATIVE_5, 0, 0, 0));
        wrapperText.setPreferredSize(new Dimension(this.textWidth, Setting.SELECTOR_TEXT_HEIGHT));
        wrapperText.setLayout(new FlowLayout(FlowLayout.RIGHT));
        wrapperText.setBackground(new Color(0, 0, 0, 0));
        wrapperText.add(this.text);

        this.selector.add(wrapperSelectorArrow);
        this.selector.add(wrapperText);

        // The dialog is built once here with the initial map and stays hidden until the first
        // click.
        this.dropDown = new DropDown(this.equipments);

        // The arrow also has its own listener in SelectorArrow; both fire on a click and both
        // update the arrow icon for the new state.
        this.selectorArrow.addMouseListener(new SelectorArrowEvent());
        this.dropDown.addWindowFocusListener(new DropDownEvent());

        this.selector.addMouseListener(new SelectorEvent());
        return this.selector;
    }

    /**
     * 更新设备列表
     *
     * @param devices 设备列表
     */
    public void reloadDevices(Map<String, RecorderDevice> devices) {
        this.equipments = devices;
        // 销毁并重新创建下拉框，设置为最新的设备列表
        this.dropDown.dispose();
        this.dropDown = new DropDown(devices);

        // 重新填入窗口事件
        this.dropDown.addWindowFocusListener(new DropDownEvent());
    }

    /**
     * Routes arrow clicks into the same toggle used for clicks on the selector panel.
     */
    private class SelectorArrowEvent extends MouseAdapter {
        @Override
        public void mouseClicked(MouseEvent event) {
            showDropDownEvent();
        }
    }

    /**
     * Hides the dialog when it loses focus, e.g. when the user clicks elsewhere in the
     * application.
     */
    private class DropDownEvent extends WindowAdapter {
        // 窗口失去焦点
        @Override
        public void windowLostFocus(WindowEvent event) {
            // A tooltip for a long row name is open, so losing focus is ignored and the dialog
            // stays open.
            if (isShowTips) {
                return;
            }
            // With the pointer on the arrow or panel the coming click toggles the dialog; closing
            // here as well would make that click reopen it.
            if (selectorArrow.getClickArrow()) {
                return;
            }
            if (isSelectorClick) {
                return;
            }
            dropDown.setVisible(false);
            isShowDropDown = false;
            selectorArrow.setArrowIcon(getArrowDown(), false);
            borderColor = normal;
            isFocus = false;
            repaint();
        }
    }

    /**
     * Handles clicks and hover on the selector panel; isSelectorClick is really a "pointer inside"
     * flag used by the focus-loss handler.
     */
    private class SelectorEvent extends MouseAdapter {
        @Override
        public void mouseClicked(MouseEvent event) {
            showDropDownEvent();
        }

        @Override
        public void mouseEntered(MouseEvent event) {
            isSelectorClick = true;
            // Hover colour only applies when enabled and not already showing the active border.
            if (selectorArrow.isButtonEnable() && !isFocus) {
                borderColor = hover;
                repaint();
            }
        }

        @Override
        public void mouseExited(MouseEvent event) {
            isSelectorClick = false;
            // Keeps the active border while the dialog is open and the selector is either focused
            // or disabled; otherwise resets border and focus.
            if ((!selectorArrow.isButtonEnable() || isFocus) && isShowDropDown) {
                return;
            }
            borderColor = normal;
            isFocus = false;
            repaint();
        }
    }

    /**
     * Central open/close toggle used by both the panel and arrow listeners; it ends by setting the
     * active border in either direction.
     */
    private void showDropDownEvent() {
        if (!this.isEnable) {
            return;
        }
        Point point = new Point();
        // Converts the selector's origin (0,0) to screen coordinates, since the dialog is a
        // separate window positioned on screen.
        SwingUtilities.convertPointToScreen(point, self);
        // Places the dialog SELECTOR_15 left of the selector and just below it, SELECTOR_5 above
        // its bottom edge.
        Point dropDownLocation = new Point(point.x - Setting.SELECTOR_15, point.y + self.getHeight() - Setting.SELECTOR_5);
        if (!isShowDropDown) {
            // 距上次刷新设备超过防抖间隔时才请求重新加载设备
            long debounceInterval = System.currentTimeMillis() - lastClickTimeMillis;
            if (debounceInterval >= DEBOUNCE_INTERVAL) {
                lastClickTimeMillis = System.currentTimeMillis();
                // Without a callback the dialog still opens with the devices it already has.
                if (callback != null) {
                    params.clear();
                    params.add("reload_devices");
                    callback.apply(params);
                }
            }

            dropDown.setLocation(dropDownLocation);
            dropDown.setVisible(true);
            isShowDropDown = true;
            selectorArrow.setArrowIcon(getArrowUp(), true);
        } else {
            dropDown.setVisible(false);
            isShowDropDown = false;
            selectorArrow.setArrowIcon(getArrowDown(), false);
        }
        // Active blue border and focus are set on both opening and closing; mouseExited may later
        // reset them.
        borderColor = activeBorderColor;
        isFocus = true;
        repaint();
    }

    /**
     * Arrow icon label that tracks its own open/closed flag and whether the pointer is over it.
     */
    private class SelectorArrow extends JLabel {
        /**
         * Separate from the outer isShowDropDown; kept in step through setArrowIcon calls from
         * showDropDownEvent and the focus handler.
         */
        private boolean isShowDropDown = false;
        private boolean isButtonEnable = true;
        private boolean isClickArrow = false;

        /**
         * Enabling always restores the down arrow, whatever the dialog state.
         */
        public void setButtonEnable(boolean buttonEnable) {
            this.isButtonEnable = buttonEnable;
            if (this.isButtonEnable) {
                setIcon(getArrowDown());
            } else {
                setIcon(getArrowDisable());
            }
        }

        public boolean isButtonEnable() {
            return this.isButtonEnable;
        }

        public SelectorArrow() {
            init();
            addMouseListener(new SelectorEvent());
        }

        public void setArrowIcon(ImageIcon icon, boolean isShowDropDown) {
            setIcon(icon);
            this.isShowDropDown = isShowDropDown;
        }

        public boolean getClickArrow() {
            return this.isClickArrow;
        }

        private void init() {
            setIcon(getArrowDown());
            setBorder(BorderFactory.createEmptyBorder(HALF, 0, 0, 0));
            setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        }

        /**
         * Flips the icon based on this label's own open flag; a disabled arrow ignores clicks.
         */
        private class SelectorEvent extends MouseAdapter {
            @Override
            public void mouseClicked(MouseEvent event) {
                if (!isButtonEnable) {
                    return;
                }
                if (!isShowDropDown) {
                    setArrowIcon(getArrowUp(), true);
                } else {
                    setArrowIcon(getArrowDown(), false);
                }
            }

            @Override
            public void mouseEntered(MouseEvent event) {
                // Read by the dialog's focus-loss handler so a click on the arrow is left to the
                // toggle.
                isClickArrow = true;
            }

            @Override
            public void mouseExited(MouseEvent event) {
                if (isClickArrow) {
                    isClickArrow = false;
                }
            }
        }
    }

    /**
     * 设置当改变设备后更新数据用的回调函数接口
     *
     * @param callback 回调函数，参数列表第一项为操作类型，选择设备时第二项为设备名称
     */
    public void setCallback(Function<ArrayList<String>, Integer> callback) {
        this.callback = callback;
    }

    /**
     * Borderless dialog holding one DropDownItem per device inside a rounded panel over a shadow
     * image.
     */
    private class DropDown extends JDialog {
        private final int height;
        private final Map<String, RecorderDevice> equipments;
        private final String windowName = "UI";

        /**
         * Height is item height times device count plus SELECTOR_30, so 3 devices give
         * 3*ITEM_HEIGHT+30; an empty map gives 0.
         */
        public DropDown(Map<String, RecorderDevice> equipments) {
            // 注意每次创建下拉窗口数据都需要变更height大小
            this.equipments = equipments;
            if (equipments == null || equipments.size() == 0) {
                this.height = 0;
            } else {
                this.height = Setting.SELECTOR_DROP_DOWN_ITEM_HEIGHT * equipments.size() + Setting.SELECTOR_30;
            }

            init();
        }

        private void init() {
            setUndecorated(true);
            // The window is taller than the panels by SELECTOR_6 per device, matching the height
            // ShadowPanel draws its image at.
            setSize(new Dimension(Setting.SELECTOR_DROP_DOWN_WIDTH,
                    this.height + equipments.size() * Setting.SELECTOR_6));
            setBackground(new Color(0, 0, 0, 0));
            setIconImage(Setting.APP_ICON);
            setTitle(this.windowName);
            setVisible(false);

            RoundPanel wrapper = new RoundPanel(Setting.SELECTOR_DROP_DOWN_WIDTH, this.height);
            FlowLayout flowLayout = new FlowLayout();
            flowLayout.setVgap(0);
            wrapper.setLayout(flowLayout);
            // Negative left inset pulls the rows left to offset the SELECTOR_40 left inset of
            // ShadowPanel.
            wrapper.setBorder(BorderFactory.createEmptyBorder(Setting.SELECTOR_5,
                    Setting.SELECTOR_NEGATIVE_40, 0, 0));

            // Replaces the outer dropDownItems, so setDefaultDevice and the click handler use the
            // rows of the newest dialog.
            dropDownItems = new ArrayList<>();
            Set<String> keySet = equipments.keySet();
            // Row order follows the map's key iteration order; rows use the device name, not the
            // map key.
            for (String key : keySet) {
                DropDownItem item = new DropDownItem(equipments.get(key));
                dropDownItems.add(item);
                wrapper.add(item);
            }

            for (DropDownItem dropDownItem : dropDownItems) {
                // Adds the selection listener in addition to the hover/click listener each row
                // adds in its own init.
                dropDownItem.addMouseListener(new DropDownItemEvent(dropDownItem));
            }
            ShadowPanel shadowPanel = new ShadowPanel(Setting.SELECTOR_DROP_DOWN_WIDTH, this.height);
            shadowPanel.add(wrapper);

            add(shadowPanel);
        }
    }

    /**
     * Keeps one highlighted row: every row is cleared and those whose name equals the clicked
     * row's name are selected, so rows sharing a name would all highlight.
     */
    private class DropDownItemEvent extends MouseAdapter {
        private final DropDownItem dropDownItem;

        public DropDownItemEvent(DropDownItem dropDownItem) {
            this.dropDownItem = dropDownItem;
        }

        @Override
        public void mouseClicked(MouseEvent event) {
            for (DropDownItem item : dropDownItems) {
                item.setSelected(false);
                if (dropDownItem.getName().equals(item.getName())) {
                    item.setSelected(true);
                }
            }
        }
    }

    private class RoundPanel extends JPanel {
        private final int width;

        public RoundPanel(int width, int height) {
            this.width = width;
            setPreferredSize(new Dimension(width, height));
            setBorder(BorderFactory.createLineBorder(Color.white, LINE_WIDTH));
        }

        @Override
        protected void paintComponent(Graphics graphics) {
            Graphics2D g2 = (Graphics2D) graphics;
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g2.setColor(Color.white);
            g2.fillRoundRect(0, 0, this.width - Setting.SELECTOR_40,
                    (Setting.SELECTOR_DROP_DOWN_ITEM_HEIGHT
                            * Selector.this.equipments.size()) + Setting.SELECTOR_10,
                    selectorDropDownRadius, selectorDropDownRadius);
        }
    }

    private class ShadowPanel extends JPanel {
        private final int width;
        private final int height;

        public ShadowPanel(int width, int height) {
            this.width = width;
            this.height = height;
            setPreferredSize(new Dimension(width, height));
            setBorder(BorderFactory.createEmptyBorder(Setting.SELECTOR_5, Setting.SELECTOR_40,
                    0, 0));
        }

        @Override
        protected void paintComponent(Graphics graphics) {
            // Image is scaled to width by height, then drawn stretched to the dialog height, which
            // adds SELECTOR_6 per device.
            graphics.drawImage(readBackground(), 0, 0,
                    this.width,
                    this.height + Selector.this.equipments.size() * Setting.SELECTOR_6,
                    null);

        }

        private BufferedImage readBackground() {
            // Reads and scales the image on every paint; nothing is cached.
            BufferedImage image = Tools.readIcon("/mainwindow/drop-down-bg.png");
            image = Tools.scaleImage(image, this.width, this.height);
            return image;
        }
    }

    private class DropDownItem extends JPanel {
        /**
         * Row width leaves SELECTOR_50 of the dialog width for the surrounding insets.
         */
        private final int width = Setting.SELECTOR_DROP_DOWN_WIDTH - Setting.SELECTOR_50;
        private final int height = Setting.SELECTOR_DROP_DOWN_ITEM_HEIGHT;
        private final String name;
        private final RecorderDevice device;
        private boolean isSelected = false;
        private boolean isTextOverflow = false;
        private Color backColor = Color.white;
        private MyLabel textLabel;

        public DropDownItem(RecorderDevice device) {
            this.device = device;
            // Same conversion used by setDefaultDevice to match devices against rows.
            this.name = Tools.toUtf8(Tools.trimCCharArray(device.name));
            init();
        }

        public void setSelected(boolean selected) {
            this.isSelected = selected;
            // Selected tint is activeBorderColor (0x0A59F7 as 10/255, 89/255, 247/255 floats) at
            // 10% alpha.
            this.backColor = (this.isSelected) ? new Color(0.039f, 0.349f, 0.969f, 0.1f)
                    : Color.white;
            repaint();
        }

        @Override
        public String getName() {
            return this.name;
        }

        public RecorderDevice getDevice() {
            return this.device;
        }

        @Override
        protected void paintComponent(Graphics graphics) {
            Graphics2D g2 = (Graphics2D) graphics;
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g2.setColor(this.backColor);
            g2.fillRoundRect(0, 0, this.width, this.height, selectorDropDownRadius,
                    selectorDropDownRadius);
        }

        private void init() {
            setPreferredSize(new Dimension(this.width, this.height));
            setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            setBorder(BorderFactory.createEmptyBorder(Setting.SELECTOR_BORDER_NEGATIVE_7, 0, 0, 0));
            setLayout(new FlowLayout(FlowLayout.RIGHT));

            // Label width is the row width, or the content width when the text is shorter.
            int textLabelWidth = this.width;
            this.textLabel = new MyLabel(0, this.height, false, this.width);
            this.textLabel.setContent(name);
            this.textLabel.setPreferredSize(new Dimension(textLabelWidth, this.height));
            if (this.textLabel.getContentWidth() < textLabelWidth) {
                this.textLabel.setPreferredSize(
                        new Dimension(this.textLabel.getContentWidth(), this.height));

            }

            add(this.textLabel);
            addMouseListener(new DropDownItemEvent(this));
        }


        /**
         * Per-row listener for hover highlight, tooltips for cut-off names and sending the
         * selection to the callback.
         */
        private class DropDownItemEvent extends MouseAdapter {
            private final DropDownItem target;
            private Tips tips;

            public DropDownItemEvent(DropDownItem target) {
                this.target = target;
            }

            private Point getAbsoluteLocation() {
                Point point = new Point();
                SwingUtilities.convertPointToScreen(point, this.target);
                return point;
            }

            @Override
            public void mouseEntered(MouseEvent event) {
                // Overflow is checked on each entry; while the tooltip is shown, the outer
                // isShowTips stops the dialog from closing on focus loss.
                isTextOverflow = textLabel.isShowEllipsis();
                if (isTextOverflow) {
                    isShowTips = true;
                    tips = new Tips(this.target);
                    Point location = getAbsoluteLocation();
                    tips.setTipsText(name);
                    // Shifts the tooltip left by its extra width so its right edge lines up with
                    // the row's, e.g. a 200-wide tip over a 150-wide row moves 50 left.
                    location.x -= (tips.getWidth() - this.target.getWidth());
                    tips.setAbsoluteLocation(location);
                    tips.showTips(true);
                }

                // Selected rows keep their tint instead of the 5% grey hover colour.
                if (this.target.isSelected) {
                    return;
                }
                this.target.backColor = new Color(0, 0, 0, 0.05f);
                this.target.repaint();
            }

            @Override
            public void mouseExited(MouseEvent event) {
                // The tooltip exists only if the same entry found overflow, so the flag guards
                // tips from being read before it is set.
                if (isTextOverflow) {
                    Selector.this.isShowTips = false;
                    tips.setVisible(false);
                }
                if (this.target.isSelected) {
                    return;
                }
                this.target.backColor = Color.white;
                this.target.repaint();
            }

            @Override
            public void mouseClicked(MouseEvent event) {
                // Label text changes only when a callback is set, so the shown device stays in
                // step with what was reported.
                if (Selector.this.callback != null) {
                    Selector.this.params.clear();
                    params.add("select_device");
                    params.add(this.target.getName());
                    callback.apply(params);
                    self.setText(this.target.getName());
                }
                if (isTextOverflow) {
                    Selector.this.isShowTips = false;
                    tips.setVisible(false);
                }
                // Hides the dialog whether or not a callback is set.
                dropDown.setVisible(false);
            }
        }
    }
}
