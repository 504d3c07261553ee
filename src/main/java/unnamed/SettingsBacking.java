package unnamed;

/** What a SettingsStore subclass in the image-decoder role is backed by (RotatingBitmapDecoder); no member is used. */
public interface SettingsBacking {
}
