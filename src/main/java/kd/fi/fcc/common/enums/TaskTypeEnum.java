/*
 * Task types mapped to stored codes; only MANUAL_TASKS exists, with code "1".
 */
package kd.fi.fcc.common.enums;

/**
 * 任务类型
 */
public enum TaskTypeEnum {
    MANUAL_TASKS("1");

    private final String type;

    TaskTypeEnum(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
