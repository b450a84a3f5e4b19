// Stand-in for netapp.manage.NaAuthenticationException of NetApp's Manageability SDK (no registry
// serves it): the storage system refused the user name and password.
package netapp.manage;

public class NaAuthenticationException extends NaException
{
    public NaAuthenticationException(String reason)
    {
        super(reason, 13002);
    }
}
