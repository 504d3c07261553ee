package example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;

import com.renrazo.android.MainActivity;
import com.renrazo.android.RenraZoVpnService;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;

import standin.ApiServer;
import standin.KeyStoreProvider;
import unnamed.ApiClient;
import unnamed.ChannelCall;
import unnamed.ChannelResult;
import unnamed.HostActivity;
import unnamed.MessageCodec;

/**
 * The example: plays the Flutter UI against MainActivity under Robolectric. It starts the server
 * stand-in on 127.0.0.1, points ApiClient at it, launches the activity and sends each line of a
 * calls file (-Dcalls=example/calls.txt) through onMethodCall, printing every reply and event.
 * Lines: `call METHOD [JSON args]`, `send METHOD [JSON args]` (its reply is printed once it comes), `intent ACTION [URI]`, `result REQUEST RESULT [JSON extras]`
 * (extra `qr`: the data is a picked QR image of that text, null: a blank image),
 * `permission REQUEST GRANT` (the answer to a permission request), `network ID wifi|cellular` (the device gets a network), `service` (Android starts the service last started),
 * `browser` (opens the last VIEW intent's URL on the stand-in and delivers its redirect),
 * `server code CODE` / `server message JSON` (the stand-in's own state), `wait MS`. Access is never
 * granted here: the example stays behind the entitlement check (tests grant it by their own call).
 */
@RunWith(RobolectricTestRunner.class)
public final class ExampleHost {
    public static ApiServer server;
    public static MainActivity activity;
    /**
     * Appended from whatever thread the app sends on; the copy-on-write list lets run read it by
     * index while new events keep arriving.
     */
    public static final List<JSONObject> events = new CopyOnWriteArrayList<>();
    /**
     * The running service, which service reuses until it is destroyed; start resets it to null.
     */
    public static ServiceController<RenraZoVpnService> vpn;

    /** A reply to one call: its value, or its error code, or notImplemented. */
    public static final class Reply implements ChannelResult {
        /**
         * Volatile and written last in each callback, so a thread that sees done also sees the
         * value, error or notImplemented flag written before it.
         */
        public volatile boolean done;
        public Object value;
        public String error;
        public boolean notImplemented;

        @Override public void success(Object result) { value = result; done = true; }
        /**
         * Only the code is kept; the message and details are dropped.
         */
        @Override public void error(String code, String message, Object details) { error = code; done = true; }
        @Override public void notImplemented() { notImplemented = true; done = true; }

        @Override public String toString() {
            // notImplemented takes precedence over error, and error over value; a reply that never
            // completed prints as null.
            return notImplemented ? "notImplemented" : error != null ? "error " + error : String.valueOf(JSONObject.wrap(value));
        }
    }

    /** Starts the stand-in and the app, as the host would, with events recorded as they arrive. */
    public static MainActivity start() throws IOException {
        if (server != null) server.stop();
        server = new ApiServer();
        server.start();
        ApiClient.baseUrl = server.baseUrl();
        KeyStoreProvider.install();
        events.clear();
        vpn = null;
        HostActivity.codec = new MessageCodec() {
            @Override public Object decode(ByteBuffer message) {
                return StandardCharsets.UTF_8.decode(message).toString();
            }

            @Override public ByteBuffer encode(Object message) {
                // The text is JSON, and the buffer comes back with its position at the end, not
                // flipped, which is why the messenger flips before it reads.
                byte[] bytes = String.valueOf(JSONObject.wrap(message)).getBytes(StandardCharsets.UTF_8);
                return ByteBuffer.allocate(bytes.length).put(bytes);
            }
        };
        HostActivity.messenger = message -> {
            // flip makes the written bytes readable from position 0, and the single get drops the
            // first byte, so the JSON text must begin at the second byte.
            message.flip();
            message.get();
            try {
                events.add(new JSONObject((String) HostActivity.codec.decode(message)));
            } catch (JSONException e) {
                // A message that is not a JSON object fails the run here instead of being skipped.
                throw new IllegalStateException(e);
            }
        };
        // setup takes the activity through its create, start and resume callbacks before any line
        // is played.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        return activity;
    }

