package com.huawei.welook.pc;

import static org.junit.Assert.assertEquals;

import com.huawei.welook.pc.view.MainWindow;

import org.junit.Test;

public class AppStartTest {
    @Test
    public void mainOpensTheMainWindowWithItsTitle() throws Exception {
        TestHome.create();
        System.setProperty("welook.installed", "true");
        App.main(new String[0]);
        TestHome.await("the main window", () -> TestHome.showing(MainWindow.class) != null);
        assertEquals("Quick Record", TestHome.showing(MainWindow.class).getTitle());
    }
}
