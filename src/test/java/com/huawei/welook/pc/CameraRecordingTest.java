package com.huawei.welook.pc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.huawei.welook.pc.view.CameraWindow;
import com.huawei.welook.pc.view.Preview;

import java.awt.Component;
import java.util.List;

import org.junit.Test;

/**
 * A recording of the camera alone, whose window the bar hides and shows, stopped from the bar.
 */
public class CameraRecordingTest {
    @Test
    public void cameraRecordingStoppedFromTheBar() throws Exception {
        TestHome.recordCamera();
        List<Component> buttons = TestHome.barButtons();
        // The camera-only bar has three buttons. Index 0 hides and shows the camera window, and
        // index 1 stops.
        assertEquals(3, buttons.size());
        TestHome.click(buttons.get(0));
        TestHome.await("the camera window to hide", () -> TestHome.showing(CameraWindow.class) == null);
        Thread.sleep(1000);
        TestHome.click(buttons.get(0));
        TestHome.await("the camera window", () -> TestHome.showing(CameraWindow.class) != null);

        // stop shows the preview, which closes the program, and nothing is left running
        Thread.sleep(1000);
        TestHome.click(buttons.get(1));
        TestHome.await("the preview", () -> TestHome.showing(Preview.class) != null);
        String video = TestHome.video();
        // mode=2 with the stub camera marks a camera-only recording.
        assertTrue(video, video.contains("mode=2\ncamera=Stub Camera\n"));
        TestHome.awaitTheEnd();
    }
}
