package com.zoho.za.dae.utils;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/** Field facts of the log index shared by search and alert criteria. */
public class ElasticUtils
{
    /** The fields a MESSAGE criterion looks in: the parsed message, then the message field. */
    public static final String[] DEFAULT_MESSAGE_FIELDS = {"MESSAGE", "MSGFIELD"};

    private static final Set<String> TEXT_FIELDS = Collections.unmodifiableSet(new HashSet<>(Arrays.asList("MESSAGE", "MSGFIELD", "RAWLOG")));

    /** Free-text fields: a criterion on them matches words contained in the text. */
    public static Set<String> getTextFields()
    {
        return TEXT_FIELDS;
    }
}
