/*
 * Drives one running program through three tests that share the main window opened once in start:
 * recording modes, backgrounds, then camera settings with a recording. Each test relies on the end
 * state of the one before: a1 leaves the camera window open and a3 ends the program. The helpers
 * sample the camera window's middle pixel, wait for and close error messages, and answer the file
 * dialog.
 */
package com.huawei.welook.pc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.huawei.welook.pc.common.RecorderProperties;
import com.huawei.welook.pc.view.CameraWindow;
import com.huawei.welook.pc.view.ErrorDialog;
import com.huawei.welook.pc.view.MainWindow;
import com.huawei.welook.pc.view.Preview;
import com.huawei.welook.pc.view.components.mainwindow.CameraSetting;
import com.huawei.welook.pc.view.components.mainwindow.components.BlueButton;
import com.huawei.welook.pc.view.components.mainwindow.components.Selector;

import java.awt.Color;
import java.awt.FileDialog;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.imageio.ImageIO;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The recording mode, the camera settings and the background, in one run of the program.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CameraJobsTest {
    /**
     * Set once in start and read by a1 and a3. NAME_ASCENDING runs the tests as a1, a2, a3 rather
     * than in declaration order, so a3, which exits the program, runs last.
     */
    private static MainWindow main;

    @BeforeClass
    public static void start() throws Exception {
        main = TestHome.start();
    }

    private static CameraWindow camera() {
        return TestHome.showing(CameraWindow.class);
    }

    /**
     * Clicks the first BackSelectButton whose name equals the given one, 600 ms after finding it;
     * if no button matches, the test fails with an AssertionError.
     */
    private static void background(String name) throws Exception {
        for (CameraSetting.BackSelectButton button : TestHome.all(CameraSetting.BackSelectButton.class)) {
            if (TestHome.read(button::getButtonName).equals(name)) {
                Thread.sleep(600);
                TestHome.clickLater(button);
                return;
            }
        }
        throw new AssertionError("no background " + name);
    }

    /**
     * Waits until the camera window's middle pixel equals rgb, naming the wait by its hex value,
     * for example e8d28a; any exception while sampling counts as not yet.
     */
    private static void awaitMiddle(int rgb) throws Exception {
        TestHome.await(Integer.toHexString(rgb), () -> {
            try {
                return TestHome.middle(camera()) == rgb;
            } catch (Exception exception) {
                return false;
            }
        });
    }

    /**
     * Samples the middle pixel twelve times 100 ms apart, about 1.2 s in all, and needs more than
     * two colours, so a still picture such as a fixed background fails.
     */
    private static void assertMoving() throws Exception {
        Set<Integer> colours = new HashSet<>();
        for (int i = 0; i < 12; i++) {
            colours.add(TestHome.middle(camera()));
            Thread.sleep(100);
        }
        assertTrue(colours.toString(), colours.size() > 2);
    }

    /**
     * The dialog is disposed before returning, so the next call waits for a new message instead of
     * finding this one again.
     */
    private static String message() throws Exception {
        TestHome.await("a message", () -> TestHome.showing(ErrorDialog.class) != null);
        ErrorDialog dialog = TestHome.showing(ErrorDialog.class);
        String text = TestHome.text(dialog);
        SwingUtilities.invokeAndWait(dialog::dispose);
        return text;
    }

    /**
     * Answers an open FileDialog: the directory gets a trailing separator, and hiding the dialog
     * ends its modal show, so the program reads the set directory and file as the user's choice.
     */
    private static void choose(File file) throws Exception {
        TestHome.await("the file dialog", () -> TestHome.showing(FileDialog.class) != null);
        FileDialog dialog = TestHome.showing(FileDialog.class);
        SwingUtilities.invokeLater(() -> {
            dialog.setDirectory(file.getParent() + File.separator);
            dialog.setFile(file.getName());
            dialog.setVisible(false);
        });
    }

    @Test
    public void a1RecordingModes() throws Exception {
        int screenHeight = TestHome.read(main::getHeight);
        TestHome.unplug("camera");
        TestHome.clickLater(TestHome.named("ModeToggleButton", "cam"));
        assertTrue(message().contains("No camera was found"));
        assertEquals("screen", RecorderProperties.getInstance().getRecordMode());
        assertFalse(TestHome.read(() -> TestHome.all(CameraSetting.class).get(0).isShowing()));

        // With the camera back, screen-cam opens the camera window and its settings and makes the
        // main window taller than in screen mode.
        TestHome.resetDevices();
        TestHome.click(TestHome.named("ModeToggleButton", "screen-cam"));
        TestHome.await("the camera window", () -> camera() != null);
        assertTrue(TestHome.read(main::getHeight) > screenHeight);
        assertTrue(TestHome.read(() -> TestHome.all(CameraSetting.class).get(0).isShowing()));
        assertMoving();

        // Screen mode brings back the height read at the start; the last switch leaves the camera
        // window open for a2 and a3, which sample it.
        TestHome.click(TestHome.named("ModeToggleButton", "screen"));
        TestHome.await("the small window", () -> TestHome.read(main::getHeight) == screenHeight);
        TestHome.click(TestHome.named("ModeToggleButton", "screen-cam"));
        TestHome.await("the camera window", () -> camera() != null);
    }

    @Test
    public void a3CameraSettings() throws Exception {
        // Appending to the devices file adds a second camera of 1280x720, which the second
        // selector can then offer.
        Files.write(TestHome.DEVICES, Collections.singletonList("camera=Second Camera;1280x720"),
                StandardOpenOption.APPEND);
        TestHome.choose(TestHome.all(Selector.class).get(1), "Second Camera");
        TestHome.await("the camera window", () -> camera() != null);
        assertMoving();

        // the camera check button as the bar sets it
        SwingUtilities.invokeAndWait(() -> main.setCameraCheckButton(false));
        TestHome.await("the camera window to hide", () -> camera() == null);
        SwingUtilities.invokeAndWait(() -> main.setCameraCheckButton(true));
        TestHome.await("the camera window", () -> camera() != null);

        // a recording takes the chosen camera; job 7: the host program closes it with no preview
        TestHome.click(TestHome.all(BlueButton.class).get(0));
        TestHome.await("the recording", () -> App.getInstance().getRecording());
        Thread.sleep(500);
        App.exitApplication();
        assertTrue(TestHome.video().contains("camera=Second Camera\n"));
        TestHome.awaitTheEnd();
        assertEquals(null, TestHome.showing(Preview.class));
    }

    @Test
    public void a2Backgrounds() throws Exception {
        // Each built-in picture gives a fixed middle colour, while none and transparent show the
        // live camera, so the middle keeps changing.
        background("beach");
        awaitMiddle(0xe8d28a);
        background("sky");
        awaitMiddle(0x8ec5f0);
        background("office");
        awaitMiddle(0x9a9a8a);
        background("none");
        assertMoving();
        background("transparent");
        assertMoving();

        // A 1920x1080 picture filled with 0xcc2222, written beside the videos folder, must then
        // fill the camera window's middle.
        File custom = TestHome.videos.resolveSibling("custom.png").toFile();
        BufferedImage red = new BufferedImage(1920, 1080, BufferedImage.TYPE_INT_RGB);
        Graphics graphics = red.getGraphics();
        graphics.setColor(new Color(0xcc2222));
        graphics.fillRect(0, 0, 1920, 1080);
        ImageIO.write(red, "png", custom);
        background("customization");
        choose(custom);
        awaitMiddle(0xcc2222);

        Path big = TestHome.videos.resolveSibling("big.png");
        // setLength makes a file of 6 * 1024 * 1024 = 6291456 bytes, above the 5 MB that the
        // message names.
        try (RandomAccessFile file = new RandomAccessFile(big.toFile(), "rw")) {
            file.setLength(6L * 1024 * 1024);
        }
        background("customization");
        choose(big.toFile());
        assertTrue(message().contains("at most 5 MB"));

        background("customization");
        // A one-byte text file is within the size limit but is not an image, so this time the
        // other message is expected.
        choose(Files.write(TestHome.videos.resolveSibling("notes.txt"), new byte[1]).toFile());
        assertTrue(message().contains("not a supported image"));
    }
}
