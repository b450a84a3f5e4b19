package com.adventnet.la.util;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;

/**
 * A HashMap that holds at most a fixed number of entries: adding a new key past that limit drops
 * the oldest key added.
 */
public class FixedHashMap extends HashMap
{
    private final int maxSize;
    private final Deque<Object> order = new ArrayDeque<>();

    public FixedHashMap(int maxSize)
    {
        super(maxSize);
        this.maxSize = maxSize;
    }

    @Override
    public synchronized Object put(Object key, Object value)
    {
        if (!containsKey(key))
        {
            order.addLast(key);
            while (order.size() > maxSize)
            {
                super.remove(order.removeFirst());
            }
        }
        return super.put(key, value);
    }

    @Override
    public synchronized Object remove(Object key)
    {
        order.remove(key);
        return super.remove(key);
    }

    @Override
    public synchronized void clear()
    {
        order.clear();
        super.clear();
    }
}
