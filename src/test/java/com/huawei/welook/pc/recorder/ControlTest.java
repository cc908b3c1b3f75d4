/*
 * Drives Control directly, without windows, against a devices file that the tests rewrite or trim.
 * The tests check that device lists follow the file's current contents and how each camera's size
 * is chosen. They also check that a full cycle of init, start, pause, resume, stop and release
 * writes a file with the size, mode and pause count given. The camera size setting of 640x480 is
 * written once for the class, and the devices file is restored before each test.
 */
package com.huawei.welook.pc.recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.huawei.welook.pc.TestHome;
import com.huawei.welook.pc.recorder.structure.RecorderDevice;
import com.huawei.welook.pc.view.utils.Setting;
import com.huawei.welook.pc.view.utils.Tools;

import java.awt.Dimension;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Locale;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The control over the native stand-in, with the devices of its devices file.
 */
public class ControlTest {
    @BeforeClass
    public static void home() throws Exception {
        TestHome.create("camera.width=640", "camera.height=480");
    }

    @Before
    public void devices() throws Exception {
        TestHome.resetDevices();
    }

    private static String name(RecorderDevice device) {
        return Tools.toUtf8(Tools.trimCCharArray(device.name));
    }

    /**
     * Searches by decoded name and fails the test with that name, instead of returning null, when
     * no camera matches.
     */
    private static RecorderDevice camera(Control control, String name) {
        for (RecorderDevice device : control.getCameras()) {
            if (name.equals(name(device))) {
                return device;
            }
        }
        throw new AssertionError("no camera " + name);
    }

    @Test
    public void devicesComeFromTheDevicesFileAndGoWhenRemoved() throws Exception {
        Control control = new Control();
        assertEquals("Stub Camera", name(control.getCameras()[0]));
        assertEquals("Stub Microphone", name(control.getMicrophones()[0]));
        assertEquals("Stub Speakers", name(control.getSpeakers()[0]));

        TestHome.unplug("microphone");
        TestHome.unplug("camera");
        // With no microphone lines the list is empty, but with no camera lines getCameras gives
        // null, so the two kinds report absence differently.
        assertEquals(0, control.getMicrophones().length);
        assertNull(control.getCameras());
        assertEquals("Stub Speakers", name(control.getSpeakers()[0]));
    }

    @Test
    public void cameraSizeFollowsTheSettingThenSixteenToNineThenTheNarrowest() throws Exception {
        // a system locale that writes decimals with a comma
        Locale.setDefault(Locale.GERMANY);
        // Four cameras, one per rule. The default one lists 640x480, one has a 16:9 size, one has
        // sizes outside the range, and one has no sizes at all.
        Files.write(TestHome.DEVICES, Arrays.asList(
                "camera=Stub Camera;default;1920x1080 1280x720 640x480",
                "camera=Wide;1920x1080 1280x720 800x600",
                "camera=Square;1280x1024 800x600",
                "camera=Plain"));
        // Locale.setDefault lasts for the rest of the JVM, so tests run after this one also see
        // the German locale.
        Control control = new Control();
        // the size of user.properties where the camera has it
        assertEquals(new Dimension(640, 480), control.getCameraSize(camera(control, "Stub Camera")));
        // else the narrowest size between 16:10 and 16:9
        assertEquals(new Dimension(1280, 720), control.getCameraSize(camera(control, "Wide")));
        // else the narrowest size
        assertEquals(new Dimension(800, 600), control.getCameraSize(camera(control, "Square")));
        // else 1280x720
        assertEquals(new Dimension(1280, 720), control.getCameraSize(camera(control, "Plain")));
    }

    @Test
    public void aRecordingWritesItsFileWithTheSizeAndModeItWasGiven() throws Exception {
        Path output = TestHome.videos.resolve("test.mp4");
        Control control = new Control();
        // The expected mode=1 below is the value the map gives for screen.
        control.init(1280, 720, Setting.RECORD_MODE_MAP.get("screen"), output.toString());
        control.start(false);
        // A single pause before resume is why the file must say pauses=1.
        control.pause();
        control.resume();
        control.stop();
        control.release();

        // The file is read only after release, which the test takes as the point where the output
        // is complete.
        String video = new String(Files.readAllBytes(output), "UTF-8");
        assertTrue(video, video.contains("size=1280x720\n"));
        assertTrue(video, video.contains("mode=1\n"));
        assertTrue(video, video.contains("pauses=1\n"));
    }
}
