/*
 * Shows the recording-mode chooser: three clickable cards for camera only, screen only and screen
 * plus camera, which act as a single-choice group. Each card is a ModeToggleButton that paints its
 * own rounded frame, blue when selected and translucent black otherwise, plus a drop shadow on
 * hover once the shadow image has loaded. A click on a different mode first checks for cameras
 * through the Control and shows an error dialog when a camera mode has none. Otherwise it updates
 * currentMode, deselects every card, selects the clicked one and passes its name to the registered
 * callback. setControl must be called before the pointer reaches a camera card, since hover and
 * click query the controller.
 */
package com.huawei.welook.pc.view.components.mainwindow;

import com.huawei.welook.pc.common.LanguageSingle;
import com.huawei.welook.pc.common.RecorderProperties;
import com.huawei.welook.pc.recorder.Control;
import com.huawei.welook.pc.recorder.structure.RecorderDevice;
import com.huawei.welook.pc.view.ErrorDialog;
import com.huawei.welook.pc.view.components.mainwindow.components.Title;
import com.huawei.welook.pc.view.utils.LoadSources.LoadSources;
import com.huawei.welook.pc.view.utils.Setting;
import com.huawei.welook.pc.view.utils.Tools;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagLayout;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.function.Function;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class ModeSelect extends JPanel {
  private final static LanguageSingle LANGUAGE = LanguageSingle.getInstance();  // 语言

  /**
   * Every card made by createModeToggleButton is added here; the click action clears all of them
   * before selecting one, so a click leaves only the clicked card highlighted.
   */
  private final ArrayList<ModeToggleButton> toggleButtons;  // 录制模式按钮列表（单选）

  /**
   * Lets the inner classes repaint the whole chooser rather than a single card.
   */
  private final ModeSelect self = this;

  /**
   * Alpha of an unselected card border: black at 10 percent opacity.
   */
  private final float borderAlpha = 0.1f;

  private Function<String,
          Integer> callback = null;  // 选中模式时的回调

  private BufferedImage screenImage;  // 屏幕图片

  private BufferedImage cameraImage;  // 摄像头图片

  private BufferedImage screenCameraImage;  // 屏幕+摄像头图片

  private ModeButtonPanel modeButtonPanel;  // 模式按钮面板

  private Control control;  // 控制器

  /**
   * Starts from the stored mode, which may not match the initially highlighted button. The panel
   * highlights "screen-cam" until setDefaultMode sets both.
   */
  private String currentMode =
          RecorderProperties.getInstance().getRecordMode();  // 当前录制模式

  /**
   * Loaded later by a LoadSources task; while it is null, hovering draws no shadow.
   */
  private BufferedImage modeSelectButtonShadow = null;

  public ModeSelect() {
    toggleButtons = new ArrayList<>();

    init();
  }

  /**
   * Sets the stored mode and the highlight without calling the callback; a name other than the
   * three known modes clears every highlight.
   */
  public void setDefaultMode(String mode) {
    currentMode = mode;
    modeButtonPanel.selectMode(mode);
  }

  public void setControl(Control control) {
    this.control = control;
  }

  private void init() {
    setPreferredSize(
            new Dimension(Setting.MODE_SELECT_WIDTH, Setting.MODE_SELECT_HEIGHT)
    );
    setBackground(Color.white);

    JPanel modeTitlePanel = createModeTitle();

    modeButtonPanel = new ModeButtonPanel();

    Box modeVBox = Box.createVerticalBox();
    modeVBox.add(Box.createVerticalStrut(Setting.MODE_SELECT_EMPTY_11));
    modeVBox.add(modeTitlePanel);
    modeVBox.add(modeButtonPanel);

    add(modeVBox);
  }

  private JPanel createModeTitle() {
    JPanel wrapperTitle = new JPanel();
    Title title = new Title(LANGUAGE.get("recordMode"));
    title.setHorizontalAlignment(SwingConstants.RIGHT);  // 右对齐

    wrapperTitle.add(title);
    wrapperTitle.setLayout(new FlowLayout(FlowLayout.RIGHT));
    wrapperTitle.setBackground(Color.white);
    wrapperTitle.setBorder(BorderFactory.createEmptyBorder(Setting.BORDER_NEGATIVE_5, 0, Setting.BORDER_NEGATIVE_5,
                    0));

    return wrapperTitle;
  }

  /**
   * Creates a card, registers it in toggleButtons and gives it a click action: deselect all cards,
   * select this one, then report its name to the callback if one is set. Example: clicking "cam"
   * while "screen-cam" is highlighted leaves only "cam" highlighted and calls
   * callback.apply("cam").
   */
  private ModeToggleButton createModeToggleButton(String name, BufferedImage icon,
                                                  String text, boolean isSelected) {
    ModeToggleButton modeToggleButton = new ModeToggleButton(name, icon, text, isSelected);
    toggleButtons.add(modeToggleButton);
    modeToggleButton.setRunnable(() -> {
      ModeToggleButton target = modeToggleButton.getTarget();  // 当前对象

      // 其他按钮不选
      toggleButtons.forEach(item -> item.setSelected(false));

      target.setSelected(true);

      if (callback != null) {
        callback.apply(target.getName());
      }
    });

    return modeToggleButton;
  }

  /**
   * setCallback
   *
   * @param callback （录制模式名字）
   */
  public void setCallback(
          Function<String, Integer> callback) {
    this.callback = callback;
  }

  private class ModeButtonPanel extends JPanel {

    private ModeToggleButton screenCamButton;
    private ModeToggleButton screenButton;
    private ModeToggleButton camButton;

    public ModeButtonPanel() {
      init();
    }


    /**
     * Each card is selected exactly when its name equals mode; for example, "screen" highlights
     * only the screen card.
     */
    public void selectMode(String mode) {
      screenButton.setSelected("screen".equals(mode));
      screenCamButton.setSelected("screen-cam".equals(mode));
      camButton.setSelected("cam".equals(mode));
    }

    /**
     * Fills the outer image fields; it must run before the cards are created, because each card
     * wraps its icon in an ImageIcon in its constructor.
     */
    private void readIcon() {
      int iconWidth = Setting.MODE_ICON_WIDTH;
      int iconHeight = Setting.MODE_ICON_HEIGHT;

      screenCameraImage = Tools.scaleImage(
              Tools.readIcon(Setting.ICON_BASE_PATH + "/screen-cam.png"),
              iconWidth,
              iconHeight
      );

      screenImage = Tools.scaleImage(
              Tools.readIcon(Setting.ICON_BASE_PATH + "/screen.png"),
              iconWidth,
              iconHeight
      );

      cameraImage = Tools.scaleImage(
              Tools.readIcon(Setting.ICON_BASE_PATH + "/cam.png"),
              iconWidth,
              iconHeight
      );
    }

    private void init() {
      setBackground(Color.white);
      setPreferredSize(new Dimension(
              Setting.MODE_SELECT_WIDTH, Setting.MODE_SELECT_HEIGHT)
      );
      setBorder(BorderFactory.createEmptyBorder(Setting.BORDER_NEGATIVE_5, 0, 0,
                      0));  // -5

      readIcon();

      // 摄像头和屏幕
      screenCamButton = createModeToggleButton(
              "screen-cam",
              screenCameraImage,
              LANGUAGE.get("screenAndCamera"),
              true
      );

      // 屏幕
      screenButton = createModeToggleButton(
              "screen",
              screenImage,
              LANGUAGE.get("onlyScreen"),
              false
      );

      // 摄像头
      camButton = createModeToggleButton(
              "cam",
              cameraImage,
              LANGUAGE.get("onlyCamera"),
              false
      );

      // Registers a deferred load; when it runs, it fills modeSelectButtonShadow and repaints so
      // that a hovered card can show its shadow.
      LoadSources.getInstance().putLoadCell(() -> {
        modeSelectButtonShadow = Tools.readIcon(
                "/mainwindow/drop-down-bg.png");
        repaint();
      });

      //添加间隙
      Box toggleButtonBox = Box.createHorizontalBox();
      // From left to right the cards are camera, screen, and screen plus camera, separated by
      // MODE_SELECT_EMPTY_25 struts.
      toggleButtonBox.add(camButton);
      toggleButtonBox.add(Box.createHorizontalStrut(Setting.MODE_SELECT_EMPTY_25));
      toggleButtonBox.add(screenButton);
      toggleButtonBox.add(Box.createHorizontalStrut(Setting.MODE_SELECT_EMPTY_25));
      toggleButtonBox.add(screenCamButton);

      FlowLayout flowLayout = new FlowLayout();
      flowLayout.setVgap(Setting.MODE_SELECT_2);

      setLayout(flowLayout);
      add(toggleButtonBox);
    }
  }

  private class ModeToggleButton extends JPanel {
    private final String name;
    private final ImageIcon iconImage;
    private final String iconText;
    private boolean isSelected;
    private boolean isHover = false;
    /**
     * Kept in step with isSelected by setSelected, init and the mouse handlers.
     */
    private Color strokeColor = new Color(0f, 0f, 0f, borderAlpha);

    private Runnable runnable;

    public ModeToggleButton(String name, BufferedImage icon, String text, boolean isSelected) {
      this.name = name;
      this.isSelected = isSelected;
      iconImage = new ImageIcon(icon);
      iconText = text;
      init();

      addMouseListener(new ModeToggleButtonEvent());
    }

    public void setRunnable(Runnable runnable) {
      this.runnable = runnable;
    }

    /**
     * Overrides Component.getName so the card reports its mode key, "screen", "cam" or
     * "screen-cam", which is the string the callback receives.
     */
    @Override
    public String getName() {
      return name;
    }

    public ModeToggleButton getTarget() {
      return this;
    }

    /**
     * Only switches the border color and repaints; it neither runs the runnable nor changes
     * currentMode.
     */
    public void setSelected(boolean isSelected) {
      if (isSelected) {
        strokeColor = new Color(0x0A59F7);
      } else {
        strokeColor = new Color(0f, 0f, 0f, borderAlpha);
      }

      this.isSelected = isSelected;

      repaint();
    }

    /**
     * Draws the hover shadow first, when it is loaded, offset and enlarged by the MODE_SELECT
     * constants. Then it fills the white rounded card and strokes its border on the same
     * rectangle, so the outline lies on the fill edge.
     */
    @Override
    protected void paintComponent(Graphics graphics) {
      Graphics2D g2 = (Graphics2D) graphics;

      if (isHover && modeSelectButtonShadow != null) {
        g2.drawImage(
                modeSelectButtonShadow,
                Setting.MODE_SELECT_NEGATIVE_4,
                Setting.MODE_SELECT_NEGATIVE_2,
                getWidth() + Setting.MODE_SELECT_10,
                getHeight() + Setting.MODE_SELECT_8,
                null
        );
      }

      g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
              RenderingHints.VALUE_ANTIALIAS_ON);  // 启用抗锯齿

      g2.setColor(Color.white);  // 背景颜色
      g2.setStroke(new BasicStroke(Setting.BORDER_LINE_WIDTH));  // 笔画粗细
      g2.fillRoundRect(
              Setting.MODE_SELECT_INT_7 + 1,
              Setting.MODE_SELECT_INT_7 + Setting.MODE_SELECT_5,
              Setting.MODE_SELECT_205,
              Setting.MODE_SELECT_145,
              Setting.MODE_SELECT_RADIUS,
              Setting.MODE_SELECT_RADIUS
      );

      g2.setColor(strokeColor);  // 边框颜色
      g2.drawRoundRect(
              Setting.MODE_SELECT_INT_7 + 1,
              Setting.MODE_SELECT_INT_7 + Setting.MODE_SELECT_5,
              Setting.MODE_SELECT_205,
              Setting.MODE_SELECT_145,
              Setting.MODE_SELECT_RADIUS,
              Setting.MODE_SELECT_RADIUS
      );
    }

    private void init() {
      setPreferredSize(
              new Dimension(
                      Setting.MODE_SELECT_SHADOW_WIDTH,
                      Setting.MODE_SELECT_SHADOW_HEIGHT
              )
      );
      setBorder(BorderFactory.createEmptyBorder(Setting.BORDER_NEGATIVE_5, 0, 0,
                      0));
      // A transparent background lets the painted card and shadow show through.
      setBackground(new Color(0, 0, 0, 0));
      setLayout(new GridBagLayout());
      setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));

      JPanel wrapper = new JPanel();
      wrapper.setBackground(new Color(0, 0, 0, 0));
      wrapper.setPreferredSize(
              new Dimension(Setting.MODE_SELECT_BUTTON_WIDTH
                      , Setting.MODE_SELECT_100)
      );
      wrapper.setBorder(BorderFactory.createEmptyBorder(Setting.MODE_SELECT_BORDER_10, 0, 0,
                      0));

      JLabel icon = new JLabel(iconImage);
      JLabel text = new JLabel(iconText);
      text.setFont(Tools.getFont(Setting.LOCAL, Font.PLAIN, Setting.FONT_14));
      text.setBorder(BorderFactory.createEmptyBorder(Setting.MODE_SELECT_3, 0, 0,
                      0));  // 文字边框

      JPanel wrapperIcon = new JPanel();
      wrapperIcon.setBackground(new Color(0, 0, 0, 0));
      wrapperIcon.setBorder(BorderFactory.createEmptyBorder(Setting.BORDER_NEGATIVE_5, 0, 0,
                      0));
      wrapperIcon.add(icon);

      JPanel wrapperText = new JPanel();
      wrapperText.setPreferredSize(new Dimension(
              Setting.MODE_SELECT_BUTTON_WIDTH,
              Setting.MODE_SELECT_120)
      );
      wrapperText.setBorder(BorderFactory.createEmptyBorder(Setting.MODE_SELECT_NEGATIVE_10, 0,
                      0, 0));
      wrapperText.setBackground(new Color(0, 0, 0, 0));
      wrapperText.add(text);

      wrapper.add(wrapperIcon);
      wrapper.add(wrapperText);

      add(wrapper);

      // The initial border color follows the isSelected value given to the constructor.
      if (isSelected) {
        strokeColor = new Color(0x0A59F7);
      } else {
        strokeColor = new Color(0f, 0f, 0f, borderAlpha);
      }

      self.repaint();
    }

    private class ModeToggleButtonEvent extends MouseAdapter {

      /**
       * Disabled cards (camera modes with no camera) ignore hover. Otherwise the border color is
       * refreshed, isHover turns the shadow on, and the chooser repaints.
       */
      @Override
      public void mouseEntered(MouseEvent event) {
        if (buttonDisable()) {
          return;
        }

        if (isSelected) {
          strokeColor = new Color(0x0A59F7);
        } else {
          strokeColor = new Color(0f, 0f, 0f, borderAlpha);
        }

        isHover = true;

        self.repaint();
      }

      @Override
      public void mouseExited(MouseEvent event) {
        if (buttonDisable()) {
          return;
        }

        if (isSelected) {
          strokeColor = new Color(0x0A59F7);
        } else {
          strokeColor = new Color(0f, 0f, 0f, borderAlpha);
        }

        isHover = false;

        self.repaint();  // 重新绘制
      }

      @Override
      public void mouseClicked(MouseEvent event) {

        if (name.equals(currentMode)) {  // 已经是该模式
          return;
        }

        if (buttonDisable()) {  // 无摄像头时提示
          new ErrorDialog(LANGUAGE.get("noCameraMsg"), null).setVisible(true);
          return;
        }

        currentMode = name;  // 更换当前录制模式

        isSelected = true;

        strokeColor = new Color(0x0A59F7);

        self.repaint();

        if (runnable != null) {
          runnable.run();
        }
      }
    }

    // 非纯屏幕模式在没有摄像头时不可用
    private boolean buttonDisable() {
      // Screen mode never depends on a camera. The other modes count as disabled when
      // control.getCameras() returns null or an empty array, and the camera list is queried again
      // on every hover and click.
      if ("screen".equals(name)) {
        return false;
      }

      RecorderDevice[] cameras = control.getCameras();

      return cameras == null || cameras.length == 0;
    }
  }
}
