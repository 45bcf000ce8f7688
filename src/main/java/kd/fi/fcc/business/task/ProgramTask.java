package kd.fi.fcc.business.task;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.param.AppParam;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.bos.util.JSONUtils;
import kd.fi.fcc.business.dto.FccServiceBizData;
import kd.fi.fcc.business.dto.FccServiceContext;
import kd.fi.fcc.business.dto.FccServiceResult;
import kd.fi.fcc.business.helper.CheckOutTaskHelper;
import kd.fi.fcc.business.helper.FccConvertHelper;
import kd.fi.fcc.common.enums.AsynchronousStatusEnum;
import kd.fi.fcc.common.enums.FccExecuteStatusEnum;
import kd.fi.fcc.common.enums.TaskStatusEnum;
import kd.fi.fcc.common.utils.HasCycleUtils;

import org.apache.commons.lang.exception.ExceptionUtils;

/**
 * @Description 程序任务执行，执行任务下配置的集成服务
 */
public class ProgramTask extends AbstractTask {

    private static final Log log = LogFactory.getLog(ProgramTask.class);

    private static final String PARAM_INTEGRATION_CLOUD = "integrationcloud";
    private static final String PARAM_MULTI_TENANCY = "multitenancy";

    // 前置任务实体标识
    private static final String FCC_CHECKOUT_PRETASKS = "fcc_checkout_pretasks";

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> params) throws KDException {
        // 开始调度，显示任务总体执行进度信息
        feedbackProgress(0, ResManager.loadKDString("开始执行程序任务","ProgramTask_3","fi-fcc-business"),null);

        int totalCount = 0;
        int successCount = 0;
        List<Integer> successRows = new ArrayList<>();
        List<Integer> failedRows = new ArrayList<>();
        Map<Integer, Map<String, Object>> dateMap = new HashMap<>(16);
        String errorMessage = "";
        try {
            // 取参数
            List<Map> taskentryList = (List<Map>) params.get("dynamicObjects");
            List<Map> sortedTaskEntryList = sortTaskEntry(taskentryList);
            logInfo("taskentry:" + JSONUtils.toString(sortedTaskEntryList));
            int rowNum = -1;
            // totalCount is the number of rows after sorting, including rows that end up skipped.
            totalCount = sortedTaskEntryList.size();
            if (CollectionUtils.isNotEmpty(sortedTaskEntryList)) {
                int progress = 0;
                int time = totalCount;
                for (int i = 0; i < time; i++) {
                    // 任务子块执行总体进度报告
                    long nextTime = i + 1;
                    String desc = String.format(ResManager.loadKDString("开始进行第%1$s / %2$s次同步","ProgramTask_4","fi-fcc-business"),nextTime, time);
                    // Integer percentage reported before row i runs. With 3 rows the reports are
                    // 0, 33 and 66, so 100 is never reported from this loop.
                    progress = (100 * i) / time;
                    feedbackProgress(progress, desc, null);
                    // 通过此方法调用判断任务是否停止
                    if (this.isStop()) {
                        stop();
                    }

                    // 执行业务逻辑
                    Map map = sortedTaskEntryList.get(i);
                    Map<String, Object> businessMap = doExecuteBusiness(map);
                    // A null result means the row was skipped because a pre-task is not yet DONE.
                    // Skipped rows go into neither list nor dateMap but still count in totalCount,
                    // so successes plus failures can be less than the total.
                    if (null != businessMap) {
                        String result = (String) businessMap.getOrDefault("returnResult", "success");
                        rowNum = (Integer) map.get("rowNum");
                        dateMap.put(rowNum, businessMap);
                        if (result.equals("success")) {
                            successRows.add(rowNum);
                            successCount++;
                        } else if (result.equals("failed")) {
                            failedRows.add(rowNum);
                        }
                    }
                }
            }

        } catch (KDBizException kdBizException) {
            logError("ProgramTask execute occur kdBizException, error info:" + ExceptionUtils.getFullStackTrace(kdBizException));
            errorMessage = kdBizException.getMessage();
        } catch (Exception e) {
            logError("ProgramTask execute occur exception, error info:" + ExceptionUtils.getFullStackTrace(e));
            errorMessage = ExceptionUtils.getMessage(e);
        }

        // Runs after an exception as well, so counts and row lists reflect only the rows finished
        // before it.
        feedbackResult(totalCount, successCount, successRows, failedRows, errorMessage, dateMap);
    }

    /**
     * 反馈结果
     *
     * @param totalCount
     * @param successCount
     * @param successRows
     * @param failedRows
     * @param errorMessage
     */
    private void feedbackResult(int totalCount, int successCount, List<Integer> successRows, List<Integer> failedRows, String errorMessage, Map<Integer, Map<String, Object>> dateMap) {
        HashMap<String, Object> result = new HashMap<String, Object>();
        result.put("successCount", successCount); // 成功数量
        // Skipped rows are not failures, so failureCount counts only rows that returned "failed".
        result.put("failureCount", failedRows.size()); // 失败数量
        result.put("successRows", successRows);// 成功行号
        result.put("failedRows", failedRows); // 失败行号
        result.put("errorMessage", errorMessage); // 失败行错误信息
        // Keyed by row number. Each value holds that row's start time, end time and returnResult.
        result.put("dateMap", dateMap);
        this.feedbackCustomdata(result);
    }

    private void logInfo(String infoLog) {
        if (log.isInfoEnabled()) {
            log.info(infoLog);
        }
    }

    private void logError(String errorLog) {
        if (log.isErrorEnabled()) {
            log.error(errorLog);
        }
    }

    private void logDebug(String debugLog) {
        if (log.isDebugEnabled()) {
            log.debug(debugLog);
        }
    }

    /**
     * 执行业务
     *
     * @param taskentry
     */
    private Map<String, Object> doExecuteBusiness(Map taskentry) throws IOException {
        Map<String, Object> returnMap = new HashMap<>(16);
        Boolean isAsynchronous = false;
        String returnResult = "success";
        Long entryId = (Long) taskentry.get("entryId");
        Date currentDate = new Date(System.currentTimeMillis());
        List<Map<String, Object>> logsList = new ArrayList<>(2);
        try {
            Date startTime = new Date();
            returnMap.put("startTime", startTime);
            Long taskId = (Long) taskentry.get("taskId");
            String eorg = (String) taskentry.get("eorg");
            // Going through toString accepts the org id whether the map holds a number or a
            // string.
            Long eBizOrgId = Long.valueOf(taskentry.get("ebizorgid").toString());
            String ebizorg = (String) taskentry.get("ebizorg");
            String group = (String) taskentry.get("group");
            // KDIERP tasks take the application id from kdbizid; all other groups use bizid.
            String bizid = StringUtils.equals("KDIERP", group) ? (String) taskentry.get("kdbizid") : (String) taskentry.get("bizid");
            String bizbooktype = (String) taskentry.get("bizbooktype");
            String startDate = (String) taskentry.get("startdate");
            String endDate = (String) taskentry.get("enddate");
            String periodName = (String) taskentry.get("periodname");

            // 核对流程ID
            Long checkFlowId = (Long) taskentry.get("checkoutflowid");

            // 校验是否存在前置任务，存在时前置任务须全部执行完成才继续执行
            QFilter qFilter1 = new QFilter("taskrowid", "=", entryId);
            QFilter qFilter2 = new QFilter("flowid", "=", checkFlowId);
            DynamicObject preTask = BusinessDataServiceHelper.loadSingle(FCC_CHECKOUT_PRETASKS,
                    "taskrowid, entryentity, entryentity.othertaskid", new QFilter[]{qFilter1, qFilter2});
            Boolean existsPreTaskNotDone = false;
            if (null != preTask) {
                DynamicObjectCollection preTaskCollection = preTask.getDynamicObjectCollection("entryentity");
                if (null != preTaskCollection && preTaskCollection.size() > 0) {
                    List<Long> preIdList = new ArrayList<>(1);
                    for (DynamicObject task : preTaskCollection) {
                        Long preId = task.getLong("othertaskid");
                        preIdList.add(preId);
                    }
                    // Builds an IN list such as "(11,12)" from ids 11 and 12. The size check above
                    // guarantees at least one id, so there is always a trailing comma for
                    // deleteCharAt to remove.
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append("(");
                    for (Long id : preIdList) {
                        stringBuilder.append(id).append(",");
                    }
                    stringBuilder.deleteCharAt(stringBuilder.length() - 1).append(")");
                    String sqlInStr = stringBuilder.toString();
                    String sql = "SELECT ftaskstatus FROM t_fcc_checkflow_det_entry WHERE fentryid in " + sqlInStr;
                    DataSet status = DB.queryDataSet("ProgramTask.doExecuteBusiness", DBRoute.of("fi"), sql);
                    try (status) {
                        // Scanning stops at the first pre-task whose status is not DONE. Pre-task
                        // ids with no row in the table return nothing, so they never block the
                        // run.
                        for (Row data : status) {
                            String ftaskstatus = (String) data.get("ftaskstatus");
                            if (!StringUtils.equals(TaskStatusEnum.DONE.getType(), ftaskstatus)) {
                                existsPreTaskNotDone = true;
                                break;
                            }
                        }
                    }
                }
            }
            // A skipped row writes neither a status nor a log, so it looks untouched until a later
            // run finds its pre-tasks done.
            if (existsPreTaskNotDone) {
                // 存在前置任务未执行完成，本次任务跳过
                return null;
            }
            Object trueStartTime = taskentry.get("truestarttime");
            // The start time is written only on the first run, so a rerun keeps the original start
            // time and only the status goes back to DOING.
            if (null == trueStartTime) {
                // 工作流详情的开始时间为空，说明是首次执行，需要写入开始时间
                CheckOutTaskHelper.writeTaskFlowStatus(entryId, TaskStatusEnum.DOING.getType(), startTime, null);
            } else {
                CheckOutTaskHelper.writeTaskFlowStatus(entryId, TaskStatusEnum.DOING.getType(), null, null);
            }

            // 根据taskId获取结账任务
            QFilter qFilter = new QFilter("id", "=", taskId);
            DynamicObject fcc_checkout_task = BusinessDataServiceHelper.loadSingleFromCache("fcc_checkout_task",
                    "id,entryentity,entryentity.service,entryentity.preservice,entryentity.service.serviceinterface,"
                            + "entryentity.service.servicemethod,entryentity.service.paramentry,entryentity.service.paramentry.datatype,entryentity.service.paramentry.paramnumber,entryentity.service.paramentry.bizapp,"
                            + "entryentity.service.paramentry.bizcloud,entryentity.service.enable,entryentity.service.paramentry.datatype,entryentity.service.paramentry.paramnumber,entryentity.service.number,entryentity.service.servicetype,entryentity.service.srcsys,"
                            + "entryentity.service.isasynchronous,entryentity.service.isvid",
                    new QFilter[]{qFilter});
            DynamicObjectCollection entryentity = fcc_checkout_task.getDynamicObjectCollection("entryentity");

            // 依据前置服务对服务进行排序
            List<DynamicObject> sortedServices = sortServices(entryentity);

            // 依次执行服务，遇到未通过的服务即终止
            for (DynamicObject row : sortedServices) {
                DynamicObject service = row.getDynamicObject("service");
                String enable = row.getString("service.enable");
                Long serviceId = service.getLong("id");
                String serviceinterface = service.getString("serviceinterface");
                String servicemethod = service.getString("servicemethod");
                String appId = service.getString("bizapp.number");
                String cloudId = service.getString("bizcloud.number");
                String number = service.getString("number");
                String serviceType = service.getString("servicetype");
                String srcSys = service.getString("srcsys.number");
                Boolean asynchronous = service.getBoolean("isasynchronous");
                // 应用开发商标识
                String isvId = service.getString("isvid");
                // Once one asynchronous service is seen this stays true for the row; a later
                // synchronous service does not reset it.
                if (asynchronous) {
                    isAsynchronous = asynchronous;
                }
                FccServiceBizData fccServiceBizData = new FccServiceBizData();
                fccServiceBizData.setBizOrg(ebizorg);
                fccServiceBizData.setAppId(bizid.toLowerCase());
                fccServiceBizData.setEndDate(endDate);
                fccServiceBizData.setStartDate(startDate);
                fccServiceBizData.setFinOrg(eorg);
                fccServiceBizData.setPeriodName(periodName);
                fccServiceBizData.setSubAppId(bizbooktype);
                FccServiceContext fccServiceContext = new FccServiceContext();
                // A new UUID for each service call. It is the call's nonce and is stored as the
                // log traceid, which ties a log line to one call.
                String UUIDStr = UUID.randomUUID().toString();
                fccServiceContext.setNonce(UUIDStr);
                fccServiceContext.setServicesId(service.getLong("id"));
                fccServiceContext.setPlanExecuteTaskId(taskId);

                Map<String, Object> paramMaps = new HashMap<>();
                paramMaps.put("fccServiceContext", fccServiceContext);
                paramMaps.put("bizData", fccServiceBizData);
                DynamicObjectCollection paramentry = service.getDynamicObjectCollection("paramentry");
                for (DynamicObject subRow : paramentry) {
                    String datatype = subRow.getString("datatype");
                    String paramnumber = subRow.getString("paramnumber");
                    String paramdefault = subRow.getString("paramdefault");
                    Object paramdefaultObj = null;
                    // Each parameter default is a string converted by its declared type. A
                    // non-numeric value for "int" or "long" throws, and that ends the row through
                    // the outer catch.
                    switch (datatype) {
                        case "string":
                            paramdefaultObj = paramdefault;
                            break;
                        case "int":
                            paramdefaultObj = Integer.valueOf(paramdefault);
                            break;
                        case "long":
                            paramdefaultObj = Long.valueOf(paramdefault);
                            break;
                        case "datetime":
                            // Date-only pattern. DateFormat.parse reads from the start of the
                            // string and does not need to consume all of it, so any time part
                            // after the date is not read.
                            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                            paramdefaultObj = format.parse(paramdefault);
                            break;
                        // Non-blank input becomes a List of Strings, for example "a,b" gives [a,
                        // b]. Blank input becomes an empty String array, so the service receives
                        // different types in the two cases.
                        case "stringArr":
                            if (StringUtils.isNotBlank(paramdefault)) {
                                String[] strArr = paramdefault.split(",");
                                paramdefaultObj = Arrays.stream(strArr).collect(Collectors.toList());
                            } else {
                                paramdefaultObj = new String[0];
                            }
                            break;
                        default:
                            paramdefaultObj = paramdefault;
                    }
                    paramMaps.put(paramnumber, paramdefaultObj);
                }
                Date serviceStartDate = new Date(System.currentTimeMillis());
                FccServiceResult result = new FccServiceResult();
                // A disabled service ("0") is not invoked and is recorded as ERROR, so it ends the
                // chain and fails the row like a failing call.
                if (enable.equals("0")) {
                    String localeValue = ((OrmLocaleValue) row.get("service.name")).getLocaleValue();
                    String taskMessage = String.format(ResManager.loadKDString("集成服务‘%1$s’已禁用，请联系管理员检查程序集成服务配置。","ProgramTask_2","fi-fcc-business"), localeValue);
                    result.setMessage(taskMessage);
                    result.setStatus(FccExecuteStatusEnum.ERROR.getType());
                } else {
                    // Exceptions from the service are turned into an ERROR result rather than
                    // passed on, so the call is still logged and the chain stops. A KDBizException
                    // keeps only its message; other exceptions keep the full stack trace.
                    try {
                        result = executeServiceItem(cloudId.toLowerCase(), appId.toLowerCase(), serviceinterface, servicemethod, srcSys, serviceType, number, eBizOrgId, isvId, paramMaps);
                        log.info("executeItemResult:" + result.toString());
                    } catch (KDBizException KDe) {
                        result.setMessage(KDe.getMessage());
                        result.setStatus(FccExecuteStatusEnum.ERROR.getType());
                        logError("executeItemResult: exist Exception" + KDe.getMessage());
                    } catch (Exception e) {
                        result.setMessage(ExceptionUtils.getFullStackTrace(e));
                        result.setStatus(FccExecuteStatusEnum.ERROR.getType());
                        logError("executeItemResult: exist Exception" + ExceptionUtils.getFullStackTrace(e));
                    }
                }
                Date serviceEndDate = new Date(System.currentTimeMillis());
                Map<String, Object> logsMap = new HashMap<>();
                logsMap.put("serviceId", serviceId);
                logsMap.put("startDate", serviceStartDate);
                logsMap.put("asynchronous", asynchronous);
                logsMap.put("endDate", serviceEndDate);
                logsMap.put("result", result);
                logsMap.put("UUID", UUIDStr);
                logsList.add(logsMap);
                // Only PASS lets the chain go on; a WARN result stops it the same as ERROR, so the
                // whole row is marked failed even when the service only warned.
                if (result.getStatus().equals(FccExecuteStatusEnum.PASS.getType())) {
                    continue;
                }
                Date endTime = new Date();
                returnMap.put("endTime", endTime);
                // 服务未通过，任务置为失败
                CheckOutTaskHelper.writeTaskFlowStatus(entryId, TaskStatusEnum.FAILED.getType(), null, null);
                returnResult = "failed";
                returnMap.put("returnResult", returnResult);
                writeTaskLog(taskentry, logsList, returnResult, currentDate, null);
                return returnMap;
            }
            // Every service passed, so the log is written before the final status. The row start
            // time comes from currentDate, not from the time of writing.
            writeTaskLog(taskentry, logsList, returnResult, currentDate, null);
            Date endTime = new Date();
            returnMap.put("endTime", endTime);
            // When any service in the row is asynchronous, DONE is not written here and the row
            // stays DOING, even though every service returned PASS.
            if (!isAsynchronous) {
                // 仅含同步服务时任务直接置为完成，含异步服务时此处不置完成
                CheckOutTaskHelper.writeTaskFlowStatus(entryId, TaskStatusEnum.DONE.getType(), null, endTime);
            }
        } catch (Exception e) {
            Date endTime = new Date();
            returnMap.put("endTime", endTime);
            // 执行异常，任务置为失败
            CheckOutTaskHelper.writeTaskFlowStatus(entryId, TaskStatusEnum.FAILED.getType(), null, null);
            returnResult = "failed";
            returnMap.put("returnResult", returnResult);
            writeTaskLog(taskentry, logsList, returnResult, currentDate, ExceptionUtils.getFullStackTrace(e).substring(0, 255));
            logError("ProgramTask execute occur exception, error info:" + ExceptionUtils.getFullStackTrace(e));
        }
        returnMap.put("returnResult", returnResult);
        return returnMap;
    }

    private FccServiceResult executeServiceItem(String cloudId, String applid, String serviceName, String methodName, String srcSys, String serviceType, String number, Long eBizOrgId, String isvId, Map<String, Object> paramMaps) throws IOException {
        log.info("ProgramTask executeServiceItem cloudId={},applid={},serviceName={},methodName={}, paramMapsJson={}", cloudId, applid, serviceName, methodName, SerializationUtils.toJsonString(paramMaps));
        AppParam param = new AppParam("44W6RTUA4SKG", eBizOrgId);
        Object integrationCloud = SystemParamServiceHelper.loadAppParameterFromCache(param, PARAM_INTEGRATION_CLOUD);
        FccServiceResult fccServiceResult = new FccServiceResult();
        Map<String, Object> resultMap = new HashMap<>(1);
        // Three routes are chosen by source system and service type. Comparisons ignore case, but
        // the caller has already lower-cased the cloud and app codes.
        if (StringUtils.equalsIgnoreCase("KDIERP", srcSys) && StringUtils.equalsIgnoreCase("2", serviceType)) {
            // 1. 内部服务，按开发商标识、云、应用拼接服务工厂前缀调用
            String factoryQualifiedPrefix = isvId + "." + cloudId + "." + applid;
            resultMap = (Map<String, Object>) DispatchServiceHelper.invokeService(factoryQualifiedPrefix, applid, serviceName, methodName, new Object[]{paramMaps});
            fccServiceResult = FccConvertHelper.mapConvertToResult(resultMap);
        } else if (StringUtils.equalsIgnoreCase("KDIERP", srcSys) && StringUtils.equalsIgnoreCase("1", serviceType)) {
            // 2. 内部服务，按云、应用编码调用业务服务
            resultMap = (Map<String, Object>) DispatchServiceHelper.invokeBizService(cloudId, applid, serviceName, methodName, new Object[]{paramMaps});
            fccServiceResult = FccConvertHelper.mapConvertToResult(resultMap);
        } else if (!StringUtils.equalsIgnoreCase("KDIERP", srcSys) && null != integrationCloud && (boolean) integrationCloud && StringUtils.equalsIgnoreCase("EIP", cloudId) && StringUtils.equalsIgnoreCase("iscb", applid)) {
            // 3. 外部服务且启用集成云时，云编码替换为集成中心的云编码后调用
            cloudId = "isc";
            List<Object> list = new ArrayList<>(1);
            list.add(paramMaps);
            JSONObject apiResult = (JSONObject) DispatchServiceHelper.invokeBizService(cloudId, applid, serviceName, methodName, new Object[]{number, list.toArray(), ""});
            fccServiceResult = FccConvertHelper.jsonConvertToResult(apiResult);
            log.info("fccServiceResult is:" + fccServiceResult);
        } else {
            fccServiceResult.setStatus(FccExecuteStatusEnum.ERROR.getType());
            fccServiceResult.setMessage(ResManager.loadKDString("当前服务不可执行，请检查修改结账集成配置。","ProgramTask_5","fi-fcc-business"));
        }
        return fccServiceResult;
    }

    /**
     * 执行完任务后写入执行日志，便于排查任务状态
     *
     * @param taskentry
     */
    private void writeTaskLog(Map taskentry, List<Map<String, Object>> logsList, String result, Date currentDate, String exceptionStr) {
        List<Long> serviceIdList = new ArrayList<>(2);
        // 记录执行日志
        DynamicObject taskLog = BusinessDataServiceHelper.newDynamicObject("fcc_execute_task_log");
        Long entryId = (Long) taskentry.get("entryId");
        taskLog.set("checkflowdetail", entryId);
        Long checkFlowId = (Long) taskentry.get("checkoutflowid");
        // 获取计划
        DynamicObject checkFlow = BusinessDataServiceHelper.loadSingle("fcc_checkout_flow_detail",
                "plan.id,org.id", new QFilter[]{new QFilter("id", "=", checkFlowId)});
        Long checkPlanId = checkFlow.getLong("plan.id");
        taskLog.set("checkoutplan", checkPlanId);
        Long eOrgId = Long.valueOf(taskentry.get("eorgid").toString());
        taskLog.set("eorg", eOrgId);
        Long checkTaskId = (Long) taskentry.get("taskId");
        taskLog.set("checkouttask", checkTaskId);
        Long eBizOrgId = Long.valueOf(taskentry.get("ebizorgid").toString());
        taskLog.set("ebizorg", eBizOrgId);
        String type = (String) taskentry.get("type");
        taskLog.set("type", type);
        String bizBookType = (String) taskentry.get("bizbooktype");
        // When a book type is present it must be a numeric string, because it is stored as a Long.
        if (null != bizBookType) {
            taskLog.set("bizbooktype", Long.valueOf(bizBookType));
        }
        // 任务消息，服务未通过时记录服务返回的信息
        String taskMessage = "";
        // Only a successful row gets PASS here. Otherwise taskstatus stays blank and is set to
        // ERROR further down.
        if (result.equals("success")) {
            taskLog.set("taskstatus", FccExecuteStatusEnum.PASS.getType());
            taskLog.set("taskmessage", taskMessage);
        }
        taskLog.set("startdate", currentDate);
        Date endDate = new Date(System.currentTimeMillis());
        taskLog.set("enddate", endDate);
        DynamicObjectCollection logEntity = taskLog.getDynamicObjectCollection("entryentity");
        if (null != logsList && logsList.size() > 0) {
            for (Map<String, Object> logMap : logsList) {
                serviceIdList.add((Long) logMap.get("serviceId"));
            }
            // Service names for all logged services are loaded in one query and used only to
            // prefix failure and warning messages.
            Map<Object, DynamicObject> services = BusinessDataServiceHelper.loadFromCache("fcc_checkout_integration",
                    "name", new QFilter[]{new QFilter("id", "in", serviceIdList)});
            for (Map<String, Object> logMap : logsList) {
                DynamicObject newLog = logEntity.addNew();
                Object serviceId = logMap.get("serviceId");
                newLog.set("service", logMap.get("serviceId"));
                FccServiceResult serviceResult = (FccServiceResult) logMap.get("result");
                String status = serviceResult.getStatus();
                String message = serviceResult.getMessage() != null ? serviceResult.getMessage() : "";
                // 1.PASS – 通过，2.ERROR – 错误，3.WARN – 警告
                if (StringUtils.equals(status, FccExecuteStatusEnum.PASS.getType())) {
                    newLog.set("servicestatus", TaskStatusEnum.DONE.getType());
                    newLog.set("servicemessage", ResManager.loadKDString("任务执行完成","ProgramTask_6","fi-fcc-business"));
                } else if (StringUtils.equals(status, FccExecuteStatusEnum.WARN.getType())) {
                    newLog.set("servicestatus", TaskStatusEnum.WARN.getType());
                    // The task message is the service name, a full-width colon, then the service
                    // message. Because the chain stops at the first non-passing service, only that
                    // service's message ends up here.
                    String serviceName = services.get(serviceId) != null ? services.get(serviceId).getString("name") + "：" : "";
                    taskMessage = serviceName + message;
                } else {
                    newLog.set("servicestatus", TaskStatusEnum.FAILED.getType());
                    String serviceName = services.get(serviceId) != null ? services.get(serviceId).getString("name") + "：" : "";
                    taskMessage = serviceName + message;
                }
                // 标记异步服务
                Boolean asynchronous = (Boolean) logMap.get("asynchronous");
                if (null != asynchronous && asynchronous) {
                    newLog.set("asynchronousstatus", AsynchronousStatusEnum.SEND.getType());
                }
                // Messages over 255 characters are replaced by a generic text in servicemessage.
                // The full text is always kept in servicemessage_tag. Passing services with short
                // messages keep the "completed" text set above.
                if (message.length() > 255) {
                    newLog.set("servicemessage", ResManager.loadKDString("任务执行失败","ProgramTask_7","fi-fcc-business"));
                } else if (!StringUtils.equals(status, FccExecuteStatusEnum.PASS.getType())) {
                    newLog.set("servicemessage", message);
                }
                //provider返回的错误信息单独保存
                newLog.set("servicemessage_tag", message);
                newLog.set("traceid", logMap.get("UUID"));
                newLog.set("servicestartdate", logMap.get("startDate"));
                newLog.set("serviceenddate", logMap.get("endDate"));
            }
        }
        // 任务未置为通过时，整个任务记为错误
        if (StringUtils.isBlank(taskLog.getString("taskstatus"))) {
            taskLog.set("taskstatus", FccExecuteStatusEnum.ERROR.getType());
            // Over 255 characters the task message is replaced by a generic error text.
            taskLog.set("taskmessage", taskMessage.length() > 255 ? ResManager.loadKDString("程序执行错误！","ProgramTask_8","fi-fcc-business") : taskMessage);
        }
        // The exception text is used only when no service produced a message.
        if (null != exceptionStr && StringUtils.isBlank(taskMessage)) {
            taskLog.set("taskmessage", exceptionStr);
        }
        taskLog.set("entryentity", logEntity);
        SaveServiceHelper.save(new DynamicObject[]{taskLog});
    }

    /**
     * 服务排序，前置服务排在当前服务前，前置服务必须先于当前服务执行
     *
     * @param entryentity 任务分录
     */
    private List<DynamicObject> sortServices(DynamicObjectCollection entryentity) {
        Map<Long, List<Long>> serviceMap = new HashMap<>(1);
        Map<Long, DynamicObject> serviceObjMap = new HashMap<>(1);
        List<DynamicObject> sortedList = new ArrayList<>(1);
        for (DynamicObject serviceEn : entryentity) {
            // 服务
            DynamicObject service = serviceEn.getDynamicObject("service");
            // Entry rows without a service are dropped and never run.
            if (null == service) {
                continue;
            }
            Long serviceId = service.getLong("id");
            serviceObjMap.put(serviceId, serviceEn);
            MulBasedataDynamicObjectCollection preServices = (MulBasedataDynamicObjectCollection) serviceEn.get("preservice");
            List<Long> preServiceList = new ArrayList<>(1);
            if (null != preServices && preServices.size() > 0) {
                for (DynamicObject preService : preServices) {
                    // Pre-service ids are read from the multi-basedata link column fbasedataid_id.
                    Long preServiceId = preService.getLong("fbasedataid_id");
                    preServiceList.add(preServiceId);
                }
            }
            serviceMap.put(serviceId, preServiceList);
        }
        List<Long> sortedService = new ArrayList<>(1);
        Set<Long> visited = new HashSet<>();
        // HashMap key order sets where the traversal starts, so services with no pre-service
        // relation do not keep their entry order.
        for (Long serviceId : serviceMap.keySet()) {
            if (!visited.contains(serviceId)) {
                HasCycleUtils.dfs(serviceId, visited, serviceMap, sortedService);
            }
        }
        for (Long sortId : sortedService) {
            // Each sorted id is mapped back to its entry row, so the chain runs entry rows and not
            // bare services.
            sortedList.add(serviceObjMap.get(sortId));
        }
        return sortedList;
    }

    /**
     * 任务排序，前置任务排在当前任务前，前置任务必须先于当前任务执行
     *
     * @param taskEntryList 数据包
     */
    private List<Map> sortTaskEntry(List<Map> taskEntryList) {
        // 根据任务之间的前置关系对任务排序
        Map<Long, List<Long>> preTaskMap = new HashMap<>(1);
        List<Map> sortedTask = new ArrayList<>(1);
        List<Long> sortedTaskId = new ArrayList<>(1);
        Set<Long> visited = new HashSet<>();
        Map<Long, Map> taskIdMap = new HashMap<>(1);
        Set<Long> flowIdSet = new HashSet<>(1);
        List<Long> taskIdList = new ArrayList<>(1);
        for (Map taskEntry : taskEntryList) {
            Long taskEnId = (Long) taskEntry.get("entryId");
            taskIdList.add(taskEnId);
            // With a duplicate entryId the map keeps the last entry, while the id list keeps both.
            // A duplicate that is appended here therefore appears twice, both times as that last
            // entry.
            taskIdMap.put(taskEnId, taskEntry);
            // 核对流程ID
            Long checkFlowId = (Long) taskEntry.get("checkoutflowid");
            flowIdSet.add(checkFlowId);
        }
        // Pre-task records for all flows in the batch are loaded in one query.
        QFilter qFilter = new QFilter("flowid", "in", flowIdSet);
        DynamicObject[] preTasks = BusinessDataServiceHelper.load(FCC_CHECKOUT_PRETASKS,
                "taskrowid, entryentity, entryentity.othertaskid", new QFilter[]{qFilter});
        if (null != preTasks && preTasks.length > 0) {
            for (DynamicObject preTaskObj : preTasks) {
                Long taskRowId = preTaskObj.getLong("taskrowid");
                // Only records whose task row is in this batch are used, and only rows with at
                // least one pre-task enter the map.
                if (taskIdList.contains(taskRowId)) {
                    DynamicObjectCollection preTaskCollection = preTaskObj.getDynamicObjectCollection("entryentity");
                    List<Long> preTaskList = new ArrayList<>(1);
                    for (DynamicObject preTask : preTaskCollection) {
                        Long preTaskId = preTask.getLong("othertaskid");
                        preTaskList.add(preTaskId);
                    }
                    if (null != preTaskList && preTaskList.size() > 0) {
                        preTaskMap.put(taskRowId, preTaskList);
                    }
                }
            }
        }
        if (null != preTaskMap && preTaskMap.size() > 0) {
            for (Long serviceId : preTaskMap.keySet()) {
                if (!visited.contains(serviceId)) {
                    HasCycleUtils.dfs(serviceId, visited, preTaskMap, sortedTaskId);
                }
            }
            // 根据排好序的任务ID获取对应的任务
            for (Long sortId : sortedTaskId) {
                // Ids outside this batch, such as pre-tasks from other runs, are filtered out
                // here.
                if (taskIdList.contains(sortId)) {
                    sortedTask.add(taskIdMap.get(sortId));
                }
            }
            // 没有依赖关系的任务按原顺序追加在后
            for (Long sortId : taskIdList) {
                if (!sortedTaskId.contains(sortId)) {
                    sortedTask.add(taskIdMap.get(sortId));
                }
            }
            return sortedTask;
        } else {
            // With no pre-task relations the input list itself is returned unchanged.
            return taskEntryList;
        }
    }
}
