/*
 * Loads a native library when the class initialises and exposes its mail function through an
 * instance wrapper. It also launches a batch script through cmd.exe without waiting for it.
 */
package com.adventnet.sym.adsm.common.server;

import java.io.IOException;

public class StandAloneHandler {
	private static final String LIBRARY_NAME = "ADSMSecurity";
	static {
		try {
			System.loadLibrary(LIBRARY_NAME);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public static native void SendMail(String from, String message);

	public void sendMail(String from, String message) {
		try {
			StandAloneHandler.SendMail(from, message);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	public static void startService() {
        try {
        		ProcessBuilder builder = new ProcessBuilder("cmd.exe", "/c", "ADAP.bat -t");
			builder.start();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
