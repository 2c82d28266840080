package com.ec.primus.component.service.payment.service.component.wechat.lang;

/**
 * 企业付款校验用户姓名选项
 */
public enum CheckName {
    /**
     * 不校验真实姓名
     */
    NO_CHECK,
    /**
     * 强校验真实姓名
     */
    FORCE_CHECK
}
