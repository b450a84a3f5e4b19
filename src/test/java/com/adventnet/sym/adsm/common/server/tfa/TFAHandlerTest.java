/*
 * A small RADIUS server runs on a local UDP port in a second thread. It decodes the User-Password
 * of the one Access-Request it gets and answers with an Access-Reject signed with the shared
 * secret. The test expects isValidRadiusServer to accept a server that answers, even with a
 * reject, and to refuse once the port is closed. It also checks that the hidden password decodes
 * to digits followed by pass.
 */
package com.adventnet.sym.adsm.common.server.tfa;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import org.junit.jupiter.api.Test;

/** The check of a RADIUS server's settings that the MFA settings page runs before saving them. */
class TFAHandlerTest {

    /**
     * The same secret must be given to isValidRadiusServer and used by rejectOnce to unhide the
     * password and sign the answer.
     */
    private static final String SECRET = "s3cret";

    @Test
    void aServerThatAnswersIsValidOneThatDoesNotIsNot() throws Exception {
        // Port 0 lets the system choose a free port, which is then passed to the check as a
        // string.
        try (DatagramSocket server = new DatagramSocket(0)) {
            // A one-element array lets the server thread hand the decoded password back to the
            // test thread.
            byte[][] password = new byte[1][];
            Thread radius = new Thread(() -> rejectOnce(server, password));
            radius.start();
            assertTrue(TFAHandler.isValidRadiusServer("127.0.0.1", String.valueOf(server.getLocalPort()), SECRET, "PAP", "2"));
            // join makes the server thread's write of password[0] visible before it is read below.
            radius.join();
            assertTrue(new String(password[0], StandardCharsets.UTF_8).matches("\\d+pass"));

            int closedPort = server.getLocalPort();
            // Closing the socket, and then reusing its port, gives a port where nothing answers;
            // the later close by try-with-resources is harmless.
            server.close();
            assertFalse(TFAHandler.isValidRadiusServer("127.0.0.1", String.valueOf(closedPort), SECRET, "PAP", "1"));
        }
    }

    /** Answers one Access-Request with an Access-Reject signed with the secret; keeps the User-Password it was sent, unhidden. */
    private static void rejectOnce(DatagramSocket server, byte[][] password) {
        try {
            byte[] buf = new byte[4096];
            DatagramPacket p = new DatagramPacket(buf, buf.length);
            server.receive(p);
            // The request authenticator is bytes 4 to 19 of the packet; attributes follow from
            // byte 20.
            byte[] req = Arrays.copyOf(buf, p.getLength());
            byte[] auth = Arrays.copyOfRange(req, 4, 20);
            // Each attribute is a type byte and a length byte that counts the two-byte header. &
            // 0xff reads the length as unsigned, so a length such as 200 is not negative.
            for (int i = 20; i < req.length; i += req[i + 1] & 0xff) {
                if (req[i] == 2) {
                    // Type 2 is User-Password, and its value is a multiple of 16 bytes under the
                    // protocol's padding rule.
                    byte[] hidden = Arrays.copyOfRange(req, i + 2, i + (req[i + 1] & 0xff));
                    byte[] plain = new byte[hidden.length];
                    // Each 16-byte block is XORed with MD5(secret + previous). previous is the
                    // request authenticator for the first block and the preceding hidden block
                    // after that, as the protocol chains them.
                    byte[] previous = auth;
                    for (int b = 0; b < hidden.length; b += 16) {
                        MessageDigest md5 = MessageDigest.getInstance("MD5");
                        md5.update(SECRET.getBytes(StandardCharsets.UTF_8));
                        md5.update(previous);
                        byte[] key = md5.digest();
                        for (int k = 0; k < 16; k++) {
                            plain[b + k] = (byte) (hidden[b + k] ^ key[k]);
                        }
                        previous = Arrays.copyOfRange(hidden, b, b + 16);
                    }
                    // The decoded value is padded with zero bytes to the block size, so it is cut
                    // at the first zero.
                    int end = 0;
                    while (end < plain.length && plain[end] != 0) {
                        end++;
                    }
                    password[0] = Arrays.copyOf(plain, end);
                }
            }
            // Byte 0 is code 3, Access-Reject. Byte 1 copies the request's identifier so the
            // client can match the answer, and bytes 2 and 3 give length 20, since there are no
            // attributes.
            byte[] resp = new byte[20];
            resp[0] = 3;
            resp[1] = req[1];
            resp[3] = 20;
            // The response authenticator is MD5 over code, identifier and length, then the request
            // authenticator, then the secret. Without it the client cannot verify the reply came
            // from a server that knows the secret.
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(resp, 0, 4);
            md5.update(auth);
            md5.update(SECRET.getBytes(StandardCharsets.UTF_8));
            System.arraycopy(md5.digest(), 0, resp, 4, 16);
            server.send(new DatagramPacket(resp, resp.length, p.getSocketAddress()));
        } catch (Exception e) {
            // The exception ends only the server thread, so the test sees it only through its
            // failed assertions.
            throw new IllegalStateException(e);
        }
    }
}
