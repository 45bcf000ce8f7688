/* Stand-in for the Kingdee Cosmic platform (not the platform itself): written from how the FCC plug-ins call it. */
package kd.bos.schedule.api;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/** A running task as the schedule service knows it: ended or not, stop asked or not, and its custom data as JSON. */
public class TaskInfo {
    private static final Map<String, TaskInfo> TASKS = new ConcurrentHashMap<>();
    private final String id = UUID.randomUUID().toString();
    private volatile boolean taskEnd;
    private volatile boolean stop;
    private volatile String data;

    public static TaskInfo register() {
        TaskInfo task = new TaskInfo();
        TASKS.put(task.id, task);
        return task;
    }

    public static TaskInfo get(String id) {
        return TASKS.get(id);
    }

    public String getId() {
        return id;
    }

    public boolean isTaskEnd() {
        return taskEnd;
    }

    public void setTaskEnd(boolean taskEnd) {
        this.taskEnd = taskEnd;
    }

    public boolean isStop() {
        return stop;
    }

    public void setStop(boolean stop) {
        this.stop = stop;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
