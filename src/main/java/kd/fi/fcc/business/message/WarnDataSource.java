/*
 * Supplies data to the checkout early-warning schedules. buildFilter turns the schedule number
 * into query filters, and getData loads matching records with the fields from getFields, keeping
 * each flow once. The field-tree method exposes the entity's properties for composing single
 * messages. The loaded records carry the plan fields that DelayedWarnMessageHandler reads and the
 * task entries that the filters test.
 */
package kd.fi.fcc.business.message;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.earlywarn.EarlyWarnContext;
import kd.bos.entity.earlywarn.kit.StringUtil;
import kd.bos.entity.earlywarn.warn.plugin.IEarlyWarnDataSource;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.tree.TreeNode;
import kd.bos.ext.fi.util.DateUtils;
import kd.bos.metadata.treebuilder.FormTreeBuilder;
import kd.bos.metadata.treebuilder.PropTreeBuildOption;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.fi.fcc.common.enums.CheckoutCycleEnum;
import kd.fi.fcc.common.enums.CheckoutPlanStatusEnum;
import kd.fi.fcc.common.enums.TaskStatusEnum;

import org.apache.commons.lang3.math.NumberUtils;

public class WarnDataSource implements IEarlyWarnDataSource {
    public List<QFilter> buildFilter(String dataSource, FilterCondition filterCondition, EarlyWarnContext context) {
        List<QFilter> statusFilters = new ArrayList<>();
        String number = context.getWarnSchedule().getNumber();
        // Schedule FCC-YJ-01 warns on month-end plans whose task end time has passed. FCC-YJ-03
        // warns on day-end plans whose enddaytime, held as seconds since midnight, is below the
        // current count. Any other number gets only the two filters added below.
        if (number.equals("FCC-YJ-01")) {
            statusFilters.add(new QFilter("plan.method", "=", CheckoutCycleEnum.MONTH_END.getValue()));
            statusFilters.add(new QFilter("taskentry.endtime", "<", new Date()));
        } else if (number.equals("FCC-YJ-03")) {
            statusFilters.add(new QFilter("plan.method", "=", CheckoutCycleEnum.DAY_END.getValue()));
            statusFilters.add(new QFilter("taskentry.enddaytime", "<", this.getNowInteger()));
        }

        // Every schedule also requires a released plan and a task status other than done.
        statusFilters.add(new QFilter("plan.planstatus", "=", CheckoutPlanStatusEnum.RELEASE.getType()));
        statusFilters.add(new QFilter("taskentry.taskstatus", "!=", TaskStatusEnum.DONE.getType()));
        return statusFilters;
    }

    // current time of day in seconds since midnight
    private Integer getNowInteger() {
        // At 14:05:30 the parts are 14, 5 and 30, giving 14*3600 + 5*60 + 30 = 50730.
        String time = DateUtils.formatString(new Date(), "HH:mm:ss");
        String[] split = StringUtil.split(time, ":");
        int hour = NumberUtils.toInt(split[0]);
        int minute = NumberUtils.toInt(split[1]);
        int second = NumberUtils.toInt(split[2]);
        return hour * 3600 + minute * 60 + second;
    }

    public DynamicObjectCollection getData(String dataSource, List<QFilter> filters, EarlyWarnContext context) {
        DynamicObjectCollection dynamicObjects = new DynamicObjectCollection();
        // The field list is joined into the comma-separated select string passed to load.
        DynamicObject[] load = BusinessDataServiceHelper.load(dataSource, String.join(",", this.getFields()), filters.toArray(new QFilter[filters.size()]));
        if (load != null && load.length > 0) {
            // records already added
            Set<Long> set = new HashSet<>(20);

            for (DynamicObject dynamicObject : load) {
                DynamicObjectCollection taskentry = dynamicObject.getDynamicObjectCollection("taskentry");
                // A record with no loaded task entry is dropped, so each returned record has at
                // least one entry.
                if (taskentry != null && taskentry.size() > 0) {
                    long flowId = dynamicObject.getLong("id");
                    // The set keeps a flow id from being added twice when load returns the same
                    // record more than once.
                    if (!set.contains(flowId)) {
                        dynamicObjects.add(dynamicObject);
                    }

                    set.add(flowId);
                }
            }
        }

        return dynamicObjects;
    }

    /**
     * DelayedWarnMessageHandler reads plan.method, plan.month, plan.startdate and plan.enddate to
     * build its link. buildFilter tests the taskentry time and status fields.
     */
    private List<String> getFields() {
        List<String> fields = new ArrayList<>(20);
        fields.add("id");
        fields.add("plan");
        fields.add("plan.method");
        fields.add("plan.month");
        fields.add("plan.startdate");
        fields.add("plan.enddate");
        fields.add("taskentry");
        fields.add("taskentry.id");
        fields.add("taskentry.pid");
        fields.add("taskentry.isdelay");
        fields.add("taskentry.tasknumber");
        fields.add("taskentry.tasknumber.name");
        fields.add("taskentry.eorg");
        fields.add("taskentry.eorg.name");
        fields.add("taskentry.taskstatus");
        fields.add("taskentry.starttime");
        fields.add("taskentry.endtime");
        fields.add("taskentry.startdaytime");
        fields.add("taskentry.enddaytime");
        fields.add("taskentry.trueendtime");
        fields.add("taskentry.executor");
        return fields;
    }

    public List<Map<String, Object>> getCommonFilterColumns(String dataSource) {
        return null;
    }

    public TreeNode getSingleMessageFieldTree(String dataSource) {
        PropTreeBuildOption option = new PropTreeBuildOption();
        // Entry fields get their entry key as a prefix, giving paths like taskentry.executor that
        // MessageCompiler.getValue splits on dots and walks.
        option.setIncludeEntryEntityAsKeyPrefix(true);
        MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType(dataSource);
        TreeNode root = FormTreeBuilder.buildDynamicPropertyTree(mainEntityType, option);
        root.setIsOpened(true);
        return root;
    }

    /**
     * An empty root offers no fields for merged messages, which no class here builds.
     */
    public TreeNode getMergeMessageFieldTree(String dataSource) {
        return new TreeNode();
    }
}
