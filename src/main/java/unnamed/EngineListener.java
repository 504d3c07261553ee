package unnamed;

/** Told about camera state changes (zxing-android-embedded CameraInstance). */
public interface EngineListener {
}
