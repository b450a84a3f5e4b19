// Stand-in for the HTTPClient library class HTTPClient.HTTPConnection (no registry serves the
// library): requests to one server (protocol, host, port), sent with java.net. Hosts that skip
// the proxy come from the system property http.nonProxyHosts (| separated, * as wildcard).
package HTTPClient;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.regex.Pattern;

public class HTTPConnection
{
    private final String protocol;
    private final String host;
    private final int port;

    public HTTPConnection(String protocol, String host, int port)
    {
        this.protocol = protocol;
        this.host = host;
        this.port = port;
    }

    /** Posts the form (application/x-www-form-urlencoded) to the path on this server. */
    public HTTPResponse Post(String uri, NVPair[] form) throws IOException
    {
        StringBuilder body = new StringBuilder();
        for (NVPair pair : form)
        {
            if (body.length() > 0)
            {
                body.append('&');
            }
            body.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=').append(URLEncoder.encode(pair.getValue(), "UTF-8"));
        }
        HttpURLConnection con = (HttpURLConnection) new URL(protocol, host, port, uri).openConnection();
        con.setRequestMethod("POST");
        con.setDoOutput(true);
        con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = con.getOutputStream())
        {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        int status = con.getResponseCode();
        InputStream in = status >= 400 ? con.getErrorStream() : con.getInputStream();
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        if (in != null)
        {
            try (InputStream stream = in)
            {
                stream.transferTo(data);
            }
        }
        return new HTTPResponse(status, data.toByteArray());
    }

    /** Whether requests to the host go around the proxy. */
    public static boolean matchNonProxy(String host)
    {
        String nonProxy = System.getProperty("http.nonProxyHosts");
        if (nonProxy == null || nonProxy.trim().isEmpty())
        {
            return false;
        }
        for (String entry : nonProxy.split("\\|"))
        {
            String regex = Pattern.quote(entry.trim().toLowerCase()).replace("*", "\\E.*\\Q");
            if (host.toLowerCase().matches(regex))
            {
                return true;
            }
        }
        return false;
    }
}
