/*
 * A named thread that keeps calling AlertProcessManager.process until shutDown sets the flag or an
 * exception ends the loop.
 */
package com.adventnet.sym.adsm.auditing.server.alert.processing;

public class AlertProcessAction extends Thread {
	private boolean shutDown = false;

	public AlertProcessAction(String name)
	{
		super(name);
	}

	public void run() {
		try {
			while (!this.shutDown) {
				checkAndProcess();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void shutDown() {
		this.shutDown = true;
	}

	public void checkAndProcess() {
		com.adventnet.sym.adsm.auditing.server.alert.processing.AlertProcessManager.getInstance().process();
	}
}
