/*
 * Buffers JSON events in a BufferedQueue under server.dir, with "ev" as its name prefix, and lets
 * a consumer block until data arrives. Producers add and then notify one waiter under a shared
 * lock. The consumer checks again under that same lock before waiting, so an add made between its
 * first check and the wait is not missed. The ASA queue is a lazily created singleton.
 */
package com.adventnet.sym.adsm.asa.core;

import com.adventnet.sym.adsm.auditing.server.BufferedQueue;

import java.io.File;
import java.util.Map;

import org.json.JSONObject;

public class DataQueue {

	public static final String ASA_DIR = String.join(File.separator, "eventdata", "asa");

	private static final int ASA_MAX_QUEUE_LIMIT = AsaConfigurations.getDataQueueLimit();

	private final Object lock = new Object();

	private final String dirPath;

	private final BufferedQueue bufferedQueue;

	public DataQueue(String directoryName, int queueSize) {
		dirPath = System.getProperty("server.dir") + File.separator + directoryName;
		bufferedQueue = new BufferedQueue(dirPath, "ev", queueSize);
	}

	public static DataQueue getAsaQueue() {
		return AsaQueueSingletonHolder.ASA_QUEUE;
	}

	public void add(JSONObject data) {
		bufferedQueue.add(data.toMap());
		synchronized(lock) {
			lock.notify();
		}
	}

	public JSONObject remove() throws InterruptedException{
		Map<String, Object> obj = bufferedQueue.get();
		if(obj == null) {
			synchronized(lock) {
				obj = bufferedQueue.get();
				if(obj == null) {
					// After being woken, the method tries the queue once more, below.
					lock.wait();
				}
			}
		}
		if(obj == null) {
			obj = bufferedQueue.get();
		}
		return new JSONObject(obj);
	}

	public boolean isEmpty() {
		return bufferedQueue.isEmpty();
	}

	public String getDirPath() {
		return dirPath;
	}

	/**
	 * The holder class defers building the ASA queue until getAsaQueue is first called.
	 */
	private static final class AsaQueueSingletonHolder {
		private static final DataQueue ASA_QUEUE = new DataQueue(DataQueue.ASA_DIR, ASA_MAX_QUEUE_LIMIT);
	}
}
