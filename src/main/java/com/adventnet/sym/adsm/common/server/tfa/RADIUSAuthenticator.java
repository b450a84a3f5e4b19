/*
 * Builds an RFC 2865 Access-Request, sends it over UDP and takes the verdict from the first reply
 * that passes its checks. radiusAuthenticate reads the properties and draws a random identifier
 * and Request Authenticator. accessRequest then lays out the header and attributes, using
 * attribute for the type-length-value encoding and hidePassword for the PAP value. The same bytes
 * go out on each attempt. Each reply must carry the request's identifier and a Response
 * Authenticator that isAuthentic recomputes from this request's authenticator and the shared
 * secret.
 */
package com.adventnet.sym.adsm.common.server.tfa;

import java.io.ByteArrayOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Asks a RADIUS server (RFC 2865) whether a user name and password are good: one Access-Request
 * over UDP with the password as PAP (User-Password) or CHAP (CHAP-Password), by the server's
 * properties SERVERNAME, PORT, SERVERSECRET, RETRIES, PROTOCOL (PAP or CHAP) and TIMEOUT (seconds).
 */
public class RADIUSAuthenticator
{
    private static final Logger LOGGER = Logger.getLogger(RADIUSAuthenticator.class.getName());

    /**
     * These are the results radiusAuthenticate returns, not the packet codes sent on the wire.
     */
    public static final int ACCESS_ACCEPT = 1;
    public static final int ACCESS_REJECT = 0;
    public static final int NO_RESPONSE = -1;
    public static final int ERROR = -2;
    public static final int UNKNOWN_HOST = -3;

    /**
     * These are the packet codes and attribute types as RFC 2865 numbers them; among replies, only
     * Access-Accept is told apart.
     */
    private static final int CODE_ACCESS_REQUEST = 1;
    private static final int CODE_ACCESS_ACCEPT = 2;
    private static final int ATTR_USER_NAME = 1;
    private static final int ATTR_USER_PASSWORD = 2;
    private static final int ATTR_CHAP_PASSWORD = 3;
    private static final int ATTR_NAS_IDENTIFIER = 32;
    private static final int ATTR_CHAP_CHALLENGE = 60;

    /**
     * One shared source gives the identifier, the Request Authenticator and the CHAP id; the
     * authenticator feeds both the password hiding and the reply check.
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * ACCESS_ACCEPT, ACCESS_REJECT (a reject or a challenge), NO_RESPONSE when the server does not
     * answer within the tries, UNKNOWN_HOST, or ERROR.
     */
    public static int radiusAuthenticate(String userName, String password, Properties serverProps)
    {
        try {
            InetAddress server = InetAddress.getByName(serverProps.getProperty("SERVERNAME"));
            int port = Integer.parseInt(serverProps.getProperty("PORT", "1812").trim());
            byte[] secret = serverProps.getProperty("SERVERSECRET", "").getBytes(StandardCharsets.UTF_8);
            int retries = Integer.parseInt(serverProps.getProperty("RETRIES", "2").trim());
            // TIMEOUT is in seconds, so the default 5 gives 5000 ms per wait, and with RETRIES 2
            // the loop sends up to 3 times, about 15 s in all; a TIMEOUT of 0 makes each receive
            // wait without limit.
            int timeout = Integer.parseInt(serverProps.getProperty("TIMEOUT", "5").trim()) * 1000;
            // Any PROTOCOL other than CHAP, including none, uses PAP.
            boolean chap = "CHAP".equalsIgnoreCase(serverProps.getProperty("PROTOCOL"));

            // This is a single byte from 0 to 255, matched against byte 1 of each reply.
            int identifier = RANDOM.nextInt(256);
            byte[] authenticator = new byte[16];
            RANDOM.nextBytes(authenticator);
            byte[] request = accessRequest(identifier, authenticator, userName, password, secret, chap);

            try (DatagramSocket socket = new DatagramSocket()) {
                socket.setSoTimeout(timeout);
                // attempt runs from 0 to retries inclusive. The packet is built once, so a resend
                // is byte-identical and a late answer to an earlier send still matches.
                for (int attempt = 0; attempt <= retries; attempt++) {
                    socket.send(new DatagramPacket(request, request.length, server, port));
                    byte[] buffer = new byte[4096];
                    DatagramPacket response = new DatagramPacket(buffer, buffer.length);
                    try {
                        socket.receive(response);
                    } catch (SocketTimeoutException e) {
                        // A timeout only moves on to the next send.
                        continue;
                    }
                    // The buffer is trimmed to the received length so the digest in isAuthentic
                    // covers just this packet.
                    byte[] data = Arrays.copyOf(buffer, response.getLength());
                    // The length check comes first and short-circuits, so isAuthentic never reads
                    // a packet shorter than the 20-byte header; a reply failing any check is
                    // skipped and the loop goes on to the next send.
                    if (data.length < 20 || (data[1] & 0xff) != identifier || !isAuthentic(data, authenticator, secret)) {
                        LOGGER.log(Level.INFO, "RADIUS answer from {0} not for this request; ignored", server);
                        continue;
                    }
                    // Byte 0 is the code; any authentic code other than 2 gives ACCESS_REJECT.
                    return (data[0] & 0xff) == CODE_ACCESS_ACCEPT ? ACCESS_ACCEPT : ACCESS_REJECT;
                }
            }
            return NO_RESPONSE;
        } catch (UnknownHostException e) {
            // This is reached when SERVERNAME cannot be resolved, and also when the local host
            // name cannot be resolved in accessRequest.
            return UNKNOWN_HOST;
        } catch (Exception e) {
            // Unparsable numbers in the properties and digest failures end up here.
            LOGGER.log(Level.WARNING, "RADIUS request failed", e);
            return ERROR;
        }
    }

