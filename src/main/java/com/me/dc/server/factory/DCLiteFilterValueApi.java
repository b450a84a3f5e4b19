/*
 * Generic bean contract pairing a key of type K with a display name of type V.
 */
package com.me.dc.server.factory;

/**
 * Filter Value bean
 */
public interface DCLiteFilterValueApi<K, V> {

	K getKey();

	void setKey(K key);

	V getDisplayName();

	void setDisplayName(V name);
	

}
