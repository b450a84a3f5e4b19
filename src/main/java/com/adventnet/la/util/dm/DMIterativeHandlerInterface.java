package com.adventnet.la.util.dm;

import java.util.Vector;

/**
 * Hands a process one set of values per iteration (a range such as a time window or id range):
 * after setParameters with the two parameter names, each next() makes getObject(0) and getObject(1)
 * the bounds of the next range; getMinVal and getMaxVal give the bounds reached so far.
 */
public interface DMIterativeHandlerInterface
{
    public void setConfig(DMProcessConfig processConfig, DMTaskConfig taskConfig, DMTask task);

    public void setParameters(Vector parameters);

    public boolean next() throws Exception;

    public Object getObject(int index);

    public void reset();

    public long getMinVal();

    public long getMaxVal();
}
