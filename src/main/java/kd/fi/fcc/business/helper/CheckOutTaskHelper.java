/*
 * Writes a status, and optionally actual start and end times, to one row of
 * t_fcc_checkflow_det_entry on the "fi" route, chosen by fentryid. Both public writers first take
 * a distributed lock built from the task ID, so concurrent writes to the same row are serialized
 * while different rows proceed in parallel. If the lock can't be had, KDBizException is thrown;
 * every failure is logged with the lock's state and rethrown, while a failed unlock is only
 * logged.
 */
package kd.fi.fcc.business.helper;

import java.util.Date;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.dlock.DLock;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

import org.apache.commons.lang.exception.ExceptionUtils;

/**
 * <p>
 * 结账任务助手类
 *
 */
public class CheckOutTaskHelper {

    private static final Log log = LogFactory.getLog(CheckOutTaskHelper.class);

    /**
     * Passed to tryLock by both writers, so each waits on the same bound for a given task's lock.
     */
    private static final Long DLOCK_EXPIRED_TIME = 30000L;

    private static String genTaskIdLockKey(Long taskId) {
        // Example: taskId 42 yields "kd.fi.fcc.CheckOutFLowTask.writeTaskFlowStatus.42"; both
        // public methods share this key, so they also exclude each other for the same task.
        StringBuilder key = new StringBuilder("kd.fi.fcc.CheckOutFLowTask");
        key.append(".writeTaskFlowStatus.").append(taskId);
        return key.toString();
    }

    /**
     * 更新相应任务状态
     */
    public static void writeTaskFlowStatus(Long taskId, String status, Date startTime, Date endTime) {
        String lockKey = genTaskIdLockKey(taskId);
        DLock dLock = null;
        try {
            dLock = DLock.create(lockKey, "writeTaskFlowStatus lock, taskId:" + taskId);
            // tryLock returns false rather than throwing when the lock isn't obtained; turning
            // that into an exception keeps the row from being updated without the lock.
            boolean hasLock = dLock.tryLock(DLOCK_EXPIRED_TIME);
            if (!hasLock) {
                throw new KDBizException("writeTaskFlowStatus get lock failed, taskId:" + taskId);
            }
            // The update runs only while the lock is held, which is why it sits inside the try
            // whose finally releases it.
            updateTaskDetailStatus(taskId, status, startTime, endTime);
        } catch (Exception e) {
            if (log.isErrorEnabled()) {
                log.error("CheckOutTaskHelper writeTaskFlowStatus occur exception, e:" + ExceptionUtils.getFullStackTrace(e)
                        + "------lock info:" + DLock.getLockInfo(lockKey));
            }
            // Rethrowing after logging means callers still see the original failure; the log adds
            // the lock holder info to diagnose contention.
            throw e;
        } finally {
            // Unlock errors are caught and only logged so they never replace the exception from
            // the try block or fail an update that already succeeded.
            try {
                if (dLock != null) {
                    dLock.unlock();
                }
            } catch (Exception e) {
                if (log.isErrorEnabled()) {
                    log.error("CheckOutTaskHelper writeTaskFlowStatus unlock occur exception, e:"
                            + ExceptionUtils.getFullStackTrace(e) + "------lock info:" + DLock.getLockInfo(lockKey));
                }
            }
        }
    }

    /**
     * 更新相应任务状态及开始、结束时间
     */
    public static void writeTaskFlowStatusAndTwoDate(Long taskId, String status, Date startTime, Date endTime) {
        String lockKey = genTaskIdLockKey(taskId);
        DLock dLock = null;
        try {
            dLock = DLock.create(lockKey, "writeTaskFlowStatus lock, taskId:" + taskId);
            boolean hasLock = dLock.tryLock(DLOCK_EXPIRED_TIME);
            if (!hasLock) {
                throw new KDBizException("writeTaskFlowStatus get lock failed, taskId:" + taskId);
            }
            // Unlike writeTaskFlowStatus, this writes both time columns unconditionally, so null
            // dates are written as given rather than leaving the existing values.
            String sql = "UPDATE t_fcc_checkflow_det_entry SET ftaskstatus = ?, ftruestarttime = ?, ftrueendtime = ? WHERE fentryid=?;";
            DB.update(DBRoute.of("fi"),sql, new Object[] {status,startTime,endTime,taskId});
        } catch (Exception e) {
            if (log.isErrorEnabled()) {
                log.error("CheckOutTaskHelper writeTaskFlowStatus occur exception, e:" + ExceptionUtils.getFullStackTrace(e)
                        + "------lock info:" + DLock.getLockInfo(lockKey));
            }
            throw e;
        } finally {
            try {
                if (dLock != null) {
                    dLock.unlock();
                }
            } catch (Exception e) {
                if (log.isErrorEnabled()) {
                    log.error("CheckOutTaskHelper writeTaskFlowStatus unlock occur exception, e:"
                            + ExceptionUtils.getFullStackTrace(e) + "------lock info:" + DLock.getLockInfo(lockKey));
                }
            }
        }
    }



    /**更新明细的任务状态
     * @param detailId
     * @param taskstatus
     * @param startTime
     * @param endTime
     */
    private static void updateTaskDetailStatus(Long detailId, String taskstatus, Date startTime, Date endTime) {
        // The statement is chosen by which dates are null, so a null date leaves its column
        // untouched; e.g. startTime null with endTime set writes only ftaskstatus and
        // ftrueendtime.
        if (startTime == null && endTime != null) {
            String sql = "UPDATE t_fcc_checkflow_det_entry SET ftaskstatus=?,ftrueendtime = ? WHERE fentryid=?;";
            DB.update(DBRoute.of("fi"),sql, new Object[] {taskstatus, endTime,detailId});
        } else if (endTime == null && startTime != null) {
            String sql = "UPDATE t_fcc_checkflow_det_entry SET ftaskstatus=?,ftruestarttime = ? WHERE fentryid=?;";
            DB.update(DBRoute.of("fi"),sql, new Object[] {taskstatus, startTime, detailId});
        } else if (startTime == null && endTime == null) {
            String sql = "UPDATE t_fcc_checkflow_det_entry SET ftaskstatus=? WHERE fentryid=?;";
            DB.update(DBRoute.of("fi"),sql, new Object[] {taskstatus, detailId});
        }
    }
}
