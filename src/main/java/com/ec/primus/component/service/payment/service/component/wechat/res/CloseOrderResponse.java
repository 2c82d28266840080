/*
 * Wraps the raw response XML for closing an order, handing it to the base response type and adding
 * no accessors of its own.
 */
package com.ec.primus.component.service.payment.service.component.wechat.res;

public class CloseOrderResponse extends BaseWechatPayRespVo {

    private static final long serialVersionUID = 8133419347968119981L;

    public CloseOrderResponse(String responseXml) {
        super(responseXml);
    }

}
