/*
 * Returns a service outcome as a status string plus a message. The status is free text here, and
 * FccExecuteStatusEnum.getCallType maps it back to a constant.
 */
package kd.fi.fcc.business.dto;

import java.io.Serializable;

import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.util.JSONUtils;

/**
 * 服务返回结果
 */
public class FccServiceResult implements Serializable {
    private  static final  long serialVersionUID =1L;

    /**
     * 状态：PASS、ERROR、WARN
     */
    private String status;

    /**
     * 信息
     */
    private String message;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        // Renders as JSON; a serialisation failure becomes a KDException with systemError rather
        // than a fallback string.
        try {
            return JSONUtils.toString(this);
        } catch (Exception e) {
            throw new KDException(BosErrorCode.systemError, new Object[]{e});
        }
    }
}
