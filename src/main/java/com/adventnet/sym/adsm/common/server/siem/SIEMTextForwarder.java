/*
 * Turns audit rows into single-line text events, batches them into temporary files, and later
 * replays a file to every configured server of the tool. send runs getSendData, which takes the
 * Splunk field mapping, pulls the category out and lets the subclass format the line, then
 * addSendData. addSendData holds fileLock, appends to the subclass's buffer, and when the batch is
 * due swaps it out, writes it to a .dmp file and queues that file. processFile is then called with
 * a queued file name and sends every non-blank line to each server. On any server failure it
 * requeues the file, records the error status and throws.
 */
package com.adventnet.sym.adsm.common.server.siem;

import com.adventnet.persistence.Row;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.OutputStreamWriter;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * What the syslog-based SIEM tools share: events become one line of text each, lines are
 * buffered into files of the tool's folder, and a file is sent line by line over UDP or TCP
 * to every server of the tool (CONFIG_1 servers, CONFIG_2 port, CONFIG_3 protocol).
 */
abstract class SIEMTextForwarder implements SIEMAPI
{
    protected static final Logger REPORTLOGGER = Logger.getLogger("ReportLogger");
    private static final int BUFFER_SIZE = 100;
    /**
     * Age limit in milliseconds, counted from the first line of the current batch; a later call
     * then flushes even a batch smaller than BUFFER_SIZE.
     */
    private static final long BUFFER_MAX_AGE = 10000L;
    /**
     * Read timeout set on each TCP socket after it has connected.
     */
    private static final int TIMEOUT_MILLIS = 10000;
    /**
     * Appended to temp file names so two files created in the same millisecond still get different
     * names.
     */
    private static int fileCount = 0;

    /**
     * Start time of the current batch; it is reset only when a line lands in an empty buffer.
     */
    private long bufferStartTime = System.currentTimeMillis();
    /**
     * Serialises buffering and file writing, so one batch is swapped out and written while no
     * other line can be added to it.
     */
    private final Object fileLock = new Object();

    /** "syslog" or "arcsight". */
    protected abstract String getType();

    protected abstract List<String> getServers();

    /**
     * With false, returns the live buffer for appending; with true, hands over the live buffer and
     * installs a fresh empty one.
     */
    protected abstract ArrayList<String> swapBuffer(boolean swap);

    /**
     * The subclass holds the writer of the file being written; it is cleared to null once the file
     * is closed.
     */
    protected abstract void setWriter(FileWriter writer);

    /**
     * Adds a file to the queue that feeds processFile; processFile also uses it to requeue a file
     * that failed.
     */
    protected abstract void queueFile(String fileName);

    /**
     * Reports the outcome of one processFile run to the subclass's failure bookkeeping.
     */
    protected abstract void sent(boolean ok);

    /** The event's fields (mapped names and values) as the tool's line. */
    protected abstract String format(Row row, String category, JSONObject fields) throws Exception;

    @Override
    public void send(Row row) throws Exception
    {
        addSendData(getSendData(row), getFolderPath());
    }

    @Override
    public String getSendData(Row row) throws Exception
    {
        // The event's fields as the Splunk forwarder maps them (AUDSIEMSyslogColumnMapping: skipped columns left out,
        // report and alert profile ids as their names), with the category apart.
        JSONObject fields = new JSONObject(SplunkAPI.getInstance().getSendData(row)).getJSONObject("event");
        // Removed so the category is written once, first, and is not repeated among the other
        // fields.
        String category = (String) fields.remove("Category");
        return format(row, category, fields);
    }

