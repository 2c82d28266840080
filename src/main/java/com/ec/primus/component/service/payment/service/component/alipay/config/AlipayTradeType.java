/*
 * Enumerates the four Alipay trade types, each pairing a payment scene, a numeric value from 10 to
 * 13, a description and the gateway service or method name. The registrar turns each constant into
 * a trade type. valueOf(Integer) finds a constant by its numeric value, and Converter ties the
 * enum to the shared value-converter base.
 */
package com.ec.primus.component.service.payment.service.component.alipay.config;

import com.ec.primus.commons.enums.ValuableEnum;
import com.ec.primus.commons.enums.converter.BaseEnumValueConverter;
import com.ec.primus.component.model.payment.enums.PaymentScene;

public enum AlipayTradeType implements ValuableEnum {
    ALIPAY_MOBILE(PaymentScene.APP, 10, "APP支付(支付宝)", "mobile.securitypay.pay"),
    ALIPAY_PC(PaymentScene.PC, 11, "PC支付(支付宝)", "create_direct_pay_by_user"),
    ALIPAY_WAP(PaymentScene.WEB, 12, "H5支付(支付宝)", "alipay.wap.create.direct.pay.by.user"),
    ALIPAY_NATIVE(PaymentScene.SCAN_BY_CUSTOMER, 13, "扫码支付(支付宝)", "alipay.trade.precreate");

    //支付场景
    private PaymentScene paymentScene;
    //枚举值
    private final int value;
    //交易类型
    private final String tradeType;
    //描述
    private final String desc;

    /**
     * Linear scan over values(); the Integer is unboxed for the == comparison, so a null argument
     * throws NullPointerException, while an unknown number such as 14 returns null.
     */
    public static AlipayTradeType valueOf(Integer type) {
        for (AlipayTradeType paymentType : AlipayTradeType.values()) {
            if (paymentType.getValue() == type) {
                return paymentType;
            }
        }
        return null;
    }


    public static class Converter extends BaseEnumValueConverter<AlipayTradeType> {
    }


    public int getValue() {
        return value;
    }


    public String getDesc() {
        return desc;
    }


    public String getTradeType() {
        return tradeType;
    }


    public PaymentScene getPaymentScene() {
        return paymentScene;
    }

    /**
     * Arguments run desc then tradeType, so in each constant the label comes third and the gateway
     * name fourth.
     */
    AlipayTradeType(PaymentScene paymentScene, int value, String desc, String tradeType) {
        this.paymentScene = paymentScene;
        this.value = value;
        this.desc = desc;
        this.tradeType = tradeType;
    }

}
