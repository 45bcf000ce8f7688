/*
 * Checks what ProgramTaskClick does when its scheduled task is clicked. While the task runs, it
 * opens the progress form on the launching view. Once the task has ended, it shows the success and
 * failure counts on the job view and marks the task for clearing. Each test registers a fresh task
 * and builds a new handler through click.
 */
package kd.fi.fcc.business.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import kd.bos.form.CloseCallBack;
import kd.bos.form.ConsoleFormView;
import kd.bos.form.FormShowParameter;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.schedule.form.JobFormInfo;
import kd.bos.schedule.form.JobInfo;
import kd.bos.schedule.form.event.ClickEventArgs;

import org.junit.jupiter.api.Test;

class ProgramTaskClickTest {
    private final TaskInfo task = TaskInfo.register();
    private final ConsoleFormView mainView = new ConsoleFormView("job form");
    private final ConsoleFormView parentView = new ConsoleFormView("launching form");

    private ClickEventArgs click(ConsoleFormView parent) {
        ProgramTaskClick click = new ProgramTaskClick();
        // initialize takes the job form info (app fcc, caption, close callback), the task id, the
        // job's own view and the launching view, which may be null.
        click.initialize(new JobFormInfo(new JobInfo("fcc"), "程序任务", new CloseCallBack("taskcallback")), task.getId(), mainView, parent);
        ClickEventArgs args = new ClickEventArgs();
        click.click(args);
        return args;
    }

    @Test
    void runningTaskShowsTheProgressForm() {
        click(parentView);

        FormShowParameter form = parentView.getForms().get(0);
        assertEquals("sch_taskprogress", form.getFormId());
        assertEquals("程序任务", form.getCaption());
        assertEquals(task.getId(), form.getCustomParams().get("sch_taskid"));
        assertEquals("fcc", form.getCustomParams().get("ServiceAppId"));
    }

    @Test
    void endedTaskShowsItsCountsAndClearsTheTask() {
        task.setTaskEnd(true);
        // The counts shown are read from the task's data as JSON fields successCount and
        // failureCount.
        task.setData("{\"successCount\":1,\"failureCount\":1}");

        ClickEventArgs args = click(parentView);

        assertEquals(List.of("收款处理单据号同步完成，1条成功，1条失败"), mainView.getMessages());
        assertTrue(args.isClearTask());
        assertTrue(parentView.getForms().isEmpty());
    }

    @Test
    void runningTaskWhoseLaunchingPageIsClosedShowsOnlyAMessage() {
        click(null);

        assertEquals(List.of("启动任务的页面已经关闭，不能再打开进度界面"), mainView.getMessages());
    }
}
