/*
 * Checks the early-warning plug-ins for overdue check-out flows. WarnDataSource filters and loads
 * flows for a schedule number, CustomReceiver picks receivers, MessageCompiler fills a template,
 * and DelayedWarnMessageHandler builds the workbench link. setUp adds one organization, two users
 * and two tasks, plus plan 501 (method '1', with a month) and plan 502 (method '2', dates long
 * past), each with two flows.
 */
package kd.fi.fcc.business.message;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.earlywarn.EarlyWarnContext;
import kd.bos.entity.earlywarn.WarnSchedule;
import kd.bos.entity.filter.FilterCondition;
import kd.fi.fcc.business.TestDb;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class WarnPluginsTest {
    private static final String FLOW = "fcc_checkout_flow_detail";

    @BeforeEach
    void setUp() {
        TestDb.reset();
        TestDb.exec("INSERT INTO t_org_org (fid, fname) VALUES (101, '华东公司')",
                "INSERT INTO t_sec_user (fid) VALUES (901), (902)",
                "INSERT INTO t_fcc_checkout_task (fid, fname) VALUES (301, '银行对账'), (302, '凭证审核')",
                "INSERT INTO t_fcc_checkout_plan (fid, fplanstatus, fmethod, fmonth, fstartdate, fenddate) VALUES"
                        + " (501, 'B', '1', DATE '2026-11-01', NULL, NULL), (502, 'B', '2', NULL, DATE '2020-01-01', DATE '2020-01-31')",
                "INSERT INTO t_fcc_checkflow_det (fid, fplan, forg) VALUES (1001, 501, 101), (1002, 501, 101), (1101, 502, 101), (1102, 502, 101)");
    }

    private static List<DynamicObject> data(String number) {
        WarnDataSource dataSource = new WarnDataSource();
        EarlyWarnContext context = new EarlyWarnContext(new WarnSchedule(number));
        // buildFilter derives the filter from an empty condition and the context, and getData
        // loads flows with it; both steps use the same context.
        return dataSource.getData(FLOW, dataSource.buildFilter(FLOW, new FilterCondition(), context), context);
    }

    private static List<Object> ids(List<DynamicObject> data) {
        return data.stream().map(DynamicObject::getPkValue).collect(Collectors.toList());
    }

    @Test
    void monthEndWarningTakesOverdueFlowsWithTheirReceiversMessageAndUrl() {
        // Flow 1001 has one row past its end time and one not yet due, and flow 1002 has only a
        // row not yet due, so only 1001 should be returned, holding both its rows.
        TestDb.exec("INSERT INTO t_fcc_checkflow_det_entry (fentryid, fid, fseq, ftasknumber, feorg, fexecutor, ftaskstatus, fendtime) VALUES"
                + " (2001, 1001, 1, 301, 101, 901, 'a', DATEADD('DAY', -1, CURRENT_DATE)), (2002, 1001, 2, 302, 101, 901, 'b', DATEADD('DAY', 1, CURRENT_DATE)),"
                + " (2003, 1002, 1, 301, 101, 902, 'a', DATEADD('DAY', 1, CURRENT_DATE))");
        EarlyWarnContext context = new EarlyWarnContext(new WarnSchedule("FCC-YJ-01"));

        List<DynamicObject> data = data("FCC-YJ-01");

        assertEquals(List.of(1001L), ids(data));
        // One receiver id is expected per task row of the flow, so executor 901 appears twice
        // rather than once.
        assertEquals(List.of(901L, 901L), new CustomReceiver().getReceiverIds(context, data.toArray(new DynamicObject[0])));
        String message = new MessageCompiler().getSingleMessage("${taskentry.tasknumber.name}已逾期（${org.name}）",
                List.of("taskentry.tasknumber.name", "org.name"), data.get(0), context);
        assertTrue(message.endsWith("已逾期（华东公司）"));
        // The task names before '已' are comma-joined in an order the test does not fix, so they
        // are compared as a set.
        assertEquals(Set.of("银行对账", "凭证审核"), Set.of(message.substring(0, message.indexOf('已')).split(",")));
        // For a month-method plan the link carries the flow id, the plan's month and month_check.
        assertEquals("http://localhost:8000/ierp/?formId=fcc_workbench_person&pkId=1001&month=2026-11-01 00:00:00&checkmethod=month_check",
                new DelayedWarnMessageHandler().singleMessageBuilder(data.get(0), context).getContentUrl());
        assertTrue(new WarnDataSource().getSingleMessageFieldTree(FLOW).getChildren().stream()
                .flatMap(n -> n.getChildren().stream()).anyMatch(n -> "taskentry.executor".equals(n.getId())));
    }

    @Test
    void dayEndWarningTakesNotDoneRowsPastTheirEndTimeOfDayAndLinksTheDay() {
        // Only flow 1101 should qualify: row 2102 is already 'c', and flow 1001 belongs to plan
        // 501, which uses the month method.
        TestDb.exec("INSERT INTO t_fcc_checkflow_det_entry (fentryid, fid, fseq, fexecutor, ftaskstatus, fenddaytime) VALUES"
                + " (2101, 1101, 1, 901, 'a', 0), (2102, 1102, 1, 902, 'c', 0), (2001, 1001, 1, 901, 'a', 0)");

        List<DynamicObject> data = data("FCC-YJ-03");

        assertEquals(List.of(1101L), ids(data));
        // A null context is accepted here, and the day link carries the plan's end date and
        // day_check.
        assertEquals("http://localhost:8000/ierp/?formId=fcc_workbench_person&pkId=1101&date=2020-01-31 00:00:00&checkmethod=day_check",
                new DelayedWarnMessageHandler().singleMessageBuilder(data.get(0), null).getContentUrl());
    }

    @Test
    void dataHoldsEachOverdueFlowOnceWhateverItsExecutors() {
        // Both rows of flow 1001 are overdue with different executors, yet the flow appears once,
        // because data holds flows, not rows.
        TestDb.exec("INSERT INTO t_fcc_checkflow_det_entry (fentryid, fid, fseq, fexecutor, ftaskstatus, fendtime) VALUES"
                + " (2001, 1001, 1, 901, 'a', DATE '2020-01-01'), (2002, 1001, 2, 902, 'a', DATE '2020-01-01'),"
                + " (2003, 1002, 1, 901, 'a', DATE '2020-01-01')");

        assertEquals(Arrays.asList(1001L, 1002L), ids(data("FCC-YJ-01")));
    }
}
