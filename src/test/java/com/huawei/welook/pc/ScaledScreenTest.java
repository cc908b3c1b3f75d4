/*
 * Checks that, with the UI scale forced to 2, the message shown before the main window has its
 * centre at the middle of the screen size the toolkit reports, within one unit.
 */
package com.huawei.welook.pc;

import static org.junit.Assert.assertEquals;

import com.huawei.welook.pc.view.ErrorDialog;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Toolkit;

import org.junit.Test;

/**
 * A display scaled to 200 %, where the screen has more pixels than the windows' coordinates.
 */
public class ScaledScreenTest {
    @Test
    public void theHostsMessageBeforeTheMainWindowIsCentredOnTheScreen() throws Exception {
        // This must be set before any window class loads, which is why it comes before the home
        // folder is made and before the program starts.
        System.setProperty("sun.java2d.uiScale", "2");
        TestHome.create();
        // The boot-mode window runs on its own thread, so the test thread can go on polling while
        // the message is up.
        new Thread(App::unknowBootModeWindow).start();
        TestHome.await("the message", () -> TestHome.showing(ErrorDialog.class) != null);
        Rectangle bounds = TestHome.read(TestHome.showing(ErrorDialog.class)::getBounds);
        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
        // Integer division truncates an odd width: 1365 gives 682 against a centre of 682.5, and
        // the delta of 1 covers that half.
        assertEquals(screen.width / 2, bounds.getCenterX(), 1);
        assertEquals(screen.height / 2, bounds.getCenterY(), 1);
    }
}
