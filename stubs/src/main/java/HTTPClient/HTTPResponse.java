// Stand-in for the HTTPClient library class HTTPClient.HTTPResponse (no registry serves the
// library): the status and body of one answer, read whole.
package HTTPClient;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class HTTPResponse
{
    private final int statusCode;
    private final byte[] data;

    HTTPResponse(int statusCode, byte[] data)
    {
        this.statusCode = statusCode;
        this.data = data;
    }

    public int getStatusCode()
    {
        return statusCode;
    }

    public byte[] getData()
    {
        return data;
    }

    public InputStream getInputStream()
    {
        return new ByteArrayInputStream(data);
    }
}
