/*
 * Listens on one UDP socket for read and write requests and hands each request to a new thread,
 * with its file already resolved under the current root. That thread opens its own socket and runs
 * a lock-step exchange. sendFile sends 512-byte blocks and waits for each ACK, while receiveFile
 * acknowledges each block it takes. start runs the listener, and stop closes its socket, which
 * ends run. The root is read once per request, so changeTftpRoot affects only later requests.
 */
package com.adventnet.tftp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * TFTP server (RFC 1350, octet and netascii sent as is) whose files live under a root folder that
 * can be changed while it runs. Devices read (RRQ) and write (WRQ) files there; each transfer runs
 * on its own socket and thread.
 */
public class TftpServer implements Runnable
{
    private static final Logger LOGGER = Logger.getLogger(TftpServer.class.getName());
    private static final int RRQ = 1, WRQ = 2, DATA = 3, ACK = 4, ERROR = 5;
    private static final int BLOCK = 512, TIMEOUT = 5000, RETRIES = 5;

    /**
     * Volatile, so a root set by changeTftpRoot on another thread is seen by the listener thread.
     */
    private volatile File root;
    private final DatagramSocket socket;

    public TftpServer(String root, InetAddress address, int port) throws IOException
    {
        this.root = new File(root);
        this.socket = new DatagramSocket(port, address);
    }

    public int getPort()
    {
        return socket.getLocalPort();
    }

    public void changeTftpRoot(String newRoot)
    {
        LOGGER.log(Level.INFO, "TFTP root changed to {0}", newRoot);
        root = new File(newRoot);
    }

    public void start()
    {
        Thread t = new Thread(this, "TftpServer");
        t.setDaemon(true);
        t.start();
    }

    public void stop()
    {
        socket.close();
    }

    public void run()
    {
        // 516 bytes hold an opcode, a block number and a full 512-byte data block.
        byte[] buf = new byte[BLOCK + 4];
        while (!socket.isClosed())
        {
            try
            {
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                socket.receive(p);
                // The opcode is the first two bytes, big-endian.
                int op = ((buf[0] & 0xff) << 8) | (buf[1] & 0xff);
                // The file name runs from byte 2 to the first zero byte; the mode string after it
                // is not read.
                String name = zeroTerminated(buf, 2, p.getLength());
                SocketAddress client = p.getSocketAddress();
                File target = resolve(name);
                // op, target and client are taken out of buf before the thread starts, so the next
                // receive can reuse buf.
                new Thread(() -> transfer(op, target, client), "TftpTransfer").start();
            }
            catch (IOException e)
            {
                // Closing the socket in stop makes receive throw, and that case ends the loop
                // without a warning.
                if (!socket.isClosed())
                {
                    LOGGER.log(Level.WARNING, "TFTP receive failed", e);
                }
            }
        }
    }

    private File resolve(String name)
    {
        // Reading root once makes the file and the prefix check use the same root, even if it
        // changes meanwhile.
        File base = root;
        File f = new File(base, name);
        try
        {
            // The added separator keeps a root such as /tftp from also admitting /tftp2; a name
            // that resolves to the root itself or outside it gives null.
            if (!f.getCanonicalPath().startsWith(base.getCanonicalPath() + File.separator))
            {
                return null;
            }
        }
        catch (IOException e)
        {
            return null;
        }
        return f;
    }

    private void transfer(int op, File file, SocketAddress client)
    {
        // Each transfer gets a new socket on a free port, apart from the listening socket, and the
        // socket is closed when the transfer ends.
        try (DatagramSocket s = new DatagramSocket())
        {
            s.setSoTimeout(TIMEOUT);
            // A name outside the root, or an opcode other than read or write, gets error code 2.
            if (file == null || (op != RRQ && op != WRQ))
            {
                send(s, client, error(2, "Access violation"));
            }
            else if (op == RRQ)
            {
                sendFile(s, client, file);
            }
            else
            {
                receiveFile(s, client, file);
            }
        }
        catch (IOException e)
        {
            LOGGER.log(Level.WARNING, "TFTP transfer of " + file + " failed", e);
        }
    }

