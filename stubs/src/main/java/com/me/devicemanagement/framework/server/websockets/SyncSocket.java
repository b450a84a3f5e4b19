/* Stand-in for the framework class com.me.devicemanagement.framework.server.websockets.SyncSocket: a client's
   websocket whose data (text and binary messages) is queued and read in order: readString gives what is pending,
   decoded with the conversion charset (UTF-8 unless set), readBytes gives up to n bytes of it. */
package com.me.devicemanagement.framework.server.websockets;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;
import javax.websocket.Session;

public class SyncSocket extends ClientSocket {

    private final LinkedBlockingQueue<byte[]> received = new LinkedBlockingQueue<byte[]>();
    private volatile Charset charset = StandardCharsets.UTF_8;
    private byte[] pending;

    public SyncSocket(Session session) {
        super(session);
        session.addMessageHandler(String.class, text -> received.add(text.getBytes(charset)));
        session.addMessageHandler(byte[].class, received::add);
    }

    /** The charset that text is converted to and from bytes with. */
    public void setConversionCharset(Charset charset) {
        this.charset = charset;
    }

    /** The next data as text; null once the socket is closed and nothing is left. */
    public String readString() throws InterruptedException {
        byte[] data = next();
        pending = null;
        return data == null ? null : new String(data, charset);
    }

    /** Up to n bytes of the next data (the rest stays for the next read); null once the socket is closed and nothing is left. */
    public byte[] readBytes(int n) throws InterruptedException {
        byte[] data = next();
        if (data == null || data.length <= n) {
            pending = null;
            return data;
        }
        pending = Arrays.copyOfRange(data, n, data.length);
        return Arrays.copyOf(data, n);
    }

    private byte[] next() throws InterruptedException {
        if (pending != null) {
            return pending;
        }
        byte[] b;
        while ((b = received.poll(1, java.util.concurrent.TimeUnit.SECONDS)) == null) {
            if (!session.isOpen()) {
                return received.poll();
            }
        }
        return b;
    }
}
