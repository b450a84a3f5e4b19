/*
 * Entries are kept in three stages by age: head holds the oldest and is what get serves, the
 * spilled files hold the next batches in the order they were written, and tail collects the newest
 * until they fill a batch. add keeps that order by putting an entry in head only while nothing
 * waits behind it. get refills head from the oldest file first and takes tail only last. Every
 * public method is synchronized on the queue, so producers and consumers may run on different
 * threads.
 */
package com.adventnet.sym.adsm.auditing.server;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A first-in first-out queue of maps that keeps at most {@code memoryLimit} entries in memory at its
 * head; what arrives beyond that is written in batches to files named {@code <prefix><n>} under the
 * storing directory and read back in order. {@link #get()} returns null when the queue is empty.
 */
public class BufferedQueue {

    private static final Logger LOGGER = Logger.getLogger(BufferedQueue.class.getName());

    private final File dir;
    private final String prefix;
    private final int memoryLimit;

    private final Deque<Map<String, Object>> head = new ArrayDeque<>();
    private final List<Map<String, Object>> tail = new ArrayList<>();
    private final Deque<File> files = new ArrayDeque<>();
    private long fileSeq = 0;

    public BufferedQueue(String storingDir, String prefix, int memoryLimit) {
        this.dir = new File(storingDir);
        this.prefix = prefix;
        // A limit of zero or less becomes 1, so each batch holds at least one entry.
        this.memoryLimit = Math.max(1, memoryLimit);
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    public synchronized void add(Map<String, Object> obj) {
        // Once tail or any file holds entries, a new entry must queue behind them even if head has
        // room, or it would be served before older ones.
        if (files.isEmpty() && tail.isEmpty() && head.size() < memoryLimit) {
            head.addLast(obj);
            return;
        }
        tail.add(obj);
        // With a limit of 3, entries 1 to 3 go to head and 4 to 6 to tail, and the sixth add
        // writes 4 to 6 to the first file.
        if (tail.size() >= memoryLimit) {
            spill();
        }
    }

    public synchronized Map<String, Object> get() {
        if (head.isEmpty()) {
            refill();
        }
        return head.pollFirst();
    }

    public synchronized boolean isEmpty() {
        return head.isEmpty() && tail.isEmpty() && files.isEmpty();
    }

    public synchronized int size() {
        // Each file counts as one full batch: in the example above, a seventh add gives 3 + 1 + 1
        // * 3 = 7.
        return head.size() + tail.size() + files.size() * memoryLimit;
    }

    private void spill() {
        File file = new File(dir, prefix + (fileSeq++));
        try (ObjectOutputStream out = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(file)))) {
            out.writeObject(new ArrayList<>(tail));
            files.addLast(file);
            tail.clear();
        } catch (IOException e) {
            // An entry that cannot be written stays in memory rather than being lost.
            LOGGER.log(Level.WARNING, "Unable to buffer queue entries to " + file, e);
            file.delete();
        }
    }

    @SuppressWarnings("unchecked")
    private void refill() {
        while (head.isEmpty() && !files.isEmpty()) {
            File file = files.pollFirst();
            try (ObjectInputStream in = new ObjectInputStream(new BufferedInputStream(new FileInputStream(file)))) {
                head.addAll((List<Map<String, Object>>) in.readObject());
            } catch (IOException | ClassNotFoundException e) {
                LOGGER.log(Level.WARNING, "Unable to read buffered queue entries from " + file, e);
            }
            file.delete();
        }
        // Tail is newer than every file, so it moves to head only after all the files are drained.
        if (head.isEmpty() && !tail.isEmpty()) {
            head.addAll(tail);
            tail.clear();
        }
    }
}
