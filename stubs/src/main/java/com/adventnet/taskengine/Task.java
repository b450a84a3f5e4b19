/* Stand-in for the framework class com.adventnet.taskengine.Task: written from its callers in this tree. */
package com.adventnet.taskengine;

public interface Task {
}
