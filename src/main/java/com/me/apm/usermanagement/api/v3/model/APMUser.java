package com.me.apm.usermanagement.api.v3.model;

import java.security.Principal;

/**
 * The signed-in user of a REST call, as the security layer hands it over: name and user id.
 */
public class APMUser implements Principal
{
    private final String name;
    private final Long userID;

    public APMUser(String name, Long userID)
    {
        this.name = name;
        this.userID = userID;
    }

    @Override
    public String getName()
    {
        return name;
    }

    public Long getUserID()
    {
        return userID;
    }
}
