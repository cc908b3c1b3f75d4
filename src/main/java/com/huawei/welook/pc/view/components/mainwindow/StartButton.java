/*
 * Builds a white panel holding a rounded start button and turns clicks on that button into a
 * callback call. The outer panel adds a top border and a vertical strut above an inner panel,
 * which holds a BlueButton labelled with the language text for "start". A click fills the shared
 * param list with "start" and "true" and passes it to the callback given through setCallback.
 * While no callback is set, a click does nothing.
 */
package com.huawei.welook.pc.view.components.mainwindow;

import com.huawei.welook.pc.common.LanguageSingle;
import com.huawei.welook.pc.view.components.mainwindow.components.BlueButton;
import com.huawei.welook.pc.view.utils.Setting;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.function.Function;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JPanel;

public class StartButton extends JPanel {
    private static final LanguageSingle LANGUAGE = LanguageSingle.getInstance();
    /**
     * The same list object is reused for every click and refilled each time, so a callback that
     * keeps a reference will see its contents replaced on the next click.
     */
    private final ArrayList<String> param;
    /**
     * Stays null until setCallback is called, and clicks are ignored while it is null.
     */
    private Function<ArrayList<String>, Integer> callback = null;

    public StartButton() {
        param = new ArrayList<>();
        init();
    }

    /**
     * 初始化。
     *
     */
    private void init() {
        setBackground(Color.white);
        // Height adds the top border so the 7-pixel empty border does not eat into the button
        // area.
        setPreferredSize(new Dimension(Setting.START_BUTTON_WIDTH,
            Setting.START_BUTTON_HEIGHT + Setting.START_BUTTON_BORDER_7));
        setBorder(BorderFactory.createEmptyBorder(Setting.START_BUTTON_BORDER_7, 0, 0, 0));

        StartButtonPanel startButton = new StartButtonPanel();
        Box startButtonVBox = Box.createVerticalBox();
        startButtonVBox.add(Box.createVerticalStrut(Setting.START_BUTTON_EMPTY_20));
        startButtonVBox.add(startButton);

        add(startButtonVBox);
    }

    /**
     * 开始录屏按钮面板。
     *
     */
    private class StartButtonPanel extends JPanel {
        public StartButtonPanel() {
            init();
        }

        /**
         * 初始化。
         *
         */
        private void init() {
            setBackground(Color.white);
            setPreferredSize(new Dimension(Setting.START_BUTTON_200, Setting.START_BUTTON_36));
            setBorder(BorderFactory.createEmptyBorder(Setting.BORDER_NEGATIVE_5, 0, 0, 0));
            BlueButton button = new BlueButton(Setting.START_BUTTON_200, Setting.START_BUTTON_36, LANGUAGE.get("start"));
            button.setBackColor(new Color(0x0A59F7)); // 设置按钮的颜色
            add(button);

            // The listener goes on the BlueButton itself, so only clicks over the button area
            // count. BlueButton's own callback is never set here, so this listener is the only
            // click path.
            button.addMouseListener(new ButtonEvent());
        }

        /**
         * 按钮的事件。
         */
        private class ButtonEvent extends MouseAdapter {
            @Override
            public void mouseClicked(MouseEvent event) {
                if (callback != null) {
                    // Clearing first keeps the list at exactly two entries per click instead of
                    // letting it grow. The Integer the callback returns is ignored.
                    param.clear();
                    param.add("start");
                    param.add("true");
                    callback.apply(param);
                }
            }
        }
    }

    /**
     * Replaces any earlier callback, and passing null turns click handling off again.
     */
    public void setCallback(Function<ArrayList<String>, Integer> callback) {
        this.callback = callback;
    }
}
