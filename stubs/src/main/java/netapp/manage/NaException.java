// Stand-in for netapp.manage.NaException of NetApp's Manageability SDK (no registry serves it): an
// API call the storage system answered with status "failed" (reason and error number).
package netapp.manage;

public class NaException extends Exception
{
    private final int errno;

    public NaException(String reason, int errno)
    {
        super(reason);
        this.errno = errno;
    }

    public int getErrno()
    {
        return errno;
    }

    @Override
    public String toString()
    {
        return "NaException: " + getMessage() + " (errno=" + errno + ")";
    }
}
