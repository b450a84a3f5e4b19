// Stand-in for the HTTPClient library class HTTPClient.HttpURLConnection (no registry serves the
// library): a java.net.HttpURLConnection whose work is done by the JDK's own connection to the
// same URL.
package HTTPClient;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public class HttpURLConnection extends java.net.HttpURLConnection
{
    private final java.net.HttpURLConnection delegate;

    public HttpURLConnection(URL url) throws IOException
    {
        super(url);
        delegate = (java.net.HttpURLConnection) url.openConnection();
    }

    @Override
    public void connect() throws IOException
    {
        delegate.setRequestMethod(getRequestMethod());
        delegate.setDoOutput(getDoOutput());
        delegate.connect();
        connected = true;
    }

    @Override
    public void disconnect()
    {
        delegate.disconnect();
    }

    @Override
    public boolean usingProxy()
    {
        return delegate.usingProxy();
    }

    @Override
    public void setRequestProperty(String key, String value)
    {
        delegate.setRequestProperty(key, value);
    }

    @Override
    public OutputStream getOutputStream() throws IOException
    {
        if (!connected)
        {
            connect();
        }
        return delegate.getOutputStream();
    }

    @Override
    public InputStream getInputStream() throws IOException
    {
        if (!connected)
        {
            connect();
        }
        return delegate.getInputStream();
    }

    @Override
    public int getResponseCode() throws IOException
    {
        if (!connected)
        {
            connect();
        }
        return delegate.getResponseCode();
    }

    @Override
    public String getHeaderField(String name)
    {
        return delegate.getHeaderField(name);
    }
}
