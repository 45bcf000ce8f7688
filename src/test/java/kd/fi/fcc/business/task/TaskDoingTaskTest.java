/*
 * Checks that TaskDoingTask, when the manualtask parameter is true, moves to 'b' only rows that
 * are still 'a', belong to task type '1' and start today, in flows of the view's leaf
 * organizations. In view 701, org 100 is the parent of 101 and 102, so flow 1001 (org 101) is
 * under a leaf and flow 1002 (org 100) is not.
 */
package kd.fi.fcc.business.task;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.fi.fcc.business.TestDb;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class TaskDoingTaskTest {

    @BeforeEach
    void setUp() {
        TestDb.reset();
        TestDb.exec("INSERT INTO t_org_org (fid) VALUES (100), (101), (102)",
                "INSERT INTO t_fcc_checkout_view (fid) VALUES (701)",
                "INSERT INTO t_fcc_checkout_view_entry (fentryid, fid, fseq, forg, fparent) VALUES (711, 701, 1, 100, 0), (712, 701, 2, 101, 100), (713, 701, 3, 102, 100)",
                "INSERT INTO t_fcc_checkout_plan (fid, fplanstatus, fmethod, fmonth, fview) VALUES (501, 'B', '1', DATE_TRUNC('MONTH', CURRENT_DATE), 701)",
                "INSERT INTO t_fcc_checkout_task (fid, ftasktype) VALUES (301, '1'), (302, '2')",
                "INSERT INTO t_fcc_checkflow_det (fid, fplan, forg) VALUES (1001, 501, 101), (1002, 501, 100)",
                "INSERT INTO t_fcc_checkflow_det_entry (fentryid, fid, fseq, ftasknumber, ftaskstatus, fstarttime) VALUES"
                        + " (2001, 1001, 1, 301, 'a', CURRENT_DATE), (2002, 1001, 2, 302, 'a', CURRENT_DATE),"
                        + " (2003, 1001, 3, 301, 'a', DATEADD('DAY', 1, CURRENT_DATE)), (2004, 1001, 4, 301, 'c', CURRENT_DATE),"
                        + " (2005, 1002, 1, 301, 'a', CURRENT_DATE)");
    }

    private static List<Object> statuses() {
        return TestDb.rows("SELECT ftaskstatus FROM t_fcc_checkflow_det_entry ORDER BY fentryid").stream()
                .map(r -> r.get("ftaskstatus")).collect(Collectors.toList());
    }

    @Test
    void startsTodaysNotStartedManualTasksOfTheViewsLeafOrgs() {
        // The parameter row is read for the app and organization given here; only its value
        // differs between the two tests.
        TestDb.exec("INSERT INTO t_bas_app_param (fid, fappid, forg, fkey, fvalue) VALUES (1, '44W6RTUA4SKG', 100000, 'manualtask', 'true')");

        new TaskDoingTask().execute(RequestContext.get(), new HashMap<>());

        // Only 2001 meets every rule: 2002 is task type '2', 2003 starts tomorrow, 2004 is already
        // 'c', and 2005 is in the flow of the parent org 100.
        assertEquals(List.of("b", "a", "a", "c", "a"), statuses());
    }

    @Test
    void changesNothingWhenTheParameterIsOff() {
        TestDb.exec("INSERT INTO t_bas_app_param (fid, fappid, forg, fkey, fvalue) VALUES (1, '44W6RTUA4SKG', 100000, 'manualtask', 'false')");

        new TaskDoingTask().execute(RequestContext.get(), new HashMap<>());

        assertEquals(List.of("a", "a", "a", "c", "a"), statuses());
    }
}
