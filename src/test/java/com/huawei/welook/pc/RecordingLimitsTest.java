/*
 * With recorder.max.time=2, a recording must stop by itself and the bar must go away.
 */
package com.huawei.welook.pc;

import static org.junit.Assert.assertTrue;

import com.huawei.welook.pc.view.Bar;
import com.huawei.welook.pc.view.components.mainwindow.components.BlueButton;

import org.junit.Test;

public class RecordingLimitsTest {
    @Test
    public void aRecordingStopsByItselfAtTheMaximumTime() throws Exception {
        TestHome.start("recorder.max.time=2");
        TestHome.click(TestHome.all(BlueButton.class).get(0));
        TestHome.await("the bar", () -> TestHome.showing(Bar.class) != null);
        TestHome.await("the stop", () -> TestHome.showing(Bar.class) == null);
        String video = TestHome.video();
        // (?s) lets .* cross lines, and the text must end with seconds=2.xx or 3.xx, so 2.04
        // passes while 1.98 or 4.00 fails.
        assertTrue(video, video.matches("(?s).*seconds=[23]\\.\\d\\d\n"));
    }
}
