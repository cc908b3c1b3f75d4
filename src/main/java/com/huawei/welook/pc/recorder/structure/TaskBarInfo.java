package com.huawei.welook.pc.recorder.structure;

/**
 * The taskbar of the host system: its size and the screen edge it stands on.
 */
public class TaskBarInfo {
    private static final String[] POSITIONS = {"left", "top", "right", "bottom"};

    private final int width;

    private final int height;

    private final String position;

    /**
     * @param width  width
     * @param height height
     * @param pos    screen edge as Windows numbers it: 0 left, 1 top, 2 right, 3 bottom; else hidden
     */
    public TaskBarInfo(int width, int height, int pos) {
        this.width = width;
        this.height = height;
        // Negative or larger numbers map to "hide". The array order must match the numbering 0 to
        // 3.
        this.position = pos >= 0 && pos < POSITIONS.length ? POSITIONS[pos] : "hide";
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public String getPosition() {
        return position;
    }
}
