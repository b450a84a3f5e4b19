package com.adventnet.la.util.dm;

/**
 * Thrown by a process to stop its task without a failure trace: the count that the task works on
 * (rows, partitions) tells there is nothing to do or too much to do in this run.
 */
public class CountException extends Exception
{
    public CountException(String message)
    {
        super(message);
    }
}
