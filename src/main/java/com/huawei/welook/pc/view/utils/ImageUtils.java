package com.huawei.welook.pc.view.utils;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Image Utils
 *
 */
public class ImageUtils {
    private static final Logger LOGGER = LoggerFactory.getLogger(ImageUtils.class);

    /**
     * Resize image with target dimension.
     */
    public static BufferedImage resizeImage(BufferedImage srcImage, Dimension resolution) {
        // determine whether need resize
        int width = srcImage.getWidth();
        int height = srcImage.getHeight();
        // Only upscales. If both sides already meet the target, the same instance is returned, not
        // a copy.
        if (width >= resolution.width && height >= resolution.height) {
            return srcImage;
        }

        // Each side grows separately, e.g. 800x400 to 640x480 gives 800x480, which stretches the
        // image, not crops it.
        width = Math.max(width, resolution.width);
        height = Math.max(height, resolution.height);

        // resize image
        BufferedImage output = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        // The result is only logged, and false means drawing was not complete.
        Graphics graphics = output.getGraphics();
        boolean drawResult = graphics.drawImage(srcImage, 0, 0, width, height, null);
        graphics.dispose();
        LOGGER.info("ImageUtils resize image result: {}. Output image width: {}, height: {}.", drawResult, width, height);

        return output;
    }
}
