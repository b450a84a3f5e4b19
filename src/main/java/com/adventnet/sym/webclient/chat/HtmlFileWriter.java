/*
 * Keeps one UTF-8 writer open on a history file from initialize until close. append needs
 * initialize first, and it throws IOException before that or after close.
 */
package com.adventnet.sym.webclient.chat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Appends HTML fragments to a chat history file, creating the folder and file when needed.
 * close may be called more than once.
 */
public class HtmlFileWriter {

    private static final Logger LOGGER = Logger.getLogger("ChatGatewayLogger");
    private Writer writer;

    public void initialize(String folder, String fileName) throws IOException {
        File dir = new File(folder);
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("Cannot create folder " + folder);
        }
        // The true flag opens the file in append mode, so reopening an existing history file keeps
        // its earlier content.
        writer = new OutputStreamWriter(new FileOutputStream(new File(dir, fileName), true), StandardCharsets.UTF_8);
    }

    public void append(String html) throws IOException {
        if (writer == null) {
            throw new IOException("History file is not open");
        }
        writer.write(html);
        // Flushing after each fragment puts it on disk at once, without waiting for close.
        writer.flush();
    }

    public void close() {
        if (writer != null) {
            try {
                writer.close();
            } catch (IOException e) {
                LOGGER.log(Level.WARNING, "Cannot close chat history file", e);
            }
            // The writer is nulled even when close failed, so a later close does nothing and a
            // later append throws.
            writer = null;
        }
    }
}
