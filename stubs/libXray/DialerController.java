// Stand-in for the Xray core's gomobile binding (libXray, not on Maven Central): its dialer
// controller interface, through which the core has its sockets protected from the VPN.
package libXray;

public interface DialerController {
    boolean protectFd(long fd);
}
