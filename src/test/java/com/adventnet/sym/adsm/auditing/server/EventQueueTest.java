package com.adventnet.sym.adsm.auditing.server;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Event intake (job: intake, parse, monitor, store): events queued for the dispatcher threads come
 * out in arrival order, also when more arrive than the queue keeps in memory and the rest wait on
 * disk under server.dir/eventdata/raw.
 */
class EventQueueTest {

    @Test
    void eventsLeaveInArrivalOrderWhenTheQueueSpillsToDisk() throws Exception {
        Path serverDir = Files.createTempDirectory("server");
        System.setProperty("server.dir", serverDir.toString());
        EventDataAdapter.EventQueue queue = new EventDataAdapter.EventQueue();
        int count = 12000;
        for (int i = 0; i < count; i++) {
            Map<String, Object> event = new HashMap<>();
            event.put("EventCode", 4624);
            event.put("RecordNumber", (long) i);
            queue.add(event);
        }
        assertEquals(true, Files.list(serverDir.resolve("eventdata").resolve("raw")).findAny().isPresent());
        for (int i = 0; i < count; i++) {
            assertEquals((long) i, queue.remove().get("RecordNumber"));
        }
    }
}
