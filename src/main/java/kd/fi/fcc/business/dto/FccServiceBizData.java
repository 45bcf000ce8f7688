/*
 * Holds the parameters passed to a service as plain strings: business and accounting
 * organisations, application and sub-application, a date range and a period name. Dates are kept
 * as text, so no format is parsed or checked here, and toString renders the whole object as JSON.
 */
package kd.fi.fcc.business.dto;

import java.io.Serializable;

import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.util.JSONUtils;

/**
 * 服务业务数据
 */
public class FccServiceBizData implements Serializable {
    /**
     * Fixed at 1, so serialised copies stay readable only while the field set remains compatible.
     */
    private  static final  long serialVersionUID =1L;

    /**
     * 业务组织
     */
    private String bizOrg;

    /**
     * 应用
     */
    private String appId;

    /**
     * 开始日期
     */
    private String startDate;

    /**
     * 结束日期
     */
    private String endDate;

    /**
     * 核算组织
     */
    private String finOrg;

    /**
     * 期间名称
     */
    private String periodName;

    /**
     * 子应用(账簿类型)
     */
    private String subAppId;

    public String getBizOrg() {
        return bizOrg;
    }

    public void setBizOrg(String bizOrg) {
        this.bizOrg = bizOrg;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getFinOrg() {
        return finOrg;
    }

    public void setFinOrg(String finOrg) {
        this.finOrg = finOrg;
    }

    public String getPeriodName() {
        return periodName;
    }

    public void setPeriodName(String periodName) {
        this.periodName = periodName;
    }

    public String getSubAppId() {
        return subAppId;
    }

    public void setSubAppId(String subAppId) {
        this.subAppId = subAppId;
    }

    @Override
    public String toString() {
        // Serialises via JSONUtils; any failure is rethrown as an unchecked KDException with
        // systemError wrapping the cause, so even logging this object can throw.
        try {
            return JSONUtils.toString(this);
        } catch (Exception e) {
            throw new KDException(BosErrorCode.systemError, new Object[]{e});
        }
    }
}
