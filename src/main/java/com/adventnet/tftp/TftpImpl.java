/*
 * Remote RMI object that forwards a caller's new TFTP root to the held server.
 */
package com.adventnet.tftp;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

public class TftpImpl extends UnicastRemoteObject implements TftpAPI, Serializable {

	TftpServer server;

	/**
	 * The implicit superclass constructor exports this object for remote calls and may throw
	 * RemoteException.
	 */
	public TftpImpl(TftpServer serv) throws RemoteException {
		server = serv;
	}

	public void setTftpRoot(String root) throws RemoteException {
		server.changeTftpRoot(root);
	}
}
