/*
 * Asynchronous service states, each holding a one-letter stored code; only SEND exists.
 */
package kd.fi.fcc.common.enums;

/**
 * 异步服务状态
 */
public enum AsynchronousStatusEnum {
    SEND("S");

    private final String type;

    AsynchronousStatusEnum(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