    private void sendFile(DatagramSocket s, SocketAddress client, File file) throws IOException
    {
        if (!file.isFile())
        {
            send(s, client, error(1, "File not found"));
            return;
        }
        try (RandomAccessFile in = new RandomAccessFile(file, "r"))
        {
            int block = 1;
            byte[] data = new byte[BLOCK];
            int n;
            do
            {
                // read returns -1 at end of file, which becomes 0 here and sends an empty final
                // block; a 1024-byte file goes out as blocks of 512, 512 and 0 bytes.
                n = Math.max(in.read(data), 0);
                byte[] packet = new byte[4 + n];
                // packet[0] stays 0, so the opcode reads as 0x0003.
                packet[1] = DATA;
                packet[2] = (byte) (block >> 8);
                packet[3] = (byte) block;
                System.arraycopy(data, 0, packet, 4, n);
                if (!sendAndAwaitAck(s, client, packet, block))
                {
                    return;
                }
                // Block numbers wrap from 65535 to 0.
                block = (block + 1) & 0xffff;
            }
            while (n == BLOCK);
        }
    }

    private boolean sendAndAwaitAck(DatagramSocket s, SocketAddress client, byte[] packet, int block) throws IOException
    {
        byte[] buf = new byte[BLOCK + 4];
        // Each try sends the block again, so a lost packet or an ACK for another block leads to a
        // resend. After five tries of up to 5 s each, the transfer is dropped.
        for (int i = 0; i < RETRIES; i++)
        {
            send(s, client, packet);
            try
            {
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                s.receive(p);
                if (buf[1] == ACK && (((buf[2] & 0xff) << 8) | (buf[3] & 0xff)) == block)
                {
                    return true;
                }
                // An ERROR packet from the client ends the transfer without further tries.
                if (buf[1] == ERROR)
                {
                    return false;
                }
            }
            catch (SocketTimeoutException e)
            {
                // send the block again
            }
        }
        return false;
    }

    private void receiveFile(DatagramSocket s, SocketAddress client, File file) throws IOException
    {
        // resolve only returns paths below the root, so getParentFile is not null here.
        file.getParentFile().mkdirs();
        byte[] buf = new byte[BLOCK + 4];
        try (FileOutputStream out = new FileOutputStream(file))
        {
            int expected = 1;
            byte[] ack = {0, ACK, 0, 0};
            // The first ACK carries block 0 and accepts the write request.
            send(s, client, ack);
            while (true)
            {
                DatagramPacket p = null;
                for (int i = 0; i < RETRIES && p == null; i++)
                {
                    try
                    {
                        p = new DatagramPacket(buf, buf.length);
                        s.receive(p);
                    }
                    catch (SocketTimeoutException e)
                    {
                        p = null;
                        // On a timeout the last ACK is sent again, asking the client to repeat its
                        // block.
                        send(s, client, ack);
                    }
                }
                // After five timeouts, or on a packet that is not DATA such as an ERROR, the
                // transfer ends and keeps what was written so far.
                if (p == null || buf[1] != DATA)
                {
                    return;
                }
                int block = ((buf[2] & 0xff) << 8) | (buf[3] & 0xff);
                // A repeated block is not written again, but it is still acknowledged below in
                // case the client lost the earlier ACK.
                if (block == expected)
                {
                    out.write(buf, 4, p.getLength() - 4);
                    expected = (expected + 1) & 0xffff;
                }
                ack = new byte[] {0, ACK, buf[2], buf[3]};
                send(s, client, ack);
                // The transfer ends on a block shorter than 512 bytes that matches the last block
                // written; for a 700-byte file, block 2 holds 188 bytes and ends it.
                if (block == ((expected - 1) & 0xffff) && p.getLength() - 4 < BLOCK)
                {
                    return;
                }
            }
        }
    }

    private static byte[] error(int code, String message)
    {
        byte[] m = message.getBytes(StandardCharsets.US_ASCII);
        byte[] packet = new byte[5 + m.length];
        packet[1] = ERROR;
        // The code fills only the low byte, so codes must be below 256. The array is one byte
        // longer than header plus message, which leaves the terminating zero.
        packet[3] = (byte) code;
        System.arraycopy(m, 0, packet, 4, m.length);
        return packet;
    }

    private static void send(DatagramSocket s, SocketAddress client, byte[] packet) throws IOException
    {
        s.send(new DatagramPacket(packet, packet.length, client));
    }

    private static String zeroTerminated(byte[] buf, int from, int length)
    {
        int end = from;
        // Scanning also stops at the packet length, so a name without a terminating zero ends with
        // the data received.
        while (end < length && buf[end] != 0)
        {
            end++;
        }
        return new String(buf, from, end - from, StandardCharsets.US_ASCII);
    }
}