    /** Runs the main looper for up to ms, or until the reply (when given) is done. */
    public static void idle(long ms, Reply reply) {
        // Example: idle(100, null) runs the looper about every 10 ms until 100 ms have passed; the
        // do-while idles at least once, even for 0 ms.
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            // Checked right after idling, so a reply posted by the task that just ran is seen
            // without another sleep.
            if (reply != null && reply.done) return;
            // An interrupt ends the wait early instead of propagating.
            try { Thread.sleep(10); } catch (InterruptedException e) { return; }
        } while (System.currentTimeMillis() < end);
    }

    /** Gives the device a connected Wi-Fi or cellular network with internet and a DNS server (Robolectric's own have neither), as its callbacks learn it. */
    public static Network network(int id, boolean wifi) throws IOException {
        ShadowConnectivityManager cm = shadowOf(activity.getSystemService(ConnectivityManager.class));
        Network network = ShadowNetwork.newInstance(id);
        // In order, the arguments are the detailed state, the legacy type, subtype 0, available
        // true and the connected state.
        cm.addNetwork(network, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                wifi ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(caps).addTransportType(wifi ? NetworkCapabilities.TRANSPORT_WIFI : NetworkCapabilities.TRANSPORT_CELLULAR);
        cm.setNetworkCapabilities(network, caps);
        LinkProperties links = new LinkProperties();
        // A literal address needs no lookup, so getByName does not touch DNS here.
        links.addDnsServer(InetAddress.getByName("9.9.9.9"));
        cm.setLinkProperties(network, links);
        // Each callback the app registered is told the new network's capabilities, and this is how
        // the app learns of the network in the example.
        for (ConnectivityManager.NetworkCallback callback : cm.getNetworkCallbacks()) callback.onCapabilitiesChanged(network, caps);
        return network;
    }

    /** Plays Android starting the VPN service with the last intent the app sent it (one instance until destroyed). */
    public static ServiceController<RenraZoVpnService> service() {
        Intent intent = null;
        // Drains every started-service intent and keeps only the last one, so earlier starts are
        // consumed without being played.
        for (Intent next; (next = shadowOf(activity).getNextStartedService()) != null;) intent = next;
        // Returns null when nothing was started since the last drain, and no lifecycle step is
        // played.
        if (intent == null) return null;
        // A new controller, with onCreate run, is built only the first time or after the previous
        // instance was destroyed; otherwise the same service gets another command.
        if (vpn == null || vpn.get().destroyed) vpn = Robolectric.buildService(RenraZoVpnService.class, intent).create();
        // Delivers the intent to onStartCommand with flags 0 and start id 1.
        return vpn.withIntent(intent).startCommand(0, 1);
    }

    /** Sends one call through the method channel; its reply may wait for a host action (an activity result). */
    public static Reply send(String method, Object args) {
        // The handler may complete the reply at once or later, from any thread; the caller must
        // idle the looper so that posted replies arrive.
        Reply reply = new Reply();
        HostActivity.methodHandler.onMethodCall(new ChannelCall(method, args), reply);
        return reply;
    }

    /** Sends one call through the method channel and waits for its reply. */
    public static Reply call(String method, Object args) {
        Reply reply = send(method, args);
        // Example: a call whose task posts its result after 2 s returns after about 2 s; one still
        // pending after 40 s is printed as null.
        idle(40000, reply);
        return reply;
    }

    /** A picked image for the run: a PNG of text's QR code (made with zxing's encoder), or of a blank page for null. */
    public static Uri qrImage(String text) throws Exception {
        // new BitMatrix(200) is a 200 by 200 matrix with every bit clear, which becomes an
        // all-white image; a text gives a 200 by 200 QR code.
        BitMatrix matrix = text == null ? new BitMatrix(200) : new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        Bitmap bitmap = Bitmap.createBitmap(matrix.getWidth(), matrix.getHeight(), Bitmap.Config.ARGB_8888);
        for (int y = 0; y < matrix.getHeight(); y++) {
            for (int x = 0; x < matrix.getWidth(); x++) bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
        }
        // Each call makes a new temp file, so several picked images in one run don't overwrite one
        // another.
        File file = File.createTempFile("picked", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    /** Plays the browser: fetches the last VIEW intent's URL and delivers its redirect to the app. */
    public static void browser() throws IOException {
        Intent view;
        do {
            // Every started activity ahead of the VIEW intent that is not itself a VIEW intent is
            // taken off the queue and not replayed.
            view = shadowOf(activity).getNextStartedActivity();
        } while (view != null && !Intent.ACTION_VIEW.equals(view.getAction()));
        HttpURLConnection connection = (HttpURLConnection) new URL(view.getDataString()).openConnection();
        // Redirects are not followed, so the Location header holds the URL the browser would hand
        // back to the app.
        connection.setInstanceFollowRedirects(false);
        // Reading a header connects and sends the GET implicitly.
        String location = connection.getHeaderField("Location");
        connection.disconnect();
        // The redirect target reaches the app as a VIEW intent through onNewIntent.
        activity.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(location)));
    }

    static Object args(String json) throws Exception {
        // An empty rest gives null arguments; any other rest must be a JSON object, and jsonToJava
        // converts it before it reaches the handler.
        return json.isEmpty() ? null : MainActivity.jsonToJava(new JSONObject(json));
    }

    @Test
    public void run() throws Exception {
        start();
        // The index of the next event to print, so each event is printed exactly once across all
        // lines.
        int printed = 0;
        // Only one send is awaited at a time: a later send replaces it, and the earlier reply is
        // then never printed.
        Reply sent = null;
        String sentLine = null;
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls", "example/calls.txt")))) {
            // The line is split into at most three parts, so rest keeps JSON arguments whole with
            // their spaces; example: send scan {"a": 1} gives method scan and rest {"a": 1}.
            String[] words = line.trim().split(" ", 3);
            String rest = words.length > 2 ? words[2] : "";
            switch (words[0]) {
                case "call":
                    System.out.println("> " + line.trim() + "\n< " + call(words[1], args(rest)));
                    break;
                case "send":
                    sent = send(words[1], args(rest));
                    sentLine = line.trim();
                    break;
                case "intent":
                    activity.onNewIntent(new Intent(words[1], rest.isEmpty() ? null : Uri.parse(rest)));
                    break;
                case "result":
                    Intent data = new Intent();
                    // Split again into four parts so the extras JSON stays whole; example: result
                    // 7 -1 {"qr":"ABC"} gives request 7, result -1 and a picked QR image of ABC.
                    String[] parts = line.trim().split(" ", 4);
                    JSONObject extras = new JSONObject(parts.length > 3 ? parts[3] : "{}");
                    for (Iterator<String> keys = extras.keys(); keys.hasNext();) {
                        String key = keys.next();
                        // qr sets the intent data to a generated image, blank when the value is
                        // JSON null; every other extra is added as its string value.
                        if (key.equals("qr")) data.setData(qrImage(extras.isNull(key) ? null : extras.getString(key)));
                        else data.putExtra(key, extras.getString(key));
                    }
                    // The result code is the first word of rest, ahead of the extras.
                    activity.onActivityResult(Integer.parseInt(words[1]), Integer.parseInt(rest.split(" ")[0]), data);
                    break;
                case "permission":
                    // Only the notification permission is reported, and rest is its grant result,
                    // for example 0 for granted or -1 for denied.
                    activity.onRequestPermissionsResult(Integer.parseInt(words[1]), new String[]{"android.permission.POST_NOTIFICATIONS"}, new int[]{Integer.parseInt(rest)});
                    break;
                case "network":
                    // Any word other than wifi gives a cellular network.
                    network(Integer.parseInt(words[1]), rest.equals("wifi"));
                    break;
                case "service":
                    service();
                    break;
                case "browser":
                    browser();
                    break;
                case "server":
                    // The two checks are independent, so an unknown server subcommand does
                    // nothing.
                    if (words[1].equals("code")) server.addActivationCode(rest);
                    if (words[1].equals("message")) server.addMessage(new JSONObject(rest));
                    break;
                case "wait":
                    idle(Long.parseLong(words[1]), null);
                    break;
                default:
            }
            // A result line may complete the pending send, so the looper then runs for up to 40 s
            // or until that reply is done; every other line idles for 100 ms.
            idle(sent != null && words[0].equals("result") ? 40000 : 100, sent);
            if (sent != null && sent.done) {
                System.out.println("> " + sentLine + "\n< " + sent);
                sent = null;
            }
            // Prints the events that arrived while this line ran, in arrival order.
            for (; printed < events.size(); printed++) {
                System.out.println("event " + events.get(printed));
            }
        }
        server.stop();
    }
}
