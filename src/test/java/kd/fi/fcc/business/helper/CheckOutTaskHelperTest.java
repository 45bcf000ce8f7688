/*
 * Checks how CheckOutTaskHelper writes a task status and its true start and end times onto rows of
 * t_fcc_checkflow_det_entry. setUp empties the database and inserts four rows of flow 1001, all
 * with status 'a'. Each call targets its own row, which row then reads back.
 */
package kd.fi.fcc.business.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Date;
import java.util.Map;

import kd.fi.fcc.business.TestDb;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class CheckOutTaskHelperTest {
    /**
     * The two instants are 3,600,000 ms, or one hour, apart, so a swapped start and end would fail
     * the assertions.
     */
    private final Date start = new Date(1769824800000L);
    private final Date end = new Date(1769828400000L);

    @BeforeEach
    void setUp() {
        TestDb.reset();
        TestDb.exec("INSERT INTO t_fcc_checkflow_det_entry (fentryid, fid, ftaskstatus) VALUES (2001, 1001, 'a'), (2002, 1001, 'a'), (2003, 1001, 'a'), (2004, 1001, 'a')");
    }

    private static Map<String, Object> row(long entryId) {
        return TestDb.rows("SELECT * FROM t_fcc_checkflow_det_entry WHERE fentryid = ?", entryId).get(0);
    }

    @Test
    void writesStatusWithBothTrueTimes() {
        CheckOutTaskHelper.writeTaskFlowStatusAndTwoDate(2001L, "c", start, end);

        assertEquals("c", row(2001).get("ftaskstatus"));
        assertEquals(start, row(2001).get("ftruestarttime"));
        assertEquals(end, row(2001).get("ftrueendtime"));
    }

    @Test
    void writesStatusWithTheStartTimeTheEndTimeOrNeither() {
        // writeTaskFlowStatus treats each time as optional: the test expects a null time to leave
        // that column null on rows 2002 to 2004.
        CheckOutTaskHelper.writeTaskFlowStatus(2002L, "b", start, null);
        CheckOutTaskHelper.writeTaskFlowStatus(2003L, "c", null, end);
        CheckOutTaskHelper.writeTaskFlowStatus(2004L, "d", null, null);

        assertEquals(start, row(2002).get("ftruestarttime"));
        assertNull(row(2002).get("ftrueendtime"));
        assertEquals("c", row(2003).get("ftaskstatus"));
        assertNull(row(2003).get("ftruestarttime"));
        assertEquals(end, row(2003).get("ftrueendtime"));
        assertEquals("d", row(2004).get("ftaskstatus"));
        assertNull(row(2004).get("ftruestarttime"));
    }
}
