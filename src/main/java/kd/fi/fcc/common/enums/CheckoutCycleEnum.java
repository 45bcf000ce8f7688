/*
 * Maps the checkout cycles, month end and day end, to stored codes "1" and "2".
 */
package kd.fi.fcc.common.enums;

/**
 * 结账周期
 */
public enum CheckoutCycleEnum {
    MONTH_END("1"),
    DAY_END("2");

    private final String value;

    CheckoutCycleEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
