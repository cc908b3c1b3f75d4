/*
 * Mounts a 1 MB tmpfs and points the video folder at it. It then checks that pressing the start
 * button shows a not-enough-disk-space message, leaves the program not recording, shows no bar and
 * writes no file. When the mount fails, assumeTrue skips the test instead of failing it.
 */
package com.huawei.welook.pc.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import com.huawei.welook.pc.App;
import com.huawei.welook.pc.TestHome;
import com.huawei.welook.pc.view.Bar;
import com.huawei.welook.pc.view.ErrorDialog;
import com.huawei.welook.pc.view.components.mainwindow.components.BlueButton;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.AfterClass;
import org.junit.Test;

/**
 * The video folder is a small filesystem of its own: a 1 MB tmpfs, which needs root to mount.
 */
public class DiskCheckerTest {
    private static Path small;

    @AfterClass
    public static void unmount() throws Exception {
        // The -l flag detaches the mount at once, even while a file in it is still held open.
        new ProcessBuilder("umount", "-l", small.toString()).inheritIO().start().waitFor();
    }

    @Test
    public void aRecordingIsRefusedWhenTheVideoFolderIsNearlyFull() throws Exception {
        small = Files.createTempDirectory("small");
        Process mount = new ProcessBuilder("mount", "-t", "tmpfs", "-o", "size=1m", "tmpfs", small.toString())
                .inheritIO().start();
        assumeTrue("a tmpfs can be mounted here", mount.waitFor() == 0);
        // This second video.path line follows the default one in user.properties. The file count
        // check below depends on recordings going to the small folder.
        TestHome.start("video.path=" + small);
        TestHome.click(TestHome.all(BlueButton.class).get(0));
        TestHome.await("the message", () -> TestHome.showing(ErrorDialog.class) != null);
        assertTrue(TestHome.text(TestHome.showing(ErrorDialog.class)).contains("not enough free disk space"));
        assertFalse(App.getInstance().getRecording());
        assertEquals(null, TestHome.showing(Bar.class));
        // An empty folder shows the refusal came before any output file was created.
        assertEquals(0, new File(small.toString()).list().length);
    }
}
