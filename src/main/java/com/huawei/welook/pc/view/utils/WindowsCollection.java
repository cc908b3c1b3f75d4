/*
 * Shared single holder, created on first use, for the main window and the bar, so other code can
 * reach them; both stay null until their setters are called.
 */
package com.huawei.welook.pc.view.utils;

import com.huawei.welook.pc.view.Bar;
import com.huawei.welook.pc.view.MainWindow;

public class WindowsCollection {
    /**
     * The one instance that getInstance hands out.
     */
    private static WindowsCollection instance = null;
    private MainWindow mainWindow;
    private Bar bar;

    public static WindowsCollection getInstance() {
        if (instance == null) {
            instance = new WindowsCollection();
        }
        return instance;
    }

    public MainWindow getMainWindow() {
        return mainWindow;
    }

    /**
     * set MainWindow
     *
     * @param mainWindow mainwindow.
     */
    public void setMainWindow(MainWindow mainWindow) {
        this.mainWindow = mainWindow;
    }

    public Bar getBar() {
        return bar;
    }

    /**
     * set Bar
     *
     * @param bar bar
     */
    public void setBar(Bar bar) {
        this.bar = bar;
    }

}
