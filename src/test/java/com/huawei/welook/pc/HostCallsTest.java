/*
 * Plays the host program's calls on one running program. Before any recording the video name is
 * empty, and the unknown-boot-mode call shows its message. An abnormal exit with a message during
 * a screen-cam recording shows that message, keeps the video and ends the program by itself.
 */
package com.huawei.welook.pc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.huawei.welook.pc.view.AbnormalCloseDialog;
import com.huawei.welook.pc.view.Bar;
import com.huawei.welook.pc.view.ErrorDialog;
import com.huawei.welook.pc.view.components.mainwindow.components.BlueButton;

import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The calls of the host program that launches the recorder.
 */
public class HostCallsTest {
    @Test
    public void unknownBootModeThenAbnormalExitDuringARecording() throws Exception {
        TestHome.start();
        assertEquals("", App.getVideoName());

        // The call runs on its own thread so the test thread stays free to find and close the
        // dialog, whether or not the call has returned by then.
        new Thread(App::unknowBootModeWindow).start();
        TestHome.await("the message", () -> TestHome.showing(ErrorDialog.class) != null);
        ErrorDialog dialog = TestHome.showing(ErrorDialog.class);
        assertTrue(TestHome.text(dialog).contains("started in an unknown way"));
        SwingUtilities.invokeAndWait(dialog::dispose);

        TestHome.click(TestHome.named("ModeToggleButton", "screen-cam"));
        TestHome.click(TestHome.all(BlueButton.class).get(0));
        TestHome.await("the bar", () -> TestHome.showing(Bar.class) != null);
        Thread.sleep(500);
        App.getInstance().abnormalExit("The host program has closed.");
        TestHome.await("the dialog", () -> TestHome.showing(AbnormalCloseDialog.class) != null);
        assertTrue(TestHome.text(TestHome.showing(AbnormalCloseDialog.class)).contains("The host program has closed."));
        // mode=0 is how the video's description shows screen-cam here, against 1 for screen in
        // RecordingTest and 2 for camera alone.
        assertTrue(TestHome.video().contains("mode=0\ncamera=Stub Camera\n"));
        TestHome.await("the close", () -> !App.isRunning());
    }
}
