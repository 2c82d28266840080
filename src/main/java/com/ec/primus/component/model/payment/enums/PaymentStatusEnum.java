/*
 * Lists payment order states, each with a stored integer value from 0 to 5 and a readable
 * description. getValue exposes the integer through ValuableEnum, and the nested Converter binds
 * the generic value converter to this enum type.
 */
package com.ec.primus.component.model.payment.enums;

import com.ec.primus.commons.enums.ValuableEnum;
import com.ec.primus.commons.enums.converter.BaseEnumValueConverter;

/**
 * 支付状态
 */
public enum PaymentStatusEnum implements ValuableEnum {
    CREATE_PAYMENT(0, "待支付"),
    PAID(1, "已支付"),
    DISCARD(2, "已放弃"),
    REFUNDING(3, "退款中"),
    REFUNDED(4, "已退款"),
    REFUND_FAILED(5, "退款失败");

    private final int value;
    private final String desc;

    PaymentStatusEnum(int value, String desc) {
        this.value = value;
        this.desc = desc;
    }

    @Override
    public int getValue() {
        return value;
    }

    public String getDesc() {
        return desc;
    }

    public static class Converter extends BaseEnumValueConverter<PaymentStatusEnum> {
    }
}
