/* Stand-in for the framework class com.adventnet.taskengine.TaskExecutionException: the failure of a task run. */
package com.adventnet.taskengine;

public class TaskExecutionException extends Exception {

    public TaskExecutionException() {
        super();
    }

    public TaskExecutionException(String message) {
        super(message);
    }

    public TaskExecutionException(String message, Throwable cause) {
        super(message, cause);
    }

    public TaskExecutionException(Throwable cause) {
        super(cause);
    }
}
