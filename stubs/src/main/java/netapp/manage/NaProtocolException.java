// Stand-in for netapp.manage.NaProtocolException of NetApp's Manageability SDK (no registry serves
// it): the storage system could not be reached or its answer could not be read.
package netapp.manage;

public class NaProtocolException extends NaException
{
    public NaProtocolException(String reason, int errno)
    {
        super(reason, errno);
    }
}
