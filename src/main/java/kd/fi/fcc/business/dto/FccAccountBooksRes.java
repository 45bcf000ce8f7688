/*
 * Serializable data holder for an account book: its organization, book type, period type, current
 * and start period IDs, and a string flag for whether initialization has ended. Each field has a
 * plain getter and setter with no checks, so any value, including null, is stored as given.
 */
package kd.fi.fcc.business.dto;

import java.io.Serializable;

/**
 * 账簿
 */
public class FccAccountBooksRes implements Serializable{
    /**
     * A fixed serialVersionUID keeps the serialized form compatible when the class is recompiled.
     */
    private static final long serialVersionUID = -3240576019382589627L;

    /**
     *组织
     */
    private Long orgId;

    /**
     *账簿类型
     */
    private Long bookTypeId;
    /**
     *账簿当前期间
     */
    private Long currentPeriodId;
    /**
     *账簿启用期间
     */
    private Long startPeriodId;

    /**
     * 期间类型
     */
    private  Long periodTypeId;

    /**
     * 是否结束初始化
     */
    private String isEndInit;

    public Long getOrgId() {
        return orgId;
    }

    public void setOrgId(Long orgId) {
        this.orgId = orgId;
    }

    public Long getBookTypeId() {
        return bookTypeId;
    }

    public void setBookTypeId(Long bookTypeId) {
        this.bookTypeId = bookTypeId;
    }

    public Long getCurrentPeriodId() {
        return currentPeriodId;
    }

    public void setCurrentPeriodId(Long currentPeriodId) {
        this.currentPeriodId = currentPeriodId;
    }

    public Long getStartPeriodId() {
        return startPeriodId;
    }

    public void setStartPeriodId(Long startPeriodId) {
        this.startPeriodId = startPeriodId;
    }

    public Long getPeriodTypeId() {
        return periodTypeId;
    }

    public void setPeriodTypeId(Long periodTypeId) {
        this.periodTypeId = periodTypeId;
    }

    /**
     * The flag is kept as a String rather than a boolean, and nothing here restricts which strings
     * are stored.
     */
    public String getIsEndInit() {
        return isEndInit;
    }

    public void setIsEndInit(String isEndInit) {
        this.isEndInit = isEndInit;
    }
}
