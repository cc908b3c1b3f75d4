/*
 * Shows a modal, undecorated prompt with a word-wrapped message, an optional icon and one button,
 * and reports how it was dismissed through an optional callback. Each constructor stores an
 * appearance record for its type, then init wraps the message with MultilineLabel and derives the
 * window height from the row count and the icon box height. init then adds an ErrorDialogShadow,
 * which paints a scaled, rounded background image and holds a RoundPanel that stacks the header,
 * spacers, optional icon, message and button on a white rounded card. The close and confirm
 * buttons both close the dialog before passing "close" or "confirm" to the callback. The sizing
 * fields height and shadowHeight must be set in init before the inner panels are built, because
 * those panels read them.
 */
package com.huawei.welook.pc.view;

import com.huawei.welook.pc.common.LanguageSingle;
import com.huawei.welook.pc.view.components.mainwindow.components.BlueButton;
import com.huawei.welook.pc.view.components.mainwindow.components.CloseButton;
import com.huawei.welook.pc.view.utils.Setting;
import com.huawei.welook.pc.view.utils.Tools;
import com.huawei.welook.pc.view.utils.WindowsCollection;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class ErrorDialog extends JDialog {
    /**
     * Type keys that select the appearance record in dialogIconMsgMap.
     */
    public static final String INFO = "info";
    public static final String ERROR = "error";
    private static final LanguageSingle LANGUAGE = LanguageSingle.getInstance();
    private static final String WINDOW_NAME = "Prompt";
    private final String message;
    private final int width = Setting.ERROR_DIALOG_WIDTH;
    private final int shadowWidth = Setting.ERROR_DIALOG_SHADOW_WIDTH;
    /**
     * Receives "close" or "confirm" after the dialog has closed; its Integer result is ignored.
     */
    private final Function<String, Integer> callback;
    /**
     * Lets inner classes hand the dialog itself to CloseButton and Title.
     */
    private final ErrorDialog self;
    /**
     * Both coordinates at which the shadow image is drawn, shifting it 10 pixels up and left of
     * the panel origin.
     */
    private final int shadowStart = -10;
    private final String type;
    /**
     * Each constructor puts exactly one entry here before init reads it.
     */
    private final Map<String, DialogIconMsg> dialogIconMsgMap = new HashMap<>();
    private BufferedImage shadow;
    /**
     * Starts at the base constant and is recomputed in init from the wrapped row count.
     */
    private int height = Setting.ERROR_DIALOG_HEIGHT;
    private int shadowHeight;
    private MultilineLabel multilineLabel;

    /**
     * Info dialogs get no icon, and their button text comes from the "confirm" language key.
     */
    public ErrorDialog(String message, Function<String, Integer> callback) {
        this.message = message;
        this.callback = callback;
        this.self = this;
        this.type = INFO;
        this.dialogIconMsgMap.put(INFO, DialogIconMsg.createInfoIconMsg());
        init();
    }

    public ErrorDialog(String message, String type, Function<String, Integer> callback) {
        this.message = message;
        this.callback = callback;
        this.type = type;
        addItemToMsgMap(type);
        this.self = this;
        init();
    }

    /**
     * Only ERROR gets its own entry; any other value is stored under the INFO key.
     */
    private void addItemToMsgMap(String type) {
        switch (type) {
            case ERROR:
                dialogIconMsgMap.put(type, DialogIconMsg.createErrorIconMsg());
                break;
            default:
                dialogIconMsgMap.put(INFO, DialogIconMsg.createInfoIconMsg());
                break;
        }
    }

    /**
     * Both button callbacks call this before notifying the callback, so the dialog is already gone
     * when the caller reacts.
     */
    public void closeDialog() {
        this.setVisible(false);
        this.dispose();
    }

    private void init() {
        // The label is built first because its row count drives the window height; the height
        // argument is 0 and is never used for wrapping.
        multilineLabel = new MultilineLabel(message, Setting.ERROR_DIALOG_TEXT_WIDTH, 0, Tools.getFont(Setting.LOCAL, Font.PLAIN, Setting.FONT_14));
        // Each row after the first adds one line height, plus the icon box (0 for info). For
        // example, if the base were 150, the line height 20 and the icon box 60, a three-row error
        // gives 150 + 40 + 60 = 250.
        height = Setting.ERROR_DIALOG_HEIGHT + (multilineLabel.getRows() - 1) * Setting.ERROR_DIALOG_LINE_HEIGHT + dialogIconMsgMap.get(type).getIconBoxHeight();
        // The window is sized to the shadow, not the card, so the extra margin leaves room for the
        // shadow image around the card.
        shadowHeight = height + Setting.ERROR_DIALOG_50;
        this.setSize(shadowWidth, shadowHeight);
        this.setUndecorated(true);
        // A fully transparent background on an undecorated window lets the rounded shadow image
        // show through at the corners.
        this.setBackground(new Color(0, 0, 0, 0));
        // Placed after setSize, so the dialog passed in already has its final size when the centre
        // point is computed.
        this.setLocation(Tools.getCenterDialogPoint(WindowsCollection.getInstance().getMainWindow(), this));
        this.setAlwaysOnTop(true);
        // Being modal, a caller's setVisible(true) blocks until closeDialog hides it.
        this.setModal(true);
        this.setIconImage(Setting.APP_ICON);
        this.setTitle(WINDOW_NAME);
        // Added last because its constructor builds RoundPanel, which reads height, shadowHeight
        // and multilineLabel.
        ErrorDialogShadow errorDialogShadow = new ErrorDialogShadow();
        this.add(errorDialogShadow);
    }

    /**
     * Appearance per type: an icon that may be null, the height reserved for the icon row, and the
     * button label.
     */
    private static class DialogIconMsg {
        private int iconBoxHeight;
        private String buttonText;
        private ImageIcon icon;

        public DialogIconMsg() {

        }

        /**
         * Scales the image to a square of the icon size.
         */
        private static ImageIcon readIcon(String iconPath) {
            return new ImageIcon(Tools.scaleImage(Tools.readIcon(iconPath), Setting.ERROR_DIALOG_ERROR_ICON_SIZE, Setting.ERROR_DIALOG_ERROR_ICON_SIZE));
        }

        public ImageIcon getIcon() {
            return icon;
        }

        public int getIconBoxHeight() {
            return iconBoxHeight;
        }

        public String getButtonText() {
            return buttonText;
        }

        public void setIconBoxHeight(int iconBoxHeight) {
            this.iconBoxHeight = iconBoxHeight;
        }

        public void setButtonText(String buttonText) {
            this.buttonText = buttonText;
        }

        public void setIcon(ImageIcon icon) {
            this.icon = icon;
        }

        public static DialogIconMsg createErrorIconMsg() {
            DialogIconMsg dialogIconMsg = new DialogIconMsg();
            dialogIconMsg.setIcon(readIcon(Setting.ICON_BASE_PATH + "/error.png"));
            dialogIconMsg.setIconBoxHeight(Setting.ERROR_DIALOG_ERROR_ICON_BOX_HEIGHT);
            dialogIconMsg.setButtonText(LANGUAGE.get("understood"));
            return dialogIconMsg;
        }

        /**
         * Leaves icon null and iconBoxHeight 0, so RoundPanel adds no icon row and init adds no
         * extra height.
         */
        public static DialogIconMsg createInfoIconMsg() {
            DialogIconMsg dialogIconMsg = new DialogIconMsg();
            dialogIconMsg.setButtonText(LANGUAGE.get("confirm"));
            return dialogIconMsg;
        }
    }

    /**
     * Row holding the type's icon, added by RoundPanel only when the icon is non-null.
     */
    private class DialogIcon extends JPanel {

        public DialogIcon(String type) {
            init(type);
        }

        private void init(String type) {
            this.setPreferredSize(new Dimension(width, Setting.ERROR_DIALOG_ERROR_ICON_BOX_HEIGHT));
            this.setBorder(BorderFactory.createEmptyBorder(Setting.BORDER_NEGATIVE_5, 0, 0, 0));
            this.setBackground(new Color(0, 0, 0, 0));
            JLabel iconLabel = new JLabel(dialogIconMsgMap.get(type).getIcon());
            iconLabel.setPreferredSize(new Dimension(Setting.ERROR_DIALOG_ERROR_ICON_SIZE, Setting.ERROR_DIALOG_ERROR_ICON_SIZE));
            this.add(iconLabel);
        }
    }

    /**
     * Header row with the close button first, followed by the localized title label.
     */
    private class Title extends JPanel {

        private final String title = LANGUAGE.get("PCManager");
        private final int width;
        private final ErrorDialog root;

        public Title(int width, ErrorDialog root) {
            this.width = width;
            this.root = root;
            init();
        }

        private void init() {
            int titleHeight = Setting.ERROR_DIALOG_TITLE_HEIGHT;
            this.setPreferredSize(new Dimension(width, titleHeight));
            this.setLayout(new FlowLayout(FlowLayout.LEFT));
            this.setBorder(BorderFactory.createEmptyBorder(Setting.BORDER_NEGATIVE_5, Setting.BORDER_NEGATIVE_5, 0, 0));
            this.setBackground(new Color(0, 0, 0, 0));
            JLabel titleLabel = new JLabel(title);
            titleLabel.setFont(Tools.getFont(Setting.LOCAL, Font.PLAIN, Setting.FONT_12));
            // Black text at 40% opacity.
            titleLabel.setForeground(new Color(0, 0, 0, 0.4f));
            titleLabel.setHorizontalAlignment(SwingConstants.RIGHT);
            titleLabel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, Setting.ERROR_DIALOG_24));
            // The label takes the full width minus the button width so both fit on one row.
            titleLabel.setPreferredSize(new Dimension(width - Setting.ERROR_DIALOG_TITLE_BUTTON_WIDTH, titleHeight));
            CloseButton closeButton = new CloseButton(self, Setting.ERROR_DIALOG_TITLE_BUTTON_WIDTH, titleHeight, Setting.ERROR_DIALOG_RADIUS);
            Box hBox = Box.createHorizontalBox();
            hBox.add(closeButton);
            hBox.add(titleLabel);
            this.add(hBox);
            // Closes first, then reports "close"; the lambda returns 0 only because the callback
            // type needs an Integer.
            closeButton.setCallback((s) -> {
                root.closeDialog();
                if (callback != null) {
                    callback.apply("close");
                }
                return 0;
            });
        }
    }

    /**
     * Wraps a message to a fixed pixel width and shows each wrapped line as one GridLayout row.
     */
    private static class MultilineLabel extends JPanel {

        private final int width;
        private final int height;
        private final String message;
        private final Font font;

        private final ArrayList<String> multiText = new ArrayList<>();
        private int rows = 0;
        private int fontHeight;

        public MultilineLabel(String message, int width, int height, Font font) {
            this.message = message;
            this.width = width;
            this.height = height;
            this.font = font;
            init();
        }

        public int getRows() {
            return rows;
        }

        public int getFontHeight() {
            return fontHeight;
        }

        private void init() {
            // setSize rather than a preferred size, so getWidth() already returns the wrap width
            // during the loop below, before any layout runs.
            this.setSize(new Dimension(width, height));
            this.setFont(font);
            this.setBackground(Color.white);
            char[] chars = message.toCharArray();
            FontMetrics fontMetrics = this.getFontMetrics(getFont());
            fontHeight = fontMetrics.getHeight();
            int start = 0;
            int len = 0;
            boolean end = false;
            // Wrap the message into lines: keep adding words until the line overflows, then drop the last word
            while ((start + len) < message.length()) {
                // Trace for "ab cd ef" where "ab cd " fits but the whole text does not: words of
                // 3, 3 and 2 chars give len 8; that overflows, so the row becomes "ab cd " (len
                // 6); the next pass fits "ef", so there are two rows.
                int next;
                do {
                    next = matchWords(chars, start + len);
                    len += next;
                    if ((start + len) >= message.length()) {
                        // end is set only if the whole remainder fits; otherwise the last word is
                        // dropped below and wrapped on the next pass.
                        if (fontMetrics.charsWidth(chars, start, len) <= getWidth()) {
                            end = true;
                        }
                        break;
                    }
                    // len now includes the word that caused the overflow.
                    if (fontMetrics.charsWidth(chars, start, len) > getWidth()) {
                        break;
                    }
                } while (true);
                // Drops the word that overflowed, unless it is the only word of the row: a word
                // wider than the row stands alone on its own row.
                len = end || len == next ? len : len - next;
                char[] line = new char[len];
                System.arraycopy(chars, start, line, 0, len);
                multiText.add(new String(line));
                // The next row starts right after this one; an empty message skips the loop and
                // yields zero rows.
                start += len;
                len = 0;
                rows++;
            }
            for (String str : multiText) {
                add(createLine(str));
            }
            // Rows are added before the layout is set; there is one grid row per wrapped line.
            this.setLayout(new GridLayout(multiText.size(), 1));
        }

        private JPanel createLine(String str) {
            JPanel wrapperLine = new JPanel();
            wrapperLine.setBackground(Color.white);
            wrapperLine.setBorder(BorderFactory.createEmptyBorder(Setting.BORDER_NEGATIVE_5, 0, 0, 0));
            JLabel line = new JLabel(str);
            line.setFont(font);
            // multiText is complete before any line is created, so a multi-line message
            // right-aligns every row and a single line is centred.
            line.setHorizontalAlignment(multiText.size() > 1 ? SwingConstants.RIGHT : SwingConstants.CENTER);
            line.setBorder(BorderFactory.createEmptyBorder(Setting.BORDER_NEGATIVE_5, 0, 0, 0));
            // Each row is as wide as the wrap width set in init.
            line.setPreferredSize(new Dimension(getWidth(), getFontHeight()));
            wrapperLine.add(line);
            return wrapperLine;
        }

        /**
         * Locales listed in Setting.ignoreMatchWord are compared in lower case and wrapped per
         * character.
         */
        private boolean ignoreMatchWords() {
            String locale = LANGUAGE.getLocale();
            return Arrays.asList(Setting.ignoreMatchWord).contains(locale.toLowerCase(Locale.ROOT));
        }

        // Length of the next word (up to and including a comma or space), or 1 for locales wrapped per character
        private int matchWords(char[] chars, int start) {
            if (ignoreMatchWords()) {
                return 1;
            }
            // With no comma or space ahead, the word runs to the end of the array; a break
            // character stays with its word, so it ends up at the end of the row.
            int next = 0;
            int len = chars.length;
            for (int i = start; i < len; i++) {
                String singleStr = String.valueOf(chars[i]);
                next = i + 1;
                // Only commas and spaces are break points; tabs, newlines and other punctuation
                // are not.
                if (singleStr.equals(",") || singleStr.equals(" ")) {
                    break;
                }
            }
            return next - start;
        }
    }

    /**
     * Transparent fixed-size spacer.
     */
    private static class EmptyPanel extends JPanel {

        public EmptyPanel(int width, int height) {
            this.setPreferredSize(new Dimension(width, height));
            this.setBackground(new Color(0, 0, 0, 0));
        }
    }

    /**
     * White rounded card holding all visible content.
     */
    private class RoundPanel extends JPanel {

        public RoundPanel() {
            init();
        }

        private void init() {
            this.setPreferredSize(new Dimension(shadowWidth, shadowHeight));
            this.setLayout(new FlowLayout(FlowLayout.LEFT));
            this.setBorder(BorderFactory.createEmptyBorder(Setting.BORDER_NEGATIVE_5, Setting.BORDER_NEGATIVE_5, 0, 0));
            JPanel wrapperMultilineLabel = new JPanel();
            wrapperMultilineLabel.setBorder(BorderFactory.createEmptyBorder(Setting.BORDER_NEGATIVE_5, 0, 0, 0));
            // Wrapper height is font height times rows; for example, three rows of a 19 px font
            // give 57.
            wrapperMultilineLabel.setPreferredSize(new Dimension(width, multilineLabel.getFontHeight() * multilineLabel.getRows()));
            wrapperMultilineLabel.setBackground(new Color(0, 0, 0, 0));
            wrapperMultilineLabel.add(multilineLabel);
            // The button label comes from the type's appearance record.
            BlueButton confirmButton = new BlueButton(Setting.ERROR_DIALOG_BUTTON_WIDTH, Setting.ERROR_DIALOG_BUTTON_HEIGHT, dialogIconMsgMap.get(type).getButtonText());
            confirmButton.setBackColor(new Color(37, 79, 247));
            JPanel wrapperConfirmButton = new JPanel();
            wrapperConfirmButton.setBorder(BorderFactory.createEmptyBorder(Setting.BORDER_NEGATIVE_5, 0, 0, 0));
            wrapperConfirmButton.setPreferredSize(new Dimension(width, Setting.ERROR_DIALOG_BUTTON_HEIGHT));
            wrapperConfirmButton.setBackground(new Color(0, 0, 0, 0));
            wrapperConfirmButton.add(confirmButton);
            // The order of these adds sets the display order: header, spacer, optional icon,
            // message, spacer, button.
            this.add(new Title(width, self));
            this.add(new EmptyPanel(width, Setting.ERROR_DIALOG_EMPTY_10));
            if (dialogIconMsgMap.get(type).getIcon() != null) {
                this.add(new DialogIcon(type));
            }
            this.add(wrapperMultilineLabel);
            this.add(new EmptyPanel(width, Setting.ERROR_DIALOG_EMPTY_15));
            this.add(wrapperConfirmButton);
            // Same pattern as the close button: close first, then report "confirm".
            confirmButton.setCallBack((s) -> {
                closeDialog();
                if (callback != null) {
                    callback.apply("confirm");
                }
                return 0;
            });
        }

        @Override
        protected void paintComponent(Graphics graphics) {
            Graphics2D g2 = (Graphics2D) graphics;
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g2.setColor(Color.white);
            g2.fillRoundRect(0, 0, width, height, Setting.ERROR_DIALOG_RADIUS, Setting.ERROR_DIALOG_RADIUS);
        }
    }

    /**
     * Outer panel that draws the shadow image; its border insets offset the card inside it.
     */
    private class ErrorDialogShadow extends JPanel {

        public ErrorDialogShadow() {
            this.setBorder(BorderFactory.createEmptyBorder(Setting.ERROR_DIALOG_BORDER_15,
                    Setting.ERROR_DIALOG_BORDER_40, 0, 0));
            // Assigned to the dialog field before the card is built, because paintComponent reads
            // it.
            shadow = readBackground();
            RoundPanel roundPanel = new RoundPanel();
            this.add(roundPanel);
        }

        /**
         * Reads the image, scales it to the shadow size, then rounds its corners.
         */
        private BufferedImage readBackground() {
            BufferedImage shadow = Tools.readIcon("/mainwindow/back-select-button-background.png");
            shadow = Tools.scaleImage(shadow, shadowWidth, shadowHeight);
            shadow = Tools.roundImage(shadow, shadowWidth, shadowHeight, Setting.ERROR_DIALOG_10);
            return shadow;
        }

        @Override
        protected void paintComponent(Graphics graphics) {
            // Draws the image at its own size, offset by shadowStart; the default background
            // painting is skipped.
            graphics.drawImage(shadow, shadowStart, shadowStart, shadow.getWidth(), shadow.getHeight(), null);
        }
    }

}
