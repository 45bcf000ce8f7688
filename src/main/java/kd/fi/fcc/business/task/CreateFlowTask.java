/*
 * Daily job for released day-end plans that are running today. It copies each plan's flow detail
 * records from yesterday into new records dated today, with every task set back to not started. A
 * plan that already has any record dated today is skipped, so running the job again on the same
 * day adds nothing. Each copy is saved, then reloaded so that child task rows can be pointed at
 * the new parent row ids and saved again. It is then reloaded once more to rebuild pretask
 * records. Old and new task rows are matched by the composite key from getKey, because new row ids
 * exist only after the first save.
 */
package kd.fi.fcc.business.task;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.exception.KDException;
import kd.bos.ext.fi.util.DateUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.util.StringUtils;
import kd.fi.fcc.common.constant.FCCField;
import kd.fi.fcc.common.enums.CheckoutCycleEnum;
import kd.fi.fcc.common.enums.CheckoutPlanStatusEnum;
import kd.fi.fcc.common.enums.TaskStatusEnum;

/**
 * 生成流程记录
 * 每日跑批任务：按日结算的计划，将上一天的流程数据复制为当天的流程数据，
 * 复制生成的流程中所有任务状态为未开始
 */
public class CreateFlowTask extends AbstractTask {

    /**
     * Written to only by copyPreTasks, which logs each pretask key and its four parts.
     */
    private static final Log log = LogFactory.getLog(CreateFlowTask.class);

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> params) throws KDException {
        Date today = DateUtils.getCurrentDate();
        //上一天
        Date yesterday = DateUtils.getLastDay(today, 1);

        QFilter qFilterStatus = new QFilter("planstatus", "=", CheckoutPlanStatusEnum.RELEASE.getType());
        qFilterStatus.and("method", "=", CheckoutCycleEnum.DAY_END.getValue());
        // A start date before today means yesterday lies inside the plan, so there is a day to
        // copy from. An end date on or after today keeps today inside the plan.
        qFilterStatus.and("startdate", "<", today);
        qFilterStatus.and("enddate", ">=", today);

        DynamicObject[] plans = BusinessDataServiceHelper.load("fcc_checkout_plan", "id,number,name,startdate,enddate", new QFilter[]{qFilterStatus});
        if (plans.length == 0){
            return;
        }
        for (DynamicObject plan : plans) {
            long planId = plan.getLong("id");

            QFilter qFilterPlan = new QFilter("plan","=",planId);
            QFilter qFilterFlowDate = new QFilter("flowdate","=",today);

            // Only ids are loaded; finding any record for this plan and today is enough to skip
            // the plan.
            DynamicObject[] objects = BusinessDataServiceHelper.load("fcc_checkout_flow_detail", "id", new QFilter[]{qFilterPlan, qFilterFlowDate});
            if (objects.length > 0){
                //今天已有复制任务
                continue;
            }
            // This changes qFilterPlan itself, so from here on it matches plan and flowdate =
            // yesterday. The load for today at 102 must run before this line.
            qFilterPlan.and("flowdate","=", yesterday);

            DynamicObject[] flows = BusinessDataServiceHelper.load("fcc_checkout_flow_detail",
                    "id,plan,org,flowstatus,flowperson,creator,createtime,tasknum,flowdate,billstatus,confirmuser,confirmtime,canconfirmuser,canconfirmtime,taskentry.tasknumber,taskentry.pid,taskentry.eorg,taskentry.ebizorg,taskentry.type,taskentry.executor,taskentry.seq," +
                    "taskentry.starttime,taskentry.endtime,taskentry.startdaytime,taskentry.enddaytime,taskentry.pretasks,taskentry.bizbooktype,taskentry.taskstatus",
                    new QFilter[]{qFilterPlan});
            //得到需要复制上一天流程数据的所有数据
            if (flows.length == 0){
                // If yesterday has no record, today gets none either. The check at 102 will then
                // pass again on the next run.
                continue;
            }
            for (DynamicObject flow : flows) {
                DynamicObject org = flow.getDynamicObject("org");
                DynamicObjectType dynamicObjectType = flow.getDynamicObjectType();
                // Builds a fresh object of the same type instead of cloning, so no id is carried
                // over. Only the fields set below are copied; the rest, such as flowperson, keep
                // the new object's defaults.
                DynamicObject dynamicObject = new DynamicObject(dynamicObjectType);
                //开始复制
                dynamicObject.set("plan", planId);
                dynamicObject.set("org", org);
                dynamicObject.set("flowstatus", flow.getString("flowstatus"));
                dynamicObject.set("creator", flow.getDynamicObject("creator"));
                // createtime and flowdate get new values. The confirm fields are carried over
                // unchanged from yesterday's record.
                dynamicObject.set("createtime", new Date());
                dynamicObject.set("billstatus", "A");
                dynamicObject.set("tasknum", flow.getInt("tasknum"));
                dynamicObject.set("flowdate", today);
                dynamicObject.set("confirmuser", flow.getDynamicObject("confirmuser"));
                dynamicObject.set("confirmtime", flow.get("confirmtime"));
                dynamicObject.set("canconfirmuser", flow.getDynamicObject("canconfirmuser"));
                dynamicObject.set("canconfirmtime", flow.get("canconfirmtime"));
                //任务记录
                DynamicObjectCollection taskentryOld = flow.getDynamicObjectCollection("taskentry");
                // A record without task rows is saved alone, with no parent linking and no pretask
                // copy.
                if (taskentryOld.size() == 0){
                    //主流程表头-没有明细记录
                    SaveServiceHelper.save(new DynamicObject[]{dynamicObject});
                }else {
                    //子任务key -> 父任务id
                    Map<String, Long> relationMap = new HashMap<>(taskentryOld.size());
                    //父任务key -> 父任务id
                    Map<String, Long> relationMasterMap = new HashMap<>(taskentryOld.size());
                    // Maps the key of a task row to the keys of its pretasks, as gathered by
                    // getPreTaskMapping.
                    Map<String, List<String>> preTasksMap = new HashMap<>(taskentryOld.size());

                    DynamicObjectCollection taskentryNew = dynamicObject.getDynamicObjectCollection("taskentry");
                    //主流程表头，原有数据  有 明细记录
                    for (DynamicObject one : taskentryOld) {
                        DynamicObject tasknumber = one.getDynamicObject("tasknumber");
                        // New rows get no pid here, so parent links are set only after the save at
                        // 180 creates row ids.
                        DynamicObject newLine = taskentryNew.addNew();
                        // 复制任务信息
                        newLine.set("tasknumber", tasknumber);
                        newLine.set("eorg", one.get("eorg"));
                        newLine.set("ebizorg", one.get("ebizorg"));
                        String oldType = one.getString("type");
                        // type and bizbooktype are copied together, and only when type is not
                        // empty. Otherwise both keep their defaults, which getKey reads as " " and
                        // 0, the same key the old row gives.
                        if (StringUtils.isNotEmpty(oldType)){
                            newLine.set("type", one.get("type"));
                            newLine.set("bizbooktype",one.get("bizbooktype"));
                        }
                        newLine.set("taskstatus", TaskStatusEnum.NOT_START.getType());
                        newLine.set("seq", one.get("seq"));
                        newLine.set("executor", one.getDynamicObject("executor"));
                        // Child rows (pid not 0) keep their day times. Top-level rows get -1 for
                        // both.
                        if (one.getLong("pid") != 0){
                            newLine.set("startdaytime", one.get("startdaytime"));
                            newLine.set("enddaytime", one.get("enddaytime"));
                        }else {
                            newLine.set("startdaytime", -1);
                            newLine.set("enddaytime", -1);
                        }
                        //前置任务id信息
                        getPreTaskMapping(flow, one, preTasksMap);
                        // Computed on the old row. It equals the key later computed on the new row
                        // because the same four fields were copied. Example: task 101, business
                        // org 7, empty type, no book type gives "101-7- -0".
                        String key = getKey(one);
                        // Top-level rows record key to old id. Child rows record key to old parent
                        // id. setTaskParentRelation joins the two maps on the old id.
                        if (one.getLong("pid") == 0L){
                            //父任务
                            relationMasterMap.put(key, one.getLong("id"));
                        }else {
                            relationMap.put(key, one.getLong("pid"));
                        }
                    }
                    // The saved array's first element supplies the new record's primary key for
                    // both reloads.
                    DynamicObject[] saveLines = (DynamicObject[]) SaveServiceHelper.save(new DynamicObject[]{dynamicObject});
                    if (!relationMap.isEmpty()){
                        //有父任务,建立父任务 与 子任务 的关系id
                        DynamicObject newOne = BusinessDataServiceHelper.loadSingle(saveLines[0].getPkValue(), "fcc_checkout_flow_detail");
                        setTaskParentRelation(newOne, relationMasterMap, relationMap);
                        // Second save, which stores the pid values set just above.
                        SaveServiceHelper.save(new DynamicObject[]{newOne});
                    }
                    // Must run after the pid save, because copyPreTasks resolves pretask keys only
                    // among rows that already have a pid.
                    if (!preTasksMap.isEmpty()){
                        //前置任务id保存
                        copyPreTasks(preTasksMap, saveLines[0].getPkValue());
                    }
                }
            }
        }
    }

    /**
     * Reads the pretask record stored for the old flow id and the old task row id. Only the first
     * match is used. If there is no record or it has no entries, preTasksMap is left unchanged.
     * Otherwise the row's key maps to a list of the entries' keys, and a repeated row key
     * overwrites the earlier list.
     */
    private void getPreTaskMapping(DynamicObject old, DynamicObject one, Map<String, List<String>> preTasksMap) {
        QFilter qFilterFlow = new QFilter("flowid","=", old.getLong("id"));
        qFilterFlow.and("taskrowid","=", one.getLong("id"));

        DynamicObject[] preTasks = BusinessDataServiceHelper.load("fcc_checkout_pretasks",
                "flowid,taskrowid,entryentity.tasknumber,entryentity.ebizorg,entryentity.type,entryentity.bizbooktype", new QFilter[]{qFilterFlow});
        if (preTasks.length > 0){
            DynamicObject preTask = preTasks[0];
            DynamicObjectCollection entryentity = preTask.getDynamicObjectCollection("entryentity");
            if (entryentity != null && entryentity.size() > 0){
                String key = getKey(one);
                List<String> preTasksList = new ArrayList<>(entryentity.size());
                for (DynamicObject o : entryentity) {
                    //拼接联合唯一字段(任务-业务组织-类型-账簿类型)
                    String value = getKey(o);
                    preTasksList.add(value);
                }
                preTasksMap.put(key, preTasksList);
            }
        }
    }

    /**
     * Builds "tasknumber-ebizorg-type-bizbooktypeId" from the reference ids. An empty type becomes
     * a single space and a missing book type becomes 0, so every key has four dash-separated
     * parts. Example: task 102, business org 7, type empty gives "102-7- -0".
     */
    public String getKey(DynamicObject one){
        long tasknumber = one.getLong(FCCField.id_("tasknumber"));
        long ebizorg = one.getLong(FCCField.id_("ebizorg"));
        String type = one.getString("type");
        if (StringUtils.isEmpty(type)){
            type = " ";
        }
        DynamicObject bizbooktype = one.getDynamicObject("bizbooktype");
        long bizbooktypeid = 0;
        if (bizbooktype != null){
            bizbooktypeid = bizbooktype.getLong("id");
        }
        return tasknumber + "-" + ebizorg + "-" + type + "-" + bizbooktypeid;
    }

    /**
     * Links new child rows to new parent rows in three passes. Each child key is paired with the
     * key of the parent whose old id equals the child's old pid. Each new row's key is mapped to
     * its new id. Each child row then gets that id as its pid. Example: parent old id 500 with key
     * "101-7- -0", and child "102-7- -0" pointing to 500. If the reloaded parent row has id 900,
     * the child's pid becomes 900.
     */
    private void setTaskParentRelation(DynamicObject newOne, Map<String, Long> relationMasterMap, Map<String, Long> relationMap) {
        DynamicObjectCollection taskentry = newOne.getDynamicObjectCollection("taskentry");
        Map<String, String> map = new HashMap<>(taskentry.size());
        for (Map.Entry<String, Long> masterEntry : relationMasterMap.entrySet()) {
            String masterKey = masterEntry.getKey();
            long masterId = masterEntry.getValue();
            for (Map.Entry<String, Long> childEntry : relationMap.entrySet()){
                String childKey = childEntry.getKey();
                long parentId = childEntry.getValue();
                // Nested scan over both maps, so the cost grows with parents times children.
                if (parentId == masterId){
                    map.put(childKey, masterKey);
                }
            }
        }
        Map<String, Long> mapId = new HashMap<>(taskentry.size());
        for (DynamicObject o : taskentry) {
            String key = getKey(o);
            long id = o.getLong("id");
            // Rows without an id are left out, so a key that maps only to such rows finds no
            // parent id.
            if (id != 0){
                mapId.put(key, id);
            }
        }
        for (DynamicObject o : taskentry) {
            String key = getKey(o);
            String paramStr = map.get(key);
            if (StringUtils.isNotEmpty(paramStr)){
                // If the parent key has no id in mapId, pid is set to null.
                Long pid = mapId.get(paramStr);
                o.set("pid", pid);
            }
        }
    }

    /**
     * Reloads the saved record and creates one fcc_checkout_pretasks record for each new task row
     * that has pretask keys. flowid and taskrowid use the new ids. Each pretask key becomes an
     * entry row whose othertaskid is looked up only among child rows (pid not 0). A key of a
     * top-level task therefore gets a null id.
     */
    private void copyPreTasks(Map<String, List<String>> preTasksMap, Object saveLinePk) {
        DynamicObject newOne = BusinessDataServiceHelper.loadSingle(saveLinePk, "fcc_checkout_flow_detail");
        DynamicObjectCollection taskentryNew = newOne.getDynamicObjectCollection("taskentry");
        Map<String, Long> nameToIdMap = new HashMap<>(taskentryNew.size());
        for(DynamicObject temp : taskentryNew){
            long pid = temp.getLong("pid");
            if (pid != 0){
                //子任务
                String key = getKey(temp);
                long id = temp.getLong("id");
                nameToIdMap.put(key, id);
            }
        }
        for (DynamicObject taskentry : taskentryNew) {
            String key = getKey(taskentry);
            List<String> list = preTasksMap.get(key);
            if (list != null && list.size() > 0){
                DynamicObject dynamicObject = BusinessDataServiceHelper.newDynamicObject("fcc_checkout_pretasks");
                dynamicObject.set("flowid", newOne.getLong("id"));
                dynamicObject.set("taskrowid", taskentry.getLong("id"));
                DynamicObjectCollection entryentity = dynamicObject.getDynamicObjectCollection("entryentity");
                // Each pretask key becomes one entry row. The four parts of the key are written
                // back as tasknumber, ebizorg, type and bizbooktype.
                for (String str : list) {
                    log.info(this.getClass().getName() + "-前置任务联合唯一字段：" + str);
                    DynamicObject row = entryentity.addNew();
                    Long id = nameToIdMap.get(str);
                    row.set("othertaskid", id);
                    // Every key from getKey has four parts, so indexes 0 to 3 exist.
                    String[] split = str.split("-");
                    log.info(this.getClass().getName() + "-前置任务联合唯一字段拆分-任务split[0]：" + split[0]);
                    log.info(this.getClass().getName() + "-前置任务联合唯一字段拆分-业务组织split[1]：" + split[1]);
                    log.info(this.getClass().getName() + "-前置任务联合唯一字段拆分-类型(业务应用)split[2]：" + split[2]);
                    log.info(this.getClass().getName() + "-前置任务联合唯一字段拆分-类型split[3]：" + split[3]);
                    row.set("tasknumber", split[0]);
                    row.set("ebizorg", split[1]);
                    String type = split[2];
                    // The " " placeholder for an empty type is blank, so neither type nor
                    // bizbooktype is set on that row.
                    if (StringUtils.isNotBlank(type)){
                        row.set("type", split[2]);
                        row.set("bizbooktype", split[3]);
                    }
                    // The time fields come from the owning task row, not from the pretask.
                    row.set("starttime", taskentry.get("starttime"));
                    row.set("endtime", taskentry.get("endtime"));
                    row.set("startdaytime", taskentry.get("startdaytime"));
                    row.set("enddaytime", taskentry.get("enddaytime"));
                }
                // One save per task row that has pretasks.
                SaveServiceHelper.save(new DynamicObject[]{dynamicObject});
            }
        }
    }
}
