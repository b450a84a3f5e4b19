/*
 * Runs a TFTP server on a loopback port chosen by the system and moves its root through TftpImpl.
 * It then acts as a client over one UDP socket, writing a 1300-byte file and reading it back.
 * Packets follow the standard TFTP layout: a two-byte opcode, then either a file name and mode, or
 * a two-byte block number and up to 512 data bytes. Each block is acknowledged before the next is
 * sent. The remote object is unexported and the server stopped in finally.
 */
package com.adventnet.tftp;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.ByteArrayOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.rmi.server.UnicastRemoteObject;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A device uploads its configuration by TFTP after the root was moved through the remote
 * TftpAPI, then reads it back: both go to the new root.
 */
class TftpImplTest
{
    @Test
    void uploadAndDownloadUseRootSetRemotely(@TempDir Path oldRoot, @TempDir Path newRoot) throws Exception
    {
        // Port 0 makes the server bind a free port, which is read back later with getPort.
        TftpServer server = new TftpServer(oldRoot.toString(), InetAddress.getLoopbackAddress(), 0);
        server.start();
        TftpImpl api = new TftpImpl(server);
        // A repeating a to z pattern of 1300 bytes splits into blocks of 512, 512 and 276. The
        // short last block ends the transfer.
        byte[] config = new byte[1300];
        for (int i = 0; i < config.length; i++)
        {
            config[i] = (byte) ('a' + i % 26);
        }
        try (DatagramSocket client = new DatagramSocket())
        {
            // With a five-second timeout, a missing reply makes receive throw instead of waiting
            // forever.
            client.setSoTimeout(5000);
            api.setTftpRoot(newRoot.toString());

            // Opcode 2 is a write request, sent to the server's listening port.
            SocketAddress peer = request(client, server.getPort(), 2, "router1.cfg");
            DatagramPacket ack = receive(client);
            // The server answers from its own transfer address. Every data block is sent to the
            // address of this first acknowledgement.
            peer = ack.getSocketAddress();
            for (int block = 1, off = 0; ; block++, off += 512)
            {
                int n = Math.min(512, config.length - off);
                byte[] data = new byte[4 + n];
                // The opcode goes in the second byte; the first stays zero in the fresh array.
                // Bytes 2 and 3 hold the block number big-endian, so block 3 becomes 0, 3.
                data[1] = 3;
                data[2] = (byte) (block >> 8);
                data[3] = (byte) block;
                System.arraycopy(config, off, data, 4, n);
                client.send(new DatagramPacket(data, data.length, peer));
                // Each block waits for its acknowledgement before the next is sent. The
                // acknowledgement's contents are not checked.
                receive(client);
                if (n < 512)
                {
                    break;
                }
            }
            // Gives the server time to finish writing the file after the last acknowledgement.
            Thread.sleep(200);
            assertArrayEquals(config, Files.readAllBytes(newRoot.resolve("router1.cfg")));
            assertFalse(Files.exists(oldRoot.resolve("router1.cfg")));

            // Opcode 1 is a read request. The data then arrives from the server's transfer
            // address.
            request(client, server.getPort(), 1, "router1.cfg");
            ByteArrayOutputStream read = new ByteArrayOutputStream();
            while (true)
            {
                DatagramPacket p = receive(client);
                assertEquals(3, p.getData()[1]);
                read.write(p.getData(), 4, p.getLength() - 4);
                // The acknowledgement is opcode 4 followed by the received block number bytes,
                // sent back to the packet's sender.
                byte[] ackBlock = {0, 4, p.getData()[2], p.getData()[3]};
                client.send(new DatagramPacket(ackBlock, 4, p.getSocketAddress()));
                // A payload shorter than 512 bytes is the last one, here 276 bytes.
                if (p.getLength() - 4 < 512)
                {
                    break;
                }
            }
            assertArrayEquals(config, read.toByteArray());
        }
        finally
        {
            // Passing true unexports the object even if remote calls are still in progress.
            UnicastRemoteObject.unexportObject(api, true);
            server.stop();
        }
    }

    /**
     * Lays out a request as opcode, file name, zero byte, mode, zero byte. The zero bytes come
     * from the fresh array, so router1.cfg gives a 20-byte packet. The returned address is the
     * listening port, not the transfer address.
     */
    private static SocketAddress request(DatagramSocket client, int port, int opcode, String file) throws Exception
    {
        byte[] name = file.getBytes(StandardCharsets.US_ASCII);
        byte[] mode = "octet".getBytes(StandardCharsets.US_ASCII);
        byte[] req = new byte[2 + name.length + 1 + mode.length + 1];
        req[1] = (byte) opcode;
        System.arraycopy(name, 0, req, 2, name.length);
        System.arraycopy(mode, 0, req, 3 + name.length, mode.length);
        DatagramPacket p = new DatagramPacket(req, req.length, InetAddress.getLoopbackAddress(), port);
        client.send(p);
        return p.getSocketAddress();
    }

    private static DatagramPacket receive(DatagramSocket client) throws Exception
    {
        // 516 bytes is the 4-byte header plus the largest 512-byte payload.
        DatagramPacket p = new DatagramPacket(new byte[516], 516);
        client.receive(p);
        return p;
    }
}
