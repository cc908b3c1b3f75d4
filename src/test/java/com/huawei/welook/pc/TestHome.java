package com.huawei.welook.pc;

import static org.junit.Assert.fail;

import com.huawei.welook.pc.view.CameraWindow;
import com.huawei.welook.pc.view.MainWindow;
import com.huawei.welook.pc.view.components.mainwindow.components.BlueButton;
import com.huawei.welook.pc.view.components.mainwindow.components.CheckButton;
import com.huawei.welook.pc.view.components.mainwindow.components.Selector;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

/**
 * The program's home folder for one test JVM: a user.properties with folders of its own, the shipped
 * backgrounds, and a fresh copy of the stand-in's devices file that a test may edit.
 */
public final class TestHome {
    /**
     * The environment variable must be set, or Paths.get throws and this class fails to load.
     */
    public static final Path DEVICES = Paths.get(System.getenv("RECORDER_DEVICES"));

    /**
     * Null until create has run.
     */
    public static Path videos;

    public static Path logs;

    private TestHome() {
    }

    /**
     * Make the home folder and point welook.path at it; call before any class of the program loads.
     *
     * @param settings more lines of user.properties
     * @return the home folder
     */
    public static Path create(String... settings) throws IOException {
        // A new folder on every call, so homes never share files.
        Path home = Files.createTempDirectory("welook");
        videos = Files.createDirectories(home.resolve("videos"));
        logs = Files.createDirectories(home.resolve("logs"));
        // The given settings are written after these lines. DiskCheckerTest repeats video.path and
        // expects its own later value to count.
        List<String> lines = new ArrayList<>(Arrays.asList("video.path=" + videos,
                "ui.log.path=" + logs + File.separator, "recorder.log.path=" + logs));
        lines.addAll(Arrays.asList(settings));
        Files.write(home.resolve("user.properties"), lines);
        // The link target is absolute because the working directory is not the home folder.
        // Symbolic links must be allowed here.
        Files.createSymbolicLink(home.resolve("background"), Paths.get("home", "background").toAbsolutePath());
        resetDevices();
        // Set last, once the folder is complete, since the program finds its home through this
        // property.
        System.setProperty("welook.path", home.toString());
        return home;
    }

    /**
     * Make the home folder, start the program as App.main does, past its first-start test
     * recording, and wait for its main window.
     *
     * @param settings more lines of user.properties
     * @return the main window
     */
    public static MainWindow start(String... settings) throws Exception {
        create(settings);
        // Without this the program would make its first-start test recording before the main
        // window.
        System.setProperty("welook.installed", "true");
        App.main(new String[0]);
        await("the main window", () -> showing(MainWindow.class) != null);
        return showing(MainWindow.class);
    }

    /**
     * Start the program and a recording of the camera alone, and wait until the program has joined
     * the bar, which it does before it hides the main window.
     */
    public static void recordCamera() throws Exception {
        MainWindow main = start();
        click(named("ModeToggleButton", "cam"));
        await("the camera window", () -> showing(CameraWindow.class) != null);
        click(all(BlueButton.class).get(0));
        await("the main window to hide", () -> !read(main::isShowing));
    }

    /**
     * Copy the shipped devices file over the one the stand-in reads.
     */
    public static void resetDevices() throws IOException {
        // REPLACE_EXISTING lets tests reset as often as they like. The folder of DEVICES must
        // already exist.
        Files.copy(Paths.get("stubs", "recorder", "devices.txt"), DEVICES, StandardCopyOption.REPLACE_EXISTING);
    }

    /**
     * The one video of the video folder, once the recording has completed it.
     *
     * @return what the native stand-in wrote of it
     */
    public static String video() throws Exception {
        await("the video", () -> {
            File[] files = videos.toFile().listFiles();
            // Waits for exactly one file. A file of 10 bytes or fewer, the length of
            // "recording\n", counts as not yet complete.
            return files.length == 1 && files[0].length() > "recording\n".length();
        });
        // Listed again, after the wait, to take the single file.
        return new String(Files.readAllBytes(videos.toFile().listFiles()[0].toPath()), "UTF-8");
    }

