// Stand-in for the Xray core's gomobile binding (libXray, not on Maven Central). It parses the
// apiVersion/method/payload envelope the service sends and answers success or failure; it tracks
// whether the core would run, and starts no proxy.
package libXray;

import org.json.JSONObject;

public abstract class LibXray {
    public static volatile boolean running;
    public static volatile DialerController dialer;
    public static volatile String dns;

    // runXray needs a config with a TUN inbound and its fd; a second runXray fails.
    public static synchronized String invoke(String request) {
        boolean ok = false;
        try {
            JSONObject envelope = new JSONObject(request);
            String method = envelope.getString("method");
            JSONObject payload = envelope.getJSONObject("payload");
            if (method.equals("runXray")) {
                JSONObject config = new JSONObject(payload.getString("xrayJson"));
                config.getJSONObject("env").getInt("xray.tun.fd");
                ok = !running && config.getJSONArray("inbounds").getJSONObject(0).getString("protocol").equals("tun");
                running |= ok;
            } else if (method.equals("stopXray")) {
                ok = true;
                running = false;
            }
        } catch (Exception ignored) {}
        return ok ? "{\"success\":true,\"data\":{},\"error\":\"\"}" : "{\"success\":false,\"error\":\"failed\"}";
    }

    // server is "ip:port" or "[ipv6]:port".
    public static void setDNS(DialerController controller, String server) throws Exception {
        int colon = server.lastIndexOf(':');
        int port = Integer.parseInt(server.substring(colon + 1));
        if (colon < 1 || port < 1 || port > 65535) throw new Exception("invalid dns server " + server);
        dialer = controller;
        dns = server;
    }

    public static void resetDNS() {
        dns = null;
    }

    public static void registerDialerController(DialerController controller) {
        dialer = controller;
    }
}
