/*
 * Serializable execution parameters for one service run: a request identifier string, the ID of
 * the plan execution task, and the service ID. toString gives JSON of all three.
 */
package kd.fi.fcc.business.dto;

import java.io.Serializable;

import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.util.JSONUtils;

/**
 * 服务执行参数
 */
public class FccServiceContext implements Serializable {
    /**
     * The fixed version ID keeps serialized instances readable across recompiles.
     */
    private  static final  long serialVersionUID =1L;
    /**
     * 请求标识
     */
    private String nonce;

    /**
     * 执行任务Id
     */
    private Long planExecuteTaskId;


    /**
     * 服务Id
     */
    private Long servicesId;

    public String getNonce() {
        return nonce;
    }

    public void setNonce(String nonce) {
        this.nonce = nonce;
    }

    public Long getPlanExecuteTaskId() {
        return planExecuteTaskId;
    }

    public void setPlanExecuteTaskId(Long planExecuteTaskId) {
        this.planExecuteTaskId = planExecuteTaskId;
    }

    public Long getServicesId() {
        return servicesId;
    }

    public void setServicesId(Long servicesId) {
        this.servicesId = servicesId;
    }

    @Override
    public String toString() {
        try {
            // Failures are rethrown as KDException with systemError, so callers formatting this
            // object must allow for an unchecked exception.
            return JSONUtils.toString(this);
        } catch (Exception e) {
            throw new KDException(BosErrorCode.systemError, new Object[]{e});
        }
    }
}
