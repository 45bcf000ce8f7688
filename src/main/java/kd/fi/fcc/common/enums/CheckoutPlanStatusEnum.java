/*
 * Maps checkout plan states to stored codes; RELEASE, code "B", is the only state.
 */
package kd.fi.fcc.common.enums;

/**
 * 结账计划状态
 */
public enum CheckoutPlanStatusEnum {
    RELEASE("B");

    private final String type;

    CheckoutPlanStatusEnum(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