    @Override
    public void addSendData(String sendData, String tempFolderPath)
    {
        synchronized (fileLock)
        {
            // Peeks at the live buffer without swapping it.
            ArrayList<String> buffer = swapBuffer(false);
            // A null line adds nothing but still runs the age check, so a call with null can flush
            // a stale batch.
            if (sendData != null)
            {
                // Newlines become spaces so each event stays on one line; processFile later reads
                // the file line by line.
                buffer.add(sendData.replace('\n', ' '));
                if (buffer.size() == 1)
                {
                    bufferStartTime = System.currentTimeMillis();
                }
            }
            // Example: 100 buffered lines are due at once; 3 lines whose first arrived 12000 ms
            // ago are due because start + 10000 is less than now.
            boolean due = buffer.size() >= BUFFER_SIZE || (!buffer.isEmpty() && bufferStartTime + BUFFER_MAX_AGE < System.currentTimeMillis());
            // While the shutdown hook runs, lines stay in the buffer and no file is written.
            if (!due || SIEMUtil.isShutdownHook)
            {
                return;
            }
            // The batch is detached before writing, so events added later go to the new list.
            ArrayList<String> lines = swapBuffer(true);
            File dir = new File(tempFolderPath);
            dir.mkdirs();
            // Name shape is siemTemp_<millis>_<count>.dmp inside the tool's folder.
            String tmpFile = new File(dir, "siemTemp_" + System.currentTimeMillis() + "_" + (++fileCount) + ".dmp").getAbsolutePath();
            FileWriter writer = null;
            try
            {
                writer = new FileWriter(tmpFile);
                setWriter(writer);
                writer.write(String.join("\n", lines));
                // A final newline ends the last event like all the others.
                writer.write("\n");
                writer.flush();
                // A file is queued only after it was fully written and flushed.
                queueFile(tmpFile);
            }
            catch (Exception e)
            {
                REPORTLOGGER.log(Level.WARNING, "Unable to write " + getType() + " events", e);
            }
            finally
            {
                try
                {
                    if (writer != null)
                    {
                        writer.close();
                    }
                }
                catch (Exception ex)
                {
                    REPORTLOGGER.log(Level.FINE, "close", ex);
                }
                // Cleared on both success and failure, so the subclass never keeps a closed
                // writer.
                setWriter(null);
            }
        }
    }

    @Override
    public void processFile(String fileName) throws Exception
    {
        List<String> lines = Files.readAllLines(Paths.get(fileName), StandardCharsets.UTF_8);
        // The enabled settings of this tool, keyed by the same type string that getType gives.
        JSONObject config = SIEMConfigUtil.getInstance().getEnabledSIEMConfig().get(getType());
        // The port comes from CONFIG_2 and defaults to 514; surrounding spaces are trimmed before
        // parsing.
        int port = Integer.parseInt(config.optString("CONFIG_2", "514").trim());
        // Example: "tcp" or "TLS/TCP" selects TCP, because the check is case-insensitive and looks
        // for TCP anywhere; any other value means UDP.
        boolean tcp = config.optString("CONFIG_3", "UDP").toUpperCase().contains("TCP");
        StringBuilder errors = new StringBuilder();
        // Every server gets the whole file. A failure is recorded per server, and the remaining
        // servers are still tried.
        for (String server : getServers())
        {
            try
            {
                if (tcp)
                {
                    // One connection per server per file; try-with-resources closes it after the
                    // flush.
                    try (Socket socket = new Socket(server, port))
                    {
                        socket.setSoTimeout(TIMEOUT_MILLIS);
                        // Over TCP, events are separated by a newline after each line.
                        BufferedWriter out = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8));
                        for (String line : lines)
                        {
                            if (!line.isEmpty())
                            {
                                out.write(line);
                                out.write("\n");
                            }
                        }
                        out.flush();
                    }
                }
                else
                {
                    // Over UDP, each line goes in its own datagram with no newline added.
                    try (DatagramSocket socket = new DatagramSocket())
                    {
                        InetAddress address = InetAddress.getByName(server);
                        for (String line : lines)
                        {
                            if (!line.isEmpty())
                            {
                                byte[] data = line.getBytes(StandardCharsets.UTF_8);
                                socket.send(new DatagramPacket(data, data.length, address, port));
                            }
                        }
                    }
                }
            }
            catch (Exception e)
            {
                // Errors of several servers are joined with " \n ", for example "a: e1 \n b: e2".
                errors.append(errors.length() == 0 ? "" : " \n ").append(server).append(": ").append(e);
            }
        }
        // A failure on any one server requeues the whole file, so servers that already received it
        // get the lines again on the retry.
        if (errors.length() > 0)
        {
            sent(false);
            queueFile(fileName);
            SIEMConfigUtil.getInstance().checkAndUpdateStatus(getType(), "Error : " + errors);
            throw new Exception(errors.toString());
        }
        sent(true);
    }

    /**
     * Example: " a, ,b " gives [a, b]; null or an empty string gives an empty list.
     */
    static List<String> splitServers(String servers)
    {
        ArrayList<String> list = new ArrayList<String>();
        if (servers != null)
        {
            for (String server : servers.split(","))
            {
                if (!server.trim().isEmpty())
                {
                    list.add(server.trim());
                }
            }
        }
        return list;
    }

    /** Syslog severity of the event: the row's SEVERITY when it is one (0-7), else 6. */
    static int severity(Row row)
    {
        // Examples: SEVERITY "3" gives 3; "9", "x" or null give 6, and so does any failure while
        // reading the row.
        try
        {
            Object severity = row.get("SEVERITY");
            int value = severity == null ? 6 : Integer.parseInt(severity.toString());
            return value >= 0 && value <= 7 ? value : 6;
        }
        catch (Exception e)
        {
            return 6;
        }
    }
}
