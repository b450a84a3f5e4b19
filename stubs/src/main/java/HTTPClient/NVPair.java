// Stand-in for the HTTPClient library class HTTPClient.NVPair (no registry serves the library): a
// name/value pair of a form or header.
package HTTPClient;

public final class NVPair
{
    private final String name;
    private final String value;

    public NVPair(String name, String value)
    {
        this.name = name;
        this.value = value;
    }

    public String getName()
    {
        return name;
    }

    public String getValue()
    {
        return value;
    }
}
