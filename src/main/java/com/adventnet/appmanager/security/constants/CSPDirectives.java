package com.adventnet.appmanager.security.constants;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The value of one Content-Security-Policy directive: its fixed sources and the sources added
 * from settings (each under a key, on or off), and whether the directive is sent at all.
 */
public class CSPDirectives
{
    private final String baseValue;
    private final Map<String, String> conditionalValues = new LinkedHashMap<>();
    private boolean enforceDirective = true;

    public CSPDirectives(String baseValue)
    {
        this.baseValue = baseValue;
    }

    public CSPDirectives(CSPDirectives other)
    {
        this.baseValue = other.baseValue;
        this.conditionalValues.putAll(other.conditionalValues);
        this.enforceDirective = other.enforceDirective;
    }

    /** The fixed sources. */
    public String getBaseValue()
    {
        return baseValue;
    }

    /** Adds (enabled) or removes the sources kept under the key. */
    public void addConditionalValue(String key, String value, boolean enabled)
    {
        if (enabled && value != null)
        {
            conditionalValues.put(key, value.trim());
        }
        else
        {
            conditionalValues.remove(key);
        }
    }

    public boolean isEnforceDirective()
    {
        return enforceDirective;
    }

    public void setEnforceDirective(boolean enforceDirective)
    {
        this.enforceDirective = enforceDirective;
    }

    /** The fixed sources followed by the added ones, each after a blank. */
    public String getCompleteDirectiveValue()
    {
        StringBuilder value = new StringBuilder(baseValue);
        for (String sources : conditionalValues.values())
        {
            if (!sources.isEmpty())
            {
                value.append(' ').append(sources);
            }
        }
        return value.toString();
    }
}
