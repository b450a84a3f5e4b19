// Stand-in for com.rsa.authagent.authapi.AuthSessionFactory of RSA's SecurID authentication agent
// API (no registry serves it): opens sessions with the RSA Authentication Manager.
package com.rsa.authagent.authapi;

public class AuthSessionFactory
{
    private static final AuthSessionFactory INSTANCE = new AuthSessionFactory();

    public static AuthSessionFactory getInstance() throws Exception
    {
        return INSTANCE;
    }

    public AuthSession createUserSession() throws Exception
    {
        return new AuthSession();
    }

    public void shutdown() throws Exception
    {
    }
}
