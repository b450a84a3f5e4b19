package com.adventnet.appmanager.util;

import java.util.ArrayList;

/**
 * The actions tied to one attribute of a monitor, by the severity they fire on (1 critical,
 * 4 warning, 5 clear).
 */
public class ActionConfig
{
    public final ArrayList<Integer> criticalActions = new ArrayList<>();
    public final ArrayList<Integer> warningActions = new ArrayList<>();
    public final ArrayList<Integer> clearActions = new ArrayList<>();

    public void addAction(int actionID, int severity)
    {
        ArrayList<Integer> list = severity == 1 ? criticalActions : severity == 4 ? warningActions : severity == 5 ? clearActions : null;
        if (list != null && !list.contains(actionID))
        {
            list.add(actionID);
        }
    }
}
