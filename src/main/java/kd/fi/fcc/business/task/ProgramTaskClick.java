/*
 * Click handler for a scheduled background task. When the task has ended, it clears the task and,
 * if the task returned data, parses it as JSON and shows the successCount and failureCount in a
 * message. While the task is still running, it opens the modal progress form over the page that
 * started the task. If that page has closed, it shows a message instead.
 */
package kd.fi.fcc.business.task;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.schedule.form.AbstractTaskClick;
import kd.bos.schedule.form.event.ClickEventArgs;
import kd.bos.schedule.form.event.ItemClickEventArgs;

public class ProgramTaskClick extends AbstractTaskClick {

    @Override
    public void click(ClickEventArgs e) {
        super.click(e);
        TaskInfo taskInfo = queryTask();
        IFormView mainView = this.getMainView();
        IFormView parentView = this.getParentView();
        // The end check comes first, so results are still shown after the starting page has
        // closed.
        if (taskInfo.isTaskEnd()) {
            e.setClearTask(true);
            // 取任务执行结果
            String data = taskInfo.getData();
            if (StringUtils.isNotEmpty(data)) {
                JSONObject dataObj = SerializationUtils.fromJsonString(data, JSONObject.class);
                // fastjson's getIntValue gives 0 for a missing key, so an absent count shows as 0.
                int successCount = dataObj.getIntValue("successCount");
                int failureCount = dataObj.getIntValue("failureCount");
                // Positional placeholders %1$s and %2$s take the success count and the failure
                // count, in that order.
                String message = String.format(ResManager.loadKDString("收款处理单据号同步完成，%1$s条成功，%2$s条失败", "ProgramTaskClick_0", "fi-fcc-business", new Object[0]), successCount, failureCount);
                mainView.showMessage(message);
            }
        } else if (parentView == null) {// 启动任务的页面已经关闭
            mainView.showMessage(ResManager.loadKDString("启动任务的页面已经关闭，不能再打开进度界面", "ProgramTaskClick_1", "fi-fcc-business", new Object[0]));
        } else {
            this.showProgressForm(parentView);
        }
    }

    @Override
    public void itemClick(ItemClickEventArgs e) {

    }

    /**
     * 显示任务进度界面
     */
    private void showProgressForm(IFormView view) {
        // Does nothing if a progress form already exists, so repeated clicks open only one.
        if (this.isExistProgressForm()) {
            return;
        }
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("sch_taskprogress");
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        // (页面)标题
        if (StringUtils.isNotBlank(this.getJobFormInfo().getCaption())) {
            showParameter.setCaption(this.getJobFormInfo().getCaption());
        }
        // The progress form receives the app id, the job form info serialized as JSON, and the
        // task id through its custom parameters.
        showParameter.getCustomParams().put("ServiceAppId", this.getJobFormInfo().getJobInfo().getAppId());
        String jobInfoStr = SerializationUtils.toJsonString(this.getJobFormInfo());
        showParameter.getCustomParams().put("sch_clientjobinfo", jobInfoStr);
        showParameter.getCustomParams().put("sch_taskid", this.getTaskId());
        showParameter.setCloseCallBack(this.getJobFormInfo().getCloseCallBack());
        view.showForm(showParameter);

        this.getMainView().sendFormAction(view);

        // Keeps the page id of the form just opened on this handler.
        this.setProgressPageId(showParameter.getPageId());
    }

    @Override
    public boolean release() {
        return true;
    }
}
