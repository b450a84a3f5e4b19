package com.adventnet.appmanager.server.framework.comm;

/**
 * One request between the admin and managed servers, as a RequestProcessor handles it.
 */
public class Communication
{
}
