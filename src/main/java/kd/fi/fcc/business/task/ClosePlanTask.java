/*
 * Scheduled job that finds released day-end checkout plans whose end date is before today and sets
 * each one's planstatus to "D". The plans are loaded in one batch and saved in one batch.
 */
package kd.fi.fcc.business.task;

import java.util.Date;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.bos.ext.fi.util.DateUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.fi.fcc.common.enums.CheckoutCycleEnum;
import kd.fi.fcc.common.enums.CheckoutPlanStatusEnum;

/**
 * 关闭计划
 * 结算计划日关闭：定时任务每天判断结束日期小于当前系统日期的结算计划，状态更新为 已关闭
 *
 */
public class ClosePlanTask extends AbstractTask {

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> params) throws KDException {
        Date today = DateUtils.getCurrentDate();

        QFilter qFilterStatus = new QFilter("planstatus", "=", CheckoutPlanStatusEnum.RELEASE.getType());
        qFilterStatus.and("method", "=", CheckoutCycleEnum.DAY_END.getValue());
        //结束日期小于当前系统日期
        qFilterStatus.and("enddate", "<", today);

        DynamicObject[] plans = BusinessDataServiceHelper.load("fcc_checkout_plan", "id,number,name,planstatus,startdate,enddate", new QFilter[]{qFilterStatus});
        // With no expired plans the job returns here, so no save call is made with an empty array.
        if (plans.length == 0){
            return;
        }
        //将已有的结算计划的状态置为已关闭
        for (DynamicObject plan : plans) {
            // Only planstatus is changed. Each plan gets the same code, and all plans are saved
            // together.
            plan.set("planstatus","D");
        }
        SaveServiceHelper.save(plans);
    }
}
