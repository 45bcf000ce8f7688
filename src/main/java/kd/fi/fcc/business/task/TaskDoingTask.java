/*
 * Scheduled job that runs only when the cached app parameter "manualtask" is true. It sets manual
 * tasks that are not started to doing when their start time falls on today. It scans released
 * month-end plans of the current and previous month. For each plan it loads the flow details of
 * the orgs that CheckOutViewUtil returns for the plan's view, changes the matching task rows in
 * memory, and saves all of that plan's flows in one batch.
 */
package kd.fi.fcc.business.task;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.param.AppParam;
import kd.bos.exception.KDException;
import kd.bos.ext.fi.util.DateUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.fi.fcc.common.enums.CheckoutCycleEnum;
import kd.fi.fcc.common.enums.CheckoutPlanStatusEnum;
import kd.fi.fcc.common.enums.TaskStatusEnum;
import kd.fi.fcc.common.enums.TaskTypeEnum;
import kd.fi.fcc.common.utils.CheckOutViewUtil;
import kd.fi.fcc.common.utils.FccUtil;

/**
 * @description:状态机扫表任务
 */
public class TaskDoingTask extends AbstractTask {

	private static Log logger = LogFactory.getLog(TaskDoingTask.class);
	private static final String MANUAL_TASK = "manualtask";

	@Override
	public void execute(RequestContext requestContext, Map<String, Object> params) throws KDException {
		long orgId = OrgUnitServiceHelper.getRootOrgId();
		AppParam param = new AppParam("44W6RTUA4SKG", orgId);
		// 获取系统参数
		Boolean autoFlowGen = (Boolean) SystemParamServiceHelper.loadAppParameterFromCache(param, MANUAL_TASK);
		// A missing (null) or false parameter stops the job before any query.
		if (autoFlowGen == null || !autoFlowGen) {
			return;
		}

		// 获取当前系统时间
		Date currentDate = DateUtils.getCurrentDate();
		QFilter qFilterStatus = new QFilter("planstatus", "=", CheckoutPlanStatusEnum.RELEASE.getType());
		// 已发布且按月结算的结算计划
		qFilterStatus.and("method", "=", CheckoutCycleEnum.MONTH_END.getValue());
		// 取当前和上个月的结算计划
		Date currentMonth = getCurrentMonth(currentDate);
		// Example: any day of a month gives the 1st of that month, and lastMonth is the 1st of the
		// month before. A January date gives the 1st of December of the prior year.
		Date lastMonth = getLastMonth(currentMonth);

		qFilterStatus.and("month", "in", new Date[] { currentMonth, lastMonth });
		// The returned map is keyed by plan primary key, and those keys are used directly as plan
		// ids at 461.
		Map<Object, DynamicObject> planMap = BusinessDataServiceHelper.loadFromCache("fcc_checkout_plan",
				"id, planstatus, startdate,enddate", new QFilter[] { qFilterStatus });
		if (planMap == null || planMap.size() == 0) {
			return;
		}

		Set<Object> planidSet = planMap.keySet();
		// Created once per run as a local variable and handed to FccUtil.isSameDay for the day
		// comparison.
		DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		for (Object planid : planidSet) {
			// 根据planid 获取结算视图
			long ruleViewId = CheckOutViewUtil.getView((Long) planid);

			List<Long> org = CheckOutViewUtil.getAllLeaveOrgs(ruleViewId);

			QFilter planFilter = new QFilter("plan", "=", planid);
			// Only flows whose org is in the list from CheckOutViewUtil for the plan's view are
			// loaded.
			planFilter.and("org", "in", org);
			DynamicObject[] taskFlows = BusinessDataServiceHelper.load("fcc_checkout_flow_detail",
					"id,plan,taskentry.tasknumber,taskentry.taskstatus,taskentry.starttime,taskentry.endtime",
					new QFilter[] { planFilter });

			if (taskFlows == null || taskFlows.length == 0)
				continue;

			for (DynamicObject taskFlow : taskFlows) {
				DynamicObjectCollection taskentryentities = taskFlow.getDynamicObjectCollection("taskentry");
				if (taskentryentities == null || taskentryentities.size() == 0)
					continue;
				for (DynamicObject taskentrydata : taskentryentities) {
					String taskStatus = taskentrydata.getString("taskstatus");
					// 开始日期与当前系统日期为同一天的未开始手工任务，状态更新为进行中
					Date startDate = taskentrydata.getDate("starttime");
					DynamicObject tasknumberOb = taskentrydata.getDynamicObject("tasknumber");
					// The task type is read from the referenced task definition, not from the row
					// itself.
					if (tasknumberOb.getString("tasktype").equals(TaskTypeEnum.MANUAL_TASKS.getType())) {
						// 三种条件都满足时才更新为进行中
						if (TaskStatusEnum.NOT_START.getType().equals(taskStatus)) {
							if (FccUtil.isSameDay(dateFormat, currentDate, startDate)) {
								// Only rows with all three conditions met (manual type, not
								// started, starting today) are changed.
								taskentrydata.set("taskstatus", TaskStatusEnum.DOING.getType());
							}
						}
					}

				}
			}
			// Saves every flow loaded for the plan, including flows in which no row changed.
			SaveServiceHelper.save(taskFlows);
		}

	}

	private Date getCurrentMonth(Date currentDate) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(currentDate);
		// 将换成月初，第一天
		cal.set(Calendar.DAY_OF_MONTH, 1);
		return cal.getTime();
	}

	private Date getLastMonth(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		// Stepping back from the 1st of a month never lands on a missing day, so the result is
		// always the 1st of the previous month.
		calendar.add(Calendar.MONTH, -1);
		return calendar.getTime();
	}

}
