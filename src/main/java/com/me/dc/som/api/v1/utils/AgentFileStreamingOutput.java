/*
 * Streams a file, read through the framework file-access API, into a JAX-RS response in 4096-byte
 * chunks and then deletes that file. Any failure while reading or copying surfaces as a
 * WebApplicationException, and in every case write closes both streams and then calls
 * deleteAgentFileFromTemp. Deletion problems are only logged.
 */
package com.me.dc.som.api.v1.utils;

import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.StreamingOutput;

public class AgentFileStreamingOutput implements StreamingOutput {

    private String filePath;
    private static Logger logger = Logger.getLogger("AgentInstallerLogger");

    public AgentFileStreamingOutput(String filePath) {
        this.filePath = filePath;
    }

    public void write(OutputStream output) {
        int bytesIn = 0;
        byte[] readBuffer = new byte[4096];
        InputStream streamToReadFile = null;
        try {
            streamToReadFile = ApiFactoryProvider.getFileAccessAPI().readFile(filePath);
            // The loop ends when read returns -1 at end of stream, or 0.
            while ((bytesIn = streamToReadFile.read(readBuffer)) > 0) {
                output.write(readBuffer, 0, bytesIn);
            }
        } catch (Exception e) {
            throw new WebApplicationException(e);
        } finally {
            try {
                if (output != null) {
                    output.flush();
                    output.close();
                }
                if (streamToReadFile != null) {
                    streamToReadFile.close();
                }
                // Deletion runs on every exit path, including after a failed copy, so the file is
                // removed even when the client got only part of it.
                deleteAgentFileFromTemp(filePath);
            } catch (Exception e) {
                throw new WebApplicationException(e);
            }
        }
    }
    
    /**
     * Never throws: both a false result and an exception are logged as warnings.
     */
    public void deleteAgentFileFromTemp(String fileName){
        try {
            boolean isFileDeleted = ApiFactoryProvider.getFileAccessAPI().deleteFile(fileName);
            if (isFileDeleted) {
                logger.log(Level.INFO, "File deleted => {0}", fileName);
            } else {
                logger.log(Level.WARNING, "Error file couldn't be deleted....{0}", fileName);
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Caught exception at deleting agent file from temp. ",e);
        }
    }
}
