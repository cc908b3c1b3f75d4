package com.huawei.welook.pc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.huawei.welook.pc.view.Bar;
import com.huawei.welook.pc.view.CameraWindow;
import com.huawei.welook.pc.view.Preview;
import com.huawei.welook.pc.view.components.mainwindow.components.BlueButton;

import java.awt.Component;
import java.util.List;

import org.junit.Test;

/**
 * A recording of the camera alone, whose window the bar hides and shows, ended by the host program.
 */
public class CameraRecordingTest {
    @Test
    public void cameraRecordingEndedByTheHost() throws Exception {
        TestHome.start();
        TestHome.click(TestHome.named("ModeToggleButton", "cam"));
        TestHome.await("the camera window", () -> TestHome.showing(CameraWindow.class) != null);

        TestHome.click(TestHome.all(BlueButton.class).get(0));
        TestHome.await("the bar", () -> TestHome.showing(Bar.class) != null);
        List<Component> buttons = TestHome.barButtons();
        assertEquals(3, buttons.size());
        TestHome.click(buttons.get(0));
        TestHome.await("the camera window to hide", () -> TestHome.showing(CameraWindow.class) == null);
        Thread.sleep(1000);
        TestHome.click(buttons.get(0));
        TestHome.await("the camera window", () -> TestHome.showing(CameraWindow.class) != null);

        // job 7: the host program closes the recorder while it records
        Thread.sleep(1000);
        App.exitApplication();
        String video = TestHome.video();
        assertTrue(video, video.contains("mode=2\ncamera=Stub Camera\n"));
        TestHome.await("the close", () -> !App.isRunning());
        assertEquals(null, TestHome.showing(Preview.class));
    }
}
