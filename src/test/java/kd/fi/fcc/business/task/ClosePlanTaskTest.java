/*
 * Checks that ClosePlanTask sets status 'D' only on plans with status 'B', method '2' and an end
 * date before today.
 */
package kd.fi.fcc.business.task;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.HashMap;

import kd.bos.context.RequestContext;
import kd.fi.fcc.business.TestDb;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ClosePlanTaskTest {

    @BeforeEach
    void setUp() {
        TestDb.reset();
    }

    @Test
    void closesOnlyReleasedDayEndPlansThatHaveEnded() {
        // Plan 2 ends today and plan 3 has method '1'. Each differs from plan 1 in one condition
        // and must stay 'B'.
        TestDb.exec("INSERT INTO t_fcc_checkout_plan (fid, fplanstatus, fmethod, fenddate) VALUES "
                + "(1, 'B', '2', DATEADD('DAY', -1, CURRENT_DATE)), (2, 'B', '2', CURRENT_DATE), (3, 'B', '1', DATEADD('DAY', -1, CURRENT_DATE))");

        new ClosePlanTask().execute(RequestContext.get(), new HashMap<>());

        assertEquals("D", TestDb.value("SELECT fplanstatus FROM t_fcc_checkout_plan WHERE fid = 1"));
        assertEquals("B", TestDb.value("SELECT fplanstatus FROM t_fcc_checkout_plan WHERE fid = 2"));
        assertEquals("B", TestDb.value("SELECT fplanstatus FROM t_fcc_checkout_plan WHERE fid = 3"));
    }
}
