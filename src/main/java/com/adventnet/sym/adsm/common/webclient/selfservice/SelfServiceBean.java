package com.adventnet.sym.adsm.common.webclient.selfservice;

import java.util.HashMap;

/**
 * The values of the self-service user form, by field name (attribute columns and the lists and
 * flags the form shows).
 */
public class SelfServiceBean {

    private final HashMap<String, Object> values = new HashMap<>();

    public Object get(String name) {
        return values.get(name);
    }

    public void set(String name, Object value) {
        values.put(name, value);
    }
}
