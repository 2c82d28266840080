/*
 * Lists the client contexts in which a trade type can be offered.
 */
package com.ec.primus.component.model.payment.enums;

/**
 * 支付场景
 */
public enum PaymentScene {
    APP,
    PC,
    WEB,
    SCAN_BY_CUSTOMER
}
