/*
 * Runs one screen recording with microphone and system sound, from the main window to the
 * program's close. Along the way it checks the bar's timer, the start report, pause and resume,
 * the bar's pull tab, the preview, and what the host reads of the video. The system properties are
 * set before the start so the report can be checked against boot mode 3.
 */
package com.huawei.welook.pc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.huawei.welook.pc.recorder.DataReporter;
import com.huawei.welook.pc.recorder.structure.WeLookStartModeMsg;
import com.huawei.welook.pc.view.Bar;
import com.huawei.welook.pc.view.MainWindow;
import com.huawei.welook.pc.view.Preview;
import com.huawei.welook.pc.view.components.mainwindow.components.BlueButton;
import com.huawei.welook.pc.view.components.mainwindow.components.CheckButton;
import com.huawei.welook.pc.view.components.mainwindow.components.Selector;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.Collections;
import java.util.List;

import javax.swing.JLabel;

import org.junit.Test;

/**
 * A recording of the screen with both sounds, from the main window to the close of the program.
 */
public class RecordingTest {
    /**
     * The first label shaped as HH:MM:SS is taken as the bar's timer.
     */
    private static String timer() {
        return TestHome.read(() -> TestHome.all(JLabel.class).stream()
                .filter(label -> label.getText().matches("\\d\\d:\\d\\d:\\d\\d")).findFirst().get().getText());
    }

    /**
     * The pointer goes to the corner first, so the move to the window's centre 200 ms later is a
     * fresh entry even if it already rested there.
     */
    private static void hover(Window window) throws Exception {
        Rectangle bounds = TestHome.read(window::getBounds);
        Robot robot = new Robot();
        robot.mouseMove(0, 0);
        Thread.sleep(200);
        robot.mouseMove(bounds.x + bounds.width / 2, bounds.y + bounds.height / 2);
    }

    @Test
    public void screenRecordingWithBothSounds() throws Exception {
        System.setProperty("welook.is.china", "true");
        System.setProperty("welook.boot.mode", "3");
        MainWindow main = TestHome.start();
        // Adds a microphone named USB Microphone to the devices the selector offers.
        Files.write(TestHome.DEVICES, Collections.singletonList("microphone=USB Microphone"),
                StandardOpenOption.APPEND);

        // job 2: record the microphone, choose one, and record the system sound
        List<CheckButton> checks = TestHome.all(CheckButton.class);
        TestHome.tick(checks.get(0));
        TestHome.choose(TestHome.all(Selector.class).get(0), "USB Microphone");
        TestHome.tick(checks.get(1));

        // job 5: the main window hides, the bar shows and counts
        TestHome.click(TestHome.all(BlueButton.class).get(0));
        TestHome.await("the bar", () -> TestHome.showing(Bar.class) != null);
        TestHome.await("the main window to hide", () -> !TestHome.read(main::isShowing));
        TestHome.await("the timer", () -> timer().equals("00:00:02"));

        // job 8: the report of the start
        Field field = DataReporter.class.getDeclaredField("msg");
        field.setAccessible(true);
        WeLookStartModeMsg msg = (WeLookStartModeMsg) field.get(DataReporter.getInstance());
        assertEquals("3", msg.entrance);
        assertEquals("1", msg.mode);
        assertEquals(DataReporter.MICRO_SYSTEM, msg.audio);

        // pause stops the timer, a double click resumes once and the timer goes on from where it stood
        List<Component> buttons = TestHome.barButtons();
        TestHome.click(buttons.get(1));
        // The 300 ms wait lets the pause take hold before its timer value is kept; 1.5 s later the
        // value must not have moved.
        Thread.sleep(300);
        String paused = timer();
        Thread.sleep(1500);
        assertEquals(paused, timer());
        TestHome.click(buttons.get(1));
        TestHome.click(buttons.get(1));
        TestHome.await("the timer to go on", () -> !timer().equals(paused));
        // The zero-padded HH:MM:SS text compares in time order, for example 00:00:03 above
        // 00:00:02.
        assertTrue(timer() + " after " + paused, timer().compareTo(paused) > 0);

        // the bar hides to its pull tab and comes back on hover
        Bar bar = TestHome.showing(Bar.class);
        TestHome.await("the pull tab", () -> TestHome.all(Component.class).stream()
                .anyMatch(item -> item.getClass().getSimpleName().equals("PullPanel")));
        // The pull tab is found by the class simple name Pull; the bar counts as back once it
        // shows wider than that tab.
        Window pull = (Window) TestHome.all(Component.class).stream()
                .filter(item -> item.getClass().getSimpleName().equals("Pull")).findFirst().get();
        hover(pull);
        TestHome.await("the bar back", () -> TestHome.read(() -> bar.isShowing() && bar.getWidth() > pull.getWidth()));

        // stop shows the preview and the main window again; the preview closes the program
        TestHome.click(buttons.get(0));
        TestHome.await("the preview", () -> TestHome.showing(Preview.class) != null);
        // A middle pixel of 0 counts as no frame yet, as does any exception while sampling.
        TestHome.await("the last frame", () -> {
            try {
                return TestHome.middle(TestHome.showing(Preview.class)) != 0;
            } catch (Exception exception) {
                return false;
            }
        });
        TestHome.await("the main window", () -> TestHome.read(main::isShowing));
        String video = TestHome.video();
        assertTrue(video, video.contains("size=1920x1080\nframerate=30\nbitrate=5000000\nmode=1\n"));
        // pauses=1 shows that the double click resumed once and added no second pause.
        assertTrue(video, video.contains("microphone=USB Microphone\nspeaker=Stub Speakers\npauses=1\n"));

        // job 7: what the host program reads of it
        File file = TestHome.videos.toFile().listFiles()[0];
        assertEquals(file.getName(), App.getVideoName());
        assertEquals(file.getParent(), App.getVideoPath());
        assertTrue(Integer.parseInt(App.getVideoDuration()) >= 3);

        Thread.sleep(4000);
        TestHome.await("the close", () -> !App.isRunning());
    }
}
