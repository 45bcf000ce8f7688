/*
 * Serializable holder naming a service to call: tenant code, cloud ID, app ID, service name and
 * method name, each a plain string set and read through accessors. toString renders the whole
 * object as JSON, so logging an instance shows every field.
 */
package kd.fi.fcc.business.dto;

import java.io.Serializable;

import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.util.JSONUtils;

/**
 * 通用服务信息
 */
public class FccCtsyService implements Serializable {
    /**
     * 租户code
     */
    private String tenantCode;
    /**
     *  云 ID
     */
    private String cloudid;
    /**
     * 应用 ID
     */
    private String appid;
    /**
     * 服务名称
     */
    private String serviceName;
    /**
     * 服务方法名称
     */
    private String serviceMethod;

    public String getTenantCode() {
        return tenantCode;
    }

    public void setTenantCode(String tenantCode) {
        this.tenantCode = tenantCode;
    }

    public String getCloudid() {
        return cloudid;
    }

    public void setCloudid(String cloudid) {
        this.cloudid = cloudid;
    }

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public String getServiceMethod() {
        return serviceMethod;
    }

    public void setServiceMethod(String serviceMethod) {
        this.serviceMethod = serviceMethod;
    }

    @Override
    public String toString() {
        // JSONUtils serializes through the getters; any failure is wrapped in an unchecked
        // KDException with the systemError code, so even toString can throw.
        try {
            return JSONUtils.toString(this);
        } catch (Exception e) {
            throw new KDException(BosErrorCode.systemError, new Object[]{e});
        }
    }
}
