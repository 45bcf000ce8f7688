/*
 * Checks how FccExecuteTaskLogHelper records an asynchronous service reply. setUp leaves one log
 * header for flow detail 2001 with a single sent row (status 'S') for service 201 under trace id
 * nonce-1. A reply is matched to that row by nonce, appended as a new row, and sets the header's
 * status and message.
 */
package kd.fi.fcc.business.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.fi.fcc.business.TestDb;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class FccExecuteTaskLogHelperTest {

    @BeforeEach
    void setUp() {
        TestDb.reset();
        TestDb.exec("INSERT INTO t_fcc_execute_task_log (fid, fcheckflowdetail, ftaskstatus, ftaskmessage) VALUES (1, 2001, 'PASS', '')",
                "INSERT INTO t_fcc_execute_task_log_entry (fentryid, fid, fseq, fservice, ftraceid, fasynchronousstatus, fservicestartdate)"
                        + " VALUES (11, 1, 1, 201, 'nonce-1', 'S', TIMESTAMP '2026-01-31 10:00:00')");
    }

    private static List<Map<String, Object>> logRows() {
        return TestDb.rows("SELECT * FROM t_fcc_execute_task_log_entry ORDER BY fseq");
    }

    @Test
    void passedReplyAddsAReplyRowToTheSentServiceAndMarksTheLogDone() {
        Date end = new Date();
        // 'PASS' decides the header outcome and 'c' becomes fservicestatus. The start argument is
        // expected to be ignored: the reply row copies the sent row's start date, while end is
        // written as given.
        FccExecuteTaskLogHelper.writeTaskLogEntry(2001L, 201L, "nonce-1", "PASS", "c", new Date(), end, "同步完成");

        // logRows orders by fseq, so the reply is expected right after the sent row.
        Map<String, Object> reply = logRows().get(1);
        assertEquals("R", reply.get("fasynchronousstatus"));
        assertEquals("nonce-1", reply.get("ftraceid"));
        assertEquals(201L, reply.get("fservice"));
        assertEquals("c", reply.get("fservicestatus"));
        assertEquals("同步完成", reply.get("fservicemessage"));
        assertEquals(logRows().get(0).get("fservicestartdate"), reply.get("fservicestartdate"));
        assertEquals(end, reply.get("fserviceenddate"));
        // A PASS reply is expected to set the header to DONE with a fixed message instead of the
        // reply's own text.
        assertEquals("DONE", TestDb.value("SELECT ftaskstatus FROM t_fcc_execute_task_log"));
        assertEquals("已完成", TestDb.value("SELECT ftaskmessage FROM t_fcc_execute_task_log"));
    }

    @Test
    void failedReplyMarksTheLogFailedWithItsMessageAndAnUnknownNonceChangesNothing() {
        FccExecuteTaskLogHelper.writeTaskLogEntry(2001L, 201L, "nonce-2", "ERROR", "d", new Date(), new Date(), "余额不平");
        // nonce-2 matches no sent row, so no row is appended and the header is left alone.
        assertEquals(1, logRows().size());

        FccExecuteTaskLogHelper.writeTaskLogEntry(2001L, 201L, "nonce-1", "ERROR", "d", new Date(), new Date(), "余额不平");

        assertEquals("d", logRows().get(1).get("fservicestatus"));
        // An ERROR reply sets the header to FAILED and, unlike PASS, copies the reply's message.
        assertEquals("FAILED", TestDb.value("SELECT ftaskstatus FROM t_fcc_execute_task_log"));
        assertEquals("余额不平", TestDb.value("SELECT ftaskmessage FROM t_fcc_execute_task_log"));
    }
}
