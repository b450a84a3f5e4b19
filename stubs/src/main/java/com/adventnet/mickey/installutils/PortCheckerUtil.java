// Stands in for the framework's data layer (com.adventnet.mickey.installutils.PortCheckerUtil): whether a TCP port
// of this machine is free.
package com.adventnet.mickey.installutils;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;

public class PortCheckerUtil {
    /** True when a server socket can bind the port: on all addresses, or on 127.0.0.1 alone where allAddresses is false. */
    public boolean checkPortAvailability(int port, boolean allAddresses) {
        try (ServerSocket s = allAddresses ? new ServerSocket(port) : new ServerSocket(port, 1, InetAddress.getLoopbackAddress())) {
            s.setReuseAddress(true);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
