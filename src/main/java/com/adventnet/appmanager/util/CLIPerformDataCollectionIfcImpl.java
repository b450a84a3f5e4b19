package com.adventnet.appmanager.util;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.nms.applnfw.datacollection.server.PerformDataCollectionIfc;
import com.sshtools.client.SshClient;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

/**
 * Runs a host's commands over SSH or telnet (hostProps: MODE, HostName or resourceName, SSHPORT 22
 * or TELNETPORT 23, username, password, TIMEOUT seconds 30); each command's output lines go into
 * its Vector of the commands table. A "SET_PATH" entry puts its folder first on the commands' PATH.
 * A failure to sign in or run is given as "ErrorMsg".
 */
public class CLIPerformDataCollectionIfcImpl implements PerformDataCollectionIfc
{
    private static final String START = "__AM_CMD_START__";//No I18N
    private static final String END = "__AM_CMD_END__";//No I18N
    private Properties hostProps = new Properties();

    public void initialize(Properties hostProps)
    {
        this.hostProps = hostProps;
    }

    public Hashtable doAndGetResult(Properties props, Hashtable<String, Vector> commands)
    {
        Properties host = props != null ? props : hostProps;
        Hashtable outputs = new Hashtable();
        String name = host.getProperty("HostName", host.getProperty("resourceName"));//No I18N
        String user = host.getProperty("username", host.getProperty("UserName"));//No I18N
        String password = host.getProperty("password", host.getProperty("Password", ""));//No I18N
        int timeout = 1000 * Integer.parseInt(host.getProperty("TIMEOUT", "30").trim());//No I18N
        boolean ssh = "ssh".equalsIgnoreCase(host.getProperty("MODE"));//No I18N
        SshClient sshClient = null;
        Socket socket = null;
        try
        {
            if (ssh)
            {
                sshClient = new SshClient(name, Integer.parseInt(host.getProperty("SSHPORT", "22").trim()), user, password.toCharArray());//No I18N
            }
            else
            {
                socket = new Socket();
                socket.connect(new InetSocketAddress(name, Integer.parseInt(host.getProperty("TELNETPORT", "23").trim())), timeout);//No I18N
                socket.setSoTimeout(timeout);
                readUntil(socket, "login:", "username:");//No I18N
                send(socket, user);
                readUntil(socket, "password:");//No I18N
                send(socket, password);
            }
            Vector path = commands.get("SET_PATH");
            String prefix = path == null || path.isEmpty() ? "" : "PATH=" + path.get(0) + ":$PATH; export PATH; ";//No I18N
            for (Map.Entry<String, Vector> command : commands.entrySet())
            {
                if ("SET_PATH".equals(command.getKey()))//No I18N
                {
                    continue;
                }
                String output;
                if (ssh)
                {
                    output = sshClient.executeCommand(prefix + command.getKey());
                }
                else
                {
                    send(socket, "echo " + START + "; " + prefix + command.getKey() + "; echo " + END);//No I18N
                    String text = readUntil(socket, "\n" + END);
                    int start = text.lastIndexOf("\n" + START);
                    output = text.substring(start < 0 ? 0 : start + START.length() + 1, text.lastIndexOf("\n" + END));
                }
                Vector lines = command.getValue();
                for (String line : (output == null ? "" : output).split("\r?\n"))
                {
                    if (!line.trim().isEmpty())
                    {
                        lines.add(line);
                    }
                }
                outputs.put(command.getKey(), lines);
            }
        }
        catch (Exception e)
        {
            AMLog.debug("CLIPerformDataCollectionIfcImpl : " + name + " : " + e.getMessage());//No I18N
            outputs.put("ErrorMsg", e.getMessage() == null ? e.toString() : e.getMessage());
        }
        finally
        {
            if (sshClient != null)
            {
                sshClient.disconnect();
            }
            try
            {
                if (socket != null)
                {
                    socket.close();
                }
            }
            catch (Exception e)
            {
                AMLog.debug("CLIPerformDataCollectionIfcImpl : close : " + e.getMessage());//No I18N
            }
        }
        return outputs;
    }

    private static void send(Socket socket, String line) throws Exception
    {
        OutputStream out = socket.getOutputStream();
        out.write((line + "\r\n").getBytes(StandardCharsets.UTF_8));
        out.flush();
    }

    /**
     * The text read until it ends with one of the words (in any case; for a word starting with a
     * line break, until a line that begins with it). Every telnet option the host asks for is
     * refused.
     */
    private static String readUntil(Socket socket, String... words) throws Exception
    {
        InputStream in = socket.getInputStream();
        OutputStream out = socket.getOutputStream();
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        while (true)
        {
            int b = in.read();
            if (b == -1)
            {
                throw new java.io.EOFException("Connection closed by " + socket.getInetAddress());//No I18N
            }
            if (b == 255)
            {
                int verb = in.read();
                if (verb == 251 || verb == 253)
                {
                    out.write(new byte[] {(byte) 255, (byte) (verb == 253 ? 252 : 254), (byte) in.read()});
                    out.flush();
                }
                else if (verb == 252 || verb == 254)
                {
                    in.read();
                }
                else if (verb == 250)
                {
                    int c;
                    while ((c = in.read()) != -1 && !(c == 255 && in.read() == 240))
                    {
                        // skips the option's sub-negotiation
                    }
                    if (c == -1)
                    {
                        throw new java.io.EOFException("Connection closed by " + socket.getInetAddress());//No I18N
                    }
                }
                continue;
            }
            if (b == '\r' || b == 0)
            {
                continue;
            }
            text.write(b);
            if (b != ':' && b != '\n' && b != ' ')
            {
                continue;
            }
            String read = text.toString(StandardCharsets.UTF_8.name());
            String lower = read.toLowerCase().trim();
            for (String word : words)
            {
                if (word.startsWith("\n") ? (read.contains(word + "\n") || ("\n" + read).contains(word + "\n")) : lower.endsWith(word))
                {
                    return read;
                }
            }
        }
    }
}
