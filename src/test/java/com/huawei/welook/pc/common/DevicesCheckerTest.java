/*
 * Checks the program's response when a selected microphone disappears. Called directly, the
 * Control refuses a device check with RECORDER_0014. In a recording started from the UI, an error
 * message appears, the bar closes, recording stops, and the video is still written. The home
 * folder and properties are set once per class, and the devices file is restored before each test
 * because both tests unplug the microphone.
 */
package com.huawei.welook.pc.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.huawei.welook.pc.App;
import com.huawei.welook.pc.TestHome;
import com.huawei.welook.pc.common.exception.RecorderError;
import com.huawei.welook.pc.common.exception.RecorderException;
import com.huawei.welook.pc.recorder.Control;
import com.huawei.welook.pc.view.Bar;
import com.huawei.welook.pc.view.ErrorDialog;
import com.huawei.welook.pc.view.MainWindow;
import com.huawei.welook.pc.view.components.mainwindow.components.BlueButton;
import com.huawei.welook.pc.view.components.mainwindow.components.CheckButton;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class DevicesCheckerTest {
    @BeforeClass
    public static void home() throws Exception {
        TestHome.create();
        // These properties must be set before the first test starts App or builds a Control.
        System.setProperty("welook.installed", "true");
        System.setProperty("welook.is.china", "true");
    }

    @Before
    public void devices() throws Exception {
        // Each test removes the microphone lines, so each starts again from the shipped file.
        TestHome.resetDevices();
    }

    @Test
    public void aRecordingIsRefusedWhenTheSelectedMicrophoneIsGone() throws Exception {
        Control control = new Control();
        // The first microphone is selected while it is still listed. Unplugging it afterwards
        // leaves a selection that checkDevices no longer finds.
        control.setMicrophone(control.getMicrophones()[0], true);
        TestHome.unplug("microphone");
        try {
            control.checkDevices();
            fail("the recording was not refused");
        } catch (RecorderException exception) {
            assertEquals(RecorderError.RECORDER_0014, exception.getErrorCode());
        }
    }

    @Test
    public void aMicrophoneLostDuringARecordingStopsIt() throws Exception {
        App.main(new String[0]);
        TestHome.await("the main window", () -> TestHome.showing(MainWindow.class) != null);
        // record the microphone, then start
        TestHome.tick(TestHome.all(CheckButton.class).get(0));
        TestHome.click(TestHome.all(BlueButton.class).get(0));
        TestHome.await("the bar", () -> TestHome.showing(Bar.class) != null);
        assertTrue(App.getInstance().getRecording());

        // The microphone is removed from the file mid-recording, and the test expects the program
        // to notice without any further click.
        TestHome.unplug("microphone");
        TestHome.await("the message", () -> TestHome.showing(ErrorDialog.class) != null);
        assertTrue(TestHome.text(TestHome.showing(ErrorDialog.class)).contains("microphone is not available"));
        TestHome.await("the stop", () -> TestHome.showing(Bar.class) == null);
        assertFalse(App.getInstance().getRecording());
        // The video must name the microphone that was recorded and must not report 0.0 seconds, so
        // stopping on the lost device kept what had been recorded.
        String video = TestHome.video();
        assertTrue(video, video.contains("microphone=Stub Microphone\n"));
        assertFalse(video, video.contains("seconds=0.0"));
    }
}
