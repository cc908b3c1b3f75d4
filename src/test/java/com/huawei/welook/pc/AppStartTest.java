/*
 * Starts the program twice through App.main in a fresh test home: the first start must leave the
 * marker file and no test video, then show the main window titled Quick Record; the second must
 * return within a second and delete a leftover test video.
 */
package com.huawei.welook.pc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.huawei.welook.pc.view.MainWindow;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;

public class AppStartTest {
    @Test
    public void firstStartTestsRecordingThenOpensTheMainWindow() throws Exception {
        TestHome.create();
        Path marker = TestHome.logs.resolve("marked.md");
        Path video = TestHome.logs.resolve("installed.mp4");

        App.main(new String[0]);
        assertTrue(Files.exists(marker));
        assertFalse(Files.exists(video));
        // The window shows after App.main has returned, so the test polls for it instead of
        // checking at once.
        TestHome.await("the main window", () -> TestHome.showing(MainWindow.class) != null);
        assertEquals("Quick Record", TestHome.read(() -> TestHome.showing(MainWindow.class).getTitle()));

        // a later start records nothing (the test recording takes a second) and removes a leftover
        Files.write(video, "leftover".getBytes("UTF-8"));
        long begin = System.currentTimeMillis();
        App.main(new String[0]);
        assertTrue(System.currentTimeMillis() - begin < 1000);
        assertFalse(Files.exists(video));
    }
}
