package unnamed;

/** A camera step run on the camera thread (zxing-android-embedded CameraInstance). */
public interface EngineTask {
}