    /**
     * Remove the devices of one kind from the devices file.
     *
     * @param kind camera, microphone or speaker
     */
    public static void unplug(String kind) throws IOException {
        List<String> kept = new ArrayList<>();
        for (String line : Files.readAllLines(DEVICES)) {
            // The "=" keeps a kind from matching a longer key that starts with the same word.
            if (!line.startsWith(kind + "=")) {
                kept.add(line);
            }
        }
        Files.write(DEVICES, kept);
    }

    /**
     * Wait up to ten seconds for a condition.
     *
     * @param what what is waited for
     * @param condition the condition
     */
    public static void await(String what, BooleanSupplier condition) throws InterruptedException {
        // 200 rounds of 50 ms is the ten seconds. The condition runs on the calling thread and may
        // call read.
        for (int i = 0; i < 200; i++) {
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(50);
        }
        fail("waited in vain for " + what);
    }

    /**
     * Wait for the program to close and its event thread to end, as when nothing is left running.
     */
    public static void awaitTheEnd() throws InterruptedException {
        await("the close", () -> !App.isRunning());
        // AWT's event threads are named "AWT-EventQueue-" plus a number. One ends once no window
        // or pending event remains.
        await("the event thread to end", () -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(thread -> thread.getName().startsWith("AWT-EventQueue")));
    }

    /**
     * Read Swing state on the event thread, so that the read comes after the program's writes there.
     *
     * @param reader what reads it
     * @return what it read
     */
    public static <T> T read(Supplier<T> reader) {
        // invokeAndWait throws when called from the event thread, so the read runs in place. This
        // lets reads nest, as in choose.
        if (SwingUtilities.isEventDispatchThread()) {
            return reader.get();
        }
        AtomicReference<T> value = new AtomicReference<>();
        try {
            SwingUtilities.invokeAndWait(() -> value.set(reader.get()));
        } catch (InvocationTargetException exception) {
            // Unwraps the reader's failure, so an AssertionError thrown inside, as by named,
            // surfaces with its own message.
            throw new AssertionError(exception.getCause().getMessage(), exception.getCause());
        } catch (InterruptedException exception) {
            throw new IllegalStateException(exception);
        }
        return value.get();
    }

    /**
     * Click a component in its middle as a mouse passing over it would: the events go to the
     * innermost component there that listens to the mouse. It returns once the click was handled.
     *
     * @param component the component
     */
    public static void click(Component component) throws Exception {
        // It must not be called on the event thread. A click that opens a modal dialog would block
        // here, so clickLater exists for that case.
        SwingUtilities.invokeAndWait(() -> clickNow(component));
    }

    /**
     * Click a component and return at once, for a click that opens a modal dialog.
     *
     * @param component the component
     */
    public static void clickLater(Component component) {
        SwingUtilities.invokeLater(() -> clickNow(component));
    }

    private static void clickNow(Component component) {
        // Integer halves, e.g. a 101 by 30 button is clicked at 50,15.
        Point point = new Point(component.getWidth() / 2, component.getHeight() / 2);
        Component target = component instanceof Container
                ? SwingUtilities.getDeepestComponentAt(component, point.x, point.y) : component;
        // Climbs to the nearest listener, but never above the component itself, which gets the
        // events even without listeners.
        while (target != component && target.getMouseListeners().length == 0) {
            target = target.getParent();
        }
        // Mouse events carry positions relative to their source, so the point moves into the
        // target's coordinates.
        point = SwingUtilities.convertPoint(component, point, target);
        long when = System.currentTimeMillis();
        // The full sequence of a real mouse, ending with an exit so no hover state is left behind.
        // All events share one timestamp.
        for (int id : new int[] {MouseEvent.MOUSE_ENTERED, MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED,
            MouseEvent.MOUSE_CLICKED, MouseEvent.MOUSE_EXITED}) {
            // dispatchEvent delivers at once, so the click is handled before invokeAndWait
            // returns.
            target.dispatchEvent(new MouseEvent(target, id, when, 0, point.x, point.y, 1, false, MouseEvent.BUTTON1));
        }
    }

