// Stand-in for jespa.security.SecurityPrincipal of the Jespa NTLM library (no registry serves it):
// a Windows user signed in through NTLM, by user name and domain.
package jespa.security;

import java.security.Principal;

public class SecurityPrincipal implements Principal
{
    private final String username;
    private final String domain;

    public SecurityPrincipal(String username, String domain)
    {
        this.username = username;
        this.domain = domain;
    }

    public String getUsername()
    {
        return username;
    }

    public String getDomain()
    {
        return domain;
    }

    @Override
    public String getName()
    {
        return domain + "\\" + username;
    }
}
