package com.adventnet.la;

/**
 * The formatter LuceneUtil hands out for values read from the log search index; it keeps the
 * values as indexed.
 */
public class LuceneFormatter
{
}
