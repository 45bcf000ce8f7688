/* Stand-in for the Kingdee Cosmic platform (not the platform itself): written from how the FCC plug-ins call it. */
package kd.bos.schedule.executor;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.exception.KDException;
import kd.bos.schedule.api.TaskInfo;

/** A task of the schedule service: registered when created, it reports progress and custom data. */
public abstract class AbstractTask {
    private final TaskInfo taskInfo = TaskInfo.register();

    public abstract void execute(RequestContext requestContext, Map<String, Object> params) throws KDException;

    public TaskInfo getTaskInfo() {
        return taskInfo;
    }

    public void feedbackProgress(int progress, String desc, Map<String, Object> data) {
        System.out.println("progress " + progress + "%: " + desc);
    }

    public void feedbackCustomdata(Map<String, Object> data) {
        taskInfo.setData(JSON.toJSONString(data, SerializerFeature.WriteNonStringKeyAsString));
    }

    public boolean isStop() {
        return taskInfo.isStop();
    }

    /** Ends the task. */
    public void stop() {
        throw new KDException("task stopped: " + taskInfo.getId()) {
        };
    }
}
