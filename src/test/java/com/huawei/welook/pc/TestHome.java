package com.huawei.welook.pc;

import static org.junit.Assert.fail;

import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The program's home folder for one test JVM: a user.properties with folders of its own, the shipped
 * backgrounds, and a fresh copy of the stand-in's devices file that a test may edit.
 */
public final class TestHome {
    public static final Path DEVICES = Paths.get(System.getenv("RECORDER_DEVICES"));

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
        Path home = Files.createTempDirectory("welook");
        videos = Files.createDirectories(home.resolve("videos"));
        logs = Files.createDirectories(home.resolve("logs"));
        List<String> lines = new ArrayList<>(Arrays.asList("video.path=" + videos,
                "ui.log.path=" + logs + File.separator, "recorder.log.path=" + logs));
        lines.addAll(Arrays.asList(settings));
        Files.write(home.resolve("user.properties"), lines);
        Files.createSymbolicLink(home.resolve("background"), Paths.get("home", "background").toAbsolutePath());
        Files.copy(Paths.get("stubs", "recorder", "devices.txt"), DEVICES, StandardCopyOption.REPLACE_EXISTING);
        System.setProperty("welook.path", home.toString());
        return home;
    }

    /**
     * Remove the devices of one kind from the devices file.
     *
     * @param kind camera, microphone or speaker
     */
    public static void unplug(String kind) throws IOException {
        List<String> kept = new ArrayList<>();
        for (String line : Files.readAllLines(DEVICES)) {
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
        for (int i = 0; i < 200; i++) {
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(50);
        }
        fail("waited in vain for " + what);
    }

    /**
     * The first showing window of a class.
     *
     * @param type the window class
     * @return the window or null
     */
    public static <T extends Window> T showing(Class<T> type) {
        for (Window window : Window.getWindows()) {
            if (type.isInstance(window) && window.isShowing()) {
                return type.cast(window);
            }
        }
        return null;
    }
}
