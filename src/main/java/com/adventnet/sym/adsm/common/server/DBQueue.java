package com.adventnet.sym.adsm.common.server;

import com.adventnet.sym.adsm.common.server.objects.ObjectUpdateQueue;

import java.util.Hashtable;

/**
 * Process-wide singleton that maps each generation id to its ObjectUpdateQueue.
 */
public class DBQueue {

	private Hashtable queues = null;

	private Hashtable generationIdQueueMap = null;

	private static DBQueue instance = null;

	/**
	 * 
	 * @return an instance of DBQueue
	 */
	public static DBQueue getInstance() {
		//Double Check Locking Pattern
		if (instance == null) {
			synchronized (DBQueue.class) {
				if (instance == null) {
					instance = new DBQueue();
				}
			}
		}
		return instance;
	}

	private DBQueue() {
		queues = new Hashtable();
		//Contains generation id as key and
		// ObjectUpdateQueue object as value
		generationIdQueueMap = new Hashtable();
	}

	/**
	 * An id with no registered queue is ignored here.
	 */
	public void setCookie(Long generationId, Boolean isCookie) {

		ObjectUpdateQueue queue = (ObjectUpdateQueue) generationIdQueueMap
				.get(generationId);

		if (queue != null) {
			queue.setCookie(generationId, isCookie);
		}
	}

	/**
	 * Creates an update queue for the given table and domain and maps it to the generation id
	 * unless a queue is already registered for that id.
	 */
	public void registerForUpdation(String tableName, String domainName, Long generationId,
			Hashtable prop) {

		ObjectUpdateQueue queue = null;

		queue = new ObjectUpdateQueue(tableName, domainName);

		// The queue is built and given its props even when the id is already mapped; the earlier
		// mapping is then kept and this queue is dropped.
		queue.setProps(generationId, prop);
		// do the mapping here
		if (generationIdQueueMap.get(generationId) == null) {
			generationIdQueueMap.put(generationId, queue);
		}

	}

	/**
	 * A null id is ignored; otherwise the queue leaves the map before it is shut down.
	 */
	public void deRegister(Long generationId) {
		if(generationId != null) {
			ObjectUpdateQueue queue = (ObjectUpdateQueue)generationIdQueueMap.remove(generationId);
			queue.shutDown();
		}
	}

	/**
	 * The generation id must have been registered through registerForUpdation first.
	 */
	public void add(Long generationId, String guid, Hashtable singleRowMap, Hashtable multiRowMap) {
		ObjectUpdateQueue queue = (ObjectUpdateQueue)generationIdQueueMap.get(generationId);
		queue.addToQueue(generationId, guid, singleRowMap, multiRowMap);
	}

	public void checkForNextUpdate(Long generationId) {
		ObjectUpdateQueue queue = (ObjectUpdateQueue)generationIdQueueMap.get(generationId);		
		queue.checkForNextUpdate();
	}
	
	/**
	 * A null id is reported as completed.
	 */
	public boolean isCompleted(Long generationId){
		if(generationId != null) {
			ObjectUpdateQueue queue = (ObjectUpdateQueue)generationIdQueueMap.get(generationId);
			return queue.isCompleted(generationId);
		}
		return true;
	}
}
