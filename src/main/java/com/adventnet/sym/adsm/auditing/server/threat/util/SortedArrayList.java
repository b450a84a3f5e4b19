/*
 * Inserts each element at the index a binary search under the given comparator returns, so the
 * list stays sorted only while every insert uses that comparator.
 */
package com.adventnet.sym.adsm.auditing.server.threat.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

@SuppressWarnings("rawtypes")
public class SortedArrayList<T> extends ArrayList<T> {

    public boolean add(T x, Comparator<T> c) {
		// A negative result encodes the insertion point as -(point)-1; for example, -3 means
		// insert at index 2.
		int pos = Collections.binarySearch(this, x, c);
		if (pos < 0) {
			super.add(-pos - 1, x);
		}
		else {
			super.add(pos, x);
		}
	return true;
    }
    
    public synchronized void synchronizedAdd(int index, T x) {
        super.add(index ,x);
    }

}