    /**
     * Lays out the packet: the code, the identifier, a two-byte big-endian length and the 16-byte
     * Request Authenticator. After them come User-Name, the password attribute and NAS-Identifier,
     * which holds the local host name.
     */
    private static byte[] accessRequest(int identifier, byte[] authenticator, String userName, String password, byte[] secret, boolean chap) throws Exception
    {
        ByteArrayOutputStream attributes = new ByteArrayOutputStream();
        attribute(attributes, ATTR_USER_NAME, userName.getBytes(StandardCharsets.UTF_8));
        byte[] pwd = password.getBytes(StandardCharsets.UTF_8);
        if (chap) {
            // The CHAP value is the id byte followed by MD5(id + password + challenge), 17 bytes
            // in all; the Request Authenticator doubles as the challenge and is sent in
            // CHAP-Challenge.
            int chapId = RANDOM.nextInt(256);
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update((byte) chapId);
            md5.update(pwd);
            md5.update(authenticator);
            byte[] value = new byte[17];
            value[0] = (byte) chapId;
            System.arraycopy(md5.digest(), 0, value, 1, 16);
            attribute(attributes, ATTR_CHAP_PASSWORD, value);
            attribute(attributes, ATTR_CHAP_CHALLENGE, authenticator);
        } else {
            attribute(attributes, ATTR_USER_PASSWORD, hidePassword(pwd, authenticator, secret));
        }
        attribute(attributes, ATTR_NAS_IDENTIFIER, InetAddress.getLocalHost().getHostName().getBytes(StandardCharsets.UTF_8));
        byte[] attrs = attributes.toByteArray();
        // For example, 30 bytes of attributes give a length of 50, written as 0x00 and 0x32 in
        // bytes 2 and 3.
        int length = 20 + attrs.length;
        byte[] packet = new byte[length];
        packet[0] = (byte) CODE_ACCESS_REQUEST;
        packet[1] = (byte) identifier;
        packet[2] = (byte) (length >> 8);
        packet[3] = (byte) length;
        System.arraycopy(authenticator, 0, packet, 4, 16);
        System.arraycopy(attrs, 0, packet, 20, attrs.length);
        return packet;
    }

    /** RFC 2865 5.2: the password padded to 16 bytes, each block XORed with MD5(secret + previous block). */
    private static byte[] hidePassword(byte[] pwd, byte[] authenticator, byte[] secret) throws Exception
    {
        // For example, a 20-byte password gives 2 blocks, zero-padded to 32 bytes; an empty
        // password still gives one block of 16 zeros.
        int blocks = Math.max(1, (pwd.length + 15) / 16);
        byte[] result = Arrays.copyOf(pwd, blocks * 16);
        byte[] previous = authenticator;
        for (int b = 0; b < blocks; b++) {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(secret);
            md5.update(previous);
            byte[] hash = md5.digest();
            for (int i = 0; i < 16; i++) {
                result[b * 16 + i] ^= hash[i];
            }
            // The next block is keyed on this block after the XOR, that is, on the hidden bytes,
            // as the RFC chains them.
            previous = Arrays.copyOfRange(result, b * 16, b * 16 + 16);
        }
        return result;
    }

    /** The Response Authenticator is MD5(Code + Identifier + Length + Request Authenticator + Attributes + Secret). */
    private static boolean isAuthentic(byte[] response, byte[] requestAuthenticator, byte[] secret) throws Exception
    {
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        // Code, identifier and length come from the reply, but the authenticator is the one this
        // request sent, so a reply to a different request fails the comparison.
        md5.update(response, 0, 4);
        md5.update(requestAuthenticator);
        md5.update(response, 20, response.length - 20);
        md5.update(secret);
        // MessageDigest.isEqual compares all 16 bytes.
        return MessageDigest.isEqual(md5.digest(), Arrays.copyOfRange(response, 4, 20));
    }

    /**
     * Writes the type byte, then a length byte that counts the two header bytes, then the value.
     */
    private static void attribute(ByteArrayOutputStream out, int type, byte[] value)
    {
        out.write(type);
        out.write(value.length + 2);
        out.write(value, 0, value.length);
    }
}
