/*
 * Records the outcome of one service call in the execute-task log of a checkflow detail. It loads
 * every fcc_execute_task_log record for that detail, newest id first, and scans each record's
 * service entries for one whose traceid equals the given nonce. For a match it appends a new entry
 * with the call's service ID, status, end date and message, reusing the matched entry's start
 * date, then maps the task status onto the record's status and message and saves that record.
 * Records with no matching entry are left unsaved.
 */
package kd.fi.fcc.business.helper;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.fi.fcc.common.enums.FccExecuteStatusEnum;
import kd.fi.fcc.common.enums.TaskStatusEnum;

/**
 * <p>
 * 任务执行日志辅助类
 */
public class FccExecuteTaskLogHelper {

    private static final Log log = LogFactory.getLog(FccExecuteTaskLogHelper.class);

    /**
     * 方案执行明细ID
     */
    private static final String PLAN_CHECKFLOWDETAIL_ID = "checkflowdetail";

    /**
     * 任务信息
     */
    private static final String TASK_MESSAGE = "taskmessage";

    /**
     * 任务状态
     */
    private static final String TASK_STATUS = "taskstatus";


    /**
     * 服务Id
     */
    private static final String SERVICE_ID = "service";

    /**
     * 服务跟踪Id
     */
    private static final String SERVICE_TRACE_ID = "traceid";
    /**
     * 服务状态
     */
    private static final String SERVICE_STATUS = "servicestatus";

    /**
     * 同步异步状态
     */
    private static final String SERVICE_ASYNC_STATUS = "asynchronousstatus";

    /**
     * 服务信息
     */
    private static final String SERVICE_MESSAGE = "servicemessage";

    /**
     * 服务开始时间
     */
    private static final String SERVICE_STARTDATE = "servicestartdate";

    /**
     * 服务结束时间
     */
    private static final String SERVICE_ENDDATE = "serviceenddate";


    /**
     * 任务执行日志
     */
    private static final String TASK_EXECUTE_LOG = "fcc_execute_task_log";


    /**
     * 分录
     */
    private static final String SERVICE_ENTRY = "entryentity";

    /**填充方案日志分录信息
     * @param checkflowdetail
     * @param serviceId
     * @param nonce
     * @param taskStatus
     * @param serviceStatus
     * @param startDate
     * @param endDate
     * @param serviceMessage
     */
    public static void writeTaskLogEntry(Long checkflowdetail, Long serviceId,String nonce, String taskStatus, String serviceStatus, Date startDate, Date endDate,String serviceMessage){
        // 过滤条件方案执行明细
        QFilter[] qFilters = {new QFilter(PLAN_CHECKFLOWDETAIL_ID, "=", checkflowdetail)};
        // The comma-joined list names header fields plainly and entry fields with the
        // "entryentity." prefix, which makes the load return the entry rows too.
        StringBuilder selectProperties = new StringBuilder();
        selectProperties.append("id").append(",");
        selectProperties.append(TASK_MESSAGE).append(",");
        selectProperties.append(TASK_STATUS).append(",");
        selectProperties.append(SERVICE_ENTRY+"."+SERVICE_ID).append(",");
        selectProperties.append(SERVICE_ENTRY+"."+SERVICE_TRACE_ID).append(",");
        selectProperties.append(SERVICE_ENTRY+"."+SERVICE_STATUS).append(",");
        selectProperties.append(SERVICE_ENTRY+"."+SERVICE_MESSAGE).append(",");
        selectProperties.append(SERVICE_ENTRY+"."+SERVICE_STARTDATE).append(",");
        selectProperties.append(SERVICE_ENTRY+"."+SERVICE_ENDDATE).append(",");
        selectProperties.append(SERVICE_ENTRY+"."+SERVICE_ASYNC_STATUS);

        // 加载任务日志表数据
        DynamicObject[] taskLogLoad = BusinessDataServiceHelper.load(TASK_EXECUTE_LOG, selectProperties.toString(), qFilters,"id desc");

        // Tracks whether the current record gained a new entry; it is reset after each save so
        // every record needs its own match before it is saved.
        boolean saveFlag = false;

        for (DynamicObject taskLog : taskLogLoad) {
            // 获取服务分录
            DynamicObjectCollection entryEntity = taskLog.getDynamicObjectCollection(SERVICE_ENTRY);
            for (DynamicObject tasklogEntry : entryEntity) {
                log.info("tasklogEntry:"+tasklogEntry.toString());
                String executeNonce = tasklogEntry.getString(SERVICE_TRACE_ID);
                // The startDate argument is overwritten by each scanned entry's start date before
                // the nonce check, so the appended entry carries the matched entry's start time.
                startDate =tasklogEntry.getDate(SERVICE_STARTDATE);
                // nonce must be non-null here, since equals is called on it for every entry
                // scanned.
                if(!nonce.equals(executeNonce)){
                   continue;
                }
                // Entries are added through entryEntity.addNew, so the new row belongs to this
                // record's collection and is persisted when the record is saved.
                saveFlag = true;
                // 新增插入
                DynamicObject dynamicObject = entryEntity.addNew();
                // 主键id 标识
                dynamicObject.set("id",dynamicObject.getPkValue());
                // 服务跟踪id
                dynamicObject.set(SERVICE_TRACE_ID,nonce);
                // 服务id
                dynamicObject.set(SERVICE_ID,serviceId);
                // 服务状态
                dynamicObject.set(SERVICE_STATUS,serviceStatus);
                // 同步异步状态
                dynamicObject.set(SERVICE_ASYNC_STATUS,"R");
                // 服务开始时间
                dynamicObject.set(SERVICE_STARTDATE,startDate);
                // 服务结束时间
                dynamicObject.set(SERVICE_ENDDATE,endDate);
                // 服务信息
                dynamicObject.set(SERVICE_MESSAGE,serviceMessage);
                // Stops scanning right after addNew, so at most one entry is appended per record
                // and iteration does not continue over the collection it just grew.
                break;
            }

            if(saveFlag){
                // 更新任务日志
                FccExecuteStatusEnum  fccExecuteStatusEnum = FccExecuteStatusEnum.getCallType(taskStatus);
                // WARN and ERROR both mark the record FAILED with the service message; PASS marks
                // it DONE with DONE's name as message; any other status leaves both fields
                // unchanged, though the new entry is still saved.
                switch (fccExecuteStatusEnum){
                    case WARN:
                        taskLog.set(TASK_STATUS, TaskStatusEnum.FAILED);
                        taskLog.set(TASK_MESSAGE,serviceMessage);
                        break;
                    case ERROR:
                        taskLog.set(TASK_STATUS, TaskStatusEnum.FAILED);
                        taskLog.set(TASK_MESSAGE,serviceMessage);
                        break;
                    case PASS:
                        taskLog.set(TASK_STATUS, TaskStatusEnum.DONE);
                        taskLog.set(TASK_MESSAGE,TaskStatusEnum.DONE.getName());
                        break;
                    default:
                        break;
                }

                // 保存任务日志
                log.info("updatedata start:"+taskLog);
                // Each matching record is saved on its own, so if several records for the detail
                // hold the same traceid, each gets an entry and a separate save.
                SaveServiceHelper.save(new DynamicObject[] { taskLog });
                log.info("updatedata end:"+taskLog);
                saveFlag = false;

            }
        }
    }

}
