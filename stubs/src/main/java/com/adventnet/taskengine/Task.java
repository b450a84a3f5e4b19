/* Stand-in for the framework interface com.adventnet.taskengine.Task: a unit of work that the task engine runs. */
package com.adventnet.taskengine;

public interface Task {

    void executeTask(TaskContext taskContext) throws TaskExecutionException;

    void stopTask() throws TaskExecutionException;
}
