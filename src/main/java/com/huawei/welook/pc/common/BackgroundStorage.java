package com.huawei.welook.pc.common;

import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the background images by name; a null image (none, transparent) may be stored.
 */
public class BackgroundStorage {
    private final Map<String, BufferedImage> backgrounds = new HashMap<>();

    /**
     * Returns null both for a name never added and for a name stored with a null image, such as
     * none or transparent.
     */
    public BufferedImage get(String name) {
        return backgrounds.get(name);
    }

    public void addBackground(String name, BufferedImage image) {
        backgrounds.put(name, image);
    }
}
