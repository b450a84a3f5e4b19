/*
 * Keeps every started background task in memory under a numeric id and runs it on a per-category
 * single-thread executor. Tasks of one category therefore run one after another, while different
 * categories run side by side. addTaskAndStart assigns the id and queues the task, and startTask
 * requeues a task that is neither queued nor running. Every lookup and listing filters by user id,
 * so a user only sees or changes their own tasks.
 */
package com.adventnet.sym.adsm.common.server.backgroundtasks;

import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Runs the background tasks, one at a time in each task category, and keeps them (in memory)
 * for the task lists.
 */
public class BgTaskManager
{
    private static final Logger LOGGER = Logger.getLogger(BgTaskManager.class.getName());
    /**
     * Created lazily in the synchronized getInstance, so all callers share one manager.
     */
    private static BgTaskManager instance = null;

    /**
     * Ids start at 1 and only grow during a server run, which is why sorting by id gives newest
     * first.
     */
    private final AtomicInteger nextTaskId = new AtomicInteger(1);
    private final Map<Integer, BgTask> tasks = new ConcurrentHashMap<Integer, BgTask>();
    /**
     * One executor per category id, made on first use and kept for the life of the server.
     */
    private final Map<Integer, ExecutorService> executors = new ConcurrentHashMap<Integer, ExecutorService>();

    private BgTaskManager()
    {
    }

    public static synchronized BgTaskManager getInstance()
    {
        if (instance == null)
        {
            instance = new BgTaskManager();
        }
        return instance;
    }

    /** Lists the task and queues it in its category. */
    public int addTaskAndStart(BgTask task)
    {
        int taskId = nextTaskId.getAndIncrement();
        // The id is set before the task is listed and submitted, so it is already known when the
        // task is run or listed.
        task.setTaskId(taskId);
        tasks.put(taskId, task);
        submit(task);
        LOGGER.log(Level.INFO, "Background task {0} queued: {1}", new Object[]{taskId, task.getTaskName()});
        return taskId;
    }

    /** Runs a listed task of the user again. */
    public void startTask(long userId, int taskId)
    {
        BgTask task = getTask(userId, taskId);
        // A queued or running task is left alone. Any other task is reset by requeue to QUEUED,
        // without which BgTask.run would return at once.
        if (task != null && task.getExecutionState() != BgTaskState.RUNNING && task.getExecutionState() != BgTaskState.QUEUED)
        {
            task.requeue();
            submit(task);
        }
    }

    private void submit(BgTask task)
    {
        executors.computeIfAbsent(task.getTaskCatId(), cat -> Executors.newSingleThreadExecutor(r -> {
            Thread thread = new Thread(r, "BgTask_" + cat);
            // Daemon threads keep an idle executor from holding the JVM open.
            thread.setDaemon(true);
            return thread;
        })).submit(task);
    }

    /** The user's task of that id, or null. */
    public BgTask getTask(Long userId, int taskId)
    {
        BgTask task = tasks.get(taskId);
        // Returns null for a null user id and for a task owned by another user, so callers cannot
        // reach other users' tasks by id.
        return task != null && userId != null && task.getUserId() == userId ? task : null;
    }

    /** Removes a finished task of the user, with what it left. */
    public boolean deleteTask(Long userId, int taskId)
    {
        BgTask task = getTask(userId, taskId);
        // Unknown tasks, other users' tasks, and tasks that are running or being cancelled are
        // refused with false.
        if (task == null || task.getExecutionState() == BgTaskState.RUNNING || task.getExecutionState() == BgTaskState.CANCELLING)
        {
            return false;
        }
        tasks.remove(taskId);
        task.deleteTask();
        return true;
    }

    /** The categories the user has tasks in: catId and catDisplayName. */
    public ArrayList<HashMap<String, Object>> getCatList(Long userId)
    {
        // The TreeMap orders categories by ascending id and keeps one entry per category. For
        // example, tasks in categories 3, 1, 3 give catIds 1 and 3, with the name for 3 read from
        // the key adap.bgtask.category.3.
        TreeMap<Integer, String> cats = new TreeMap<Integer, String>();
        for (BgTask task : tasks.values())
        {
            if (userId != null && task.getUserId() == userId)
            {
                cats.put(task.getTaskCatId(), ResourceBundleMgr.getInstance().getBundle().getString("adap.bgtask.category." + task.getTaskCatId()));
            }
        }
        ArrayList<HashMap<String, Object>> catList = new ArrayList<HashMap<String, Object>>();
        for (Map.Entry<Integer, String> cat : cats.entrySet())
        {
            HashMap<String, Object> catInfo = new HashMap<String, Object>();
            catInfo.put("catId", cat.getKey());
            catInfo.put("catDisplayName", cat.getValue());
            catList.add(catInfo);
        }
        return catList;
    }

    /**
     * The user's tasks of the category, newest first, under "taskList", and whether one of them
     * is queued or running ("isAnyTaskRunning").
     */
    public JSONObject getCurrentTaskDetails(Long userId, int taskCatId)
    {
        ArrayList<BgTask> catTasks = new ArrayList<BgTask>();
        for (BgTask task : tasks.values())
        {
            if (userId != null && task.getUserId() == userId && task.getTaskCatId() == taskCatId)
            {
                catTasks.add(task);
            }
        }
        // Ids grow with each new task, so sorting by descending id lists task 7 before task 5.
        catTasks.sort((a, b) -> Integer.compare(b.getTaskId(), a.getTaskId()));
        JSONArray taskList = new JSONArray();
        boolean anyRunning = false;
        for (BgTask task : catTasks)
        {
            BgTaskState state = task.getExecutionState();
            // Cancelling counts as running, since the task's startTask has not yet returned.
            anyRunning |= state == BgTaskState.QUEUED || state == BgTaskState.RUNNING || state == BgTaskState.CANCELLING;
            JSONObject taskObj = new JSONObject();
            taskObj.put("taskId", task.getTaskId());
            taskObj.put("taskName", task.getTaskName());
            taskObj.put("taskCatId", task.getTaskCatId());
            taskObj.put("taskCreatedTime", task.getCreatedTime());
            taskObj.put("taskProgressMsg", state.toString());
            // A completed task shows 100 whatever percent the estimator last held.
            taskObj.put("taskCompletePercent", state == BgTaskState.COMPLETED ? 100f : task.getTaskEstimator().getTaskCompletePercent());
            taskObj.put("taskRemainingTime", task.getTaskEstimator().getRemainingTime());
            BgTaskResult result = task.getResult();
            // A task with no result yet reports error code 0 and an empty message.
            taskObj.put("taskErrorCode", result != null ? result.getErrorCode() : 0);
            taskObj.put("taskErrorMsg", result != null && result.getErrorMsg() != null ? result.getErrorMsg() : "");
            taskObj.put("taskActions", task.getTaskActions());
            taskList.put(taskObj);
        }
        JSONObject details = new JSONObject();
        details.put("taskList", taskList);
        details.put("isAnyTaskRunning", anyRunning);
        return details;
    }
}
