package com.adventnet.sym.adsm.common.server.querygenerator;

/**
 * Gives the query generator: the shared one, or a new one when asked.
 */
public class QueryGeneratorFactory
{
    private static final QueryGeneratorFactory FACTORY = new QueryGeneratorFactory();
    private final QueryGenerator generator = new QueryGenerator();

    public static QueryGeneratorFactory getInstance()
    {
        return FACTORY;
    }

    public QueryGenerator getQueryGenerator()
    {
        return getQueryGenerator(Boolean.FALSE);
    }

    public QueryGenerator getQueryGenerator(Boolean newInstance)
    {
        return Boolean.TRUE.equals(newInstance) ? new QueryGenerator() : generator;
    }
}
