/*
 * Builds the audio part of the recording settings: a microphone dropdown paired with a "record
 * microphone" check box, and a "record system sound" check box, each sending the user's choice to
 * the recorder Control. Available microphones are cached in the equipments map, keyed by decoded
 * name. The map is filled by loadDevices or by a reload request from the dropdown, and the chosen
 * device is kept in currentMicrophone. The isNoneMicrophone and isNoneSpeaker flags track whether
 * each source is off and go along whenever a device is set. Control must be non-null at
 * construction, because the speaker row pushes its initial state while the panel is built.
 */
package com.huawei.welook.pc.view.components.mainwindow;

import com.huawei.welook.pc.common.LanguageSingle;
import com.huawei.welook.pc.recorder.Control;
import com.huawei.welook.pc.recorder.structure.RecorderDevice;
import com.huawei.welook.pc.view.components.mainwindow.components.CheckButton;
import com.huawei.welook.pc.view.components.mainwindow.components.Selector;
import com.huawei.welook.pc.view.components.mainwindow.components.Title;
import com.huawei.welook.pc.view.utils.Setting;
import com.huawei.welook.pc.view.utils.Tools;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AudioSetting extends JPanel {
  private static final Logger LOGGER = LoggerFactory.getLogger(AudioSetting.class);

  private final static LanguageSingle LANGUAGE = LanguageSingle.getInstance();  // 语言资源

  /**
   * Keys are names decoded with Tools.toUtf8(trimCCharArray(...)), so two devices with the same
   * decoded name keep only the later one. The same map instance is handed to the selector and
   * refilled in place.
   */
  private final Map<String, RecorderDevice> equipments = // 缓存设备列表
          new ConcurrentHashMap<>();

  /**
   * True while microphone recording is off, matching the initially unchecked box and disabled
   * selector; its negation is the enable flag passed to control.setMicrophone.
   */
  private boolean isNoneMicrophone = true;

  private boolean isNoneSpeaker = true;

  private Control control;  // 控制器

  private RecorderDevice currentMicrophone;  // 当前麦克风

  private RecorderDevice currentSpeaker;  // 当前扬声器

  private Selector audioSelector;  // 麦克风选择器

  private CheckButton microCheckButton;  // 录制麦克风

  private CheckButton speakerCheckButton;  // 录制扬声器


  public AudioSetting(Control control) {
    this.control = control;

    init();
  }

  /**
   * With the microphone off, an empty RecorderDevice is sent to the new controller, otherwise
   * currentMicrophone, with the matching enable flag. After that the selector list and all three
   * callbacks are set up again.
   */
  public void setControl(Control control) {
    this.control = control;

    control.setMicrophone(
            isNoneMicrophone ? new RecorderDevice() : currentMicrophone, !isNoneMicrophone
    );

    audioSelector.setEquipments(equipments);

    audioSelectorCallback();  // 麦克风选择器操作

    microCheckButtonCallback();  // 麦克风录制复选框操作

    speakerCheckButtonCallback();  // 扬声器录制复选框操作
  }

  public void closeDropdown() {
    if (audioSelector != null) {
      audioSelector.closeDropdown();
    }
  }

  /**
   * Constructing MicrophonePanel and SpeakerPanel assigns audioSelector, microCheckButton and
   * speakerCheckButton as a side effect, so those fields exist only after this runs.
   */
  private void init() {
    setPreferredSize(
            new Dimension(Setting.AUDIO_SETTING_WIDTH, Setting.AUDIO_SETTING_HEIGHT)
    );
    setBackground(Color.white);

    // 录制设置标题
    JPanel audioTitle = createAudioTitle();

    // 录制麦克风
    MicrophonePanel microphonePanel = new MicrophonePanel();

    // 录制声音
    SpeakerPanel speakerPanel = new SpeakerPanel();

    Box audioVBox = Box.createVerticalBox();
    audioVBox.add(Box.createVerticalStrut(Setting.AUDIO_SETTING_EMPTY_5));
    audioVBox.add(audioTitle);
    audioVBox.add(Box.createVerticalStrut(Setting.AUDIO_SETTING_EMPTY_5));
    audioVBox.add(microphonePanel);
    audioVBox.add(speakerPanel);
    add(audioVBox);
  }

  /**
   * If the controller reports no microphones, the earlier cache is kept. If the cache is then
   * empty, nothing is sent to control and currentMicrophone is unchanged. The default device is
   * sent with the current enable flag, so an unchecked box still leaves recording off.
   */
  public void loadDevices() {
    updateMicrophones();  // 麦克风设备更新

    audioSelector.setEquipments(equipments);  // 设置下拉列表

    if (equipments == null || equipments.size() == 0) {  // 获取音频设备失败
      return;
    }

    RecorderDevice defaultMicro = selectDefaultDevice(equipments);

    if (defaultMicro == null) {
      LOGGER.warn("select default microphone is null.");
      defaultMicro = new RecorderDevice();
    } else {
      LOGGER.debug("select default microphone is {}.",
              Tools.toUtf8(Tools.trimCCharArray(defaultMicro.name)));
    }

    control.setMicrophone(defaultMicro, !isNoneMicrophone);  // 设置麦克风

    audioSelector.setDefaultDevice(defaultMicro);

    currentMicrophone = defaultMicro;
  }

  private JPanel createAudioTitle() {
    JPanel wrapperTitle = new JPanel();
    Title title = new Title(LANGUAGE.get("audioSettings"));
    title.setHorizontalAlignment(SwingConstants.RIGHT);  // 右对齐

    wrapperTitle.setBorder(BorderFactory.createEmptyBorder(Setting.BORDER_NEGATIVE_5, 0,
                    0, 0));  // -5

    wrapperTitle.setPreferredSize(new Dimension(Setting.AUDIO_SETTING_WIDTH,
            Setting.AUDIO_SETTING_TITLE_HEIGHT));
    wrapperTitle.setLayout(new FlowLayout(FlowLayout.RIGHT));
    wrapperTitle.setBackground(new Color(0, 0, 0, 0));
    wrapperTitle.add(title);

    return wrapperTitle;
  }

  /**
   * The microphone row: the check box gets the width left after the selector and AUDIO_SETTING_10,
   * so both fit side by side, and the selector stays disabled until the box is checked.
   */
  private class MicrophonePanel extends JPanel {
    public MicrophonePanel() {
      init();
    }

    private void init() {
      setBackground(Color.white);
      setPreferredSize(new Dimension(Setting.AUDIO_SETTING_WIDTH,
              Setting.AUDIO_SETTING_HEIGHT_48));
      setBorder(BorderFactory.createEmptyBorder(Setting.AUDIO_SETTING_BORDER_NEGATIVES_2,
              Setting.AUDIO_SETTING_BORDER_NEGATIVES_6, 0, 0));

      // 麦克风选择框
      audioSelector = new Selector(
              equipments,
              "micro"
      );

      // 录制麦克风
      microCheckButton = new CheckButton(
              LANGUAGE.get("recordMicrophone"),
              Setting.AUDIO_SETTING_WIDTH - audioSelector.getWidth() - Setting.AUDIO_SETTING_10,
              Setting.AUDIO_SETTING_HEIGHT_48
      );
      // Usable only when Tools.enableAudio() is true; otherwise the label is drawn black at 40
      // percent opacity.
      microCheckButton.setEnable(Tools.enableAudio());
      microCheckButton.setTextColor(
              Tools.enableAudio() ? new Color(0, 0, 0) : new Color(0f, 0f, 0f, 0.4f)
      );
      microCheckButton.setSelected(false);

      audioSelector.setEnable(false);

      JPanel wrapper = new JPanel();
      wrapper.setPreferredSize(new Dimension(
              Setting.AUDIO_SETTING_WIDTH,
              Setting.AUDIO_SETTING_HEIGHT_48)
      );
      wrapper.setBackground(Color.white);
      wrapper.setBorder(BorderFactory.createEmptyBorder(0, 0, 0,
                      0));

      FlowLayout flowLayout = new FlowLayout(FlowLayout.LEFT);
      flowLayout.setVgap(-5);
      wrapper.setLayout(flowLayout);
      wrapper.add(audioSelector);
      wrapper.add(microCheckButton);

      add(wrapper);

      audioSelectorCallback();  // 麦克风选择器操作
      microCheckButtonCallback();  // 麦克风录制复选框操作
    }
  }

  /**
   * Returns the first device with isDefault == 1 in iteration order. If none is flagged, the last
   * visited device is returned, and an empty map gives null. ConcurrentHashMap iteration order is
   * not fixed, so without a default flag the pick is unpredictable.
   */
  private RecorderDevice selectDefaultDevice(Map<String, RecorderDevice> equipments) {
    RecorderDevice defaultMicro = null;
    Set<String> keySet = equipments.keySet();
    for (String key : keySet) {
      defaultMicro = equipments.get(key);
      if (defaultMicro.isDefault == 1) {
        break;
      }
    }

    return defaultMicro;
  }

  /**
   * The system-sound row calls control.setSpeakers while it is built; with the initial flag it
   * sends false.
   */
  private class SpeakerPanel extends JPanel {
    public SpeakerPanel() {
      init();
    }

    private void init() {

      setBackground(Color.white);
      setPreferredSize(new Dimension(Setting.AUDIO_SETTING_WIDTH,
              Setting.AUDIO_SETTING_HEIGHT_48));
      setBorder(BorderFactory.createEmptyBorder(
              Setting.AUDIO_SETTING_BORDER_NEGATIVES_7, Setting.AUDIO_SETTING_BORDER_NEGATIVES_2,
              0, Setting.BORDER_5));
      setBackground(Color.white);

      speakerCheckButton = new CheckButton(
              LANGUAGE.get("recordSystemSound"),
              Setting.AUDIO_SETTING_WIDTH,
              Setting.AUDIO_SETTING_HEIGHT_48
      );
      speakerCheckButton.setEnable(Tools.enableAudio());
      speakerCheckButton.setTextColor(
              Tools.enableAudio() ? new Color(0, 0, 0) : new Color(0f, 0f, 0f, 0.4f)
      );
      speakerCheckButton.setSelected(false);

      JPanel wrapper = new JPanel();
      wrapper.setPreferredSize(new Dimension(
              Setting.AUDIO_SETTING_WIDTH,
              Setting.AUDIO_SETTING_HEIGHT_48)
      );
      wrapper.setBackground(Color.white);
      wrapper.setBorder(BorderFactory.createEmptyBorder(Setting.BORDER_NEGATIVE_5, Setting.BORDER_NEGATIVE_5,
              Setting.BORDER_NEGATIVE_5,
                      Setting.BORDER_NEGATIVE_5));
      wrapper.setLayout(new FlowLayout(FlowLayout.LEFT));
      wrapper.add(speakerCheckButton);

      add(wrapper);

      control.setSpeakers(!isNoneSpeaker);  // 设置扬声器

      speakerCheckButtonCallback();  // 扬声器录制复选框操作
    }
  }

  /**
   * A null or empty result returns before clear(), so a failed query leaves the previous entries
   * in place.
   */
  private void updateMicrophones() {
    RecorderDevice[] microphones = control.getMicrophones();
    if (microphones == null || microphones.length == 0) {
      LOGGER.warn("microphone not found.");
      return;
    }

    equipments.clear();
    for (RecorderDevice device : microphones) {
      String name = Tools.toUtf8(Tools.trimCCharArray(device.name));
      LOGGER.debug("microphone name: {}.", name);
      equipments.put(name, device);
    }
  }

  /**
   * Selector callbacks pass a list: element 0 names the operation and element 1 the device name.
   * "select_device" switches the microphone, "reload_devices" queries the list again, and anything
   * else is ignored.
   */
  private void audioSelectorCallback() {
    final int operateIndex = 0;
    final int devicesNameIndex = 1;

    audioSelector.setCallback(params -> {
      String operate = params.get(operateIndex);
      switch (operate) {
        case "select_device":
          selectDevice(params.get(devicesNameIndex));
          break;
        case "reload_devices":
          reloadDevices();
          break;
        default:
          break;
      }

      return 0;
    });
  }

  /**
   * The microphone list is queried again, then currentMicrophone is selected once more so the
   * dropdown keeps the user's choice.
   */
  private void reloadDevices() {
    LOGGER.info("reloading devices.");

    updateMicrophones();

    audioSelector.reloadDevices(equipments);
    audioSelector.setDefaultDevice(currentMicrophone);
  }

  /**
   * Returns early when the name matches the current microphone. Otherwise the device whose decoded
   * name equals the choice is sent to control with the current enable flag; keys are unique names,
   * so at most one matches. An unknown name changes nothing.
   */
  private void selectDevice(String deviceName) {
    if (currentMicrophone != null
            && deviceName.equals(Tools.toUtf8(Tools.trimCCharArray(currentMicrophone.name)))
    ) {
      return;
    }

    Set<String> keySet = equipments.keySet();
    for (String key : keySet) {
      RecorderDevice device = equipments.get(key);
      if (deviceName.equals(Tools.toUtf8(Tools.trimCCharArray(device.name)))) {
        control.setMicrophone(device, !isNoneMicrophone);
        currentMicrophone = device;
      }
    }
  }

  /**
   * Checking sends currentMicrophone with recording on, and unchecking sends an empty
   * RecorderDevice with recording off. The selector is enabled only while the box is checked, in
   * step with isNoneMicrophone.
   */
  private void microCheckButtonCallback() {
    microCheckButton.setCallback(isSelected -> {
      if (isSelected) {
        control.setMicrophone(currentMicrophone, true);
      } else {
        control.setMicrophone(new RecorderDevice(), false);
      }
      isNoneMicrophone = !isSelected;
      audioSelector.setEnable(isSelected);

      return 0;
    });
  }

  private void speakerCheckButtonCallback() {
    speakerCheckButton.setCallback(isSelected -> {
      isNoneSpeaker = !isSelected;
      control.setSpeakers(isSelected);

      return 0;
    });
  }
}
