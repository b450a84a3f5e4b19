package com.me.dc.uac.api.v1.model;

import java.security.Principal;
import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in user of a REST request, as the security context's principal: login id, user id
 * and role names.
 */
public class DCUser implements Principal
{
    private final String name;
    private final Long loginID;
    private final Long userID;
    private final List<String> roles;

    public DCUser(String name, Long loginID, Long userID, List<String> roles)
    {
        this.name = name;
        this.loginID = loginID;
        this.userID = userID;
        this.roles = new ArrayList<>(roles);
    }

    @Override
    public String getName()
    {
        return name;
    }

    public Long getLoginID()
    {
        return loginID;
    }

    public Long getUserID()
    {
        return userID;
    }

    public List<String> getAllRoles()
    {
        return roles;
    }
}
