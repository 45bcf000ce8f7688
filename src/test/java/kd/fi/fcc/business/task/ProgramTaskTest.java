package kd.fi.fcc.business.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.launcher.Launcher;
import kd.fi.fcc.business.TestDb;
import kd.fi.fcc.business.dto.FccServiceBizData;
import kd.fi.fcc.business.dto.FccServiceContext;
import kd.fi.gl.FccServices;
import kd.isc.iscb.EipService;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ProgramTaskTest {

    @BeforeEach
    void setUp() {
        TestDb.reset();
        FccServices.CALLS.clear();
        EipService.CALLS.clear();
        // Service 204 fails, 205 is disabled ('0'), 206 is asynchronous, 207 goes through
        // EipService, and the rest pass. Task 302 runs 201 and 202, and 201 has 202 as a
        // pre-service. Flow row 2002 has 2001 as a pre-task.
        TestDb.exec("INSERT INTO t_org_org (fid, fname) VALUES (100, '财务组织'), (101, '业务组织')",
                "INSERT INTO t_meta_bizcloud (fid, fnumber) VALUES (10, 'FI'), (11, 'EIP')",
                "INSERT INTO t_meta_bizapp (fid, fnumber) VALUES (20, 'GL'), (21, 'ISCB')",
                "INSERT INTO t_fcc_srcsys (fid, fnumber) VALUES (30, 'KDIERP'), (31, 'EIP')",
                "INSERT INTO t_fcc_checkout_integration (fid, fnumber, fname, fenable, fserviceinterface, fservicemethod, fservicetype,"
                        + " fsrcsys, fbizcloud, fbizapp, fisasynchronous, fisvid) VALUES"
                        + " (201, 'S201', '凭证检查', '1', 'FccServices$Pass', 'check', '1', 30, 10, 20, FALSE, NULL),"
                        + " (202, 'S202', '期末结转', '1', 'FccServices$Pass', 'check', '2', 30, 10, 20, FALSE, 'kd'),"
                        + " (203, 'S203', '对账', '1', 'FccServices$Pass', 'check', '1', 30, 10, 20, FALSE, NULL),"
                        + " (204, 'S204', '审核检查', '1', 'FccServices$Fail', 'check', '1', 30, 10, 20, FALSE, NULL),"
                        + " (205, 'S205', '停用服务', '0', 'FccServices$Pass', 'check', '1', 30, 10, 20, FALSE, NULL),"
                        + " (206, 'S206', '异步服务', '1', 'FccServices$Pass', 'check', '1', 30, 10, 20, TRUE, NULL),"
                        + " (207, 'EIP001', '外部服务', '1', 'EipService', 'execute', '1', 31, 11, 21, FALSE, NULL)",
                "INSERT INTO t_fcc_checkout_integ_param (fentryid, fid, fseq, fparamnumber, fdatatype, fparamdefault) VALUES"
                        + " (211, 201, 1, 'count', 'int', '5'), (212, 201, 2, 'day', 'datetime', '2026-01-31'), (213, 201, 3, 'codes', 'stringArr', 'a,b')",
                "INSERT INTO t_fcc_checkout_task (fid) VALUES (301), (302), (303), (304), (305), (306)",
                "INSERT INTO t_fcc_checkout_task_entry (fentryid, fid, fseq, fservice) VALUES (311, 301, 1, 203), (321, 302, 1, 201),"
                        + " (322, 302, 2, 202), (331, 303, 1, 204), (341, 304, 1, 205), (351, 305, 1, 206), (361, 306, 1, 207)",
                "INSERT INTO t_fcc_checkout_task_entry_preservice (fpkid, fid, fbasedataid) VALUES (3211, 321, 202)",
                "INSERT INTO t_fcc_checkout_plan (fid, fplanstatus, fmethod) VALUES (501, 'B', '1')",
                "INSERT INTO t_fcc_checkflow_det (fid, fplan, forg) VALUES (1001, 501, 100)",
                "INSERT INTO t_fcc_checkflow_det_entry (fentryid, fid, fseq, ftaskstatus) VALUES (2001, 1001, 1, 'a'), (2002, 1001, 2, 'a')",
                "INSERT INTO t_fcc_checkout_pretasks (fid, fflowid, ftaskrowid) VALUES (601, 1001, 2002)",
                "INSERT INTO t_fcc_checkout_pretasks_entry (fentryid, fid, fseq, fothertaskid) VALUES (602, 601, 1, 2001)");
    }

    /**
     * Builds one element of the "dynamicObjects" list the task reads, always for flow 1001 with
     * org 100 and business org 101.
     */
    private static Map<String, Object> entry(long entryId, long taskId, int rowNum) {
        Map<String, Object> entry = new HashMap<>();
        entry.put("entryId", entryId);
        entry.put("checkoutflowid", 1001L);
        entry.put("taskId", taskId);
        entry.put("eorg", "财务组织");
        entry.put("eorgid", 100L);
        entry.put("ebizorg", "业务组织");
        entry.put("ebizorgid", 101L);
        entry.put("group", "KDIERP");
        entry.put("kdbizid", "GL");
        entry.put("type", "GL");
        entry.put("startdate", "2026-01-01");
        entry.put("enddate", "2026-01-31");
        entry.put("periodname", "2026年1期");
        entry.put("rowNum", rowNum);
        return entry;
    }

    @SafeVarargs
    private static JSONObject run(Map<String, Object>... entries) throws Exception {
        Map<String, Object> params = new HashMap<>();
        params.put("dynamicObjects", Arrays.asList(entries));
        return JSON.parseObject(Launcher.runTask(ProgramTask.class.getName(), params, null).getTaskInfo().getData());
    }

    private static Map<String, Object> entryRow(long entryId) {
        return TestDb.rows("SELECT * FROM t_fcc_checkflow_det_entry WHERE fentryid = ?", entryId).get(0);
    }

    /**
     * The log entries of one flow row's log, in fseq order.
     */
    private static List<Map<String, Object>> logRows(long entryId) {
        return TestDb.rows("SELECT e.* FROM t_fcc_execute_task_log l JOIN t_fcc_execute_task_log_entry e ON e.fid = l.fid"
                + " WHERE l.fcheckflowdetail = ? ORDER BY e.fseq", entryId);
    }

    private static Object logValue(long entryId, String column) {
        return TestDb.value("SELECT " + column + " FROM t_fcc_execute_task_log WHERE fcheckflowdetail = ?", entryId);
    }

    @Test
    void runsTasksAfterTheirPreTasksAndServicesAfterTheirPreServices() throws Exception {
        // 2002 is passed first, yet 2001 runs first because it is 2002's pre-task. Within task
        // 302, 202 runs before 201 as its pre-service, giving 203, 202, 201.
        JSONObject result = run(entry(2002, 302, 1), entry(2001, 301, 0));

        List<Long> called = FccServices.CALLS.stream()
                .map(p -> ((FccServiceContext) p.get("fccServiceContext")).getServicesId()).collect(Collectors.toList());
        assertEquals(List.of(203L, 202L, 201L), called);
        for (long entryId : new long[]{2001, 2002}) {
            assertEquals("c", entryRow(entryId).get("ftaskstatus"));
            assertNotNull(entryRow(entryId).get("ftruestarttime"));
            assertNotNull(entryRow(entryId).get("ftrueendtime"));
            assertEquals("PASS", logValue(entryId, "ftaskstatus"));
        }
        // One log entry per service called: one for task 301, two for task 302.
        assertEquals(1, logRows(2001).size());
        assertEquals(List.of("c", "c"), logRows(2002).stream().map(r -> r.get("fservicestatus")).collect(Collectors.toList()));
        assertEquals(2, result.getIntValue("successCount"));
        assertEquals(0, result.getIntValue("failureCount"));

        // Call 2 is service 201. Its parameter defaults are converted by data type: int gives 5,
        // datetime gives a Date, stringArr is split on commas.
        Map<String, Object> params = FccServices.CALLS.get(2);
        assertEquals(5, params.get("count"));
        assertTrue(params.get("day") instanceof Date);
        assertEquals(List.of("a", "b"), params.get("codes"));
        // The app number GL arrives in lower case.
        assertEquals("gl", ((FccServiceBizData) params.get("bizData")).getAppId());
        // This id is the checkout task (302), not the flow row.
        assertEquals(302L, ((FccServiceContext) params.get("fccServiceContext")).getPlanExecuteTaskId());
    }

    @Test
    void failingServiceFailsTheTaskAndIsNotCountedAsSuccess() throws Exception {
        // The log message joins the service name and the service's message. The task counts only
        // as a failure.
        JSONObject result = run(entry(2001, 303, 0));

        assertEquals("d", entryRow(2001).get("ftaskstatus"));
        assertEquals("ERROR", logValue(2001, "ftaskstatus"));
        assertEquals("审核检查：凭证未审核", logValue(2001, "ftaskmessage"));
        assertEquals("d", logRows(2001).get(0).get("fservicestatus"));
        assertEquals(0, result.getIntValue("successCount"));
        assertEquals(1, result.getIntValue("failureCount"));
    }

    @Test
    void disabledServiceIsNotCalledAndFailsTheTask() throws Exception {
        // A disabled service is never called, and the task fails with a message naming it.
        run(entry(2001, 304, 0));

        assertTrue(FccServices.CALLS.isEmpty());
        assertEquals("d", entryRow(2001).get("ftaskstatus"));
        assertTrue(logValue(2001, "ftaskmessage").toString().contains("集成服务‘停用服务’已禁用"));
    }

    @Test
    void taskWhosePreTaskIsNotDoneIsSkipped() throws Exception {
        // Pre-task 2001 is still 'a', so nothing is called or logged, neither count moves, and the
        // row stays as it was.
        JSONObject result = run(entry(2002, 302, 0));

        assertTrue(FccServices.CALLS.isEmpty());
        assertTrue(TestDb.rows("SELECT * FROM t_fcc_execute_task_log").isEmpty());
        assertEquals(0, result.getIntValue("successCount"));
        assertEquals(0, result.getIntValue("failureCount"));
        assertEquals("a", entryRow(2002).get("ftaskstatus"));
        assertNull(entryRow(2002).get("ftruestarttime"));
    }

    @Test
    void asynchronousServiceLeavesTheTaskDoingAndMarksItsLogRowSent() throws Exception {
        // Asynchronous: the row is left 'b', the log is PASS, and its entry is 'S' awaiting a
        // reply.
        run(entry(2001, 305, 0));

        assertEquals("b", entryRow(2001).get("ftaskstatus"));
        assertEquals("PASS", logValue(2001, "ftaskstatus"));
        assertEquals("S", logRows(2001).get(0).get("fasynchronousstatus"));
    }

    @Test
    void externalServiceIsCalledThroughTheIntegrationCloudWhenItIsOn() throws Exception {
        // Turns on integrationcloud for org 101, the entry's business org, so service 207 is
        // called through EipService with its number first.
        TestDb.exec("INSERT INTO t_bas_app_param (fid, fappid, forg, fkey, fvalue) VALUES (1, '44W6RTUA4SKG', 101, 'integrationcloud', 'true')");

        run(entry(2001, 306, 0));

        assertEquals(1, EipService.CALLS.size());
        assertEquals("EIP001", EipService.CALLS.get(0)[0]);
        assertEquals("c", entryRow(2001).get("ftaskstatus"));
    }
}
