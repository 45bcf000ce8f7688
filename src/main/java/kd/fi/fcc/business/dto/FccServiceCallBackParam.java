/*
 * Serializable pair of a service context and the result that service returned, carried together as
 * the argument of a callback. toString serializes both nested objects as JSON.
 */
package kd.fi.fcc.business.dto;

import java.io.Serializable;

import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.util.JSONUtils;

/**
 * 调用回调方法参数
 */
public class FccServiceCallBackParam implements Serializable {
    /**
     * A serialVersionUID of 1 pins the serialized form so recompiling does not break it.
     */
    private  static final  long serialVersionUID =1L;

    /**
     * 服务上下文
     */
    private FccServiceContext fccServiceContext;

    /**
     * 服务返回结果
     */
    private FccServiceResult fccServiceResult;

    public FccServiceContext getFccServiceContext() {
        return fccServiceContext;
    }

    public void setFccServiceContext(FccServiceContext fccServiceContext) {
        this.fccServiceContext = fccServiceContext;
    }

    public FccServiceResult getFccServiceResult() {
        return fccServiceResult;
    }

    public void setFccServiceResult(FccServiceResult fccServiceResult) {
        this.fccServiceResult = fccServiceResult;
    }

    @Override
    public String toString() {
        try {
            // Serialization errors surface as a KDException rather than returning a partial
            // string.
            return JSONUtils.toString(this);
        } catch (Exception e) {
            throw new KDException(BosErrorCode.systemError, new Object[]{e});
        }
    }
}
