package com.huawei.welook.pc;

import static org.junit.Assert.assertTrue;

import com.huawei.welook.pc.view.CameraWindow;
import com.huawei.welook.pc.view.MainWindow;
import com.huawei.welook.pc.view.components.mainwindow.components.BlueButton;

import org.junit.Test;

/**
 * The host's abnormal exit with no message during a recording of the camera alone.
 */
public class AbnormalExitTest {
    @Test
    public void abnormalExitWithNoMessageEndsTheProgram() throws Exception {
        MainWindow main = TestHome.start();
        TestHome.click(TestHome.named("ModeToggleButton", "cam"));
        TestHome.await("the camera window", () -> TestHome.showing(CameraWindow.class) != null);
        TestHome.click(TestHome.all(BlueButton.class).get(0));
        TestHome.await("the main window to hide", () -> !TestHome.read(main::isShowing));

        App.getInstance().abnormalExit("");
        String video = TestHome.video();
        assertTrue(video, video.contains("mode=2\n"));
        TestHome.awaitTheEnd();
    }
}
