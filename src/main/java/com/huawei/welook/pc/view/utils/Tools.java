/*
 * Static helpers for the desktop UI. They load, round and resize images, turn raw pixel buffers
 * (RGBA rows, BGRA, packed ints) into BufferedImage rasters and turn images back into RGBA bytes.
 * They also centre dialogs, measure screen size, scale and taskbar inset, parse option and memory
 * strings, fill numbered placeholders, and pick and measure fonts per script. Font handling shares
 * state: getFont fills the Setting.FONT map on first need through readFontFromSystem, and
 * chooseFontLibrary keeps one font per script in static fields, which calculateStrWidth reuses for
 * every character. The screen helpers build on each other: getScreenScale compares display-mode
 * size with toolkit size, and getTaskBarHeight divides by that scale.
 */
package com.huawei.welook.pc.view.utils;

import com.huawei.welook.pc.common.RecorderProperties;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.font.TextAttribute;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.awt.image.PixelGrabber;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Tools {
    /**
     * Group 1 captures the min size and group 2 the max size, each as width x height with 3 or 4
     * digits per side.
     */
    private static final String OPTION_REG = "min s=(\\d{3,4}x\\d{3,4}).*max s=(\\d{3,4}x\\d{3,4})";
    private static final Pattern OPTION_PATTERN = Pattern.compile(OPTION_REG);
    /**
     * The pattern is anchored at the end and is case-sensitive, so "photo.png" matches and
     * "photo.PNG" does not.
     */
    private static final String PICTURE_REG = ".*((.jpg)|(.jpeg)|(.png)|(.bmp))$";
    private static final Pattern PICTURE_PATTERN = Pattern.compile(PICTURE_REG);
    private static final Logger LOGGER = LoggerFactory.getLogger(Tools.class);
    /**
     * Divisor used to take half of a width or height when centring.
     */
    private static final int HALF = 2;
    private static final RecorderProperties PROPERTIES = RecorderProperties.getInstance();
    /**
     * Set by readFontFromSystem once the ko_kr and th_th entries are stored, and never cleared, so
     * any later scan stops after its first font.
     */
    private static boolean loadedKoKr = false;
    private static boolean loadedTh = false;
    /**
     * Per-script fonts, each built on first use by its private getter and then reused.
     */
    private static Font koKr = null;
    private static Font thTh = null;
    private static Font arSa = null;
    private static Font yaHei = null;
    /**
     * Records that isChina already holds the answer, so enableAudio reads the system property only
     * once.
     */
    private static boolean gottenIsChina = false;
    private static boolean isChina = false;

    /**
     * readIcon
     *
     * @param path path
     * @return BufferedImage
     */
    public static BufferedImage readIcon(String path) {
        LOGGER.debug("readIcon  path: {}.", path);
        BufferedImage icon = null;
        try {
            // A path that exists on disk wins; otherwise it is looked up on the classpath as
            // "images" + path, so "/a.png" becomes "images/a.png".
            if (new File(path).exists()) {
                icon = ImageIO.read(new File(path));
            } else {
                // A missing resource makes requireNonNull throw NullPointerException, which the
                // IOException handler does not catch; ImageIO.read itself returns null when no
                // reader fits the data.
                icon = ImageIO.read(
                        Objects.requireNonNull(ClassLoader.getSystemResourceAsStream(
                                "images" + path)));
            }
        } catch (IOException exception) {
            // Read errors are logged and null is returned, so callers must handle a null image.
            LOGGER.error(exception.getMessage(), exception);
        }
        return icon;
    }

    /**
     * get Center Dialog Point
     *
     * @param parent parent
     * @param self self
     * @return Point
     */
    public static Point getCenterDialogPoint(Component parent, Component self) {
        // With a null parent the dialog is centred on the default screen at origin 0,0, in the
        // same logical pixels as the dialog. Example: a 1920x1080 screen and a 400x300 dialog give
        // the point (760, 390).
        Point parentFrameLocation = new Point(0, 0);
        Dimension parentFrameSize;
        if (parent == null) {
            parentFrameSize = Toolkit.getDefaultToolkit().getScreenSize();
        } else {
            parentFrameLocation = new Point(parent.getLocation());
            parentFrameSize = new Dimension(parent.getSize());
        }
        // A dialog larger than its parent gets a point left of or above the parent's origin,
        // possibly negative.
        Dimension dialogSize = new Dimension(self.getSize());

        return new Point((int)(parentFrameLocation.getX() + (parentFrameSize.getWidth() / HALF)
                - (dialogSize.getWidth()/ HALF)),(int)(parentFrameLocation.getY()
                + (parentFrameSize.getHeight() / HALF) - (dialogSize.getHeight() / HALF)));
    }

    /**
     * bytes2Image
     *
     * @param bytes bytes
     * @param bufferedImage bufferedImage
     */
    public static void bytes2Image(byte[] bytes, BufferedImage bufferedImage) {
        // Shift amounts pack the channels into one ARGB int: alpha goes to bits 24-31, red to
        // 16-23, green to 8-15 and blue to 0-7.
        int firstPlace = 24;
        int secondPlace = 16;
        int thirdPlace = 8;
        int bitNumber = 0x0ff;
        // Bytes per pixel in the input.
        int colorStride = 4;

        int i = 0;
        int w = bufferedImage.getWidth();
        int h = bufferedImage.getHeight();
        // One packed int per pixel, written in row order; the raster must take int data elements,
        // as TYPE_INT_ARGB does.
        int[] arr = new int[w * h];
        for (int j = 0; j < h; j++) {
            // Each row is read from its last pixel back to its first, so the image comes out
            // mirrored left to right. Example with w = 2: row 0 spans bytes 0-7, k starts at 7 and
            // bytes 4-7 go to arr[0], then k = 3 and bytes 0-3 go to arr[1].
            int rightA = w * (j + 1) * colorStride - 1;
            int leftA = w * j * colorStride + 3;
            for (int k = rightA; k >= leftA; k -= colorStride) {
                // Within a pixel the bytes are R, G, B, A, with k on the alpha byte; & 0xff undoes
                // sign extension so that values 0x80-0xff stay 128-255.
                int channelR = bytes[k - 3] & bitNumber;
                int channelG = bytes[k - 2] & bitNumber;
                int channelB = bytes[k - 1] & bitNumber;
                int channelA = bytes[k] & bitNumber;
                if (i >= arr.length) {
                    break;
                }
                arr[i] = (channelA << firstPlace) | (channelR << secondPlace)
                        | (channelG << thirdPlace) | channelB;
                i++;
            }
        }
        bufferedImage.getRaster().setDataElements(0, 0, w, h, arr);
    }

    /**
     * pixel2Image
     *
     * @param bytes bytes
     * @param bufferedImage bufferedImage
     */
    public static void pixel2Image(int[] bytes, BufferedImage bufferedImage) {
        // The ints go straight into the raster, so they must already be packed in its pixel
        // layout, width*height of them in row order.
        bufferedImage.getRaster().setDataElements(0, 0, bufferedImage.getWidth(),
                bufferedImage.getHeight(), bytes);
    }

    /**
     * bgra2Image
     *
     * @param bytes bytes
     * @param bufferedImage bufferedImage
     */
    public static void bgra2Image(byte[] bytes, BufferedImage bufferedImage) {
        int firstPlace = 24;
        int secondPlace = 16;
        int thirdPlace = 8;
        int bitNumber = 0x0ff;
        int colorStride = 4;
        int i = 0;
        int[] arr = new int[bufferedImage.getWidth() * bufferedImage.getHeight()];

        // Walks the input four bytes at a time with no row handling, so bytes must hold
        // width*height pixels in row order, each as B, G, R, A. Unlike bytes2Image, pixels are not
        // mirrored.
        for (int j = 0, length = bytes.length; j < length; j += colorStride) {
            int channelB = bytes[j] & bitNumber;
            int channelG = bytes[j + 1] & bitNumber;
            int channelR = bytes[j + 2] & bitNumber;
            int channelA = bytes[j + 3] & bitNumber;
            // Repacked as ARGB: bytes 10, 20, 30, 40 become 0x281E140A.
            arr[i] = (channelA << firstPlace) | (channelR << secondPlace)
                    | (channelG << thirdPlace) | channelB;

            i++;
        }
        bufferedImage.getRaster().setDataElements(0, 0, bufferedImage.getWidth(),
                bufferedImage.getHeight(), arr);
    }

    /**
     * toUtf8
     *
     * @param bytes utf8bytes
     * @return string
     */
    public static String toUtf8(byte[] bytes) {
        // Null and empty input both give null rather than an empty string.
        if (bytes == null || bytes.length == 0) {
            return null;
        }
        return new String(bytes, StandardCharsets.UTF_8);
    }

    /**
     * trimCCharArray
     *
     * @param bytes bytes
     * @return bytes
     */
    public static byte[] trimCCharArray(byte[] bytes) {
        if (bytes == null || bytes.length == 0) {
            return null;
        }
        // Finds the first zero byte, as a C string ends; without one the whole array is copied.
        // Example: {65, 66, 0, 67} gives {65, 66}, and a leading zero gives an empty array.
        int index = 0;
        while (index < bytes.length) {
            if (bytes[index] == 0) {
                break;
            }
            index++;
        }
        byte[] trimBytes = new byte[index];
        System.arraycopy(bytes, 0, trimBytes, 0, trimBytes.length);
        return trimBytes;
    }

    /**
     * roundImage
     *
     * @param image image
     * @param width width
     * @param height height
     * @param radius radius
     * @return BufferedImage
     */
    public static BufferedImage roundImage(BufferedImage image, int width, int height, int radius) {
        // Zero sizes give null here, while the scale methods return their input instead.
        if (image == null || width == 0 || height == 0 ) {
            LOGGER.warn("roundImage invalid params: image is null or width is 0 or height is 0.");
            return null;
        }
        // The result always has the requested size, and the source is drawn unscaled at 0,0, so a
        // larger image is cropped and a smaller one leaves white inside the rounded shape.
        BufferedImage outputImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2 = outputImage.createGraphics();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setColor(Color.WHITE);
        // Paints the rounded mask; radius is the arc width and height of each corner, and only the
        // mask's alpha matters under SrcIn.
        g2.fill(new RoundRectangle2D.Float(0, 0, width, height, radius, radius));
        // SrcIn keeps source pixels only where the mask has alpha, which cuts off the corners.
        g2.setComposite(AlphaComposite.SrcIn);
        g2.drawImage(image, 0, 0, null);
        g2.dispose();
        return outputImage;
    }

    /**
     * scale image.
     *
     * @param before before
     * @param width width
     * @param height height
     * @return BufferedImage
     */
    public static BufferedImage scaleImage(BufferedImage before, int width, int height) {
        if (before == null || width == 0 || height == 0) {
            LOGGER.warn("scaleImage invalid params: before is null or width is 0 or height is 0.");
            // Invalid arguments return the input unchanged, which may itself be null.
            return before;
        }

        // Separate x and y factors, so aspect ratio is not kept. Example: 200x100 scaled to
        // 100x100 gives factors 0.5 and 1.0.
        AffineTransform scaleInstance = AffineTransform.getScaleInstance(
                (double) width / before.getWidth(), (double) height / before.getHeight());
        AffineTransformOp scaleOp = new AffineTransformOp(scaleInstance,
                AffineTransformOp.TYPE_BILINEAR);
        BufferedImage after = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        scaleOp.filter(before, after);
        return after;
    }

    /**
     * scale image.
     *
     * @param before before
     * @param width width
     * @param height height
     * @return BufferedImage
     */
    public static BufferedImage scaleImageV2(BufferedImage before, int width, int height) {
        if (before == null || width == 0 || height == 0) {
            LOGGER.warn("scaleImage invalid params: before is null or width is 0 or height is 0.");
            return before;
        }

        // Uses the toolkit's smooth scaling instead of an affine filter, then draws the result
        // into a new ARGB buffer of the target size.
        Image image = before.getScaledInstance(width, height, Image.SCALE_SMOOTH);
        BufferedImage after = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics graphics = after.createGraphics();
        graphics.drawImage(image, 0, 0, null);
        graphics.dispose();
        return after;
    }

    /**
     * bufferImage To RGBA
     *
     * @param image image
     * @return bytes
     */
    public static byte[] bufferImageToRGBA(BufferedImage image) throws InterruptedException {
        int highestBit = 16;
        int secondHighest = 8;
        int maxBit = 255;
        int width = image.getWidth();
        int height = image.getHeight();
        int[] pix = new int[width * height];

        // PixelGrabber fills pix with default-model ARGB ints, one per pixel in row order; a false
        // result (aborted or failed grab) gives null.
        PixelGrabber pg = new PixelGrabber(image, 0, 0, width, height, pix, 0, width);
        if (!pg.grabPixels()) {
            return null;
        }
        // Setting.COLOR_BITS serves as bytes per pixel here and must be at least 4, since four
        // bytes are written per pixel.
        byte[] rgb32 = new byte[width * height * Setting.COLOR_BITS];
        for (int i = 0; i < height; i++) {
            for (int j = 0; j < width; j++) {
                int idx = width * i + j;
                int rgbIdx = (width * i + j) * Setting.COLOR_BITS;
                // Red, green and blue come from bits 16-23, 8-15 and 0-7; source alpha is dropped
                // and every pixel gets 0xFF (byte -1). Example: 0x80112233 gives 0x11, 0x22, 0x33,
                // 0xFF.
                rgb32[rgbIdx] = (byte) ((pix[idx] & (maxBit << highestBit)) >> highestBit);
                rgb32[rgbIdx + 1] = (byte) ((pix[idx] & (maxBit << secondHighest)) >> secondHighest);
                rgb32[rgbIdx + 2] = (byte) (pix[idx] & maxBit);
                rgb32[rgbIdx + 3] = (byte) -1;
            }
        }
        LOGGER.info("bufferedImage to RGBA success.");
        return rgb32;
    }

    /**
     * split Video Size From Option
     *
     * @param option option.
     * @return width x height.
     */
    public static String splitVideoSizeFromOption(String option) {
        // find searches anywhere in option, and only the min size is returned: "min s=720x1280 max
        // s=1080x1920" gives "720x1280". If either size is missing, the result is null.
        Matcher matcher = OPTION_PATTERN.matcher(option);
        if (matcher.find()) {
            return matcher.group(1);
        }
        return null;
    }

    /**
     * check is image.
     *
     * @param fileName fileName.
     * @return result.
     */
    public static boolean checkIsImage(String fileName) {
        Matcher matcher = PICTURE_PATTERN.matcher(fileName);
        return matcher.find();
    }

    /**
     * get Screen Size
     *
     * @return Dimension.
     */
    public static Dimension getScreenSize() {
        // The display mode reports physical pixels, unlike Toolkit.getScreenSize; getScreenScale
        // relies on this difference.
        GraphicsDevice device = GraphicsEnvironment.getLocalGraphicsEnvironment()
                .getDefaultScreenDevice();
        return new Dimension(device.getDisplayMode().getWidth(),
                device.getDisplayMode().getHeight());
    }

    /**
     * get Recorder Screen Size
     *
     * @return Dimension.
     */
    public static Dimension getRecorderScreenSize() {
        Dimension screenSize = getScreenSize();
        int width = (int) screenSize.getWidth();
        int height = (int) screenSize.getHeight();
        // Always landscape: the longer side becomes the width, so a 1080x1920 display mode gives
        // 1920x1080.
        return new Dimension(Integer.max(width, height), Integer.min(width, height));
    }

    /**
     * check file not exist
     *
     * @param path path
     * @return result
     */
    public static boolean checkFileNotExist(String path) {
        return !new File(path).exists();
    }

    /**
     * check And Load Image
     *
     * @param fileName fileName
     * @return icon
     */
    public static BufferedImage checkAndLoadImage(String fileName) {
        // fileName is taken relative to the configured back base path.
        fileName = PROPERTIES.getBackBasePath() + fileName;
        if (!checkFileNotExist(fileName)) {
            return readIcon(fileName);
        } else {
            // When the exact name is absent, each extension in Setting.ALLOW_FILE_EXT is tried in
            // order, and the first file that exists is loaded.
            for (String ext : Setting.ALLOW_FILE_EXT) {
                String newPath = fileName + "." + ext;
                if (!checkFileNotExist(newPath)) {
                    return readIcon(newPath);
                }
            }
        }
        LOGGER.debug("{} The file not exits.", fileName);
        return null;
    }

    /**
     * get taskBar height
     *
     * @param window window
     * @return height
     */
    public static int getTaskBarHeight(Component window) {
        Insets screenInsets = Toolkit.getDefaultToolkit().
                getScreenInsets(window.getGraphicsConfiguration());
        // Only the bottom inset is read, so a taskbar on another edge gives 0.
        int taskBarHeight = screenInsets.bottom;
        // The inset is divided by the screen scale to get logical pixels.
        // Example: 2160 / 1080 gives 2.0, so an 80 px inset returns 40.
        float scale = getScreenScale();
        return (int) (taskBarHeight / scale);
    }

    /**
     * memory Conversion
     *
     * @param memoryStr memoryStr
     * @return long
     */
    public static long memoryConversion(String memoryStr) {
        // The last two characters are the unit and the rest must parse as an int: "512mb" gives
        // 512 times the factor stored for "MB". A string shorter than two characters or a
        // non-numeric value throws.
        int value = Integer.parseInt(memoryStr.substring(0, memoryStr.length() - 2));
        String unit = memoryStr.substring(memoryStr.length() - 2).toUpperCase(Locale.ROOT);
        return value * Setting.MEMORY_TO_BYTE.get(unit);
    }

    /**
     * replace Placeholder
     *
     * @param base base
     * @param inactiveValue inactiveValue
     * @return string
     */
    public static String replacePlaceholder(String base, String[] inactiveValue) {
        // len counts every {n} token, not distinct numbers, and placeholders {1} to {len} are then
        // replaced, so inactiveValue needs at least len entries. Example: "{1} of {2}" with {"3",
        // "5"} gives "3 of 5".
        int len = countMatches(base, "\\{\\d+}");
        for (int i = 0; i < len; i++) {
            // quoteReplacement keeps $ and \ in values literal instead of reading them as group
            // references.
            base = base.replaceAll("\\{" + (i + 1) + "}", Matcher.quoteReplacement(inactiveValue[i]));
        }
        return base;
    }

    /**
     * count the matches of a pattern.
     *
     * @param base base
     * @param pattern pattern
     * @return count
     */
    public static int countMatches(String base, String pattern) {
        int count = 0;
        // The pattern is compiled on each call, and matches are counted without overlap.
        Matcher matcher = Pattern.compile(pattern).matcher(base);
        while (matcher.find()) {
            count++;
        }
        return count;
    }

    /**
     * get Font
     *
     * @param name name
     * @param style style
     * @param size size
     * @return font
     */
    public static Font getFont(String name, int style, int size) {
        Font font;
        Set<String> keySet = Setting.FONT_NAME.keySet();
        // Names listed in Setting.FONT_NAME are served from the shared Setting.FONT map, which a
        // system scan fills on first need; any other name falls back to a fixed default family.
        if (keySet.contains(name)) {
            if (Setting.FONT.get(name) == null) {
                readFontFromSystem(style, size);
            }
            // The style and size given to the scan are replaced here by deriveFont.
            font = Setting.FONT.get(name).deriveFont(style, size);
        } else {
            font = new Font("Microsoft Yahei", style, size);
        }
        // Weight is always raised: plain becomes demibold and any other style becomes bold.
        if (Font.PLAIN == style) {
            font = font.deriveFont(
                    Collections.singletonMap(TextAttribute.WEIGHT, TextAttribute.WEIGHT_DEMIBOLD));
        } else {
            font = font.deriveFont(
                    Collections.singletonMap(TextAttribute.WEIGHT, TextAttribute.WEIGHT_BOLD));
        }
        return font;
    }

    /**
     * read Font From System
     *
     * @param style style
     * @param size size
     */
    public static void readFontFromSystem(int style, int size) {
        // Scans the installed fonts; one family is stored under ko_kr and another under both th_th
        // and ar_sa, and the scan stops once both are seen.
        Font[] fonts = GraphicsEnvironment.getLocalGraphicsEnvironment().getAllFonts();
        for (Font f : fonts) {
            if ("malgun gothic".equalsIgnoreCase(f.getName())) {
                Setting.FONT.put("ko_kr", f.deriveFont(style, size));
                loadedKoKr = true;
            } else if ("tahoma".equalsIgnoreCase(f.getName())) {
                Setting.FONT.put("th_th", f.deriveFont(style, size));
                Setting.FONT.put("ar_sa", f.deriveFont(style, size));
                loadedTh = true;
            }
            if (loadedKoKr && loadedTh) {
                break;
            }
        }
    }

    /**
     * Choose Font Library
     *
     * @param text text
     * @return font
     */
    public static Font chooseFontLibrary(String text) {
        // matches needs the whole string to be one character in the range, so longer text always
        // gets the default font; calculateStrWidth passes one character at a time.
        Font font;
        // The regular expression for Korean
        if (text.matches("[\uac00-\ud7a3]")) {
            font = getKoKr();
            // The regular expression for thai
        } else if (text.matches("[\u0e00-\u0e7f]")) {
            font = getThTh();
            // The regular expression for Arabic
        } else if (text.matches("[\u0600-\u06ff]")) {
            font = getArSa();
        } else {
            font = getYaHei();
        }
        return font;
    }

    /**
     * Each of these getters builds its font once with getFont, in plain style at Setting.FONT_14,
     * and keeps it in its static field.
     */
    private static Font getKoKr() {
        if (koKr == null) {
            koKr = Tools.getFont("ko_kr", Font.PLAIN, Setting.FONT_14);
        }
        return koKr;
    }

    private static Font getThTh() {
        if (thTh == null) {
            thTh = Tools.getFont("th_th", Font.PLAIN, Setting.FONT_14);
        }
        return thTh;
    }

    private static Font getArSa() {
        if (arSa == null) {
            arSa = Tools.getFont("ar_sa", Font.PLAIN, Setting.FONT_14);
        }
        return arSa;
    }

    private static Font getYaHei() {
        if (yaHei == null) {
            yaHei = Tools.getFont("Microsoft Yahei", Font.PLAIN, Setting.FONT_14);
        }
        return yaHei;
    }

    /**
     * calculate Str Width
     *
     * @param str str
     * @return fontWidth
     */
    public static int calculateStrWidth(String str) {
        char[] chars = str.toCharArray();
        int fontWidth = 0;
        for (char character : chars) {
            // Each character is measured in the font for its script against Setting.FRC, and each
            // width is truncated before summing.
            Font font = chooseFontLibrary(String.valueOf(character));
            Rectangle2D stringBounds = font.getStringBounds(String.valueOf(character),
                    Setting.FRC);
            fontWidth += (int) stringBounds.getWidth();
        }
        // 10 is added as padding: two characters measuring 7.6 and 8.2 give 7 + 8 + 10 = 25, and
        // an empty string gives 10.
        return fontWidth + 10;
    }

    /**
     * get Screen Scale
     *
     * @return size
     */
    public static float getScreenScale() {
        Dimension screenSizeNoScale = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension screenSizeWithScale = Tools.getScreenSize();
        // Physical height over logical height: display-mode height over toolkit height.
        return (float) screenSizeWithScale.getHeight() / (float) screenSizeNoScale.getHeight();
    }

    /**
     * if need capture audio.
     */
    public static boolean enableAudio() {
        if (gottenIsChina) {
            return isChina;
        }
        String isChinaStr = System.getProperty("welook.is.china");
        gottenIsChina = true;
        LOGGER.info("welook.is.china: {}.", isChinaStr);
        // Only "true", in any case, enables audio, and a missing property gives false; because the
        // result is cached, later changes to the property are ignored.
        isChina = isChinaStr != null && isChinaStr.equalsIgnoreCase("true");
        return isChina;
    }

}