    /**
     * The showing component of a class, by its simple name, and of a name.
     *
     * @param type the simple name of the class
     * @param name the name of the component
     * @return the component
     */
    public static Component named(String type, String name) {
        return read(() -> {
            for (Component component : all(Component.class)) {
                // Matched by simple name, so any class of that name in any package counts. The
                // first match in window order wins.
                if (component.getClass().getSimpleName().equals(type) && name.equals(component.getName())) {
                    return component;
                }
            }
            throw new AssertionError("no " + type + " " + name);
        });
    }

    /**
     * The colour the screen shows in the middle of a window.
     *
     * @param window the window
     * @return the colour as RGB
     */
    public static int middle(Window window) throws Exception {
        Rectangle bounds = read(window::getBounds);
        // The mask drops the alpha byte, e.g. 0xff336699 becomes 0x336699. Robot needs a real
        // display.
        return new Robot().getPixelColor(bounds.x + bounds.width / 2, bounds.y + bounds.height / 2).getRGB() & 0xffffff;
    }

    /**
     * Tick or untick a check button by its icon, as a user does.
     *
     * @param button the check button
     */
    public static void tick(CheckButton button) throws Exception {
        // The labels are gathered on the event thread but clicked after the read, because click
        // may not run there. Every such label is clicked.
        for (JLabel label : read(() -> all(JLabel.class).stream()
                .filter(label -> label.getParent().getParent() == button && label.getIcon() != null)
                .collect(Collectors.toList()))) {
            click(label);
        }
    }

    /**
     * Open a device list and choose a device in it, as a user does.
     *
     * @param selector the device list
     * @param device the name of the device
     */
    public static void choose(Selector selector, String device) throws Exception {
        click(selector);
        // The items may appear only after the click has been handled, so the test waits for them.
        await(device + " in the list", () -> read(() -> all(Component.class).stream()
                .anyMatch(item -> item.getClass().getSimpleName().equals("DropDownItem")
                        && device.equals(item.getName()))));
        click(named("DropDownItem", device));
    }

    /**
     * The buttons of the recording bar, from left to right.
     *
     * @return the buttons
     */
    public static List<Component> barButtons() {
        // ToggleButtons of every showing window, not only the bar. The order is that of the
        // component tree.
        List<Component> buttons = new ArrayList<>();
        for (Component component : all(Component.class)) {
            if (component.getClass().getSimpleName().equals("ToggleButton")) {
                buttons.add(component);
            }
        }
        return buttons;
    }

    /**
     * The components of a class in the showing windows, in the order they stand.
     *
     * @param type the component class
     * @return the components
     */
    public static <T> List<T> all(Class<T> type) {
        return read(() -> {
            List<T> found = new ArrayList<>();
            // Hidden and disposed windows stay in getWindows, hence the isShowing check.
            for (Window window : Window.getWindows()) {
                if (window.isShowing()) {
                    collect(window, type, found);
                }
            }
            return found;
        });
    }

    /**
     * Depth first, a parent before its children, which gives the order of all and text.
     */
    private static <T> void collect(Component component, Class<T> type, List<T> found) {
        if (type.isInstance(component)) {
            found.add(type.cast(component));
        }
        if (component instanceof Container) {
            for (Component child : ((Container) component).getComponents()) {
                collect(child, type, found);
            }
        }
    }

    /**
     * The texts of the labels of a window, in one line.
     *
     * @param window the window
     * @return the texts
     */
    public static String text(Window window) {
        return read(() -> {
            List<JLabel> labels = new ArrayList<>();
            collect(window, JLabel.class, labels);
            StringBuilder text = new StringBuilder();
            for (JLabel label : labels) {
                // A label without text adds "null".
                text.append(' ').append(label.getText());
            }
            // E.g. " a  b\n c" becomes "a b c".
            return text.toString().replaceAll("\\s+", " ").trim();
        });
    }

    /**
     * The first showing window of a class.
     *
     * @param type the window class
     * @return the window or null
     */
    public static <T extends Window> T showing(Class<T> type) {
        // Window.getWindows order; null when no such window shows.
        return read(() -> {
            for (Window window : Window.getWindows()) {
                if (type.isInstance(window) && window.isShowing()) {
                    return type.cast(window);
                }
            }
            return null;
        });
    }
}
