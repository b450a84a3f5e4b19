/*
 * A single shared registry ties table names and caller keys to TableQueue objects, so one caller
 * key is routed to the queue of the table it registered for. A caller first calls
 * registerForUpdation, then add and checkForNextUpdate with the same key, and isCompleted to poll;
 * deRegister drops both mappings.
 */
package com.adventnet.sym.adsm.common.server;

import com.adventnet.persistence.Row;

import java.util.Hashtable;

public class TableUpdate {
	private static TableUpdate instance = null;
	private Hashtable queues = null;
	private Hashtable keyVsQueueMap = null;

	private TableUpdate(){
		queues = new Hashtable();
		keyVsQueueMap = new Hashtable();
	}

	/**
	 * Creates the single instance on first use, checking again inside the class lock so that two
	 * threads racing here still build only one.
	 */
	public static TableUpdate getInstance(){
		if(instance == null){
			synchronized (TableUpdate.class) {
				if(instance == null){
					instance = new TableUpdate();
				}
			}
		}
		return instance;
	}

	/**
	 * One queue is kept per table name; a key already mapped to a queue keeps that first queue,
	 * even if it later registers for another table.
	 */
	public void registerForUpdation(String tableName , Object key ){
		TableQueue queue = null;
		if(queues.get(tableName) == null){
			queue = new TableQueue();
			queues.put(tableName, queue);
		}else{
			queue = (TableQueue)queues.get(tableName);
		}
		queue.setProps(key,tableName);
		if(keyVsQueueMap.get(key) == null){
			keyVsQueueMap.put(key, queue);
		}
	}

	/**
	 * Removes the whole queue of the table, not just this key's entry.
	 */
	public void deRegister(Object key,String tableName){
		keyVsQueueMap.remove(key);
		queues.remove(tableName);
	}

	/**
	 * The key must be registered first; an unknown key leaves queue null and the call throws a
	 * NullPointerException.
	 */
	public void add(Object key , String tableKey , Row r){
		TableQueue queue = (TableQueue)keyVsQueueMap.get(key);
		queue.addToQueue(key, tableKey, r);
	}

	public void checkForNextUpdate(Object key){
		TableQueue queue = (TableQueue)keyVsQueueMap.get(key);
		queue.checkForNextUpdate();
	}

	/**
	 * A key with no queue, for example after deRegister, counts as completed.
	 */
	public boolean isCompleted(Object key){
		TableQueue queue = (TableQueue)keyVsQueueMap.get(key);
		if(queue ==null){
			return true;
		}
		return queue.isCompleted(key);
	}
}
