package unnamed;

/** The surface the camera previews to (zxing-android-embedded CameraInstance). */
public interface EngineSession {
}
