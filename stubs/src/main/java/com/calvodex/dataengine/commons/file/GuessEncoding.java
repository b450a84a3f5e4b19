// Stands in for the data engine's encoding guesser (com.calvodex.dataengine.commons.file.GuessEncoding): reads
// the byte-order mark of a file, and without one tells UTF-16LE text (every second byte zero) from UTF-8.
package com.calvodex.dataengine.commons.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public class GuessEncoding {

    public static Charset getArchiveFileEncoding(File file) throws IOException {
        byte[] head = new byte[4096];
        int n;
        try (InputStream in = new FileInputStream(file)) {
            n = in.read(head);
        }
        if (n >= 3 && (head[0] & 0xFF) == 0xEF && (head[1] & 0xFF) == 0xBB && (head[2] & 0xFF) == 0xBF) {
            return StandardCharsets.UTF_8;
        }
        if (n >= 2 && (head[0] & 0xFF) == 0xFF && (head[1] & 0xFF) == 0xFE) {
            return StandardCharsets.UTF_16LE;
        }
        if (n >= 2 && (head[0] & 0xFF) == 0xFE && (head[1] & 0xFF) == 0xFF) {
            return StandardCharsets.UTF_16BE;
        }
        if (n >= 4) {
            int zeroOdd = 0;
            int zeroEven = 0;
            for (int i = 0; i + 1 < n; i += 2) {
                if (head[i] == 0) {
                    zeroEven++;
                }
                if (head[i + 1] == 0) {
                    zeroOdd++;
                }
            }
            int pairs = n / 2;
            if (zeroOdd > pairs * 0.4 && zeroEven < pairs * 0.1) {
                return StandardCharsets.UTF_16LE;
            }
            if (zeroEven > pairs * 0.4 && zeroOdd < pairs * 0.1) {
                return StandardCharsets.UTF_16BE;
            }
        }
        return StandardCharsets.UTF_8;
    }
}
