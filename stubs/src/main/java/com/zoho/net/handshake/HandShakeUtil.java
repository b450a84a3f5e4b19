/* Stand-in for the framework class com.zoho.net.handshake.HandShakeUtil: whether a server listens on a port. */
package com.zoho.net.handshake;

import java.net.InetSocketAddress;
import java.net.Socket;

public class HandShakeUtil {

    public static boolean isServerListening(String host, int port) {
        try (Socket s = new Socket()) {
            s.connect(new InetSocketAddress(host, port), 2000);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
