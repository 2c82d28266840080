package com.ec.primus.component.service.payment.service.component.wechat.lang;

/**
 * 企业付款状态
 */
public enum TransferStatus {
    /**
     * 转账成功
     */
    SUCCESS,
    /**
     * 转账失败
     */
    FAILED,
    /**
     * 处理中
     */
    PROCESSING
}
