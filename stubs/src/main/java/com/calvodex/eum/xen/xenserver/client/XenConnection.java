// Stands in for the monitoring agent's XenServer client (com.calvodex.eum.xen.xenserver.client.XenConnection): signing in needs the
// XenAPI session call, which is not implemented here; a connection is never taken as signed in.
package com.calvodex.eum.xen.xenserver.client;

import java.net.InetSocketAddress;
import java.net.Socket;

public class XenConnection {
    public XenConnection(String host, int port, String userName, String password) throws Exception {
        try (Socket s = new Socket()) {
            s.connect(new InetSocketAddress(host, port), 10000);
        }
        throw new Exception("XenServer sign-in is not available in this build");
    }

    public void close() {
    }
}
