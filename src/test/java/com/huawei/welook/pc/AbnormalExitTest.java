package com.huawei.welook.pc;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The host's abnormal exit with no message during a recording of the camera alone.
 */
public class AbnormalExitTest {
    @Test
    public void abnormalExitWithNoMessageEndsTheProgram() throws Exception {
        TestHome.recordCamera();
        // An empty message still ends the program, and the video is still written in camera-only
        // mode, mode=2.
        App.getInstance().abnormalExit("");
        String video = TestHome.video();
        assertTrue(video, video.contains("mode=2\n"));
        TestHome.awaitTheEnd();
    }
}
