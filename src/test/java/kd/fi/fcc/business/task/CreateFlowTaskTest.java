/*
 * Checks that CreateFlowTask copies yesterday's flows of plan 1 (status 'B', method '2', running
 * across today) to today. Flow 1001 of org 100 has three rows, 2002 and 2003 being children of
 * 2001, and a pre-task making 2003 wait on 2002. Flow 1002 of org 101 has no rows.
 */
package kd.fi.fcc.business.task;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.fi.fcc.business.TestDb;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class CreateFlowTaskTest {

    @BeforeEach
    void setUp() {
        TestDb.reset();
        TestDb.exec("INSERT INTO t_org_org (fid) VALUES (100), (101)",
                "INSERT INTO t_fcc_checkout_task (fid) VALUES (301), (302), (303)",
                "INSERT INTO t_fcc_checkout_plan (fid, fplanstatus, fmethod, fstartdate, fenddate) VALUES"
                        + " (1, 'B', '2', DATEADD('DAY', -5, CURRENT_DATE), DATEADD('DAY', 5, CURRENT_DATE))",
                "INSERT INTO t_fcc_checkflow_det (fid, fplan, forg, fbillstatus, ftasknum, fflowdate) VALUES"
                        + " (1001, 1, 100, 'C', 3, DATEADD('DAY', -1, CURRENT_DATE)), (1002, 1, 101, 'C', 0, DATEADD('DAY', -1, CURRENT_DATE))",
                "INSERT INTO t_fcc_checkflow_det_entry (fentryid, fid, fseq, ftasknumber, fpid, febizorg, ftaskstatus, fstartdaytime, fenddaytime) VALUES"
                        + " (2001, 1001, 1, 301, 0, 101, 'c', 0, 0), (2002, 1001, 2, 302, 2001, 101, 'c', 3600, 7200), (2003, 1001, 3, 303, 2001, 101, 'd', 7200, 9000)",
                "INSERT INTO t_fcc_checkout_pretasks (fid, fflowid, ftaskrowid) VALUES (601, 1001, 2003)",
                "INSERT INTO t_fcc_checkout_pretasks_entry (fentryid, fid, fseq, fothertaskid, ftasknumber, febizorg) VALUES (602, 601, 1, 2002, 302, 101)");
    }

    @Test
    void copiesYesterdaysFlowsToTodayWithNewParentLinksAndPreTasks() {
        new CreateFlowTask().execute(RequestContext.get(), new HashMap<>());

        List<Map<String, Object>> flows = TestDb.rows("SELECT * FROM t_fcc_checkflow_det WHERE fflowdate = CURRENT_DATE ORDER BY forg");
        assertEquals(2, flows.size());
        // The copy is expected to start at status 'A', although the source was 'C', and to keep
        // the task count 3.
        assertEquals("A", flows.get(0).get("fbillstatus"));
        assertEquals(3, flows.get(0).get("ftasknum"));
        // Flow 1002 had no rows, so its copy has none either; COUNT(*) comes back as a long.
        assertEquals(0L, TestDb.value("SELECT COUNT(*) FROM t_fcc_checkflow_det_entry WHERE fid = ?", flows.get(1).get("fid")));

        List<Map<String, Object>> tasks = TestDb.rows("SELECT * FROM t_fcc_checkflow_det_entry WHERE fid = ? ORDER BY fseq", flows.get(0).get("fid"));
        // Every copied row restarts at status 'a', whether its source was 'c' or 'd'.
        assertEquals(List.of("a", "a", "a"), tasks.stream().map(t -> t.get("ftaskstatus")).collect(Collectors.toList()));
        Object parentId = tasks.get(0).get("fentryid");
        assertEquals(0L, tasks.get(0).get("fpid"));
        // The root row's start time of day becomes -1 instead of its source 0, while a child's
        // 3600 is kept.
        assertEquals(-1, tasks.get(0).get("fstartdaytime"));
        // Children point at the new root's fentryid, so source ids such as 2001 must not carry
        // over.
        assertEquals(parentId, tasks.get(1).get("fpid"));
        assertEquals(parentId, tasks.get(2).get("fpid"));
        assertEquals(3600, tasks.get(1).get("fstartdaytime"));

        Map<String, Object> preTask = TestDb.rows("SELECT * FROM t_fcc_checkout_pretasks WHERE fflowid = ?", flows.get(0).get("fid")).get(0);
        // The pre-task is rebuilt for the copy. Its owner row maps 2003 to the new third row, its
        // entry maps 2002 to the new second row, and task number 302 is kept.
        assertEquals(tasks.get(2).get("fentryid"), preTask.get("ftaskrowid"));
        Map<String, Object> preRow = TestDb.rows("SELECT * FROM t_fcc_checkout_pretasks_entry WHERE fid = ?", preTask.get("fid")).get(0);
        assertEquals(tasks.get(1).get("fentryid"), preRow.get("fothertaskid"));
        assertEquals(302L, preRow.get("ftasknumber"));
    }

    @Test
    void secondRunOnTheSameDayCopiesNothing() {
        new CreateFlowTask().execute(RequestContext.get(), new HashMap<>());
        // Totals after two runs match those after one: 3 source plus 3 copied rows and one copied
        // pre-task, so a second run on the same day adds nothing.
        new CreateFlowTask().execute(RequestContext.get(), new HashMap<>());

        assertEquals(2L, TestDb.value("SELECT COUNT(*) FROM t_fcc_checkflow_det WHERE fflowdate = CURRENT_DATE"));
        assertEquals(6L, TestDb.value("SELECT COUNT(*) FROM t_fcc_checkflow_det_entry"));
        assertEquals(2L, TestDb.value("SELECT COUNT(*) FROM t_fcc_checkout_pretasks"));
    }
}
