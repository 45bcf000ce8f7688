/*
 * Task states, each pairing a one-letter stored code, "a" through "e", with a display label.
 */
package kd.fi.fcc.common.enums;

/**
 * 任务状态
 */
public enum TaskStatusEnum {
    NOT_START("a", "未开始"),
    DOING("b", "进行中"),
    DONE("c", "已完成"),
    FAILED("d", "失败"),
    WARN("e", "警告");

    private final String type;
    private final String name;

    TaskStatusEnum(String type, String name) {
        this.type = type;
        this.name = name;
    }

    public String getType() {
        return type;
    }

    /**
     * Returns the display label, such as 进行中 for DOING, not the constant name from name().
     */
    public String getName() {
        return name;
    }
}
