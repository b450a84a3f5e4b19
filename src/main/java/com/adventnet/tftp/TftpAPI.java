package com.adventnet.tftp;

import java.rmi.Remote;
import java.rmi.RemoteException;

/** Remote control of the TFTP server: points it at another root folder. */
public interface TftpAPI extends Remote
{
    void setTftpRoot(String root) throws RemoteException;
}
