/*
 * Builds the main window's title bar: a close button and an open-folder icon button on the left,
 * and a right-aligned text label in the remaining width. Both buttons are bound to the main
 * window, which is read once from WindowsCollection when the class loads. At the end of init,
 * invokingCallback wires the buttons. The folder button opens the video storage folder in the
 * system file browser and reports the event. The close button forwards its argument list to the
 * callback given through setCallback. Because the close handler reads that field at click time,
 * setCallback may be called after construction.
 */
package com.huawei.welook.pc.view.components.mainwindow;

import com.huawei.welook.pc.common.LanguageSingle;
import com.huawei.welook.pc.common.RecorderProperties;
import com.huawei.welook.pc.recorder.DataReporter;
import com.huawei.welook.pc.view.MainWindow;
import com.huawei.welook.pc.view.components.mainwindow.components.CloseButton;
import com.huawei.welook.pc.view.components.mainwindow.components.IconButton;
import com.huawei.welook.pc.view.utils.Setting;
import com.huawei.welook.pc.view.utils.Tools;
import com.huawei.welook.pc.view.utils.WindowsCollection;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.function.Function;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WeTitle extends JPanel {
    private static final Logger LOGGER = LoggerFactory.getLogger(WeTitle.class);
    /**
     * This is resolved in the static initialiser, so every WeTitle uses whatever main window
     * WindowsCollection held when the class was first loaded.
     */
    private static final MainWindow MAIN_WINDOW = WindowsCollection.getInstance().getMainWindow();
    /**
     * Two buttons share the row, so the label area is the width minus twice the button width. For
     * example, a width of 400 with 40-pixel buttons leaves 320 pixels for the text.
     */
    private static final int DOUBLE = 2;
    /**
     * A colour with alpha 0, used for every wrapper panel so that none of them paints a visible
     * fill of its own.
     */
    private static final Color TRANSPARENT = new Color(0, 0, 0, 0);
    private final int width;
    private final int height;
    private final String text;
    private Function<ArrayList<String>, Integer> callback;
    private IconButton openFilesButton;
    private CloseButton closeButton;

    public WeTitle(String text, int width, int height) {
        this.text = text;
        this.width = width;
        this.height = height;
        init();
    }

    private void init() {
        setLayout(new BorderLayout());
        setBackground(TRANSPARENT);
        setPreferredSize(new Dimension(width, height));
        setBorder(BorderFactory.createEmptyBorder(Setting.BORDER_NEGATIVE_5, 0, 0, 0));

        TextLabel textLabel = new TextLabel(text);
        // 检查设置位置的打开文件夹的按钮
        openFilesButton = new IconButton(Setting.WE_TITLE_BUTTON_WIDTH, Setting.WE_TITLE_BUTTON_HEIGHT);
        openFilesButton.setParent(MAIN_WINDOW);
        openFilesButton.setTipsText(LanguageSingle.getInstance().get("openFile"));

        // 关闭按钮
        closeButton = new CloseButton(MAIN_WINDOW, Setting.WE_TITLE_BUTTON_WIDTH, Setting.WE_TITLE_BUTTON_HEIGHT,
            Setting.MAIN_WIN_RADIUS);
        closeButton.setTipsPosition("bottom");

        JPanel wrapperTextLabel = new JPanel();
        wrapperTextLabel.setBackground(TRANSPARENT);
        wrapperTextLabel.setPreferredSize(
            new Dimension(width - DOUBLE * Setting.WE_TITLE_BUTTON_WIDTH, Setting.WE_TITLE_BUTTON_HEIGHT));
        // Right alignment pushes the title text to the right end of its area, and the right inset
        // of the label keeps it off that edge.
        wrapperTextLabel.setLayout(new FlowLayout(FlowLayout.RIGHT));
        wrapperTextLabel.add(textLabel);
        textLabel.setBorder(BorderFactory.createEmptyBorder(
            Setting.WE_TITLE_BORDER_7, 0, 0, Setting.WE_TITLE_BORDER_19));

        JPanel wrapperButton = new JPanel();
        wrapperButton.setBackground(TRANSPARENT);
        FlowLayout wrapperButtonFlowLayout = new FlowLayout(FlowLayout.LEFT);
        // A zero horizontal gap keeps the two buttons touching. The close button is added first,
        // so it sits leftmost.
        wrapperButtonFlowLayout.setHgap(0);
        wrapperButton.setLayout(wrapperButtonFlowLayout);
        wrapperButton.add(closeButton);
        wrapperButton.add(openFilesButton);

        JPanel wrapper = new JPanel();
        wrapper.setBackground(TRANSPARENT);
        wrapper.setBorder(BorderFactory.createEmptyBorder(Setting.BORDER_NEGATIVE_5, 0, 0, 0));
        FlowLayout wrapperFlowLayout = new FlowLayout(FlowLayout.LEFT);
        wrapperFlowLayout.setHgap(0);
        wrapper.setLayout(wrapperFlowLayout);

        wrapper.add(wrapperButton);
        wrapper.add(wrapperTextLabel);
        add(wrapper);
        // This must run after both buttons exist, because it registers handlers on them.
        invokingCallback();
    }

    /**
     * 回调。
     *
     */
    private void invokingCallback() {
        // 打开文件按钮的回调
        openFilesButton.setCallback(flag -> {
            Desktop desktop = Desktop.getDesktop();
            try {
                desktop.open(new File(RecorderProperties.getInstance().getVideoStorePath(true)));
                // The report is sent only after open returns without an IOException. If opening
                // fails, the error is logged and no report is sent.
                DataReporter.getInstance().reportDataOnFilePathChecking(DataReporter.MAIN_WINDOW_EN); // 上报数据
            } catch (IOException exception) {
                LOGGER.error(exception.getMessage(), exception);
            }
            // The handler always returns 0, and the flag argument is not used.
            return 0;
        });

        // 关闭按钮的回调
        closeButton.setCallback(param -> {
            // The field is read when the click happens, so a callback set after construction is
            // still reached. With none set, the click is passed on to nobody from here.
            if (callback != null) {
                callback.apply(param);
            }
            return 0;
        });
    }

    public void setCallback(Function<ArrayList<String>, Integer> callback) {
        this.callback = callback;
    }

    /**
     * 标题栏的标签。
     *
     */
    private static class TextLabel extends JLabel {
        public TextLabel(String text) {
            super(text);
            setBorder(BorderFactory.createEmptyBorder(Setting.WE_TITLE_BORDER_4, 0, 0, 0));
            // 设置字体
            setFont(Tools.getFont(Setting.LOCAL, Font.PLAIN, Setting.FONT_12));
            // Black at 0.4 alpha draws the label as translucent grey over whatever lies beneath
            // it.
            setForeground(new Color(0, 0, 0, 0.4f)); // 字体默认的颜色是深色
        }
    }
}
