/*
 * Execution result statuses whose codes equal their constant names.
 */
package kd.fi.fcc.common.enums;

/**
 * 服务执行结果状态
 */
public enum FccExecuteStatusEnum {
    PASS("PASS"),
    ERROR("ERROR"),
    WARN("WARN");

    private final String type;

    FccExecuteStatusEnum(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    /**
     * Exact, case-sensitive linear match on the code; an unknown or null code returns null, so
     * "pass" yields null.
     */
    public static FccExecuteStatusEnum getCallType(String type) {
        for (FccExecuteStatusEnum status : values()) {
            if (status.type.equals(type)) {
                return status;
            }
        }
        return null;
    }
}
