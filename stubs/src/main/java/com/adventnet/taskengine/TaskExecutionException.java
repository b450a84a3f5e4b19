/* Stand-in for the framework class com.adventnet.taskengine.TaskExecutionException: written from its callers in this tree. */
package com.adventnet.taskengine;

public class TaskExecutionException extends Exception {
}
