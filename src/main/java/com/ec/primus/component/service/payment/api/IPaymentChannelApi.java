package com.ec.primus.component.service.payment.api;

import com.ec.primus.component.model.payment.vo.IPaymentChannel;

import java.util.Collection;

/**
 * 支付渠道 API
 *
 */
public interface IPaymentChannelApi {

    /**
     * 获取所有可用的支付渠道
     *
     * @return 支持的支付渠道列表
     */
    Collection<IPaymentChannel> listSupportedPaymentChannels();
}
