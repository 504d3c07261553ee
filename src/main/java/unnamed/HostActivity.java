package unnamed;

import android.app.Activity;

/** Stand-in for the Flutter host activity (io.flutter FlutterActivity); the engine is not in the repo. */
public class HostActivity extends Activity {
}
