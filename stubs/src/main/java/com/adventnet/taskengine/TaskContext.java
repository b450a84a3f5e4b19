/* Stand-in for the framework class com.adventnet.taskengine.TaskContext: written from its callers in this tree. */
package com.adventnet.taskengine;

public class TaskContext {
}
