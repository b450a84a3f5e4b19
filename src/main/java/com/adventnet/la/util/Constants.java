package com.adventnet.la.util;

/*
 * This is a constants file, where all the String Constants which are initialized at compile time would be stored.
 */
public class Constants {
    //filters
    public static final String DEF_PROFILE_NAME = "All Groups";
    /**
     * Compile-time constants, copied into using classes until they are recompiled.
     */
    public static final String ALREADY_EXISTS= "Already Exists";
    public static final String NEW_ONE = "New One";
}
