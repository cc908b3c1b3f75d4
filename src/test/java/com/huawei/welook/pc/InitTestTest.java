/*
 * With init.test=true the program starts but refuses to record: the record button brings up the
 * recorder's failure message, nothing records and the videos folder stays empty. The host's exit
 * then closes the idle program.
 */
package com.huawei.welook.pc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.huawei.welook.pc.view.ErrorDialog;
import com.huawei.welook.pc.view.components.mainwindow.components.BlueButton;

import javax.swing.SwingUtilities;

import org.junit.Test;

public class InitTestTest {
    @Test
    public void initTestRefusesEveryRecordingAndTheHostClosesTheIdleProgram() throws Exception {
        TestHome.start("init.test=true");
        TestHome.clickLater(TestHome.all(BlueButton.class).get(0));
        TestHome.await("the message", () -> TestHome.showing(ErrorDialog.class) != null);
        ErrorDialog dialog = TestHome.showing(ErrorDialog.class);
        assertTrue(TestHome.text(dialog).contains("recorder could not be started"));
        SwingUtilities.invokeAndWait(dialog::dispose);
        assertFalse(App.getInstance().getRecording());
        // An empty videos folder shows that the refused start left no file behind.
        assertEquals(0, TestHome.videos.toFile().list().length);

        // the start ends once its message is gone
        Thread.sleep(500);
        App.exitApplication();
        TestHome.await("the close", () -> !App.isRunning());
    }
}
