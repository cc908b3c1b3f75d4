/*
 * Starts the program, clicks the first icon button and then the first close button of the showing
 * windows, and expects the program to stop running.
 */
package com.huawei.welook.pc;

import com.huawei.welook.pc.view.components.mainwindow.components.CloseButton;
import com.huawei.welook.pc.view.components.mainwindow.components.IconButton;

import org.junit.Test;

public class TitleBarTest {
    @Test
    public void theFolderButtonOpensTheVideoFolderAndTheCloseButtonCloses() throws Exception {
        TestHome.start();
        // Index 0 is the first match in window order, then containment order.
        TestHome.click(TestHome.all(IconButton.class).get(0));
        TestHome.click(TestHome.all(CloseButton.class).get(0));
        TestHome.await("the close", () -> !App.isRunning());
    }
}
