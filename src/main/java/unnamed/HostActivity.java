/*
 * Shares the channel plumbing through static fields, so every instance and all code in the process
 * see the same messenger, codec and handler.
 */
package unnamed;

import android.app.Activity;

/**
 * Stand-in for the Flutter host activity (io.flutter FlutterActivity); the engine is not in the repo.
 * What the engine would hand the activity is set by whoever plays the Dart side: the messenger and
 * codec of the event stream. The method channel's handler is read back from here.
 */
public class HostActivity extends Activity {
    public static MessageSender messenger;
    public static MessageCodec codec;
    /**
     * Null until some code assigns it.
     */
    public static ChannelCallHandler methodHandler;
}
